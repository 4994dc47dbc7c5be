/*
 * Gives the reader's settings dialogs an AlertDialog.Builder and an inflater tied to one activity,
 * and each subclass fills the builder and shows it in show().
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

public abstract class BaseDialog {
	protected LayoutInflater layoutInflater;
	protected AlertDialog.Builder builder;
	
	public BaseDialog(Activity activity){
		builder = new AlertDialog.Builder(activity);
		layoutInflater = LayoutInflater.from(activity);
	}
	
	public abstract void show();
}
