/*
 * Shows the classes passed in with their summed price, and runs an order through two server calls
 * with a payment in between. Submitting first checks for a stored user id, then either creates the
 * order with makeOrder or, once orderId is set, goes straight to pay(). Both server calls run on
 * worker threads and report to handler_get by message code: 0 for order made, 1 for an empty reply
 * or exception, 2 for a server message, 3 for paid and confirmed. orderId, money and integral are
 * written by the worker and read later by pay() and the handler, so later submits reuse the same
 * order.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import billing.PayService;

/**
 * 报班订单: shows the classes passed as the "list" extra (ItemBan, from BaoBanAdapter or
 * OnlineBaoBanDetail) with their total. Submitting makes the order on the server
 * (Class.classOrder) and hands it to the payment service; once that answers paid, the server is
 * told (Class.orderPay) and BaoBanZhiFu shows the identification code. An unpaid order stays
 * unpaid, and submitting again pays the same order.
 */
public class OrOnlineBaoBan extends BaseActivity {

	private ListView lv_Ban;
	private TextView tv_Total;
	private RadioGroup rg_Pay;
	/**
	 * Filled once in init from the "list" extra; the adapter, total() and the order's classid all
	 * read it, and it is passed on to BaoBanZhiFu.
	 */
	private ArrayList<ItemBan> list = new ArrayList<ItemBan>();
	/**
	 * Shared by both network steps; each step makes a new dialog and handler_get dismisses
	 * whichever one is current.
	 */
	private ProgressDialog pd_get;
	// 服务器上生成的订单（未支付）
	private String orderId, money, integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_or_online_baoban);
		changeTitle("确认订单");
		init();
		showData();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		lv_Ban = (ListView) findViewById(R.id.or_baoban_list);
		tv_Total = (TextView) findViewById(R.id.or_baoban_tv_total);
		rg_Pay = (RadioGroup) findViewById(R.id.or_baoban_rg_pay);
		list.addAll((List<ItemBan>) getIntent().getSerializableExtra("list"));
	}

	private void showData() {
		lv_Ban.setAdapter(new BanAdapter());
		tv_Total.setText("合计：￥" + total());
	}

	/**
	 * The sum of the classes' prices, commas removed: "1,200.50" and "30" give "1230.50".
	 */
	private String total() {
		double money = 0.00;
		for (int i = 0; i < list.size(); i++) {
			money += Double.parseDouble(list.get(i).getPrice().replace(",", ""));
		}
		return String.format("%.2f", money);
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 提交订单
		case R.id.or_baoban_btn_submit:
			// No stored user id means not logged in: Login opens and the order is left untouched.
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			// orderId is only set after Class.classOrder succeeds, so a submit after a failed or
			// cancelled payment pays the existing order instead of making another.
			if (orderId == null) {
				makeOrder();
			} else {
				pay();
			}
			break;
		}
	}

	/**
	 * Maps the checked radio button to a PayService constant; with no button checked, or any other
	 * one, Alipay is used.
	 */
	private int payType() {
		switch (rg_Pay.getCheckedRadioButtonId()) {
		case R.id.or_baoban_rb_weixin:
			return PayService.WEIXIN;
		case R.id.or_baoban_rb_union:
			return PayService.UNIONPAY;
		default:
			return PayService.ALIPAY;
		}
	}

	/**
	 * 生成报班订单
	 */
	private void makeOrder() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("提交订单中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					// Class ids joined by commas in list order, e.g. ids 12 and 40 give "12,40";
					// the i > 0 test keeps a comma off the front.
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						if (i > 0) {
							ids.append(",");
						}
						ids.append(list.get(i).getId());
					}
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.classOrder");
					params.put("uid", PreferencesUtils.getString(OrOnlineBaoBan.this, "id"));
					params.put("classid", ids.toString());
					String data = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", data);
					// An empty reply and any exception both end as message 1, the network toast.
					if (TextUtils.isEmpty(data)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(data).getJSONObject("data");
						// Code "0" is success; the order fields are stored before message 0 is
						// sent, so pay(), run from the handler, sees them.
						if (job.getString("code").equals("0")) {
							JSONObject info = job.getJSONObject("info");
							orderId = info.getString("orderid");
							money = info.getString("amount");
							integral = info.getString("integral");
							handler_get.sendEmptyMessage(0);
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
	 * 支付订单：支付成功后通知服务器，未支付时订单保持未支付
	 */
	private void pay() {
		// Read once so payFinish reports the same method used for this payment, even if the radio
		// selection changes meanwhile.
		final int payType = payType();
		PayService.pay(orderId, money, payType, new PayService.PayCallback() {
			@Override
			public void onPayResult(boolean paid, String message) {
				// Only a paid result contacts the server; anything else leaves orderId set so the
				// next submit retries pay().
				if (paid) {
					payFinish(payType);
				} else {
					PromptManager.showToast(OrOnlineBaoBan.this, message + "，订单未支付");
				}
			}
		});
	}

	/**
	 * 通知服务器订单已支付，取得识别码
	 */
	private void payFinish(final int payType) {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("确认支付中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.orderPay");
					params.put("uid", PreferencesUtils.getString(OrOnlineBaoBan.this, "id"));
					params.put("orderid", orderId);
					params.put("paytype", payType);
					String data = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", data);
					if (TextUtils.isEmpty(data)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(data).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							Message msg = new Message();
							msg.what = 3;
							// The identification code from the reply travels in msg.obj to case 3.
							msg.obj = job.getJSONObject("info").getString("cdkcode");
							handler_get.sendMessage(msg);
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

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the current step, so the dialog is closed before acting on it.
			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Order created: payment starts without another tap.
				pay();
				break;
			case 1:
				PromptManager.showToast(OrOnlineBaoBan.this, "网络不给力，请重试");
				break;
			case 2:
				PromptManager.showToast(OrOnlineBaoBan.this, (String) msg.obj);
				break;
			case 3:
				// Paid and confirmed: BaoBanZhiFu gets the code, the order's amounts and the class
				// list, and this screen closes so back does not return to a paid order.
				Intent intent = new Intent(OrOnlineBaoBan.this, BaoBanZhiFu.class);
				intent.putExtra("code", (String) msg.obj);
				intent.putExtra("money", money);
				intent.putExtra("integral", integral);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	private class BanAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(OrOnlineBaoBan.this).inflate(R.layout.item_or_online_baoban, null);
			}
			TextView tv_Title = (TextView) convertView.findViewById(R.id.item_or_baoban_tv_title);
			TextView tv_Teacher = (TextView) convertView.findViewById(R.id.item_or_baoban_tv_teacher);
			TextView tv_Price = (TextView) convertView.findViewById(R.id.item_or_baoban_tv_price);
			tv_Title.setText(list.get(position).getM_title());
			tv_Teacher.setText("主讲老师：" + list.get(position).getTeacher());
			tv_Price.setText("￥" + list.get(position).getPrice());
			return convertView;
		}
	}
}
