/*
 * Shows free materials, one row per entry, with title, remark, time, a read count, a red marker
 * and a logo that Glide loads from HttpIp.ImgPath followed by the entry's logo path. View lookups
 * run again on every bind because no holder is kept. getItem returns null and getItemId returns 0,
 * so callers must take entries by position from the list they passed in.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.FreeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.roundedimageview.RoundedImageView;
import com.selnolin.share.HttpIp;

import java.util.List;

public class FreeDataAdapter extends BaseAdapter {
	
	private Context context;
	private List<FreeData.DataInfo> list;
	
	public FreeDataAdapter(Context context, List<FreeData.DataInfo> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_free_ziliao, null);
		}
		
		TextView tv_Title = (TextView) convertView.findViewById(R.id.free_data_tv_title);
		TextView tv_Content = (TextView) convertView.findViewById(R.id.free_data_tv_content);
		TextView tv_Time = (TextView) convertView.findViewById(R.id.free_data_tv_date);
		RoundedImageView iv = (RoundedImageView) convertView.findViewById(R.id.free_data_iv);
		TextView tv_read =(TextView) convertView.findViewById(R.id.tv_free_data_read);
		ImageView iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
		// The marker is first made visible and then set from state: 0 hides it, any other value
		// shows it.
		iv_red.setVisibility(View.VISIBLE);
		
		tv_Title.setText(list.get(position).getTitle());
		tv_Content.setText(list.get(position).getRemark());
		tv_Time.setText(list.get(position).getTime());
		// The view count is followed by the "人已读" label.
		tv_read.setText(list.get(position).getView()+"人已读");
		if (list.get(position).getState() == 0) {
			iv_red.setVisibility(View.GONE);
		} else {
			iv_red.setVisibility(View.VISIBLE);
		}
				
		// Glide caches on disk with DiskCacheStrategy.ALL, center-crops the image and shows
		// moren_1 both while loading and on failure; loading into a recycled view replaces that
		// view's earlier request.
		Glide.with(context).load(new StringBuilder().append(HttpIp.ImgPath).append(list.get(position).getLogo()).toString())
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.centerCrop()
								.error(R.drawable.moren_1)
								.placeholder(R.drawable.moren_1)
								.into(iv);
		
		return convertView;
	}

}
