/*
 * Lists grade-segment entries by name and colors the selected one, working out the selection from
 * saved preferences on every row bind. With index 1 the match uses the int preference
 * "segclassgid", or the string preference "gid" when that is 0; any other index uses "zjsid". The
 * two-argument constructor leaves index at 0, which selects the "zjsid" path. Each bind updates
 * isSelect across the whole list before coloring its own row.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.GradeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

public class GradeSegAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<GradeData.GradeInfo> list;
	private int index;

	public GradeSegAdapter(Context context, List<GradeData.GradeInfo> list, int index) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.index = index;
	}
	
	public GradeSegAdapter(Context context, List<GradeData.GradeInfo> list) {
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
		
		// In this branch each entry gets 1 or 0, so only entries equal to the saved id are
		// selected; a non-numeric id makes Integer.valueOf throw.
		if (index == 1) {
			for (int i = 0; i < list.size(); i++) {
				
				if (PreferencesUtils.getInt(context, "segclassgid") != 0) {
					if (PreferencesUtils.getInt(context, "segclassgid") == Integer.valueOf(list.get(i).getId())) {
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
			// When "zjsid" is nonzero, only matching entries are raised to 1 and others keep their
			// previous flag; when it is 0, every entry is cleared.
			for (int i = 0; i < list.size(); i++) {
				
				if (PreferencesUtils.getInt(context, "zjsid") != 0) {
					if (PreferencesUtils.getInt(context, "zjsid") == Integer.valueOf(list.get(i).getId())) {
						list.get(i).setIsSelect(1);
					}
				} else {
					list.get(i).setIsSelect(0);
				}
								
			}
		}
		
		// A zero flag colors the name Font_B, any other value Font_Bl.
		if (list.get(position).getIsSelect() == 0) {
			
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
			
		} else {
			
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
		}					
		return convertView;		
	}
}
