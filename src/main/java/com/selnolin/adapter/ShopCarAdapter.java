/*
 * Drives a shopping-cart list in which each row shows a book with its price, count and format, a
 * selection dot, plus and minus buttons and a delete control. A click changes the in-memory list,
 * calls notifyDataSetChanged to redraw, and calls jisuan to recompute the total of the selected
 * rows, the select-all box, and which of the total view and the shop link is shown. Count changes
 * and deletions go to the server on background threads, and their results come back only as
 * message codes on handler_Num. The select-all box, delete toggle, total view and shop link are
 * passed in from outside but get their listeners here.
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
import com.selnolin.domain.ShopCarData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.BookShop;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShopCarAdapter extends BaseAdapter {

	/**
	 * This field is shared across getView calls and reassigned on each one. The click listeners
	 * never read it; they capture position instead.
	 */
	public ViewHolder holder = null;
	private List<ShopCarData.ShopCarInfo> list;
	private LayoutInflater inflater;
	private Context context;
	private TextView tv_Delete, tv_Total;
	private LinearLayout ll_Shop;

	private CheckBox box;
	/**
	 * This handler receives codes 0 to 2 from num and codes 101 to 103 from delete.
	 */
	private Handler handler_Num;

	public ShopCarAdapter(Context context, List<ShopCarData.ShopCarInfo> list, CheckBox box, Handler handler_Num,
			TextView tv_Delete, TextView tv_Total, LinearLayout ll_Shop) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.box = box;
		this.handler_Num = handler_Num;
		this.tv_Delete = tv_Delete;
		this.tv_Total = tv_Total;
		this.ll_Shop = ll_Shop;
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
			convertView = inflater.inflate(R.layout.item_activity_mine_shopcar, null);
			holder = new ViewHolder();
			holder.tv_Title = (TextView) convertView.findViewById(R.id.item_shopcar_tv_title);
			holder.tv_Price = (TextView) convertView.findViewById(R.id.item_shopcar_tv_price);
			holder.tv_Num = (TextView) convertView.findViewById(R.id.item_shopcar_tv_num);
			holder.iv_Photo = (ImageView) convertView.findViewById(R.id.item_shopcar_iv_photo);
			holder.iv_Yuan = (LinearLayout) convertView.findViewById(R.id.item_shopcar_iv_yuan);
			holder.iv_Yuan1 = (ImageView) convertView.findViewById(R.id.item_shopcar_iv_yuan1);
			holder.iv_Add = (ImageView) convertView.findViewById(R.id.item_shopcar_iv_zeng);
			holder.iv_Reduce = (ImageView) convertView.findViewById(R.id.item_shopcar_iv_jian);
			holder.ll_Delete = (LinearLayout) convertView.findViewById(R.id.item_shopcar_ll_delete);
			holder.ll_ARe = (LinearLayout) convertView.findViewById(R.id.item_shopcar_ll_jiajian);
			holder.tv_Type = (TextView) convertView.findViewById(R.id.item_shopcar_tv_type);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		holder.tv_Title.setText(list.get(position).getBook_name());
		holder.tv_Price.setText("￥" + (list.get(position).getReal_price()));
		// The count is held as a string. It is set here as text, and the click handlers parse it
		// with Integer.valueOf.
		holder.tv_Num.setText(list.get(position).getNum());

		// Types "1" and "2" each have their own label, and any other value, including "3", shows
		// the combined label. A null type throws NullPointerException.
		if (list.get(position).getType().equals("1")) {
			holder.tv_Type.setText("已选择实体版");
		} else if (list.get(position).getType().equals("2")) {
			holder.tv_Type.setText("已选择电子版");
		} else {
			holder.tv_Type.setText("已选择电子版和实体版");
		}

		// Glide.clear drops any load still pending on a recycled row before the fallback icon is
		// set.
		if (list.get(position).getBook_picture() != null) {
			Glide.with(context).load(HttpIp.ImgPath + list.get(position).getBook_picture())
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.book_moren)
					.placeholder(R.drawable.book_moren).into(holder.iv_Photo);
		} else {
			Glide.clear(holder.iv_Photo);
			holder.iv_Photo.setImageResource(me.nereo.multiimageselector.R.drawable.ic_launcher);
		}

		// 增加
		holder.iv_Add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A type "2" row keeps a count of one, so for those rows the plus button only
				// shows a toast.
				if (!list.get(position).getType().equals("2")) {
					int num = (Integer.valueOf(list.get(position).getNum()));
					num += 1;
					// The list is updated at once so jisuan() totals the new count without waiting
					// for the server. num() runs on its own thread and only reports the server's
					// result.
					num(list.get(position).getBookid(), num + "", position);
					list.get(position).setNum(num + "");
					jisuan();
				} else {
					PromptManager.showToast(context, "您选的是电子版数量唯一");
				}
			}
		});

		// 减少
		holder.iv_Reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = (Integer.valueOf(list.get(position).getNum()));
				if (!list.get(position).getType().equals("2")) {
					// At a count of 1 the toast shows, the count drops to 0 and is put back to 1.
					// The value 1 is still sent to the server and saved.
					if (num == 1) {
						PromptManager.showToast(context, "不能再减了");
					}
					num -= 1;
					if (num == 0) {
						num = 1;
					}
					num(list.get(position).getBookid(), num + "", position);
					list.get(position).setNum(num + "");
					jisuan();
				} else {
					PromptManager.showToast(context, "您选的是电子版数量唯一");
				}
			}
		});

		// 透明圆点
		holder.iv_Yuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any isCheck value other than 0 counts as checked and flips to 0.
				if (list.get(position).getIsCheck() == 0) {
					list.get(position).setIsCheck(1);
					Log.i("position", list.get(position).getIsCheck() + "");
					notifyDataSetChanged();
					jisuan();
				} else {
					list.get(position).setIsCheck(0);
					Log.i("position", list.get(position).getIsCheck() + "");
					notifyDataSetChanged();
					jisuan();
				}
			}
		});

		// 全选判断
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box's new checked state is applied to every row. jisuan then sets the box
				// again from the rows, and for an empty list it ends up checked.
				if (box.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsCheck(1);
						Log.i("check", list.get(i).getIsCheck() + "");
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

		// 删除
		tv_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.size() != 0) {
					// The first row's flag decides the new mode for all rows, so when the flags
					// differ, every row ends with the opposite of row 0's flag.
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

		// delete only sends the request to the server. The row stays in the list unless the
		// handler acts on code 102 for this position.
		holder.ll_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete(list.get(position).getId(), position);
			}
		});

		// ll_Shop, box and tv_Delete get their listeners only after getView has run for at least
		// one row. Each later call replaces them with equivalent listeners.
		ll_Shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, BookShop.class));
			}
		});

		// The dot's image follows isCheck on every bind, so a recycled row never keeps another
		// row's selection.
		if (list.get(position).getIsCheck() == 0) {
			holder.iv_Yuan1.setImageResource(R.drawable.zhifu_01);
		} else {
			holder.iv_Yuan1.setImageResource(R.drawable.zhifu_02);
		}

		// A visible flag of 1 means delete mode, in which the delete control replaces the plus and
		// minus controls for this row.
		if (list.get(position).getVisible() == 1) {
			holder.ll_ARe.setVisibility(View.GONE);
			holder.ll_Delete.setVisibility(View.VISIBLE);
		} else {
			holder.ll_ARe.setVisibility(View.VISIBLE);
			holder.ll_Delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView tv_Title, tv_Price, tv_Num, tv_Type;
		private LinearLayout iv_Yuan, ll_Delete, ll_ARe;
		private ImageView iv_Photo, iv_Yuan1, iv_Add, iv_Reduce;
	}

	// 计算
	private void jisuan() {
		// Only checked rows are summed. Type "1" adds the book price times the count, "2" adds the
		// e-book price once, "3" adds both, and any other type adds nothing. For a type "3" row
		// with an e-book price of 10, a book price of 25.5 and a count of 2, the row adds 10 + 51
		// = 61, shown as "61.00". The prices come from getBook_price and getEbook_price, not from
		// the real price shown on the row.
		double price = 0;
		int geshu = 0;
		String total_price = "";
		// The total view starts hidden and the shop link shown; the loop swaps both as soon as it
		// meets a checked row.
		tv_Total.setVisibility(View.GONE);
		ll_Shop.setVisibility(View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsCheck() == 1) {
				geshu++;
				tv_Total.setVisibility(View.VISIBLE);
				ll_Shop.setVisibility(View.GONE);
				if (list.get(i).getType().equals("1")) {
					price += Double.parseDouble(list.get(i).getBook_price()) * Integer.valueOf(list.get(i).getNum());
				} else if (list.get(i).getType().equals("2")) {
					price += Double.parseDouble(list.get(i).getEbook_price());
				} else if (list.get(i).getType().equals("3")) {
					price += Double.parseDouble(list.get(i).getEbook_price())
							+ Double.parseDouble(list.get(i).getBook_price()) * Integer.valueOf(list.get(i).getNum());
				}
				// If no row is checked, total_price stays empty, and tv_Total is then left hidden.
				total_price = String.format("%.2f", price);
			}
		}
		// The select-all box is checked only when every row is checked. An empty list gives 0 == 0
		// and so checks it.
		if (geshu == list.size()) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}
		tv_Total.setText("合计：￥" + total_price);
	}

	/**
	 * Does not touch the list. It reports to handler_Num: 101 for an empty response, 102 when code
	 * is "0" with position in obj, 103 otherwise. Any exception also reports 103.
	 */
	protected void delete(final String id, final int position) {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Order.bookCartDel");
					// The cart entry id is sent as an integer, so a non-numeric id fails before
					// any request is made.
					params.put("id", Integer.valueOf(id));

					Log.i("params", params + "");
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_Num.sendEmptyMessage(101);
					} else {
						JSONObject json = new JSONObject(jsonStr);
						JSONObject data = json.getJSONObject("data");
						if (data.getString("code").toString().equals("0")) {
							Message msg = Message.obtain();
							msg.what = 102;
							// The index is boxed into obj as an Integer and refers to the list as
							// it was when delete was called.
							msg.obj = position;
							handler_Num.sendMessage(msg);
						} else {
							handler_Num.sendEmptyMessage(103);
						}
					}
				} catch (Exception e) {
					handler_Num.sendEmptyMessage(103);
				}
			}
		}.start();
	}

	/**
	 * Sends the new count for the book. It reports 0 when code is "0", 1 for an empty response and
	 * 2 otherwise. Any exception, such as a stored user "id" that does not parse as an integer,
	 * also reports 2.
	 */
	protected void num(final String bookid, final String num, final int position) {
		// The type is read on the caller's thread before the worker starts, so the request uses
		// the row's format as it was at the time of the click.
		final String type = list.get(position).getType();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Order.bookCartChange");
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(context, "id")));
					params.put("type", Integer.valueOf(type));
					params.put("bookid", Integer.valueOf(bookid));
					params.put("num", Integer.valueOf(num));

					Log.i("params", params + "");
					// The request runs on this worker thread, and its outcome reaches the UI only
					// through handler_Num.
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Num.sendEmptyMessage(1);
					} else {
						JSONObject json = new JSONObject(jsonStr);
						JSONObject data = json.getJSONObject("data");
						if (data.getString("code").toString().equals("0")) {
							handler_Num.sendEmptyMessage(0);
						} else {
							handler_Num.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					handler_Num.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
