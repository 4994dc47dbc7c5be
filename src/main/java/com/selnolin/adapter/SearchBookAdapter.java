/*
 * Shows book search results as rows with a cover, title, price, score, sales count and a five-star
 * bar. getView reuses a recycled row through the ViewHolder in its tag and binds the texts and the
 * cover image. It then rounds the score up to a whole star count, which sets either the star_01 or
 * the star_02 background on each of the five star views. The star views are found with
 * findViewById on every call instead of being kept in the holder.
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
import com.selnolin.domain.SearchBookData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

public class SearchBookAdapter extends BaseAdapter {

	private List<SearchBookData.SearchBook> list;
	private Context context;
	private LayoutInflater inflater;

	public SearchBookAdapter(Context context, List<SearchBookData.SearchBook> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		private TextView tv_Title, tv_Price, tv_Score, tv_Number;
		private ImageView iv_Photo;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tuijian_book, null);
			holder.iv_Photo = (ImageView) convertView.findViewById(R.id.tuijian_book_pic);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.tuijian_book_tv_title);
			holder.tv_Price = (TextView) convertView.findViewById(R.id.tuijian_book_tv_price);
			holder.tv_Score = (TextView) convertView.findViewById(R.id.tuijian_book_tv_score);
			holder.tv_Number = (TextView) convertView.findViewById(R.id.tuijian_book_tv_number);
			convertView.setTag(holder);
		}
		
		// A star view's background stays with the view when the row is recycled, so each bind must
		// set it again.
		ImageView s1 = (ImageView) convertView.findViewById(R.id.start_1);
		ImageView s2 = (ImageView) convertView.findViewById(R.id.start_2);
		ImageView s3 = (ImageView) convertView.findViewById(R.id.start_3);
		ImageView s4 = (ImageView) convertView.findViewById(R.id.start_4);
		ImageView s5 = (ImageView) convertView.findViewById(R.id.start_5);
		// The holder is read after the if block, so it comes from the tag both for a newly
		// inflated row and for a recycled one.
		holder = (ViewHolder) convertView.getTag();
		
		// The selector background is applied again on every bind, to new and recycled rows alike.
		convertView.setBackgroundResource(R.drawable.list_item_selector);
		
		holder.tv_Title.setText(list.get(position).getBook_name());
		holder.tv_Price.setText("￥" + (list.get(position).getBook_current_price()));
		holder.tv_Score.setText(list.get(position).getLevel()+"分");
		holder.tv_Number.setText(list.get(position).getBook_sales()+"人已付款");
		// The cover URL is the image base path joined to the book's picture path. The same
		// drawable shows while the image loads and when loading fails.
		Glide.with(context).load(HttpIp.ImgPath + list.get(position).getBook_picture()).diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop().error(R.drawable.book_moren).placeholder(R.drawable.book_moren).into(holder.iv_Photo);
		// The level is rounded up, so a score of "3.2" lights 4 stars and "0.0" lights none. A
		// null level throws NullPointerException and a non-numeric one throws
		// NumberFormatException, and both leave getView.
		int stars = (int) Math.ceil(Double.parseDouble(list.get(position).getLevel()));
		// Only 0 to 5 match a case. Any other value leaves the stars with whatever backgrounds the
		// recycled row last had.
		switch (stars) {
		case 0:
			s1.setBackgroundResource(R.drawable.star_02);
			s2.setBackgroundResource(R.drawable.star_02);
			s3.setBackgroundResource(R.drawable.star_02);
			s4.setBackgroundResource(R.drawable.star_02);
			s5.setBackgroundResource(R.drawable.star_02);
			break;
		case 1:
			s1.setBackgroundResource(R.drawable.star_01);
			s2.setBackgroundResource(R.drawable.star_02);
			s3.setBackgroundResource(R.drawable.star_02);
			s4.setBackgroundResource(R.drawable.star_02);
			s5.setBackgroundResource(R.drawable.star_02);
			break;
		case 2:
			s1.setBackgroundResource(R.drawable.star_01);
			s2.setBackgroundResource(R.drawable.star_01);
			s3.setBackgroundResource(R.drawable.star_02);
			s4.setBackgroundResource(R.drawable.star_02);
			s5.setBackgroundResource(R.drawable.star_02);
			break;
		case 3:
			s1.setBackgroundResource(R.drawable.star_01);
			s2.setBackgroundResource(R.drawable.star_01);
			s3.setBackgroundResource(R.drawable.star_01);
			s4.setBackgroundResource(R.drawable.star_02);
			s5.setBackgroundResource(R.drawable.star_02);
			break;
		case 4:
			s1.setBackgroundResource(R.drawable.star_01);
			s2.setBackgroundResource(R.drawable.star_01);
			s3.setBackgroundResource(R.drawable.star_01);
			s4.setBackgroundResource(R.drawable.star_01);
			s5.setBackgroundResource(R.drawable.star_02);
			break;
		// This case has no break and runs into the empty default, which changes nothing.
		case 5:
			s1.setBackgroundResource(R.drawable.star_01);
			s2.setBackgroundResource(R.drawable.star_01);
			s3.setBackgroundResource(R.drawable.star_01);
			s4.setBackgroundResource(R.drawable.star_01);
			s5.setBackgroundResource(R.drawable.star_01);
		default:
			break;
		}
		return convertView;
	}

}
