/*
 * Shows the background picker. Each show() inflates a fresh GridView and binds it to the single
 * BackgroundAdapter made in the constructor. The adapter keeps its own chosen index across shows,
 * and the dialog is shown from that view.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.widget.GridView;

import com.selnolin.hongchengjiaoyu.R;

/**
 * 阅读界面设置阅读背景的一个对话框
 * 
 *
 */
public class EbookBackgroundDialog extends BaseDialog{
	private GridView gvBackground;
	private BackgroundAdapter adapter;
	
	public EbookBackgroundDialog(Activity activity) {
		super(activity);
		adapter = new BackgroundAdapter(activity);
	}

	@Override
	public void show() {
		builder.setTitle("选择背景主题");
		
		gvBackground = (GridView) layoutInflater.inflate(R.layout.ebook_background_setting, null);
		gvBackground.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		builder.setView(gvBackground);
		builder.create().show();
	}

}
