/*
 * Shows shopping-cart video items as rows and keeps a checkout summary in step with each item's
 * check flag. The constructor receives outside views: a select-all CheckBox, a delete-mode button,
 * a total TextView and a shop-link layout. getView attaches click listeners to all of them on
 * every call. Row and select-all clicks change isCheck flags in the list, redraw through
 * notifyDataSetChanged and then call jisuan to recompute the total. Deleting a row starts a
 * background request whose result is posted to handler_Num as message code 101, 102 or 103.
 */
package com.selnolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.ShopCarVideo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.VideoCourse;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 购物车adapter
 */
public class CarVideoAdapter extends BaseAdapter {

	private Context context;
	private List<ShopCarVideo.CarVideoInfo> list;

	private LayoutInflater inflater;
	/**
	 * Select-all box: its listener sets or clears every item's flag, and jisuan sets its checked
	 * state back from those flags.
	 */
	private CheckBox box;
	/**
	 * Receives the outcome of delete from the worker thread as message codes.
	 */
	private Handler handler_Num;
	private TextView tv_Delete;
	/**
	 * jisuan shows this and hides ll_Shop while at least one item is checked, and does the reverse
	 * when none is.
	 */
	private TextView tv_Total;
	private LinearLayout ll_Shop;
	private int checktype;
	
	/**
	 * A single shared field, overwritten on every getView call, so it holds the holder of the row
	 * bound most recently, not one holder per position.
	 */
	public ViewHolder holder = null;

	public CarVideoAdapter(Context context, List<ShopCarVideo.CarVideoInfo> list, CheckBox box,
			Handler handler_Num, TextView tv_Delete, TextView tv_Total,
			LinearLayout ll_Shop, int checktype) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.box = box;
		this.handler_Num = handler_Num;
		this.tv_Delete = tv_Delete;
		this.tv_Total = tv_Total;
		this.ll_Shop = ll_Shop;
		this.checktype = checktype;
	}

	public class ViewHolder {
		private TextView tv_Title;
		private TextView tv_Price;
		private TextView tv_Num;
		private ImageView iv_Photo;
		private ImageView iv_Yuan1;
		private LinearLayout iv_Yuan;
		private ImageView iv_Add;
		private ImageView iv_Reduce;
		private LinearLayout ll_Delete;
		private LinearLayout ll_ARe;
		private TextView tv_Type;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_activity_mine_videocar, null);

			holder = new ViewHolder();

			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.item_shopcar_tv_title);
			holder.tv_Price = (TextView) convertView
					.findViewById(R.id.item_shopcar_tv_price);
			holder.tv_Num = (TextView) convertView
					.findViewById(R.id.item_shopcar_tv_num);
			holder.iv_Photo = (ImageView) convertView
					.findViewById(R.id.item_shopcar_iv_photo);
			
			holder.iv_Yuan1 = (ImageView) convertView
					.findViewById(R.id.item_shopcar_iv_yuan1);
			holder.iv_Yuan = (LinearLayout) convertView.findViewById(R.id.item_shopcar_iv_yuan);
			holder.iv_Add = (ImageView) convertView
					.findViewById(R.id.item_shopcar_iv_zeng);
			holder.iv_Reduce = (ImageView) convertView
					.findViewById(R.id.item_shopcar_iv_jian);
			holder.ll_Delete = (LinearLayout) convertView
					.findViewById(R.id.item_shopcar_ll_delete);
			holder.ll_ARe = (LinearLayout) convertView
					.findViewById(R.id.item_shopcar_ll_jiajian);
			holder.tv_Type = (TextView) convertView
					.findViewById(R.id.item_shopcar_tv_type);
			// Hidden once at inflation, so recycled rows keep the type hidden as well.
			holder.tv_Type.setVisibility(View.GONE);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		
		holder.tv_Title.setText(list.get(position).getTitle());
		holder.tv_Price.setText("￥" + list.get(position).getPrice());
		// The quantity text is blanked for every row.
		holder.tv_Num.setText("");
		if (list.get(position).getV_logo()!= null) {
			Glide.with(context)
					.load(HttpIp.ImgPath + list.get(position).getV_logo())
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					//加载失败之后的展位图
					.error(R.drawable.video_moren)
					.placeholder(R.drawable.video_moren)
					.into(holder.iv_Photo);
		} else {
			// Cancels any pending Glide load on this recycled view before the fallback icon is
			// set.
			Glide.clear(holder.iv_Photo);
			holder.iv_Photo.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
		}
		// Set again on each bind and capturing this call's position, so a recycled row toggles the
		// item it shows now. A flag of 0 becomes 1, and any other value becomes 0.
		holder.iv_Yuan.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checktype = 1 ;
				if (list.get(position).getIsCheck() == 0) {
					list.get(position).setIsCheck(1);
				} else {
					list.get(position).setIsCheck(0);
				}
				notifyDataSetChanged();
				jisuan();
			}
		});

		// Replaced on every getView call with the same behaviour, so the listener set last is the
		// one that runs.
		box.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checktype = 1 ;
				if (box.isChecked()) {

					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsCheck(1);
						Log.i("check", "" + list.get(i).getIsCheck());
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsCheck(0);
					}
				}
				notifyDataSetChanged();
				jisuan();
			}
		});

		// The first item's visible flag decides the direction for the whole list: if it is 0,
		// every item is set to 1 and every row shows its delete layout. An empty list only shows a
		// toast.
		tv_Delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checktype = 1 ;
				if (list.size() != 0) {
					if (list.get(0).getVisible() == 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setVisible(1);
						}
					} else {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setVisible(0);
						}
					}
				} else {
					PromptManager.showToast(context, "购物车内暂无数据");
				}

				notifyDataSetChanged();
			}
		});

		holder.ll_Delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checktype = 1 ;
				// Passes the item's id string and its row position, which comes back in msg.obj on
				// success.
				delete(list.get(position).getId(), position);
			}
		});

		ll_Shop.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,VideoCourse.class));
			}
		});

		// An isCheck of 0 shows zhifu_01; any other value shows zhifu_02.
		if (list.get(position).getIsCheck() == 0) {
			holder.iv_Yuan1.setImageResource(R.drawable.zhifu_01);
		} else {
			holder.iv_Yuan1.setImageResource(R.drawable.zhifu_02);
		}

		// ll_ARe is hidden in both branches; only the delete layout follows the visible flag.
		if (list.get(position).getVisible() == 1) {
			holder.ll_ARe.setVisibility(View.GONE);
			holder.ll_Delete.setVisibility(View.VISIBLE);
		} else {
			holder.ll_ARe.setVisibility(View.GONE);
			holder.ll_Delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Counts the checked items and sums their prices. For example, two checked items priced
	 * "1,200.00" and "35.5" give a total of 1235.5, shown as "合计：￥1235.50".
	 */
	private void jisuan() {
		int geshu = 0;
		tv_Total.setVisibility(View.GONE);
		ll_Shop.setVisibility(View.VISIBLE);
		double money = 0.00;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsCheck() == 1) {
				geshu++;
				// getPrice must not be null here, because the String copy constructor throws on
				// null.
				String str = new String(list.get(i).getPrice());
				tv_Total.setVisibility(View.VISIBLE);
				ll_Shop.setVisibility(View.GONE);
				// Commas are removed first so that a thousands separator does not make parseDouble
				// throw.
				money += Double.parseDouble(str.replace(",", ""));
			}
		}

		// With an empty list, geshu and size are both 0, so the select-all box becomes checked.
		if (geshu == list.size()) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}

		// Always shows two decimals, including 0.00 when nothing is checked.
		String money_she = String.format("%.2f", money);
		tv_Total.setText("合计：￥" + money_she);
	}

	/**
	 * Sends the delete request on a new thread and reports through handler_Num, so view changes
	 * can run on the handler's thread. The id must parse as an integer. Any exception is caught
	 * and reported as 103.
	 */
	protected void delete(final String id, final int position) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Order.bookCartDel");
					// A non-integer id throws NumberFormatException here, which the catch reports
					// as 103.
					params.put("id", Integer.valueOf(id));
					Log.i("params", params + "");

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					// A null or empty response is reported as 101, so the handler can tell a
					// missing reply apart from a failure.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Num.sendEmptyMessage(101);
					} else {
						JSONObject dataJson = new JSONObject(jsonStr);

						// Only data.code equal to "0" counts as success, as in
						// {"data":{"code":"0"}}. A response with no "data" object throws
						// JSONException and is reported as 103.
						if (dataJson.getJSONObject("data").getString("code")
								.toString().equals("0")) {
							Message msg = Message.obtain();
							msg.what = 102;
							// The list is not changed here; the handler receives the position and
							// is left to update the list and views.
							msg.obj = position;
							handler_Num.sendMessage(msg);
						} else {
							handler_Num.sendEmptyMessage(103);
						}
					}
				} catch (Exception e) {
					Log.e("Get", "bookCartDel failed", e);
					handler_Num.sendEmptyMessage(103);
				}
			}
		}.start();
	}
}
