package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

/**
 * Rows of the payment-complete screen for class sign-ups: the title
 * of each class paid for. The list is held by reference, so the
 * caller's changes show after notifyDataSetChanged.
 */
public class BaoBanFinishAdapter extends BaseAdapter {

	private List<ItemBan> list;
	private LayoutInflater inflater;

	public BaoBanFinishAdapter(Context context, List<ItemBan> list) {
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
			convertView = inflater.inflate(R.layout.item_baoban_finish, null);
		}
		TextView tv_Title = (TextView) convertView.findViewById(R.id.item_finish_tv_title);
		tv_Title.setText(list.get(position).getM_title());
		return convertView;
	}

}
