/*
 * Confirms a points exchange for an item whose name, cost, ids and kind arrive as Intent extras.
 * The exchange button shows a progress dialog and sends a "Paper.CreditsExchange" request on a
 * background thread. A reply code of "0" shows a success toast, then showData opens Duihuan with
 * the same extras and finishes. Any other code shows the server's msg, and an exception shows a
 * fixed failure text. The network flags only track connection state here and start no request.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

public class DuiHuanCer extends BaseActivity {
	private ProgressDialog pd_get;
	private NetObsever obsever; // 监听网络状态的观察者
	private boolean isNet = true; // 有无网络
	private boolean isNoFirst = false; // 初始化没网络
	private boolean isFirst = false;
	private TextView tv_Name, tv_Integral;
	
	/**
	 * Message 0 is success and 2 carries an error text; message 1 (empty reply) only closes the
	 * dialog.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(DuiHuanCer.this, "兑换成功");
				showData();
				break;
			case 2:
				PromptManager.showToast(DuiHuanCer.this, (String) msg.obj);
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuan_certain);
		changeTitle("确认兑换");
		init();
	}

	// 网络连接
	protected void connect() {
		if (isNet == false) {
			if (isFirst == false) {
				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
		}
	}
	
	// 网络未连接
	protected void net() {
		if (isNoFirst == false) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
		// Removes replies already queued, so none opens Duihuan or shows a toast after the
		// activity is destroyed.
		handler_get.removeCallbacksAndMessages(null);
	}
	
	private void init() {
		// 初始化监听网络改变状态的观察者
		obsever = new NetObsever(DuiHuanCer.this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
			
			@Override
			public void onConnect() {
				connect();
			}
			
			@Override
			public void netState() {
				net();
			}
		});
		
		tv_Name = (TextView) findViewById(R.id.queren_duihuan_tv_title);
		tv_Integral = (TextView) findViewById(R.id.queren_duan_tv_jifen);
	
		tv_Name.setText("商品名称："+ getIntent().getStringExtra("name"));
		// Shows -1 when the "integral" extra is missing.
		tv_Integral.setText(getIntent().getIntExtra("integral", -1)+"");
	}

	/**
	 * Click handler for the back and exchange buttons; it runs duiHuan only for the exchange
	 * button.
	 */
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.queren_duihuan_btn_duihuan:
			duiHuan();
			break;
		}
	}

	private void duiHuan() {
		pd_get = new ProgressDialog(DuiHuanCer.this);
		pd_get.setMessage("正在兑换...");
		pd_get.show();

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();

					params.put("service", "Paper.CreditsExchange");
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(DuiHuanCer.this, "id")));

					// "type" is sent only when "question" is 1, 2 or 3; for example, a question of
					// 4 or a missing extra leaves it out.
					if (getIntent().getIntExtra("question", -1) == 1) {
						params.put("type", 1);
					}
					if (getIntent().getIntExtra("question", -1) == 2) {
						params.put("type", 2);
					}
					if (getIntent().getIntExtra("question", -1) == 3) {
						params.put("type", 3);
					}
					
					// Missing extras are sent as -1.
					params.put("c_integral", getIntent().getIntExtra("integral", -1));
					params.put("paperid", getIntent().getIntExtra("testId", -1));
					
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr);
						JSONObject datainfo = job.getJSONObject("data");
						// On success the server's msg is attached but not used: case 0 shows a
						// fixed success text.
						if (datainfo.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = datainfo.getString("msg");
							handler_get.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = datainfo.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any exception, including a missing "data" or "code" key, becomes message 2
					// with a fixed failure text.
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = "兑换失败";
					handler_get.sendMessage(msg);
				}
			}
		}.start();
	}

	protected void showData() {
		Intent intent = new Intent();
		intent.setClass(DuiHuanCer.this, Duihuan.class);
		intent.putExtra("testId", getIntent().getIntExtra("testId", -1));
		intent.putExtra("name", getIntent().getStringExtra("name"));
		intent.putExtra("integral", getIntent().getIntExtra("integral", -1));
		intent.putExtra("question", getIntent().getIntExtra("question", -1));
		intent.putExtra("time", getIntent().getStringExtra("time"));

		// "sectionid" is forwarded only for question 3, and only when the extra was actually
		// present.
		if (getIntent().getIntExtra("question", -1) == 3 && getIntent().getIntExtra("sectionid", -1) != -1) {
			intent.putExtra("sectionid", getIntent().getIntExtra("sectionid",-1));
		}
		startActivity(intent);
		// Closing this screen means Back from Duihuan does not return to the confirmation.
		finish();
	}
}
