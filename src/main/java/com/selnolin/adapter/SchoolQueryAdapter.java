/*
 * Binds a list of school records to list rows that show a logo, name, address and phone number.
 * getView inflates a row only when no recycled view is given and keeps its four child views in a
 * ViewHolder stored as the row's tag. A recycled row reads that holder back, so each bind only
 * resets the image and the three texts.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.SchoolQueryData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class SchoolQueryAdapter extends BaseAdapter {

	private List<SchoolQueryData.SchoolQueryInfo> list;
	private LayoutInflater inflater;
	private Context context;

	public SchoolQueryAdapter(Context context, List<SchoolQueryData.SchoolQueryInfo> list) {
		this.context = context;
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
		// The id is the row index, so it follows the position in the list rather than the record
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the layout parameters on the row's root element in the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.item_query_xiaoqu, null);
			holder = new ViewHolder();
			holder.iv_Photo = (ImageView) convertView.findViewById(R.id.item_query_iv_photo);
			holder.tv_School = (TextView) convertView.findViewById(R.id.item_query_tv_name);
			holder.tv_Address = (TextView) convertView.findViewById(R.id.item_query_tv_dizhi);
			holder.tv_Tel = (TextView) convertView.findViewById(R.id.item_query_tv_tel);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// When there is no logo, Glide.clear cancels any load still pending on a recycled row's
		// ImageView. Without it, that image could arrive after the launcher icon has been set and
		// replace it.
		if (list.get(position).getLogo() != null) {
			Glide.with(context).load(HttpIp.ImgPath + list.get(position).getLogo()).diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop().error(R.drawable.moren_1).placeholder(R.drawable.moren_1).into(holder.iv_Photo);
		} else {
			Glide.clear(holder.iv_Photo);
			holder.iv_Photo.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
		}

		holder.tv_School.setText(list.get(position).getName());
		holder.tv_Address.setText(list.get(position).getAddress());
		holder.tv_Tel.setText(list.get(position).getTel());

		return convertView;
	}

	public class ViewHolder {
		private TextView tv_School, tv_Address, tv_Tel;
		private ImageView iv_Photo;
	}

}
