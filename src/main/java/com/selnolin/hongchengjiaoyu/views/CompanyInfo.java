/*
 * An HTML info page for one of four topics chosen by the string "type" extra. That extra picks the
 * title and is also sent as the type parameter of the Company.GetInfo request. The request goes
 * through a NoHttp queue, and MyOnResponseListener shows mdialog while it runs. On a "0" code the
 * response is mapped to CompInfoM and showData renders its HTML content. onDestroy cancels the
 * queue and stops the network observer.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.selnolin.domain.CompInfoM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import org.json.JSONObject;

public class CompanyInfo extends BaseActivity {

	private NetObsever obsever;
	private static final int GET_DATA = 0;
	private RequestQueue requestQueue;
	private MyDialog mdialog;
	private CompInfoM compInfoData;
	private ProgressDialog pd_get;
	WebView web;

	/**
	 * The same one-shot flags as in the other screens: net() clears isNet on the first loss, and
	 * connect() restores it once, without reloading.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void connect() {
		if (!isNet) {
			if (!isFirst) {
				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
		}
	}

	protected void net() {
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp__info);
		mdialog = new MyDialog(this);
		requestQueue = NoHttp.newRequestQueue();
		// The extra must be a numeric string, because Integer.valueOf throws on null or
		// non-digits. Values outside 1–4 leave the title unchanged.
		switch (Integer.valueOf(getIntent().getStringExtra("type"))) {
		case 1:
			changeTitle("帮助中心");
			break;
		case 2:
			changeTitle("用户协议");
			break;
		case 3:
			changeTitle("如何赚取积分");
			break;
		case 4:
			changeTitle("关于我们");
			break;
		default:
			break;
		}
		// init finds the WebView before sending the request, so web is set by the time a response
		// can reach showData.
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Outstanding requests are cancelled before the queue created in onCreate is stopped.
		requestQueue.cancelAll();
		requestQueue.stop();
		obsever.stopNetStateUpdate();
	}

	private void init() {
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {// 有网
				connect();
			}

			@Override
			public void netState() {// 没网
				net();
			}

		});

		web = (WebView) findViewById(R.id.web);

		getData();
	}

	public void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.isShowing();
		// The URL is built by concatenation; for example, type "2" gives WIp_Base +
		// "service=Company.GetInfo&type=2".
		String infoUrl = HttpIp.WIp_Base+"service=Company.GetInfo&type="+getIntent().getStringExtra("type");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// The network is tried first, and a cached copy is used only if that request fails.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		// GET_DATA is passed back as what and selects the branch in onSucceed.
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	class MyOnResponseListener extends SimpleResponseListener<String> {
		@Override
		public void onStart(int what) {
			super.onStart(what);
			mdialog.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			switch (what) {
			case GET_DATA:
				JSONObject job;
				try {
					Gson gson = new Gson();
					// The "data" object is mapped to CompInfoM. A code other than "0" renders
					// nothing, and parse errors are only logged.
					job = new JSONObject(response.get()).getJSONObject("data");
					compInfoData = gson.fromJson(job.toString(), CompInfoM.class);
					if ("0".equals(compInfoData.getCode())) {
							showData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

		@Override
		public void onFailed(int what, Response<String> response) {
		}

		@Override
		public void onFinish(int what) {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void showData() {
		try {
			web.getSettings().setJavaScriptEnabled(true);
			// Using HttpIp.Ip as the base URL lets relative links and images in the HTML resolve
			// against that host. Any exception, such as null info, is swallowed.
			web.loadDataWithBaseURL(HttpIp.Ip, compInfoData.getInfo().getContent(),
					"text/html", "utf-8", "");
		} catch (Exception e) {
		}

	}

}
