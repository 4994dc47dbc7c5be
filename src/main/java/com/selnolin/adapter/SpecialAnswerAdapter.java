/*
 * Shows the options of one question and marks an option as chosen when the shared Params.SData
 * record at index has check 1 for it. Option text comes from the list passed in, but the marks
 * come from Params.SData.getInfo().get(index). Both must therefore describe the same question,
 * with options in the same order.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.domain.SpecialPareticeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class SpecialAnswerAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SpecialPareticeData.SpecialDataInfo.SpecialData> list;
	private String qStyle;
	private int index;
	
	public SpecialAnswerAdapter(Context context, List<SpecialPareticeData.SpecialDataInfo.SpecialData> list,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is created only once; a reused convertView is filled in again for this position.
		if (convertView == null) {
			// The same layout is used for all three listed question styles.
			if (qStyle.equals("单选题")|qStyle.equals("多选题")|qStyle.equals("判断题")) {
				convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
			}
			// The tag keeps the image the layout itself gives this view, taken before any
			// setImageResource call. Unchosen options can then get it back after the row is
			// recycled.
			convertView.setTag(((ImageView) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu)).getDrawable());
		}
		ImageView rb_Picture = (ImageView) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
		TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
		TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
		tv_Choice.setText(list.get(position).getItem());
		tv_Content.setText(list.get(position).getExplains());
		
		// When the shared record has no items, every row shows center_biaoqian_bg instead of a
		// chosen or default mark.
		if (Params.SData.getInfo().get(index).getItems().size() != 0) {
			// The position must also be valid in the record's items, which needs at least as many
			// entries as list.
			if (Params.SData.getInfo().get(index).getItems().get(position).getCheck() == 1) {
				rb_Picture.setImageResource(R.drawable.kjsp_ok);
			} else {
				rb_Picture.setImageDrawable((Drawable) convertView.getTag());
			}
		} else {
			rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
		}
		
		Log.i("answer", "" + Params.answer);
		
		return convertView;
	}
}
