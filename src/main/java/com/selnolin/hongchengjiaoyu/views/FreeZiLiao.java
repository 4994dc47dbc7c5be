/*
 * Shows a paged list of free materials with pull-to-refresh at both ends and opens a detail screen
 * for a tapped item. getData fetches page ye on a worker thread, using the type stored under
 * "tid". handler_get appends each successful page to list, advances ye and refreshes the adapter
 * through showData. Page 1 is reloaded from scratch on every onResume and on pull-down, while
 * pull-up asks for the next page. Network callbacks show toasts and reload after a reconnect
 * unless a detail screen was just opened.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.adapter.FreeDataAdapter;
import com.selnolin.domain.FreeData;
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

public class FreeZiLiao extends BaseActivity {
	private PullToRefreshListView lv_ZiLiao;
	private List<FreeData.DataInfo> list = new ArrayList<FreeData.DataInfo>();
	/**
	 * Next page to request, starting at 1; raised by one after each successful load, so after the
	 * first page it is 2 and a pull-up asks for page 2.
	 */
	private int ye = 1;
	private TextView tv_Wu;
	private FreeDataAdapter adapter;
	
	private NetObsever obsever;
	private boolean isNet = true; // 是否连接网络
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ziliao);
		changeTitle("免费资料");
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resetting to page 1 makes getData clear list, so returning to the screen replaces the
		// items instead of appending a second copy.
		ye = 1;
		getData();
	}
	
	/**
	 * 0 while this screen is shown, 1 from an item tap until onStart runs again; connect() reloads
	 * only when it is 0.
	 */
	private int checktype = 0;
	
	@Override
	protected void onStart() {
		super.onStart();
		checktype = 0;
	}
	
	protected void connect() { // 监听网络是否链接
		// Acts only on the first connect after a recorded disconnect; getData uses the current ye,
		// so list is cleared only when ye is 1.
		if (!isNet && !isFirst) {
			PromptManager.showToast(this, "网络已经连接");
			if (checktype == 0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() { // 监听是否断开网络
		// Toasts once per disconnect; repeat callbacks are ignored until connect() clears
		// isNoFirst.
		if (!isNoFirst) {
			PromptManager.showToast(this, "网络已断开请检查网络连接");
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
		
		lv_ZiLiao = (PullToRefreshListView) findViewById(R.id.activity_kaoshinews_list);
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		lv_ZiLiao.setEmptyView(tv_Wu);
		lv_ZiLiao.setMode(PullToRefreshBase.Mode.BOTH);
		lv_ZiLiao.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Formatted once when the listener is built, so every pull shows that same time.
			String label = DateUtils.formatDateTime(FreeZiLiao.this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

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
				ILoadingLayout endLables = refreshView.getLoadingLayoutProxy();
				endLables.setLastUpdatedLabel(label);
				// ye is not reset here, so the page after the last loaded one is requested and
				// appended.
				getData();
			}
			
		});
	}
	
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every result, failures included, ends the pull animation first.
			lv_ZiLiao.onRefreshComplete();
			
			switch (msg.what) {
			case 1:
					
				break;
			case 0:
				ye++;
				list.addAll(((FreeData) msg.obj).getInfo());
				showData();
				break;
			case 2:
				
				PromptManager.showToast(FreeZiLiao.this, (String) msg.obj);
				break;
			}
		}
	};
	
	private void getData() {
		// On page 1 the old items are dropped and the adapter is told at once, on the calling
		// thread, before the request starts.
		if (ye == 1) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Freepaper.freepaperList");
					// tid is stored as text and parsed here; a value that is not a number throws
					// and is caught below, ending as message 2 with "加载失败".
					params.put("type", Integer.valueOf(PreferencesUtils.getString(FreeZiLiao.this, "tid")));
					params.put("page", ye);
					
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// Only the data object of the reply is mapped onto FreeData; its code "0"
						// sends the page as message 0, any other code sends its msg as message 2.
						FreeData data = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), FreeData.class);
						
						if (data.getCode().toString().equals("0")) {
							handler_get.sendMessage(handler_get.obtainMessage(0, data));
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendMessage(handler_get.obtainMessage(2, "加载失败"));
				}
			};
		}.start();
	}
	
	/**
	 * The first successful load creates the adapter with list; later loads only notify it. The
	 * item listener is set again on each call.
	 */
	protected void showData() {
		if (adapter == null) {
			adapter = new FreeDataAdapter(this, list);
			lv_ZiLiao.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		setListener();
	}
	
	private void setListener() {
		lv_ZiLiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				checktype = 1;
				Log.i("Detail", "tiaole");
				Intent intent = new Intent();
				intent.setClass(FreeZiLiao.this, FreeZiLiaoDetail.class);
				// The tapped position is shifted down by one before indexing list, so position 1
				// opens the first item.
				intent.putExtra("dataId", list.get(arg2 - 1).getId());
				intent.putExtra("title", list.get(arg2 - 1).getTitle());
				startActivity(intent);
			}
			
		});
	}

}
