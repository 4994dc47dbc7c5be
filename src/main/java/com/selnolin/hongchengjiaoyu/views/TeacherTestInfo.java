/*
 * Shows a paged list of teacher exam news. getData builds a URL from the stored "tid" and
 * "tea_aid" values plus the page number ye, and queues it on a NoHttp queue. The listener parses
 * the "data" object, appends its entries to list, and showData binds or refreshes the adapter.
 * Pull to refresh resets to page 1, which clears the list, while load more advances the page, and
 * a failed request steps it back. A network listener reloads page 1 when the connection returns
 * after a loss, but only while this screen, not a detail screen, is showing.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.TeacherInfoAdapter;
import com.selnolin.domain.TeacherTestData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class TeacherTestInfo extends BaseActivity {

	private TeacherInfoAdapter adapter;
	private PullableListView lv_Test;
	private PullToRefreshLayout ptrl;
	private MyDialog myDialog;
	private Gson gson;
	private RequestQueue requestQueue;
	private static final int GET_DATA = 0;
	// 网络监听
	private NetObsever obsever;
	private ProgressDialog pd_get;
	private TextView tv_Wu;
	private TeacherTestData data;
	/**
	 * Shared by the adapter and the response handler; cleared only when getData runs for page 1.
	 */
	private List<TeacherTestData.TTextData> list = new ArrayList<TeacherTestData.TTextData>();
	/**
	 * 0 while this screen is shown; set to 1 by an item click and reset to 0 in onStart, so a
	 * reconnect during the detail screen does not reload.
	 */
	private int type = 0;
	/**
	 * Current page, starting at 1.
	 */
	private int ye = 1;
	/**
	 * Together these make each lost or regained connection act once: net sets isNet false, and the
	 * next connect reloads and sets it true again, while repeated calls in the same state do
	 * nothing.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_jiaoshi_kaoshinews);

		// 创建请求队列
		requestQueue = NoHttp.newRequestQueue();
		myDialog = new MyDialog(this);
		gson = new Gson();
		init();
		getData();
	}

	protected void onStart() {
		super.onStart();
		type = 0;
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

		changeTitle("教师考试信息");
		
		lv_Test = (PullableListView) findViewById(R.id.activity_kaoshinews_list);
		// 无数据提示
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		// 刷新
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// 刷新操作
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// The reload runs 2000 ms after the pull, and refreshFinish is called once the
				// request is queued, not when the response arrives.
				new Handler() {
					public void handleMessage(Message msg) {
						ye = 1;
						getData();
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(GET_DATA, 2000);
			}

			// 加载
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				new Handler() {
					public void handleMessage(Message msg) {
						// The page is advanced before the request; onFailed or a parse error steps
						// it back, so a failed page 3 leaves ye at 2 and the next load asks for
						// page 3 again.
						ye++;
						getData();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(GET_DATA, 2000);
			}
		});
	}
	// 有网络时
		protected void connect() {
			if (!isNet) {
				if (!isFirst) {
					if (type == 0) {
						ye = 1;
						getData();
					}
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
	/**
	 * Each activity owns its queue from onCreate, so it is cancelled and stopped here along with
	 * the network listener.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 注销网络监听
		obsever.stopNetStateUpdate();

		// 取消队列中所有的请求
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	/**
	 * Clearing on page 1 makes a refresh replace the list instead of appending. With tid "5" and
	 * aid "2" the query ends "service=News.newsList&type=5&aid=2&page=1".
	 */
	private void getData() {
		if(ye==1){
			list.clear();
		}
		String infoUrl = HttpIp.WIp_Base + "service=News.newsList&type="+PreferencesUtils.getString(this, "tid")+"&aid="+PreferencesUtils.getString(this, "tea_aid")+"&page="+ye;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// The cached response is used only when the network request fails.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	protected void showData() {
		// The adapter is bound once and refreshed for later responses, after list has already been
		// extended.
		if (adapter == null) {
			adapter = new TeacherInfoAdapter(this,list);
			lv_Test.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setListener();
	}

	private void setListener() {
		lv_Test.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				type = 1;
				Intent intent = new Intent();
				intent.setClass(TeacherTestInfo.this,
						TeacherTestInfoDetail.class);
				// The clicked position indexes list, and its id is passed as the "infoId" extra
				// that the detail screen reads.
				intent.putExtra("infoId", list.get(arg2).getId());
				startActivity(intent);
			}
		});
	}
	class MyOnResponseListener extends SimpleResponseListener<String> {

		public void onStart(int what) {
			super.onStart(what);
			myDialog.show();
		}

		public void onSucceed(int what, Response<String> response) {
			super.onSucceed(what, response);
			System.out.println("1122");
			switch (what) {
			case GET_DATA:
				try {
					// The body's "data" object is mapped to TeacherTestData and its info entries
					// are appended. Any exception, such as a missing "data" key, undoes the page
					// advance just as onFailed does.
					data = gson
							.fromJson(
									new JSONObject(response.get())
											.getJSONObject("data").toString(),
									TeacherTestData.class);
					list.addAll(data.getInfo());
					showData();
				} catch (Exception e) {
					e.printStackTrace();
					if (ye > 1) {
						ye--;
					}
				}

				break;
			default:
				break;
			}
		}

		public void onFailed(int what, Response<String> response) {
			super.onFailed(what, response);
			System.out.println("联网失败");
			if (ye > 1) {
				ye--;
			}
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
		}

		/**
		 * The dialog is dismissed here after success as well, because onSucceed does not dismiss
		 * it.
		 */
		public void onFinish(int what) {
			super.onFinish(what);
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
		}
	}
}
