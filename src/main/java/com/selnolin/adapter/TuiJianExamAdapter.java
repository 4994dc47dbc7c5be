package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.domain.TuiJianData;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

/**
 * Recommended exams on the home page, for both its list and its grid. An entry carries only its
 * id and its type, so each row shows the name of the type, as the question screens title it:
 * "1" 历年真题, "2" 模拟题, "3" 章节题; another type is shown as it is.
 */
public class TuiJianExamAdapter extends BaseAdapter {

	private List<TuiJianData.TuiJianInfo.TuiJianExam> list;
	private LayoutInflater inflater;

	public TuiJianExamAdapter(Context context, List<TuiJianData.TuiJianInfo.TuiJianExam> list) {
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
			convertView = inflater.inflate(R.layout.item_tuijian_exam, null);
		}
		TextView tv_Title = (TextView) convertView.findViewById(R.id.item_tuijian_exam_tv_title);

		String type = list.get(position).type;
		if ("1".equals(type)) {
			tv_Title.setText("历年真题");
		} else if ("2".equals(type)) {
			tv_Title.setText("模拟题");
		} else if ("3".equals(type)) {
			tv_Title.setText("章节题");
		} else {
			tv_Title.setText(type);
		}
		return convertView;
	}

}
