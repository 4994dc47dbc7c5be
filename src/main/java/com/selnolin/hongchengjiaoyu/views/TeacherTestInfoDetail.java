/*
 * Shows one news item chosen by the "infoId" extra. getData shows a progress dialog and runs a GET
 * request on a background thread. The result is posted to handler_get on the main thread: what 0
 * carries the "info" object rendered by showData, what 2 carries the server message shown as a
 * toast, and what 1 marks an empty or failed response. Every message dismisses the dialog. A
 * network listener fetches again once when the connection returns after a loss.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

public class TeacherTestInfoDetail extends BaseActivity {

	WebView tv_Content;
	private TextView tv_Title, tv_Time;
	private ProgressDialog pd_get;
	// 网络监听
	private NetObsever obsever;
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_freedata_detail);

		changeTitle("详情");
		init();
		getData();
	}

	// 有网络时
	protected void connect() {
		// Refetches only on the first connect after net() has marked the network as lost; repeated
		// calls do nothing until the next loss.
		if (!isNet) {
			if (!isFirst) {
				getData();
				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
		}
	}

	// 无网络时
	protected void net() {
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销网络监听
		obsever.stopNetStateUpdate();
	}

	private void init() {
		// 创建网络监听对象
		obsever = new NetObsever(this);
		// 注册网络监听
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {
				// 有网络时
				connect();
			}

			@Override
			public void netState() {
				// 无网络
				net();
			}

		});

		tv_Title = (TextView) findViewById(R.id.free_data_detail_tv_title);
		tv_Time = (TextView) findViewById(R.id.free_data_detail_tv_time);
		tv_Content = (WebView) findViewById(R.id.free_data_detail_tv_content);
	}

	/**
	 * Built during field initialization on the main thread, so messages from the worker thread are
	 * handled on the UI thread.
	 */
	private Handler handler_get = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// pd_get is assigned in getData before the worker thread starts, so it is set when any
			// message arrives.
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				JSONObject data = (JSONObject) msg.obj;
				showData(data);
				break;
			case 2:
				PromptManager.showToast(TeacherTestInfoDetail.this,
						(String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void getData() {
		// Each fetch creates a new dialog and replaces the field, so the handler dismisses the
		// newest one.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "News.NewsInfo");
					// The id is sent as a string extra and parsed here. Any exception in this
					// thread is caught and sends an empty message so the dialog is dismissed.
					params.put("id", Integer.valueOf(getIntent().getStringExtra(
							"infoId")));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base,
							params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						// A body such as {"data":{"code":"0","info":{...}}} counts as success; any
						// other code sends the "msg" text instead.
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_get.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	protected void showData(JSONObject data) {
		try {
			tv_Title.setText(data.getString("title"));
			tv_Time.setText(data.getString("addtime"));
			// HTML content is loaded with HttpIp.Ip as its base URL, so relative links in it
			// resolve against that address. A missing key throws and is caught, leaving the fields
			// already set.
			tv_Content.loadDataWithBaseURL(HttpIp.Ip,
					data.getString("content"), "text/html", "utf-8", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
