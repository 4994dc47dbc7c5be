/*
 * Binds a list of purchased video courses to list rows, one row per BuyVideoInfo. getView inflates
 * a row only when no recycled view is passed, caches its child views in a ViewHolder kept as the
 * view's tag, and then refills every field for the current position. Each branch sets all five
 * stars and the button text, so a recycled row keeps nothing from the item it showed before. The
 * level string drives the score text and the stars, isstudy picks the button label, and the cover
 * is loaded by Glide from HttpIp.ImgPath plus the logo path.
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
import com.selnolin.domain.BuyVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;

/**
 * @desc 我的购买（视频课）
 */
public class BuyVideoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so getCount and getView always read its current contents.
	 */
	private List<BuyVideoData.BuyVideoInfo> list;

	private LayoutInflater inflater;

	public BuyVideoAdapter(Context context, List<BuyVideoData.BuyVideoInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public class ViewHolder {
		private ImageView iv_Photo;
		private TextView tv_Title;
		private TextView tv_Teacher;
		private TextView tv_Grade;
		private ImageView iv_Star01;
		private ImageView iv_Star02;
		private ImageView iv_Star03;
		private ImageView iv_Star04;
		private ImageView iv_Star05;
		private TextView btn_Study;
		private TextView tv_Money;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it only stays valid while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_buy_kejian_shipin,
					null);

			holder = new ViewHolder();

			holder.iv_Photo = (ImageView) convertView
					.findViewById(R.id.imv_video);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.tv_biaoti0);
			holder.tv_Teacher = (TextView) convertView
					.findViewById(R.id.tv_teacher);
			holder.tv_Grade = (TextView) convertView.findViewById(R.id.tv_score);
			holder.iv_Star01 = (ImageView) convertView.findViewById(R.id.start1);
			holder.iv_Star02 = (ImageView) convertView.findViewById(R.id.start2);
			holder.iv_Star03 = (ImageView) convertView.findViewById(R.id.start3);
			holder.iv_Star04 = (ImageView) convertView.findViewById(R.id.start4);
			holder.iv_Star05 = (ImageView) convertView.findViewById(R.id.start5);
			holder.btn_Study = (TextView) convertView
					.findViewById(R.id.btu_startlearn);
			holder.tv_Money = (TextView) convertView.findViewById(R.id.tv_money);
			// Hidden once at inflation, and no later step shows it, so recycled rows keep the
			// price hidden as well.
			holder.tv_Money.setVisibility(View.GONE);

			convertView.setTag(holder);
		}

		// Reads the holder for both new and recycled views, since a new view got its tag just
		// above.
		holder = (ViewHolder) convertView.getTag();
		
		// Every bind calls list.get(position) again for each field, so these reads all see the
		// same item.
		holder.tv_Title.setText(list.get(position).getTitle());
		holder.tv_Teacher.setText("主讲老师：" + list.get(position).getTeacher());
		// 等级向上取整后的值即为点亮的星数（1-5颗）
		holder.tv_Grade.setText(list.get(position).getLevel() + "分");
		// For example, a level of "3.2" rounds up to 4.0 and lights four stars. A level outside 1
		// to 5 lights none. A non-numeric level makes parseDouble throw.
		if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 1) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_02);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 2) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 3) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 4) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_01);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).getLevel())) == 5) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_01);
			holder.iv_Star05.setImageResource(R.drawable.star_01);
		} else {
			holder.iv_Star01.setImageResource(R.drawable.star_02);
			holder.iv_Star02.setImageResource(R.drawable.star_02);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		}
		// Only the exact string "0" gives the start label; any other value, such as "1", gives the
		// continue label, and a null isstudy throws here.
		if (list.get(position).getIsstudy().equals("0")) {
			if (holder.btn_Study.getText().toString() != null)
				holder.btn_Study.setText("");
			holder.btn_Study.setText("开始学习");
		} else {
			if (holder.btn_Study.getText().toString() != null)
				holder.btn_Study.setText("");
			holder.btn_Study.setText("继续学习");
		}

		// With a non-null logo, Glide shows the default video image while loading and again if the
		// load fails.
		if (list.get(position).getV_logo()!= null) {
			Glide.with(context)
					.load(HttpIp.ImgPath + list.get(position).getV_logo())
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.error(R.drawable.video_moren)
					// 加载失败之后的展位图
					.placeholder(R.drawable.video_moren)
					// 加载中的占位图
					.into(holder.iv_Photo);
		} else {
			// Clearing cancels any Glide load still pending on this recycled ImageView, so an
			// earlier row's image cannot arrive later and replace the launcher icon.
			Glide.clear(holder.iv_Photo);
			holder.iv_Photo
					.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
		}

		return convertView;
	}

}
