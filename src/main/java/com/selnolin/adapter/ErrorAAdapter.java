/*
 * Shows the answer options of one question as rows with option text, an explanation and a mark
 * icon. The text comes from list, but the mark is read from the shared Params.edata at question
 * index and option position.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.Params;

import java.util.List;

public class ErrorAAdapter extends BaseAdapter {

	private Context context;
	private List<ErrorData.ErrorDataInfo.ErrorItem> list;
	private LayoutInflater inflater;
	private String qStyle;
	/**
	 * Question position inside Params.edata, fixed at construction.
	 */
	private int index;

	public ErrorAAdapter(Context context, List<ErrorData.ErrorDataInfo.ErrorItem> list,String qStyle, int in) {
		this.context = context;
		this.list = list;
		inflater=LayoutInflater.from(context);
		this.index = in;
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
		
		// Views are looked up on every bind, recycled or not.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
		}
		LinearLayout layout=(LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
		ImageView rb_Picture = (ImageView) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
		TextView tv_Choice=(TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
		TextView tv_Content=(TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);
		
		tv_Choice.setText(list.get(position).getItem());
		tv_Content.setText(list.get(position).getExplains());
		
		Log.i("answer", Params.answer+"");
		// A check of 1 shows the ok icon, anything else the plain background; Params.edata must
		// hold at least index+1 questions with at least position+1 items each.
		if (Params.edata.getInfo().get(index).getItems().get(position).getCheck()==1) {
			rb_Picture.setImageResource(R.drawable.kjsp_ok);
		}else {
			rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
		}
		
		return convertView;
	}
	
}
