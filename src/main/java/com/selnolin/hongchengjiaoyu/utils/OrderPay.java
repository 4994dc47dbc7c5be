package com.selnolin.hongchengjiaoyu.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

import billing.PayService;

/**
 * Pays an order already made on the server: hands its money to the payment service. Unpaid, a
 * toast says the order stays unpaid. Paid, the progress dialog shows while the server is told
 * (the service, e.g. "Videos.orderPay", with uid, orderid and the pay type under payTypeKey, e.g.
 * "paytype"); the handler then gets paidWhat with the server's message, 2 with its refusal, or 1
 * when there is no reply.
 */
public final class OrderPay {

	private OrderPay() {
	}

	public static void pay(final Activity activity, final String service, final String payTypeKey,
			final String orderId, String money, final int payType, final ProgressDialog progress,
			final Handler handler, final int paidWhat) {
		PayService.pay(orderId, money, payType, new PayService.PayCallback() {
			@Override
			public void onPayResult(boolean paid, String message) {
				if (!paid) {
					PromptManager.showToast(activity, message + "，订单未支付");
					return;
				}
				progress.setMessage("确认支付中...");
				progress.show();
				new Thread() {
					public void run() {
						try {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("service", service);
							params.put("uid", PreferencesUtils.getString(activity, "id"));
							params.put("orderid", orderId);
							params.put(payTypeKey, payType);
							String json = NetUtils.sendByPost(HttpIp.Ip_Base, params);
							Log.i("Post", json);
							if (TextUtils.isEmpty(json)) {
								handler.sendEmptyMessage(1);
							} else {
								JSONObject job = new JSONObject(json).getJSONObject("data");
								Message msg = new Message();
								msg.what = job.getString("code").equals("0") ? paidWhat : 2;
								msg.obj = job.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
			}
		});
	}
}
