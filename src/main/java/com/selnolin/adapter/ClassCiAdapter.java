package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.BanCiBean;
import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

/**
 * Class types (班次) in the online-class filter popup. OnlineClass passes TempCityM entries and
 * OnlineClassFragment passes BanCiInfo entries; both carry an id and a name. The entry whose id is
 * the saved int "classcid" (the class type last picked) is drawn in the highlight colour.
 */
public class ClassCiAdapter extends BaseAdapter {

	private Context context;
	private List<?> list;
	private LayoutInflater inflater;

	public ClassCiAdapter(Context context, List<?> list) {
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

		String id;
		Object item = list.get(position);
		if (item instanceof TempCityM) {
			id = ((TempCityM) item).getId();
			tv_Name.setText(((TempCityM) item).getName());
		} else {
			BanCiBean.BanCiData.BanCiInfo info = (BanCiBean.BanCiData.BanCiInfo) item;
			id = info.id;
			tv_Name.setText(info.name);
		}

		if (String.valueOf(PreferencesUtils.getInt(context, "classcid")).equals(id)) {
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_Bl));
		} else {
			tv_Name.setTextColor(context.getResources().getColor(R.color.Font_B));
		}
		return convertView;
	}

}
