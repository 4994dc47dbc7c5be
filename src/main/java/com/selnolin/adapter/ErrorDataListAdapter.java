/*
 * Lists wrong-question groups, one row per question type, showing an error rate, a wrong-question
 * count and two buttons. Rows are recycled through a ViewHolder kept as the view's tag. One button
 * clears Params.edata and opens ErrorQuestion, the other opens ErrorLookAnswer with the extra
 * answer="result". Both pass the row's type as the integer extra "qtype".
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnolin.domain.ErrorInfoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.ErrorLookAnswer;
import com.selnolin.hongchengjiaoyu.views.ErrorQuestion;
import com.selnolin.share.Params;

import java.util.List;

public class ErrorDataListAdapter extends BaseAdapter {
	
	private int checktype = 0;
	private Context context;
	private LayoutInflater inflater;
	private List<ErrorInfoData.ErrorInfo> list;
	
	public ErrorDataListAdapter(Context context, List<ErrorInfoData.ErrorInfo> list, int checktype) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.checktype = checktype;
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
		
		// The holder is created and tagged only when a new view is inflated; later binds read it
		// back from the tag, so the lookups and setTag must stay together in this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cuotiji, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_Type = (TextView) convertView.findViewById(R.id.cuotiji_tv_tixing);
			holder.tv_Rate = (TextView) convertView.findViewById(R.id.cuotiji_tv_cuowul);
			holder.tv_Number = (TextView) convertView.findViewById(R.id.cuotiji_tv_jidaocuoti);
			holder.btn_Do = (Button) convertView.findViewById(R.id.cuotiji_btn_Do);
			holder.btn_Look = (Button) convertView.findViewById(R.id.cuotiji_btn_lookjiexi);

			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Type "1" shows the single-choice label and "2" the multiple-choice label; any other
		// value, including an unknown code, falls through to the true/false label.
		if (list.get(position).getType().equals("1")) {
			holder.tv_Type.setText("单项选择题");
		} else if (list.get(position).getType().equals("2")) {
			holder.tv_Type.setText("多项选择题");
		} else {
			holder.tv_Type.setText("判断题");
		}
		
		// The rate is parsed as a decimal fraction, scaled by 100 and truncated toward zero, e.g.
		// "0.456" gives 45.6, shown as "45%"; a non-numeric rate throws NumberFormatException
		// here.
		holder.tv_Rate.setText(new StringBuilder().append((int) (Double.valueOf(list.get(position).getRate()) * 100)).append("%").toString());
		holder.tv_Number.setText(new StringBuilder().append(list.get(position).getWrongnum()).append("道错题").toString());
		
		// Listeners are set again on every bind, so a recycled row acts on its current position,
		// which the final parameter lets the anonymous class capture.
		holder.btn_Do.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checktype = 1;
				// Only this path sets Params.edata to null before starting its screen; the
				// look-answer path leaves it unchanged.
				Params.edata = null;
				Intent intent = new Intent();
				intent.setClass(context, ErrorQuestion.class);
				// The type is parsed to int at click time, so a non-numeric type throws only when
				// a button is pressed, not while drawing.
				intent.putExtra("qtype", Integer.valueOf(list.get(position).getType()));
				context.startActivity(intent);
			}
		});
		
		holder.btn_Look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checktype = 2;
				Intent intent = new Intent();
				intent.setClass(context, ErrorLookAnswer.class);
				intent.putExtra("answer", "result");
				intent.putExtra("qtype", Integer.valueOf(list.get(position).getType()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		TextView tv_Type, tv_Rate, tv_Number;
		Button btn_Do, btn_Look;
	}

}
