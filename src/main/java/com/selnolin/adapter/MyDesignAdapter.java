package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.MyDesignData;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

/**
 * The user's earlier rankings, one row per ranking: its time, the rank, the number of questions
 * done and of videos watched, shown as the server sends them. MyDesign takes the newest entry out
 * for its header, so the list holds only the earlier ones.
 */
public class MyDesignAdapter extends BaseAdapter {

	private List<MyDesignData.DesignInfo> list;
	private LayoutInflater inflater;

	public MyDesignAdapter(Context context, List<MyDesignData.DesignInfo> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mine_paihang, null);
			holder = new ViewHolder();
			holder.tv_Time = (TextView) convertView.findViewById(R.id.item_paihang_tv_time);
			holder.tv_Ranking = (TextView) convertView.findViewById(R.id.item_paihang_tv_paiming);
			holder.tv_DoNumber = (TextView) convertView.findViewById(R.id.item_paihang_tv_zuotiliang);
			holder.tv_LookVideoNumber = (TextView) convertView.findViewById(R.id.item_paihang_tv_videoliang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyDesignData.DesignInfo info = list.get(position);
		holder.tv_Time.setText(info.getRanktime());
		holder.tv_Ranking.setText(info.getRanks());
		holder.tv_DoNumber.setText(info.getQnum());
		holder.tv_LookVideoNumber.setText(info.getVnum());
		return convertView;
	}

	class ViewHolder {
		TextView tv_Time, tv_Ranking, tv_DoNumber, tv_LookVideoNumber;
	}

}
