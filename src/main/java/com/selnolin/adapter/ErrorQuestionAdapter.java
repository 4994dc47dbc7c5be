/*
 * Shows the answer options of one question being retried and records the user's choice in the
 * shared map Params.answer under the question index as a string key. Each row's click listener
 * changes check flags in the shared option list, writes the answer, then calls
 * notifyDataSetChanged so every row redraws its mark from those flags. Single-choice and
 * true/false keep at most one option checked, while multiple choice collects item texts in a
 * buffer held by this adapter.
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

import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class ErrorQuestionAdapter extends BaseAdapter {
	
	/**
	 * Key for this question's entry in Params.answer, always written as ""+index.
	 */
	private int index;
	private Context context;
	private LayoutInflater inflater;
	private List<ErrorData.ErrorDataInfo.ErrorItem> list;
	private String qStyle;
	/**
	 * Holds the item texts of the checked options for multiple choice in click order; it lives as
	 * long as the adapter, so a new adapter starts empty.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	public ErrorQuestionAdapter(Context context, List<ErrorData.ErrorDataInfo.ErrorItem> list, String qStyle, int index) {
		
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.index = index;
		this.qStyle = qStyle;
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
			convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);	
		}
		
		LinearLayout lay_Ti = (LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
		RadioButton rb_Picture = (RadioButton) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
		TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
		TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
		
		tv_Choice.setText(list.get(position).getItem());
		tv_Content.setText(list.get(position).getExplains());
		
		if (qStyle.equals("单选题")) {
			lay_Ti.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The clicked option toggles and every other option is cleared, so at most one
					// is checked. E.g. with A checked, clicking B sets A to 0 and B to 1 and
					// stores "B". Unchecking stores "" only if the key already exists.
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							if (list.get(i).getCheck() == 1) {
								list.get(i).setCheck(0);
								if (Params.answer.containsKey(""+index)) {
									Params.answer.put(""+index, "");
									Log.i("answer-", ""+Params.answer);
								}
							} else {
								list.get(i).setCheck(1);
								Params.answer.put(""+index, list.get(position).getItem());
								Log.i("answer", ""+Params.answer);
							}
						}else {
							list.get(i).setCheck(0);
						}
					}
					notifyDataSetChanged();
				}
			});
		}else if (qStyle.equals("判断题")) {
			// Same one-choice toggle as the single-choice branch, without the logging.
			lay_Ti.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							if (list.get(i).getCheck() == 1) {
								list.get(i).setCheck(0);
								if (Params.answer.containsKey(""+index)) {
									Params.answer.put(""+index, "");
								}
							} else {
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
			lay_Ti.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Multiple choice toggles only the clicked option; other options keep their
					// flags.
					if (list.get(position).getCheck() == 1) {
						list.get(position).setCheck(0);
						// remove the unchecked option itself, not just the last one added
						String item = String.valueOf(list.get(position).getItem());
						// Removes the first occurrence of the unchecked item's text: buffer "ACD"
						// with C unchecked becomes "AD"; appending on check keeps click order, so
						// "CA" is possible.
						int start = buffer.indexOf(item);
						if (start >= 0) {
							buffer.delete(start, start + item.length());
						}
						Log.i("buf", String.valueOf(buffer) + "");
					} else {
						list.get(position).setCheck(1);
						buffer.append(list.get(position).getItem());
						Log.i("buf", String.valueOf(buffer) + "");
					}
					
					notifyDataSetChanged();
					// The answer is written after every toggle, including when the buffer has just
					// become empty.
					Params.answer.put(""+index, buffer);
				}
			});
		}
		
		// The mark follows the flag: 0 shows unselected with center_biaoqian_bg, any other value
		// shows selected with kjsp_ok.
		if (list.get(position).getCheck() == 0) {
			rb_Picture.setSelected(false);
			rb_Picture.setBackgroundResource(R.drawable.center_biaoqian_bg);
		} else {
			rb_Picture.setSelected(true);
			rb_Picture.setBackgroundResource(R.drawable.kjsp_ok);
		}
		
		return convertView;
	}

}
