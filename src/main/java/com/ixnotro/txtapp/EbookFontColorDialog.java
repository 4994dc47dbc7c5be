/*
 * Opens a color picker sized from the screen and starting at the saved font color. Picking a color
 * saves it through SetupShared and closes the dialog.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

/**
 * 用于设置阅读文字颜色的一个ALERTDIALGO对话框
 * 
 *
 */
public class EbookFontColorDialog extends BaseDialog{
	private Activity activity;
	private AlertDialog dialog;
	private int width;
	private int height;
	
	public EbookFontColorDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		WindowManager manager = this.activity.getWindow().getWindowManager();
		
		//设置这个自定义取色View的长宽
		height = (int) (manager.getDefaultDisplay().getHeight() * 0.5f);
		// The picker gets half the display height and 70% of its width, so a 1080x1920 display
		// gives height 960 and width 756.
		width = (int) (manager.getDefaultDisplay().getWidth() * 0.7f);
	}
	
	@Override
	public void show() {
		builder.setTitle("选择字体颜色");
		int initColor = SetupShared.getFontColor();
		ColorPickerView myView = new ColorPickerView(activity,height,width,initColor);
		myView.setmListener(colorChangedListener);
		builder.setView(myView);
		dialog = builder.create();
		dialog.show();
	}
	
	ColorPickerView.OnColorChangedListener colorChangedListener = new ColorPickerView.OnColorChangedListener() {
		
		@Override
		public void colorChanged(int color) {
    		SetupShared.setFontColor(color);
    		// dialog is only assigned in show(), so this listener relies on show() having run
    		// first.
    		dialog.dismiss();
		}
	};
}
