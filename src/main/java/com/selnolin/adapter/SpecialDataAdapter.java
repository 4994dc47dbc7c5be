/*
 * Lists a question's options for answering, flips their check flags when a row is tapped, and
 * writes the answer into the shared Params.answer map under the question index as a string key.
 * For the single-choice and true/false styles, a tap checks that option and clears the others.
 * Tapping an option that is already checked clears it, and the stored answer becomes "". For
 * multi-choice, the option's item text is added to or removed from a StringBuffer owned by this
 * adapter, and that buffer object is what the map holds. Each tap calls notifyDataSetChanged, so
 * every row redraws its mark from its check flag.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnolin.domain.SpecialPareticeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class SpecialDataAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SpecialPareticeData.SpecialDataInfo.SpecialData> list;
	private String qStyle;
	private int index;
	/**
	 * Holds the multi-choice answer for this adapter's question only. Params.answer stores this
	 * same object, so later taps change the stored value without another put.
	 */
	StringBuffer buffer = new StringBuffer();
	
	public SpecialDataAdapter(Context context, List<SpecialPareticeData.SpecialDataInfo.SpecialData> list,
			String qStyle, int index) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.qStyle = qStyle;
		this.index = index;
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
			// Rows are inflated once and reused. The listener below is set again on each bind so
			// it captures the current position.
			convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
		}
		LinearLayout lay_Ti = (LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
		RadioButton rb_Picture = (RadioButton) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
		TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
		TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
		tv_Choice.setText(list.get(position).getItem());
		tv_Content.setText(list.get(position).getExplains());
		
		// For any other style string no listener is attached, and taps leave checks and answers
		// unchanged.
		if (qStyle.equals("单选题")) {
			lay_Ti.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							if (list.get(i).getCheck() == 1) {
								list.get(i).setCheck(0);
								// Unchecking writes "" only when the key already exists, so a
								// question never answered stays absent from the map.
								if (Params.answer.containsKey(""+index)) {
									Params.answer.put(""+index, "");
									Log.i("answer-", ""+Params.answer);
								}
							}else {
								list.get(i).setCheck(1);
								// Stores this option's item text, for example "B", replacing any
								// earlier choice for the question.
								Params.answer.put(""+index, list.get(position).getItem());
								Log.i("answer", ""+Params.answer);
							}
						}else {
							// Clearing every other row keeps at most one option checked.
							list.get(i).setCheck(0);
						}
					}
					
					notifyDataSetChanged();
				}
			});
		}else if (qStyle.equals("判断题")) {
			lay_Ti.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							if (list.get(i).getCheck() == 1) {
								list.get(i).setCheck(0);
								if (Params.answer.containsKey(""+index)) {
									Params.answer.put(""+index, "");
								}
							}else {
								list.get(i).setCheck(1);
								Params.answer.put(""+index, list.get(position).getItem());
							}
						}else {
							list.get(i).setCheck(0);
						}
					}
					
					notifyDataSetChanged();
				}
			});
		}else if (qStyle.equals("多选题")) {
			lay_Ti.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (list.get(position).getCheck() == 1) {
						list.get(position).setCheck(0);
						// remove this option's letter from the collected answer
						String item = list.get(position).getItem();
						// indexOf finds the first match. With single-letter items and a buffer of
						// "AC", unchecking "A" deletes index 0 to 1 and leaves "C". A null item
						// skips the deletion.
						int at = item == null ? -1 : buffer.indexOf(item);
						if (at >= 0) {
							buffer.delete(at, at + item.length());
						}
						Log.i("buf", ""+buffer);
					}else {
						list.get(position).setCheck(1);
						// Letters are appended in tap order, so tapping C and then A stores "CA",
						// not "AC".
						buffer.append(list.get(position).getItem());
						Log.i("buf", ""+buffer);
					}
					notifyDataSetChanged();
					// Runs after every tap and stores the buffer itself, not a String copy.
					Params.answer.put(""+index, buffer);
				}
			});
		}
		
		// The mark is chosen from the check flag on every bind, so a recycled row never keeps the
		// previous option's background.
		if (list.get(position).getCheck() == 0) {
			rb_Picture.setBackgroundResource(R.drawable.center_biaoqian_bg);
		}else {
			rb_Picture.setBackgroundResource(R.drawable.kjsp_ok);
		}
		
		return convertView;
	}
}
