/*
 * Fills a grid with background thumbnails and marks one as chosen. The chosen index is read from
 * SetupShared when the adapter is built. Tapping a different cell saves the new index through
 * SetupShared and calls notifyDataSetChanged, so every cell is rebuilt and the mark moves. For
 * example, with 2 saved, tapping cell 5 stores 5 and shows the mark on cell 5 only.
 */
package com.ixnotro.txtapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnolin.hongchengjiaoyu.R;

/**
 * 选择阅读背景的GRIDVIEW的适配器
 * 
 *
 */
public class BackgroundAdapter extends BaseAdapter {
	/**
	 * Each entry is one cell, and a cell's position is the index saved as the background number.
	 */
	private final int[] background = BackgroundSource.backgroundDemo;
	private LayoutInflater layoutInflater;
	/**
	 * If the saved number falls outside 0..length-1, no cell shows the mark.
	 */
	private int isChoose;
	
	public BackgroundAdapter(Context context){
		layoutInflater = LayoutInflater.from(context);
		isChoose = SetupShared.getBackgroundNum();
	}
	
	@Override
	public int getCount() {
		return background.length;
	}

	@Override
	public Object getItem(int position) {
		return background[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.ebook_background_grid_item, null);
		ImageView ivSetBackground = (ImageView) view.findViewById(R.id.ivSetBackground);
		ImageView ivSetBackgroundChoose = (ImageView) view.findViewById(R.id.ivSetBackgroundChoose);
		ivSetBackground.setBackgroundResource(background[position]);
		view.setTag(position);
		if(isChoose == position){
			ivSetBackgroundChoose.setVisibility(View.VISIBLE);
		}else{
			ivSetBackgroundChoose.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getView stores the cell's position as the tag, so parsing it back gives the
				// tapped index.
				int thisViewNum = Integer.valueOf(v.getTag().toString());
				if(thisViewNum != isChoose){
					isChoose = thisViewNum;
					SetupShared.setBackgroundNum(isChoose);
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}

}
