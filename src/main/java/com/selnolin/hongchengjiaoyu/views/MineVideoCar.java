/*
 * Lists the user's video cart and checks out the checked videos. The list is shared with
 * CarVideoAdapter, which marks rows checked and reports deletions through handler_Num; checkout,
 * loading and payment report through handler_get, whose codes are 0 cart loaded, 1 no reply, 2
 * server message, 3 order made and 4 paid. The order made is remembered along with the
 * comma-joined cart ids it covers, so checking out exactly the same ids again pays it instead of
 * ordering anew. After payment the bought items go to CarZhiFuFinish and this screen closes.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.CarVideoAdapter;
import com.selnolin.domain.ShopCarVideo;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.OrderPay;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import billing.PayService;

/**
 * 视频购物车: the user's cart of videos (Videos.cartList), listed by CarVideoAdapter, which also
 * drives the select-all box, the delete toggle, the total and the shop link. Checkout orders the
 * checked videos (Videos.cartOrder) and hands the order to the payment service; once it answers
 * paid, the server is told (Videos.orderPay, which also takes them out of the cart) and
 * CarZhiFuFinish shows them. An unpaid order stays unpaid, and checking out the same videos
 * again pays the same order.
 */
public class MineVideoCar extends BaseActivity {

	private ListView lv_Car;
	private CheckBox box;
	private TextView tv_Delete, tv_Total, tv_Kong;
	private LinearLayout ll_Shop;
	private CarVideoAdapter adapter;
	/**
	 * The adapter keeps this same list object, so loads refill it in place instead of replacing
	 * it.
	 */
	private ArrayList<ShopCarVideo.CarVideoInfo> list = new ArrayList<ShopCarVideo.CarVideoInfo>();
	private ProgressDialog pd_get;

	// 服务器上生成的订单（未支付）及其购物车条目
	private String orderId, orderIds, money, integral;
	/**
	 * The rows checked when the current order was made, kept so the finish screen shows exactly
	 * what was paid for.
	 */
	private ArrayList<ShopCarVideo.CarVideoInfo> list_Buy;
	private int payType;
	private static final int[] PAY_TYPES = {PayService.ALIPAY, PayService.WEIXIN, PayService.UNIONPAY};

	/**
	 * CarVideoAdapter's delete results: 101 empty reply, 102 deleted, 103 refused.
	 */
	private Handler handler_Num = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a deletion the selection and total are reset before the cart loads again,
			// since the deleted rows may have been checked.
			case 102:
				PromptManager.showToast(MineVideoCar.this, "已删除成功");
				reset();
				getData();
				break;
			case 101:
			case 103:
				PromptManager.showToast(MineVideoCar.this, "删除失败请重试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_videocar);
		changeTitle("视频购物车");
		// Called before init(), so it runs before any of this screen's views are looked up.
		showDelete();
		init();
	}

	/**
	 * Reloads the cart whenever the screen shows, dropping the selection.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Resetting first unchecks select-all, hides the total and shows the shop link, because
		// the reloaded rows arrive unchecked.
		reset();
		getData();
	}

	private void init() {
		lv_Car = (ListView) findViewById(R.id.video_car_list);
		box = (CheckBox) findViewById(R.id.video_car_ck);
		tv_Delete = (TextView) findViewById(R.id.mine_shopcar_tv_delete);
		tv_Total = (TextView) findViewById(R.id.video_car_tv_total);
		tv_Kong = (TextView) findViewById(R.id.video_car_tv_kong);
		ll_Shop = (LinearLayout) findViewById(R.id.video_car_ll_shop);
	}

	private void reset() {
		box.setChecked(false);
		tv_Total.setVisibility(View.GONE);
		ll_Shop.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取购物车
	 */
	private void getData() {
		// A new dialog on each load; handler_get dismisses whichever one pd_get holds at reply
		// time.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.cartList");
					params.put("uid", PreferencesUtils.getString(MineVideoCar.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						ShopCarVideo data = new Gson().fromJson(new JSONObject(json).getJSONObject("data").toString(), ShopCarVideo.class);
						Message msg = new Message();
						// Code "0" posts 0 with the whole bean; any other code posts 2 with the
						// server's message.
						msg.what = data.getCode().equals("0") ? 0 : 2;
						msg.obj = data.getCode().equals("0") ? data : data.getMsg();
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void showData() {
		tv_Kong.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		// The delete toggle is hidden while the cart is empty, since there is nothing to delete.
		tv_Delete.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
		// The adapter holds the same list, so later loads only need a notify.
		if (adapter == null) {
			// Built once with the list and the bottom-bar views it updates; later loads only
			// notify it.
			adapter = new CarVideoAdapter(this, list, box, handler_Num, tv_Delete, tv_Total, ll_Shop, 0);
			lv_Car.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 结算
		case R.id.video_car_btn_jiesuan:
			final ArrayList<ShopCarVideo.CarVideoInfo> checked = new ArrayList<ShopCarVideo.CarVideoInfo>();
			final StringBuilder ids = new StringBuilder();
			// Ids are joined in list order: checked rows with ids 5 and 9 give "5,9", which must
			// equal orderIds exactly for the order to be reused.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsCheck() == 1) {
					checked.add(list.get(i));
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(list.get(i).getId());
				}
			}
			// Without a checked row no pay-way dialog opens and no order is made.
			if (checked.size() == 0) {
				PromptManager.showToast(this, "您还没选中任何视频");
				return;
			}
			new AlertDialog.Builder(this).setTitle("选择支付方式")
					.setItems(new String[]{"支付宝", "微信支付", "银联支付"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							payType = PAY_TYPES[which];
							// Reuse needs an existing order and the same checked ids in the same
							// order; any other selection makes a new order.
							if (orderId != null && ids.toString().equals(orderIds)) {
								pay();
							} else {
								// Set before the order is asked for, so case 4 later hands these
								// rows to the finish screen.
								list_Buy = checked;
								makeOrder(ids.toString());
							}
						}
					}).show();
			break;
		}
	}

	/**
	 * 生成订单：购物车中选中的视频
	 */
	private void makeOrder(final String ids) {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("提交订单中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Videos.cartOrder");
					params.put("uid", PreferencesUtils.getString(MineVideoCar.this, "id"));
					params.put("id", ids);
					String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							orderId = job.getJSONObject("info").getString("orderid");
							// Stored together with orderId on the worker thread, before code 3
							// reaches the main thread.
							orderIds = ids;
							money = job.getJSONObject("info").getString("amount");
							// The reply's integral is only passed on, as the finish screen's
							// integral extra.
							integral = job.getJSONObject("info").getString("integral");
							handler_get.sendEmptyMessage(3);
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
			}
		}.start();
	}

	/**
	 * 支付订单：支付成功后通知服务器（Videos.orderPay），未支付时订单保持未支付
	 */
	private void pay() {
		pd_get = new ProgressDialog(this);
		// The fresh dialog and the code 4 go to OrderPay along with handler_get, and 4 is the code
		// handled below as paid.
		OrderPay.pay(this, "Videos.orderPay", "paytype", orderId, money, payType, pd_get, handler_get, 4);
	}

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				list.clear();
				// The list is cleared first so a reload replaces the rows instead of adding to
				// them.
				list.addAll(((ShopCarVideo) msg.obj).getInfo());
				showData();
				break;
			case 1:
				PromptManager.showToast(MineVideoCar.this, "网络不给力，请重试");
				break;
			case 2:
				PromptManager.showToast(MineVideoCar.this, (String) msg.obj);
				break;
			// 订单已生成
			case 3:
				pay();
				break;
			// 已支付
			case 4:
				Intent intent = new Intent(MineVideoCar.this, CarZhiFuFinish.class);
				intent.putExtra("money", money);
				intent.putExtra("integral", integral);
				// The finish screen gets the paid sum, the integral, the type 1 and the bought
				// rows, and this screen closes, so going back skips the old cart.
				intent.putExtra("type", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list_Buy);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
}
