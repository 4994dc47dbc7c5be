package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.BiaoQianM;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

/**
 * The full list of tags a user can pick from, one name per grid cell. A tap is handled by the
 * grid's item listener in BiaoQian, which adds the tag at that position to the user's tags.
 */
public class BiaoQianAdapter extends BaseAdapter {

	private List<BiaoQianM.BiaoQianData> list;
	private LayoutInflater inflater;

	public BiaoQianAdapter(Context context, List<BiaoQianM.BiaoQianData> list) {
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
			convertView = inflater.inflate(R.layout.item_biaoqian, null);
		}
		TextView tv_Name = (TextView) convertView.findViewById(R.id.item_biaoqian_tv);
		tv_Name.setText(list.get(position).getName());
		return convertView;
	}

}
