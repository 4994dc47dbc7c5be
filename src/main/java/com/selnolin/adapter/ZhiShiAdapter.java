/*
 * Renders knowledge items as numbered rows with a title and a summary, using a ViewHolder kept in
 * the row tag. Each row is drawn in one of two background styles: the first when the item is
 * studied (isstudy "1") or has check 1, the second otherwise.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.domain.GetListZhiShiData;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

public class ZhiShiAdapter extends BaseAdapter {

	private Context context;
	private List<GetListZhiShiData.ZhiShiInfo> list;
	private LayoutInflater inflater;

	public ZhiShiAdapter(Context context, List<GetListZhiShiData.ZhiShiInfo> list) {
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

	class ViewHolder {
		TextView tv_Title;
		TextView tv_Content;
		TextView tv_Count;
		ImageView iv_Bg;
		LinearLayout lay_total, lay_Right;
		RelativeLayout rel_Input;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Holder views are looked up once per inflated row; later binds read them back from the
		// tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_activity_study_online, null);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.study_online_tv_title);
			holder.tv_Content = (TextView) convertView
					.findViewById(R.id.study_online_tv_Content);
			holder.tv_Count = (TextView) convertView
					.findViewById(R.id.study_online_tv_count);
			holder.iv_Bg = (ImageView) convertView
					.findViewById(R.id.study_online_iv_bottom);
			holder.lay_total = (LinearLayout) convertView
					.findViewById(R.id.study_online_lay_total);
			holder.lay_Right = (LinearLayout) convertView
					.findViewById(R.id.study_online_lay_right);
			holder.rel_Input = (RelativeLayout) convertView
					.findViewById(R.id.study_online_rel_input);

			convertView.setTag(holder);

		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// Backgrounds are set only when isstudy is non-empty; for an empty value the row keeps
		// whatever backgrounds its recycled view last had. An isstudy other than "1" falls through
		// to the check flag.
		if (!TextUtils.isEmpty(list.get(position).getIsstudy())) {
			if (list.get(position).getIsstudy().equals("1")) {

				holder.iv_Bg.setBackgroundResource(R.drawable.online_03);
				holder.rel_Input.setBackgroundResource(R.drawable.online_01);
				holder.lay_Right.setBackgroundColor(context.getResources()
						.getColor(R.color.White));
			} else if (list.get(position).getCheck() == 1) {
				
				holder.iv_Bg.setBackgroundResource(R.drawable.online_03);
				holder.rel_Input.setBackgroundResource(R.drawable.online_01);
				holder.lay_Right.setBackgroundColor(context.getResources()
						.getColor(R.color.White));
			} else {
				
				// Neither studied nor checked: online_04, online_02 and the OnLine_bg color form
				// the second style.
				holder.iv_Bg.setBackgroundResource(R.drawable.online_04);
				holder.rel_Input.setBackgroundResource(R.drawable.online_02);
				holder.lay_Right.setBackgroundColor(context.getResources()
						.getColor(R.color.OnLine_bg));
			}

		}

		holder.tv_Title.setText(list.get(position).getTitle());
		holder.tv_Content.setText(list.get(position).getSummarize());

		// Numbers are 1-based and zero-padded to two digits: position 0 gives "01" and position 8
		// gives "09". From position 9 on the plain number is shown, such as "10", and past 99 it
		// just grows longer.
		if (position < 9) {
			holder.tv_Count.setText("0" + (position + 1));
		} else {
			holder.tv_Count.setText((position + 1) + "");
		}

		return convertView;
	}

}
