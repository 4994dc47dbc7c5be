/*
 * Shows one question bank's details and lets the user buy it or open its papers. Each worker
 * thread posts to the single main-thread handler_get, whose codes tie the steps together: 0 loaded
 * details, 1 no reply or an exception, 2 a server message, 3 an order made, 4 paid. A made order
 * is kept in orderId and money, so choosing a pay way again pays that same order rather than
 * making another. Once paid, orderId is cleared and the details are fetched again, so the reply's
 * buy flag switches the button to practice.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.GoutijianjieM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.OrderPay;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

import billing.PayService;

/**
 * 题库简介: the question bank of the "vid" extra (from GouTi, with its "type": "1" past papers,
 * "2" mock papers; from MineQBank without it), fetched by Question.questionInfo. Buying makes an
 * order (Question.questionOrder) that the payment service pays; once it answers paid, the server
 * is told (Question.orderPay). A bought bank opens its papers (YearTrue or MoNiTest).
 */
public class GoutiJianjie extends BaseActivity {

	private ImageView iv_Pic;
	private TextView tv_Title, tv_Teacher, tv_Price, tv_Amount, tv_Label, tv_Desc;
	private Button btn_Buy;
	private ProgressDialog pd_get;
	/**
	 * Null until the first load succeeds; the buy button does nothing while it is null.
	 */
	private GoutijianjieM data;
	/**
	 * Picks the papers screen once bought: "1" opens YearTrue, anything else, empty included,
	 * opens MoNiTest.
	 */
	private String type;
	// 服务器上生成的订单（未支付）
	private String orderId, money;
	private int payType;

	/**
	 * Indexed by the tapped row of the pay-way dialog, so its order must match the item labels: 0
	 * 支付宝, 1 微信支付, 2 银联支付.
	 */
	private static final int[] PAY_TYPES = {PayService.ALIPAY, PayService.WEIXIN, PayService.UNIONPAY};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gouti_jianjie);
		changeTitle("题库简介");
		type = getIntent().getStringExtra("type");
		init();
		getData();
	}

	private void init() {
		iv_Pic = (ImageView) findViewById(R.id.gouti_jianjie_iv);
		tv_Title = (TextView) findViewById(R.id.gouti_jianjie_tv_title);
		tv_Teacher = (TextView) findViewById(R.id.gouti_jianjie_tv_teacher);
		tv_Price = (TextView) findViewById(R.id.gouti_jianjie_tv_price);
		tv_Amount = (TextView) findViewById(R.id.gouti_jianjie_tv_amount);
		tv_Label = (TextView) findViewById(R.id.gouti_jianjie_tv_label);
		tv_Desc = (TextView) findViewById(R.id.gouti_jianjie_tv_desc);
		btn_Buy = (Button) findViewById(R.id.gouti_jianjie_btn_buy);
	}

	/**
	 * 获取题库简介
	 */
	private void getData() {
		// A new dialog on each call; handler_get dismisses whichever one pd_get holds when the
		// reply arrives.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.questionInfo");
					params.put("id", getIntent().getStringExtra("vid"));
					params.put("uid", PreferencesUtils.getString(GoutiJianjie.this, "id"));
					String json = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// Parses the whole reply, so the code and message are read from m.data,
						// not from a "data" object taken out first.
						GoutijianjieM m = new Gson().fromJson(json, GoutijianjieM.class);
						if (m.data.code == 0) {
							// MineQBank sends no "type": the bank's own type (not in the bean) is read here.
							if (TextUtils.isEmpty(type)) {
								// optString yields "" when the reply has no type, and then the
								// bought bank opens MoNiTest.
								type = new JSONObject(json).getJSONObject("data").getJSONObject("info").optString("type");
							}
							Message msg = new Message();
							msg.what = 0;
							msg.obj = m;
							handler_get.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = m.data.msg;
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any failure, a JSON parse error included, ends up as the same network toast.
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void showData() {
		GoutijianjieM.GoutijianData.GoutijianInfo info = data.data.info;
		tv_Title.setText(info.title);
		tv_Teacher.setText("主讲老师：" + info.teacher);
		tv_Price.setText("￥" + info.price);
		tv_Amount.setText(info.amount + "人已购买");
		StringBuilder label = new StringBuilder();
		// Labels are joined with two spaces each, and trim drops the trailing pair: ["a","b"]
		// shows as "a  b".
		if (info.label != null) {
			for (int i = 0; i < info.label.size(); i++) {
				label.append(info.label.get(i)).append("  ");
			}
		}
		tv_Label.setText(label.toString().trim());
		tv_Desc.setText(info.v_desc);
		Glide.with(this).load(HttpIp.ImgPath + info.image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.error(R.drawable.video_moren)
				.placeholder(R.drawable.video_moren)
				.into(iv_Pic);
		// Only buy equal to "1" counts as bought; any other value, null included, shows the buy
		// text.
		btn_Buy.setText("1".equals(info.buy) ? "开始练习" : "立即购买");
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.gouti_jianjie_btn_buy:
			if (data == null) {
				return;
			}
			// Without a stored user id the user is sent to log in, and no dialog is shown.
			if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			if ("1".equals(data.data.info.buy)) {
				// 已购买：去做题
				if ("1".equals(type)) {
					startActivity(new Intent(this, YearTrue.class));
				} else {
					startActivity(new Intent(this, MoNiTest.class));
				}
				return;
			}
			new AlertDialog.Builder(this).setTitle("选择支付方式")
					.setItems(new String[]{"支付宝", "微信支付", "银联支付"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							payType = PAY_TYPES[which];
							// The order is made only once; the pay way is not part of
							// Question.questionOrder, so choosing another way later just pays the
							// same order with it.
							if (orderId == null) {
								makeOrder();
							} else {
								pay();
							}
						}
					}).show();
			break;
		}
	}

	/**
	 * 生成题库订单
	 */
	private void makeOrder() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("提交订单中...");
		pd_get.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.questionOrder");
					params.put("uid", PreferencesUtils.getString(GoutiJianjie.this, "id"));
					params.put("id", data.data.info.id);
					String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
					Log.i("Post", json);
					if (TextUtils.isEmpty(json)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(json).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							orderId = job.getJSONObject("info").getString("orderid");
							// The sum to pay comes from the order reply's amount, not from the
							// price shown on screen.
							money = job.getJSONObject("info").getString("amount");
							// Only a code; the order fields were already stored above.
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
	 * 支付订单：支付成功后通知服务器（Question.orderPay），未支付时订单保持未支付
	 */
	private void pay() {
		// The fresh dialog and the code 4 go to OrderPay along with handler_get, and 4 is the code
		// that handler_get handles as paid.
		pd_get = new ProgressDialog(this);
		OrderPay.pay(this, "Question.orderPay", "paytype", orderId, money, payType, pd_get, handler_get, 4);
	}

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				data = (GoutijianjieM) msg.obj;
				showData();
				break;
			case 1:
				PromptManager.showToast(GoutiJianjie.this, "网络不给力，请重试");
				break;
			case 2:
				PromptManager.showToast(GoutiJianjie.this, (String) msg.obj);
				break;
			// 订单已生成
			case 3:
				pay();
				break;
			// 已支付
			case 4:
				// Clearing the order means a later purchase makes a new one; getData then reloads
				// the details so the buy flag and button text are current.
				orderId = null;
				PromptManager.showToast(GoutiJianjie.this, "购买成功");
				getData();
				break;
			}
		}
	};
}
