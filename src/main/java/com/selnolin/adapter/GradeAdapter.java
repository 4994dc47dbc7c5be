/*
 * Lists grade entries by name and colors the selected one, working out the selection from saved
 * preferences each time a row is drawn. With index 1 the match uses the int preference "classgid",
 * or the string preference "gid" when that is 0; any other index uses "classsid". The two-argument
 * constructor leaves index at 0, so it takes the "classsid" path. Every bind updates isSelect
 * across the whole list before coloring its own row.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.GradeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

public class GradeAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<GradeData.GradeInfo> list;
	private int index;

	public GradeAdapter(Context context, List<GradeData.GradeInfo> list, int index) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.index = index;
	}
	
	public GradeAdapter(Context context, List<GradeData.GradeInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_city_item, null);
		}
		
		TextView tv_Name = (TextView) convertView.findViewById(R.id.select_shi_name);
		tv_Name.setText(list.get(position).getName());
		
		// Here every entry is set to either 1 or 0, so only entries matching the saved id are
		// selected; Integer.valueOf throws for a non-numeric id.
		if (index == 1) {
			for (int i = 0; i < list.size(); i++) {
				
				if (PreferencesUtils.getInt(context, "classgid") != 0) {
					if (PreferencesUtils.getInt(context, "classgid") == Integer.valueOf(list.get(i).getId())) {
						list.get(i).setIsSelect(1);
					} else {
						list.get(i).setIsSelect(0);
					}
				} else {
					if (PreferencesUtils.getString(context, "gid").equals(list.get(i).getId())) {
						list.get(i).setIsSelect(1);
					} else {
						list.get(i).setIsSelect(0);
					}
				}
								
			}
		} else {
			// With "classsid" nonzero, matching entries get 1 but non-matching ones keep their
			// earlier flag; with it 0, all are cleared. E.g. classsid 5 marks the entry with id
			// "5".
			for (int i = 0; i < list.size(); i++) {
				
				if (PreferencesUtils.getInt(context, "classsid") != 0) {
					Log.i("id", list.get(i).getId());
					if (PreferencesUtils.getInt(context, "classsid") == Integer.valueOf(list.get(i).getId())) {
						list.get(i).setIsSelect(1);
					}
				} else {
					list.get(i).setIsSelect(0);
				}
								
			}
		}
		
		// isSelect 0 colors the name Font_B, any other value Font_Bl.
		if (list.get(position).getIsSelect() == 0) {
			
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
			
		} else {
			
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
		}
				
		return convertView;
	}

}
