/*
 * Lists the font sizes in sp as a single-choice list with the saved size checked; a pick saves it
 * through SetupShared and closes the dialog, and the reader applies it when its window regains
 * focus.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 阅读界面选择字体大小的一个对话框；选中一个大小即保存并关闭
 */
public class EbookFontSizeDialog extends BaseDialog {
	private static final int[] SIZES = {14, 16, 18, 20, 22, 24, 26, 28, 30};
	private AlertDialog dialog;

	public EbookFontSizeDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void show() {
		builder.setTitle("选择字体大小");
		String[] items = new String[SIZES.length];
		// Stays -1, so no item is checked, when the saved size is not one of SIZES.
		int checked = -1;
		for (int i = 0; i < SIZES.length; i++) {
			items[i] = String.valueOf(SIZES[i]);
			if (SIZES[i] == SetupShared.getFontSize()) {
				checked = i;
			}
		}
		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				SetupShared.setFontSize(SIZES[which]);
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
}
