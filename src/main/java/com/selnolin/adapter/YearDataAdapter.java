/*
 * Lists test papers, each with a title, a number and a button whose label reflects the user's
 * progress, using a ViewHolder stored in each row's tag. Tapping the button opens TestPaperDetail
 * for that row's paper.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnolin.domain.YearData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.TestPaperDetail;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;

public class YearDataAdapter extends BaseAdapter {

	private Context context;
	private List<YearData.DataInfo> list;
	private LayoutInflater inflater;

	public YearDataAdapter(Context context, List<YearData.DataInfo> list) {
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

		// Views are looked up only when a row is inflated; recycled rows reuse the holder read
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_activity_zhenti, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.item_zhenti_tv_name);
			holder.tv_Number = (TextView) convertView
					.findViewById(R.id.item_zhenti_tv_number);
			holder.btn_Test = (Button) convertView
					.findViewById(R.id.item_zhenti_btn_test);
			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_Title.setText(list.get(position).getPaper_title());
		holder.tv_Number.setText(list.get(position).getNumber());

		// A non-empty "id" preference is taken as signed in, and then finish "1", "2" or "3" picks
		// the label; an empty or other finish value leaves the text the recycled row already had,
		// and without an id the label is always 测试.
		if (!TextUtils.isEmpty(PreferencesUtils.getString(context, "id"))) {
			if (!TextUtils.isEmpty(list.get(position).getFinish())) {
				if (list.get(position).getFinish().equals("1")) {
					holder.btn_Test.setText("继续");
				}else if (list.get(position).getFinish().equals("2")) {
					holder.btn_Test.setText("重做");
				}else if (list.get(position).getFinish().equals("3")) {
					holder.btn_Test.setText("测试");
				}
			}
		} else {
			holder.btn_Test.setText("测试");
		}

		holder.btn_Test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The paper id travels as "mnid", and "question" is 2 when Params.leiXing is 1 and
				// 1 otherwise; this is read at click time, not at bind time.
				Intent intent = new Intent();
				intent.putExtra("mnid", list.get(position).getId());
				if (Params.leiXing == 1) {
					intent.putExtra("question", 2);
				} else {
					intent.putExtra("question", 1);
				}
				intent.setClass(context, TestPaperDetail.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_Title;
		TextView tv_Number;
		Button btn_Test;

	}
}
