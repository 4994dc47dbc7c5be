/*
 * Lists the user's saved videos with title, teacher and rating, and lets each row withdraw its
 * saved mark through a server request. getView builds each row's views once, keeps them in a
 * ViewHolder tag, and fills them from the VideoDataInfo at that position. It loads the cover with
 * Glide from HttpIp.ImgPath plus the entry's img, and turns the star text into five star images.
 * The row's button calls cancle, which sends the request on a worker thread and reports the result
 * only as handler_get messages. Removing the row is left to whoever handles code 0, which carries
 * the position.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.ShouCangVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShouCangVideoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read both in getView and on cancle's worker thread. A row's position must still name the
	 * same entry when that thread reads its id.
	 */
	private List<ShouCangVideoData.VideoDataInfo> list;
	private LayoutInflater inflater;
	/**
	 * Gets cancle's result codes on the handler's own Looper thread, which lets the receiver
	 * update views after the network call.
	 */
	private Handler handler_get;
	private int checktype;

	public ShouCangVideoAdapter(Context context,
			List<ShouCangVideoData.VideoDataInfo> list,Handler handler_get, int checktype) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.handler_get = handler_get;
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
		// The id is the row position, not the video's server id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row. A recycled convertView already
		// holds its ViewHolder, which the getTag call below reads in either case.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shipin_shoucang, null);
			holder = new ViewHolder();
			holder.iv_Picture = (ImageView) convertView.findViewById(R.id.item_shoucang_video_iv);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.item_shoucang_video_tv_title);
			holder.tv_Teacher = (TextView) convertView.findViewById(R.id.item_shoucang_video_tv_teacher);
			holder.tv_Fenshu = (TextView) convertView.findViewById(R.id.item_shoucang_video_tv_fenshu);
			// The layout must supply a Button at this id, or this cast throws ClassCastException
			// when the row is first built.
			holder.btn_Cancle = (Button) convertView.findViewById(R.id.item_shoucang_video_btn);
			holder.iv_Star01 = (ImageView) convertView.findViewById(R.id.shoucang_video_star01);
			holder.iv_Star02 = (ImageView) convertView.findViewById(R.id.shoucang_video_star02);
			holder.iv_Star03 = (ImageView) convertView.findViewById(R.id.shoucang_video_star03);
			holder.iv_Star04 = (ImageView) convertView.findViewById(R.id.shoucang_video_star04);
			holder.iv_Star05 = (ImageView) convertView.findViewById(R.id.shoucang_video_star05);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		// Both the original and the cropped image are cached on disk. video_moren shows during
		// loading and on error. A new into() on a recycled ImageView replaces that view's earlier
		// load, so the cover matches the current entry.
		Glide.with(context)
				.load(HttpIp.ImgPath + list.get(position).img)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.error(R.drawable.video_moren)
				.placeholder(R.drawable.video_moren)
				.into(holder.iv_Picture);
		holder.tv_Title.setText(list.get(position).name);
		holder.tv_Teacher.setText(list.get(position).teacher);
		holder.tv_Fenshu.setText(list.get(position).star);
		// Unlike the book list, the rating is rounded up. "3.2" lights four stars and "0.5" lights
		// one. Exactly 0 lights no stars, and anything above 5 lights all five. A value that is
		// not a number throws here.
		if (Math.ceil(Double.parseDouble(list.get(position).star)) == 1) {
			// Each branch sets all five images, since a reused row would otherwise keep the
			// previous entry's lit stars.
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_02);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).star)) == 2) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).star)) == 3) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).star)) == 4) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_01);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		} else if (Math.ceil(Double.parseDouble(list.get(position).star)) >= 5) {
			holder.iv_Star01.setImageResource(R.drawable.star_01);
			holder.iv_Star02.setImageResource(R.drawable.star_01);
			holder.iv_Star03.setImageResource(R.drawable.star_01);
			holder.iv_Star04.setImageResource(R.drawable.star_01);
			holder.iv_Star05.setImageResource(R.drawable.star_01);
		} else {
			// Negative ratings also land here: "-0.5" rounds up to -0.0, which matches none of the
			// cases above.
			holder.iv_Star01.setImageResource(R.drawable.star_02);
			holder.iv_Star02.setImageResource(R.drawable.star_02);
			holder.iv_Star03.setImageResource(R.drawable.star_02);
			holder.iv_Star04.setImageResource(R.drawable.star_02);
			holder.iv_Star05.setImageResource(R.drawable.star_02);
		}
		holder.btn_Cancle.setText("取消收藏");
		// The listener is set again on every bind so it captures this row's position rather than
		// the recycled view's earlier one.
		holder.btn_Cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checktype = 1;
				cancle(position);
			}
		});

		return convertView;
	}

	/**
	 * Runs the request off the main thread. Handler codes: 1 means an empty response, 0 means
	 * success with the row index in obj, and 2 means the server refused, with its "msg" text in
	 * obj. Any exception is caught and sends 1, as for an empty response.
	 */
	protected void cancle(final int position) {
		// Every click starts a separate thread. Repeated clicks send repeated requests, each
		// ending in its own handler message.
		new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Collect.CollectCancel");
					params.put("id", list.get(position).id);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// getString turns a number into text, so a "code" of 0 or "0" both reach
						// the success branch. A reply without a "data" object throws and is
						// reported as code 1.
						JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							// obj carries the boxed Integer position of the row whose entry was
							// withdrawn.
							message.obj = position;
							handler_get.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	};

	/**
	 * Holds the ten child views found at inflation so that later binds skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_Picture;
		TextView tv_Title;
		TextView tv_Teacher;
		TextView tv_Fenshu;
		Button btn_Cancle;
		ImageView iv_Star01;
		ImageView iv_Star02;
		ImageView iv_Star03;
		ImageView iv_Star04;
		ImageView iv_Star05;
	}
}
