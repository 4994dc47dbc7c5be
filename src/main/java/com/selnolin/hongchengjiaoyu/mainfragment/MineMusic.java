/*
 * Shows the user's collected items as a paged list that reloads on pull-to-refresh, appends on
 * load-more, and opens a detail screen when an item is tapped. getData sends a
 * "Collect.CollectList" request (type 2) for page ye on a worker thread and posts the result to
 * handler_get. On the main thread, handler_get appends the page to list, advances ye, and calls
 * showData to create or refresh the adapter. Cancellation results come back through
 * handler_Cancle, which is handed to the adapter. A NetObsever toggles the isNet/isFirst/isNoFirst
 * flags and reloads once after a reconnect.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.ShouCangVideoAdapter;
import com.selnolin.domain.ShouCangVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.AudioDetilActivity;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class MineMusic extends Fragment{
	/**
	 * Set to 1 when an item is tapped and reset to 0 in onStart, so connect() skips its reload
	 * while the detail screen is open; the adapter receives the value it had when the adapter was
	 * first built.
	 */
	private int checktype = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_mine_message, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run first: it finds lv_Video, which showData later fills.
		init(view);
		getData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		checktype = 0;
	}
	
	private PullableListView lv_Video;
	private PullToRefreshLayout ptrl;
	private TextView tv_Wu;
	private MyDialog myDialog;

	private ShouCangVideoAdapter adapter;

	private boolean isFirstIn = true;

	/**
	 * Receives results from the adapter: what 0 carries the Integer index of the removed entry,
	 * what 1 reports failure, and what 2 carries a message string to show.
	 */
	private Handler handler_Cancle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Unboxing into an int makes the next call list.remove(int), which removes by
				// index rather than by object.
				int position = (Integer) msg.obj;
				list.remove(position);

				adapter.notifyDataSetChanged();

				PromptManager.showToast(getActivity(), "取消成功");
				break;

			case 1:
				PromptManager.showToast(getActivity(), "取消失败");
				break;
			case 2:
				PromptManager.showToast(getActivity(), (String) msg.obj);
				break;
			}
		};
	};

	private NetObsever obsever;
	/**
	 * These flags make each network change act only once until the opposite event arrives. For
	 * example, after a disconnect, net() sets isNet false and isNoFirst true, so repeated
	 * disconnect events do nothing; the next connect() reloads once and clears isNoFirst.
	 */
	private boolean isNet = true, isNoFirst = false, isFirst = false;

	protected void connect() {
		if (!isNet && !isFirst) {
			if (checktype ==0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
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
	public void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
		// Drops queued results so they are not delivered after the fragment is gone.
		handler_get.removeCallbacksAndMessages(null);
		handler_Cancle.removeCallbacksAndMessages(null);
	}

	private void init(View view) {
		obsever = new NetObsever(getActivity());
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

		lv_Video = (PullableListView) view
				.findViewById(R.id.activity_mine_message_list);
		  tv_Wu = (TextView) view.findViewById(R.id.tv_dingdan_wu);

		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Waits 2000 ms, then resets ye to 1 so getData clears the list and shows the
				// dialog; refreshFinish is called as soon as the request starts, not when data
				// arrives.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The fragment may have been detached during the delay.
						if (getActivity() == null) {
							return;
						}
						ye = 1;
						getData();
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 2000);
			}

			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (getActivity() == null) {
							return;
						}
						getData();
						pullToRefreshLayout.loadmoreFinish(0);

					}
				}.sendEmptyMessageDelayed(0, 2000);
			}
		});

		lv_Video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				checktype = 1;
				// Entries with status "1" only show the off-shelf toast and never open the detail
				// screen.
				if (list.get(arg2).status.equals("1")) {
					PromptManager.showToast(getActivity(), "该视频已下架");
				} else {
					if (!isNet) {
						startActivity(new Intent(getActivity(),
								WuNetActivity.class));
					}else {
						Intent intent = new Intent();
		                intent.setClass(getActivity(),AudioDetilActivity.class);
		                intent.putExtra("vid", list.get(arg2).c_id);
		                intent.putExtra("price", list.get(arg2).price);
		                startActivity(intent);
					}
				}
				
			}
		});
	}

	private List<ShouCangVideoData.VideoDataInfo> list = new ArrayList<ShouCangVideoData.VideoDataInfo>();

	/**
	 * what 0 means a successful page, what 1 an empty response or an exception, and what 2 a
	 * server error message; the loading dialog is closed first in each case.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myDialog.isShowing() && myDialog != null) {
				myDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// ye advances only on success, so a failed load-more asks for the same page again.
				ye += 1;
				list.addAll(((ShouCangVideoData) msg.obj).info);
				showData();
				break;

			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(getActivity(), (String) msg.obj);
				break;
			}
		}

	};

	/**
	 * Next page number to request. The first load asks for page 1 and success makes ye 2, so the
	 * next load-more asks for page 2.
	 */
	private int ye = 1;

	private void getData() {
		// Only a first-page load shows the dialog and empties the list; later pages are appended
		// to what is already there.
		if (ye==1) {
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			myDialog = new MyDialog(getActivity());
			myDialog.show();
			list.clear();
		}
		new Thread() {
			public void run() {
				HashMap<String, Object> params = null;
				try {
					params = new HashMap<String, Object>();
					params.put("service", "Collect.CollectList");
					params.put("uid", PreferencesUtils.getString(getActivity(), "id"));
					params.put("type", 2);
					params.put("page", ye);

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);

					} else {
						JSONObject jb = new JSONObject(jsonStr);
						Gson gson = new Gson();
						// The parsed page is passed in the message to handler_get case 0 on the
						// main thread.
						ShouCangVideoData page = gson.fromJson(jb.getJSONObject("data").toString(), ShouCangVideoData.class);
						// A code of "0" marks success; any other code sends the server's msg text
						// as what 2.
						if (page.code.toString().equals("0")) {
							handler_get.obtainMessage(0, page).sendToTarget();
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = page.msg;
							handler_get.sendMessage(msg);
						}
						
					}

				} catch (Exception e) {
					// A parse or network exception is handled the same way as an empty response.
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();

	}

	/**
	 * The adapter is built once and holds this same list, so later appends and removals appear
	 * after notifyDataSetChanged.
	 */
	protected void showData() {
		if (adapter == null) {
			adapter = new ShouCangVideoAdapter(getActivity(), list, handler_Cancle,checktype);
			lv_Video.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
