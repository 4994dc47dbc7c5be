/*
 * Shows a message as a short Android toast in the given context.
 */
package com.ixnotro.txtapp;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示一条短提示
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
