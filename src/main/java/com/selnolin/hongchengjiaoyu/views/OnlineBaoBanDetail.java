/*
 * Shows one class's details, fetched by the "classId" extra, and lets a logged-in user start
 * enrolling in it. onCreate wires the views and a network observer, then getData fetches on a
 * worker thread and posts a result code to handler_get, which calls showData on the main thread on
 * success. connect and net share three flags so that a lost connection followed by a reconnect
 * triggers one refetch. The enroll button hands the loaded details to the order screen, so it does
 * nothing until detailData has loaded.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.ClassDetailM;
import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OnlineBaoBanDetail extends BaseActivity {
	// 名称
	private TextView tv_ZhengType;
	// 主讲老师
	private TextView tv_Teacher;
	// 合计价格
	private TextView tv_Price;
	// 班级介绍
	private TextView tv_ClassProfile;
	// 详细内容
	private WebView tv_Content;
	// 加载数据
	private ProgressDialog pd_get;
	// 网络监听广播
	private NetObsever obsever;
	/**
	 * isNet false means a disconnect was recorded, isNoFirst stops repeated no-network callbacks
	 * from recording it again, and isFirst stops repeated connect callbacks from refetching more
	 * than once per outage.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	// 详细数据
	private ClassDetailM detailData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_baoban_detail_zhifu);
		changeTitle("详情");

		init();
		getData();
	}
	
	/**
	 * 网络连接时执行 数据获取
	 */
	protected void connect() {
		// With the starting values (isNet true) a connect callback does nothing, because onCreate
		// already runs the first load. After net() sets isNet and isFirst to false, the next
		// onConnect refetches once and resets the flags, so a second onConnect in a row is
		// ignored.
		if (isNet == false && isFirst == false) {
			getData();
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}
	/**
	 * 无网络时记录状态
	 */
	protected void net() {
		if (isNoFirst == false) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener set up in init; obsever is used here without a null check, so
		// init must have run.
		obsever.stopNetStateUpdate();
	}

	// 初始化
	private void init() {
		obsever = new NetObsever(this);
		// 实例化对象 ，并且注册
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
			@Override
			public void onConnect() {// 有网，执行业务逻辑
				connect();
			}

			@Override
			public void netState() {// 无网，记录状态
				net();
			}

		});

		tv_ZhengType = (TextView) findViewById(R.id.online_baoban_detail_tv_kemu);
		tv_Teacher = (TextView) findViewById(R.id.online_baoban_zhujianglaoshi);
		tv_Price = (TextView) findViewById(R.id.online_baoban_detail_tv_price);
		tv_ClassProfile = (TextView) findViewById(R.id.online_baoban_tv_banjijieshao);
		tv_Content = (WebView) findViewById(R.id.online_baoban_detail_tv_content);

	}

	// get方式获取数据
	private void getData() {
		// Closes a dialog left over from an earlier fetch, such as a reconnect refetch, before the
		// reference is replaced, so that handler_get later dismisses the current one.
		if (pd_get != null && pd_get.isShowing()) {
			pd_get.dismiss();
		}
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		// The request runs off the main thread, and results reach the UI only through handler_get
		// messages: 0 is success, 1 is an empty reply or any exception, 2 carries the server's
		// error message.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.GetClassInfo");
					params.put("classid", getIntent().getStringExtra("classId"));
					String data = NetUtils.sendByGet(
							HttpIp.Ip_Base, params);

					Log.i("Get", data);
					if (TextUtils.isEmpty(data)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject jsonObject = new JSONObject(data);
						detailData = gson.fromJson(jsonObject.getJSONObject("data").toString(), ClassDetailM.class);
						// The server code is compared as a string; a missing data object or code
						// throws, and the catch reports it as message 1.
						if (detailData.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = detailData.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void showData() {
		 tv_ZhengType.setText(detailData.getInfo().getM_title().toString());
		 tv_Teacher.setText(detailData.getInfo().getTeacher().toString());
		 tv_Price.setText(detailData.getInfo().getPrice().toString());
		 tv_Content.getSettings().setJavaScriptEnabled(true);
		 // The HTML is loaded with HttpIp.Ip as its base URL, so relative links and images inside
		 // it resolve against that host.
		 tv_Content.loadDataWithBaseURL(HttpIp.Ip, detailData.getInfo().getContent(), "text/html", "utf-8", "");
	}

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				showData();
				break;
			case 1:
				break;
			case 2:
				PromptManager.showToast(OnlineBaoBanDetail.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;
		// 立即报班
		case R.id.online_baoban_btn_liji:
			
			// An empty stored "id" preference counts as not logged in, so the login screen opens
			// and enrolment stops.
			if(TextUtils.isEmpty(PreferencesUtils.getString(this, "id")))
			{
				startActivity(new Intent(this,Login.class));
				return;
			}
			// The button can be pressed before the fetch finishes, and without loaded details
			// there is nothing to pass on.
			if (detailData == null || detailData.getInfo() == null) {
				return;
			}
			// The order screen receives a one-element list under the "list" key, holding only the
			// id, title, teacher and price.
			List<ItemBan> list_Ban = new ArrayList<ItemBan>();
			ItemBan ban = new ItemBan();
			ban.setId(detailData.getInfo().getId());
			ban.setM_title(detailData.getInfo().getM_title());
			ban.setTeacher(detailData.getInfo().getTeacher());
			ban.setPrice(detailData.getInfo().getPrice());
			list_Ban.add(ban);
			Intent intent = new Intent();
			intent.setClass(OnlineBaoBanDetail.this, OrOnlineBaoBan.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (Serializable) list_Ban);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
	}
}
