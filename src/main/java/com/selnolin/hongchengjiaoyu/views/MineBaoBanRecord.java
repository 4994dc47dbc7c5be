/*
 * Shows the user's class registration records in a pull-to-refresh list that loads one page at a
 * time. Pulling down resets ye to 1 and reloads; pulling up raises ye and asks for the next page.
 * getData clears the list only for page 1, sends the request on a background thread and posts a
 * result code to handler_get. handler_get ends the refresh animation, appends the records and
 * moves ye back when a later page fails. NetObsever notices drive connect, which reloads once
 * after the network returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.MineBaoBanRecordA;
import com.selnolin.domain.RecordBaoBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MineBaoBanRecord extends BaseActivity {
	private List<RecordBaoBan.BaoBan> list = new ArrayList<RecordBaoBan.BaoBan>();
	private RecordBaoBan recordData;
	private ProgressDialog pd_get;
	private PullToRefreshListView lv_Record;
	/**
	 * ye is the page number and starts at 1. Pull down sets it to 1 again, and pull up sends the
	 * next page.
	 */
	private int ye = 1;
	private MineBaoBanRecordA adapter;
	TextView tv_list;
	private NetObsever obsever;
	/**
	 * connect reloads only on the first "available" notice after a loss, and net acts only on the
	 * first "unavailable" notice.
	 */
	private boolean isNet = true, isFirst = false, isNoFirst = false;
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_baobanjilu);
		changeTitle("我的报班记录");
		init();
		getData();
	}


	protected void connect() {
		// 网络是可用的
		if (!isNet && !isFirst) {
			// 重新加载
			getData();
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// 网络不可用的
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
	}

	private void init() {
		obsever = new NetObsever(this);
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

		lv_Record = (PullToRefreshListView) findViewById(R.id.lv_baobanjilu_list);
		tv_list = (TextView) findViewById(R.id.tv_kejianshipin);
		lv_Record.setEmptyView(tv_list);
		// BOTH turns on pull down and pull up together.
		lv_Record.setMode(PullToRefreshBase.Mode.BOTH);
		lv_Record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// The label is formatted once, when the listener is created, so every pull shows that
			// same time.
			String label = DateUtils.formatDateTime(MineBaoBanRecord.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				ye = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout endLables = refreshView
						.getLoadingLayoutProxy();
				endLables.setLastUpdatedLabel(label);
				// ye is raised before the request is sent, and handler_get lowers it again if the
				// request does not succeed.
				ye = ye + 1;
				getData();
			}

		});
	}

	private void getData() {
		pd_get = new ProgressDialog(MineBaoBanRecord.this);
		// Only page 1 shows the dialog and clears the list; later pages are appended. The dialog
		// for a later page is never shown, so handler_get's isShowing check skips it.
		if (ye == 1) {
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			list.clear();
		}
		new Thread(){
			public void run() {
				try {
					// Get方式给服务器传递数据
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.getClassRecord");
					params.put("page", ye);
					// The stored id is sent as an Integer. A missing or non-numeric value throws,
					// and the catch below reports it as "获取数据失败".
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(MineBaoBanRecord.this, "id")));
					// 执行请求
					// 获得响应包体的文本内容
				 	String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
				 	Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// 用Gson此法解析Json
						Gson gson = new Gson();
						JSONObject js=new JSONObject(jsonStr);
						recordData = gson.fromJson(js.getJSONObject("data").toString(), RecordBaoBan.class);
						if (recordData.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = recordData.getMsg();
							handler_get.sendMessage(msg);
						}
						
					}
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "获取数据失败";
					handler_get.sendMessage(msg);
				}

			};
		}.start();
	}
	protected void showData(){
		try {
			if (adapter == null) {
				adapter = new MineBaoBanRecordA(this, list,
						R.layout.item_baoban_jilu_shibiema);
				lv_Record.setAdapter(adapter);

			} else {
				adapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			lv_Record.onRefreshComplete();
			// Any result other than success on a page above 1 steps ye back. For example, if page
			// 3 fails, ye goes back to 2, and the next pull up asks for page 3 again. A failure on
			// page 1 leaves ye at 1.
			if (msg.what != 0 && ye > 1) {
				ye = ye - 1;
			}
			switch (msg.what) {
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:
				// These records are appended after what is already there; getData has already
				// emptied the list when this is page 1.
				list.addAll(recordData.getInfo());
				Log.i("lsit", ""+String.valueOf(list));
				showData();
				break;
			case 2:
				PromptManager.showToast( MineBaoBanRecord.this, (String) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

}
