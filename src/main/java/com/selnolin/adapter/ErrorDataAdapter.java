/*
 * Shows the options of one reviewed question as list rows, each with its item text, its
 * explanation and a mark image, and works out which options are marked from the user's answer
 * string while drawing. Each getView call first updates the check flags across the whole shared
 * option list, then picks the image for the row being drawn from its own flag. The question-type
 * string decides whether the answer is matched as a whole or one character at a time.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

public class ErrorDataAdapter extends BaseAdapter {
	
	private int index;
	private Context context;
	private LayoutInflater inflater;
	private List<ErrorData.ErrorDataInfo.ErrorItem> list;
	private String qStyle;
	/**
	 * The user's answer string, read on every bind; getView calls equals or length on it, so it
	 * must not be null.
	 */
	private String user;
	
	public ErrorDataAdapter(Context context, List<ErrorData.ErrorDataInfo.ErrorItem> list, String qStyle, int index, String user) {
		this.context = context;
		this.list = list;
		this.qStyle = qStyle;
		this.index = index;
		this.user = user;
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
			convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
		}
		
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
		ImageView rb_Picture = (ImageView) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
		TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
		TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
		
		tv_Choice.setText(list.get(position).getItem());
		tv_Content.setText(list.get(position).getExplains());
		
		// For the single-choice and true/false labels, the whole user string is compared with each
		// option's item, so only an option equal to it gets check 1 and every other option gets 0;
		// e.g. user "B" marks only option B.
		if (qStyle.equals("单选题") | qStyle.equals("判断题")) {
			
			for (int i = 0; i < list.size(); i++) {
				if (user.equals(list.get(i).getItem())) {
					list.get(i).setCheck(1);
				} else {
					list.get(i).setCheck(0);
				}
			}
			
		} else if (qStyle.equals("多选题")) {
			
			user.replace(",", "");
			
			// For the multiple-choice label, each single character of user is compared with every
			// item, so "AC" marks options A and C; this branch only raises flags to 1 and does not
			// reset others to 0.
			for (int i = 0; i < user.length(); i++) {
				String str = user.substring(i,i+1);
				for (int j = 0; j < list.size(); j++) {
					if (str.equals(list.get(j).getItem())) {
						list.get(j).setCheck(1);
					}
				}
			}
			
		}
		
		// The drawn row's image comes only from its flag: 1 shows kjsp_ok, any other value shows
		// center_biaoqian_bg.
		if (list.get(position).getCheck() == 1) {
			rb_Picture.setImageResource(R.drawable.kjsp_ok);
		} else {
			rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
		}
		
		return convertView;
	}

}
