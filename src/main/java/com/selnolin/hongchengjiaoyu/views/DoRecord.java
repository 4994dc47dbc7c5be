/*
 * Shows the user's question-answer records as a paged list, fetched on a background thread and
 * handed to the main thread through handler_get. getData builds each request from saved
 * preferences and the current filter fields (type, index, ye). Each call takes a new sequence
 * number, so only the reply to the latest request touches the list. Page 1 clears the list and
 * shows a progress dialog, and later pages append to it. The two filter tabs open popups: one
 * loads grades through getJiBieData and saves the picked id as "classgid", the other sets type;
 * both reset ye to 1 and refetch. Pull-to-refresh and load-more fetch after a 3-second delay, and
 * connect() refetches when the connection returns after a loss.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.DoQRecordAdapter;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.domain.DoQRecord;
import com.selnolin.domain.GradeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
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

public class DoRecord extends BaseActivity implements View.OnClickListener {
	private PullToRefreshLayout ptrl;
	private PullableListView lv_Record;
	private DoQRecordAdapter adapter;
	private RelativeLayout rel_Level, rel_All;
	private ImageView iv_Level, iv_All;
	private TextView tv_Level, tv_All;
	TextView tv_Wu;
	private ListView list_G;
	private GradeAdapter gAdapter;
	private ProgressDialog pd_get;
	private PopupWindow popupWindow;
	private GradeData gData;
	/**
	 * Cleared and appended in place, never reassigned, and passed to the adapter when it is first
	 * built.
	 */
	private List<DoQRecord.DoData> list = new ArrayList<DoQRecord.DoData>();
	/**
	 * Grade entries from the latest getJiBieData reply; grade item clicks index into it by
	 * position.
	 */
	private List<GradeData.GradeInfo> list_Line;
	private NetObsever obsever; // 监听网络状态的观察者
	/**
	 * These three flags make connect() and net() each act once per change: after net() runs,
	 * repeated net() calls do nothing until connect() has run, and the reverse also holds.
	 */
	private boolean isNet = true; // 有无网络
	private boolean isNoFirst = false; // 初始化没网络
	private boolean isFirst = false;
	
	/**
	 * Runs on the thread that built the activity, so all list and adapter changes happen there. For
	 * the latest request it dismisses pd_get first, which is why getData must show that dialog before
	 * any request completes.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops replies to superseded requests. Example: two quick filter taps start requests
			// 3 and 4; when reply 3 arrives, fetchSeq is already 4, so it is ignored and reply 4
			// alone updates the list and closes the dialog.
			if (msg.arg1 != fetchSeq) {
				return;
			}
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				// ye advances only on success, so the next load-more asks for the following page;
				// after a failure it retries the same page.
				ye++;
				list.addAll(((DoQRecord) msg.obj).getInfo());
				showData();
				break;
			// An empty reply or an exception in the worker only refreshes the adapter, which shows
			// a list that page 1 may already have cleared.
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(DoRecord.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * ye is the next page to request, starting at 1; checktype is passed to the adapter and gates
	 * the refetch in connect().
	 */
	private int ye = 1, checktype = 0;
	/**
	 * Incremented only on the main thread by getData and compared in handler_get.
	 */
	private int fetchSeq;
	
	/**
	 * Kind filter set by the type popup to 1–4; it stays 0 until one is picked and is sent as
	 * "kind" unless index is 1.
	 */
	private int type;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoti_jilu);
		changeTitle("做题记录");
		init();		
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start, so connect() refetches whenever the connection returns.
		checktype = 0;		
	}

	private void getData() {
		// Page 1 means a new query, so old rows are cleared before the reply arrives.
		if (ye == 1) {
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// Captured as final so the worker can tag its messages with the request it belongs to.
		final int seq = ++fetchSeq;
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();

					params.put("service", "Question.getQuestionRecord");
					// If a stored id is not a number, Integer.valueOf throws, and the catch below
					// reports it as message 1.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(DoRecord.this, "id")));
					params.put("type", Integer.valueOf(PreferencesUtils.getString(DoRecord.this, "tid")));
					// A grade picked in the popup ("classgid", non-zero) takes precedence over the
					// user's stored "gid".
					if (PreferencesUtils.getInt(DoRecord.this, "classgid") != 0) {
						params.put("grade", PreferencesUtils.getInt(DoRecord.this, "classgid"));
					} else {
						params.put("grade", Integer.valueOf(PreferencesUtils.getString(DoRecord.this, "gid")));
					}
					
					params.put("kind", type);
					params.put("page", ye);

					// index 1 means the grade tab is active, so the kind filter is left out; index
					// 2 sends it.
					if (index == 1) {
						params.remove("kind");
					}

					Log.i("params", params + "");
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.obtainMessage(1, seq, 0).sendToTarget();
					} else {
						Gson gson = new Gson();
						JSONObject job = new JSONObject(jsonStr);
						// Only the "data" object is parsed, and a code of "0" counts as success;
						// any other code sends the server's msg as a toast.
						DoQRecord result = gson.fromJson(job.getJSONObject("data").toString(), DoQRecord.class);
						if (result.getCode().toString().equals("0")) {
							handler_get.obtainMessage(0, seq, 0, result).sendToTarget();
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = seq;
							msg.obj = result.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or network failure still posts message 1, so the progress dialog
					// is dismissed.
					handler_get.obtainMessage(1, seq, 0).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The adapter is created on the first successful reply with the current isNet value; later
	 * replies only notify it, because the list object stays the same.
	 */
	protected void showData() {
		try {
			if (adapter == null) {
				adapter = new DoQRecordAdapter(DoRecord.this, list, checktype,isNet);
				lv_Record.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 网络连接
	protected void connect() {
		// Refetches with the current ye, which after earlier successful loads is the next page
		// rather than page 1.
		if (isNet == false) {
			if (isFirst == false) {
				if (checktype == 0) {
					getData();
				}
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
	}
	
	private void init() {
		// 初始化监听网络改变状态的观察者
		obsever = new NetObsever(DoRecord.this);
		// Connection changes are routed to connect() and net(), which filter out repeated
		// notifications.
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
		
		lv_Record = (PullableListView) findViewById(R.id.zuoti_jilu_lv_video);
		rel_Level = (RelativeLayout) findViewById(R.id.zuoti_jilu_rel_jibie);
		rel_All = (RelativeLayout) findViewById(R.id.zuoti_jilu_rel_all);
		iv_Level = (ImageView) findViewById(R.id.zuoti_jilu_iv_jibie);
		iv_All = (ImageView) findViewById(R.id.zuoti_jilu_iv_all);
		tv_Level = (TextView) findViewById(R.id.zuoti_jilu_tv_jibie);
		tv_All = (TextView) findViewById(R.id.zuoti_jilu_tv_all);
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		rel_Level.setOnClickListener(this);
		rel_All.setOnClickListener(this);

		// 下拉刷新
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}
						// 千万别忘了告诉控件刷新完毕了哦！
						ye = 1;
						getData();
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}
						// 千万别忘了告诉控件加载完毕了哦！
						getData();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zuoti_jilu_rel_jibie:
			// index is set before the popup opens because showGradeData passes it to the
			// GradeAdapter; the tab highlight styles are then swapped.
			index = 1;
			ye = 1;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_01);
			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
			rel_All.setBackgroundResource(R.drawable.kjsp_line_02);
			iv_All.setImageResource(R.drawable.kjsp_ico_02);
			tv_All.setTextColor(getResources().getColor(R.color.Font_B));
			initGPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.zuoti_jilu_rel_all:
			ye = 1;
			index = 2;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_02);
			iv_Level.setImageResource(R.drawable.kjsp_ico_02);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
			rel_All.setBackgroundResource(R.drawable.kjsp_line_01);
			iv_All.setImageResource(R.drawable.kjsp_ico_01);
			tv_All.setTextColor(getResources().getColor(R.color.Font_Bl));
			initTypePopWindow(R.layout.pop_papertype);
			break;
		}
	}

	/**
	 * Highlights the current type; type 0 (never picked) falls into the else branch and highlights
	 * the fourth entry, the same as type 4.
	 */
	private void initTypePopWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);
		final TextView tv_Video = (TextView) view.findViewById(R.id.popup_research_tv1);
		final TextView tv_QBank = (TextView) view.findViewById(R.id.popup_research_tv2);
		final TextView tv_Book = (TextView) view.findViewById(R.id.popup_research_tv3);
		final TextView tv_Know = (TextView) view.findViewById(R.id.popup_research_tv4);
		if (type == 1) {
			tv_Video.setTextColor(getResources().getColor(R.color.Font_Bl));
		} else if (type == 2) {
			tv_QBank.setTextColor(getResources().getColor(R.color.Font_Bl));
		} else if (type == 3) {
			tv_Book.setTextColor(getResources().getColor(R.color.Font_Bl));
		} else {
			tv_Know.setTextColor(getResources().getColor(R.color.Font_Bl));
		}

		tv_Video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				ye = 1;
				tv_Video.setTextColor(getResources().getColor(R.color.Font_Bl));
				popupWindow.dismiss();
				getData();
			}
		});
		tv_QBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				ye = 1;
				popupWindow.dismiss();
				getData();
			}
		});
		tv_Book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				ye = 1;
				popupWindow.dismiss();
				getData();
			}
		});
		tv_Know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 4;
				ye = 1;
				popupWindow.dismiss();
				getData();
			}
		});

		// Each -1 is MATCH_PARENT. An empty drawable background is set so that outside touches can
		// dismiss the popup.
		popupWindow = new PopupWindow(view, -1, -1, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Anchored below the grade tab for both popups.
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private void initGPopuWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		// list_G must be assigned first, because showGradeData attaches the adapter to it when the
		// grade reply arrives.
		getJiBieData();

		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				ye = 1;
				// Saving the picked id as "classgid" makes the next getData send it as "grade"
				// instead of the stored "gid".
				PreferencesUtils.putInt(DoRecord.this, "classgid", Integer.valueOf(list_Line.get(position).getId()));
				gAdapter.notifyDataSetChanged();
				getData();
			}
		});

		popupWindow = new PopupWindow(view, -1, -1, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private ProgressDialog pd_JiBie;
	/**
	 * Message 1 (empty reply or exception) only dismisses the dialog, and the popup list stays
	 * empty.
	 */
	private Handler handler_JiBie = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_JiBie.isShowing()) {
				pd_JiBie.dismiss();
			}

			switch (msg.what) {
			case 0:
				showGradeData();
				break;
			case 2:
				PromptManager.showToast(DoRecord.this, (String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Starts at 1, matching the grade tab, so kind is not sent until the type tab is used.
	 */
	private int index = 1;

	private void getJiBieData() {
		pd_JiBie = new ProgressDialog(this);
		pd_JiBie.setMessage("获取数据中...");
		pd_JiBie.show();

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();

					params.put("service", "Test.GetSubject");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(DoRecord.this, "tid")));

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_JiBie.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject job = new JSONObject(jsonStr);
						// gData is written on the worker thread before message 0 is posted, and
						// showGradeData reads it afterwards on the main thread.
						gData = gson.fromJson(job.getJSONObject("data").toString(), GradeData.class);
						if (gData.getCode().toString().equals("0")) {
							handler_JiBie.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = gData.getMsg();
							handler_JiBie.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_JiBie.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Builds a new adapter on each reply, so the index current at that moment is used.
	 */
	protected void showGradeData() {
		list_Line = gData.getInfo();
		gAdapter = new GradeAdapter(this, list_Line, index);
		list_G.setAdapter(gAdapter);
	}
}
