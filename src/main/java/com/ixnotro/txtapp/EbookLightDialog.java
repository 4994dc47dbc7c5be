/*
 * Shows a 0 to 100 seek bar for screen brightness; each change is saved in SetupShared and applied
 * at once to the activity's window. applyLight is also called by both readers with the saved value
 * when they start, so the setting carries over.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * 阅读界面调节屏幕亮度的一个对话框；拖动即改变亮度并保存
 */
public class EbookLightDialog extends BaseDialog {
	private Activity activity;

	public EbookLightDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void show() {
		builder.setTitle("调节屏幕亮度");
		SeekBar seekBar = new SeekBar(activity);
		int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
		seekBar.setPadding(padding, padding, padding, padding);
		seekBar.setMax(100);
		int light = SetupShared.getLight();
		// A saved -1 means the system brightness is used, so the bar starts in the middle at 50.
		seekBar.setProgress(light < 0 ? 50 : light);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SetupShared.setLight(progress);
				applyLight(activity, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		builder.setView(seekBar);
		builder.create().show();
	}

	/** Sets the activity window's brightness (0-100); below 0 the system brightness stays. */
	static void applyLight(Activity activity, int light) {
		if (light < 0) {
			return;
		}
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// 0 would turn the screen black, so the lowest setting is 1%.
		params.screenBrightness = Math.max(light, 1) / 100f;
		// The changed attributes take effect only once they are set back on the window.
		activity.getWindow().setAttributes(params);
	}
}
