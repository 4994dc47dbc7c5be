/*
 * Shows years as text rows and colors the row matching the year saved under the "yearid"
 * preference.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.YearSelData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

public class YearAdapter extends BaseAdapter {

	private Context context;
	private List<YearSelData.Year> list;
	private LayoutInflater inflater;

	public YearAdapter(Context context, List<YearSelData.Year> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Only a fresh row is inflated; a recycled row keeps its view and just gets new text
			// and color.
			convertView = inflater.inflate(R.layout.select_city_item, null);

		}

		final TextView tv_Name = (TextView) convertView
				.findViewById(R.id.select_shi_name);

		tv_Name.setText(list.get(position).getYear());
		Log.i("yearT", list.get(position).getYear());
		// Each row bind re-marks the whole list: isYear becomes 1 for every year equal to the
		// saved "yearid" and 0 for the rest, so a changed preference shows on the next redraw.
		for (int i = 0; i < list.size(); i++) {

			if (PreferencesUtils.getString(context, "yearid").equals(
					list.get(i).getYear())) {
				list.get(i).setIsYear(1);
			} else {
				list.get(i).setIsYear(0);
			}
		}

		// Font_Bl highlights the saved year, and every other row uses Font_B.
		if (list.get(position).getIsYear() == 0) {
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
		} else {

			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
		}
		return convertView;
	}

}
