/*
 * Lists past exam papers, filtered by year, level and course values kept in preferences. onCreate
 * fetches the year list first, and a successful reply stores the first year and loads page 1
 * through getData. getData queries on a worker thread and posts pages to handler_get, which
 * appends them to the shared list on the main thread. Each filter header opens a popup: the level
 * and course popups are filled by getJiBieData, and the year popup uses the cached years. Picking
 * an entry writes the preference and reloads from page 1. A network observer refetches the years
 * after a reconnect, but only while type is 0.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.adapter.YearAdapter;
import com.selnolin.adapter.YearDataAdapter;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.YearData;
import com.selnolin.domain.YearSelData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class YearTrue extends BaseActivity implements View.OnClickListener {
	private PullableListView listView;
	/**
	 * Backing list handed to YearDataAdapter. getData clears it when ye is 1, and handler_get
	 * appends to it, both on the main thread. Item clicks index into it by position.
	 */
	private List<YearData.DataInfo> list = new ArrayList<YearData.DataInfo>();
	private YearDataAdapter adapter;
	private RelativeLayout rel_Year, rel_Level, rel_Course;
	private PopupWindow popupWindow;
	private ProgressDialog pd_JiBie, pd_get;
	private boolean isFirstIn = true;
	/**
	 * Next page to request, where 1 means reload from scratch. It advances only when a reply for
	 * exactly this page arrives. For example, with ye 1, the page-1 reply appends and sets ye to
	 * 2, and a late duplicate tagged page 1 is then ignored.
	 */
	private int ye = 1;
	private PullToRefreshLayout ptrl;

	// 年级相关
	private TextView tv_Year, tv_Level, tv_Course;
	private ImageView iv_Year, iv_Level, iv_Course;
	private GradeAdapter gradeAdapter;
	private List<GradeData.GradeInfo> list_Line;
	private GradeData gradeData;
	/**
	 * Active filter popup: 1 is level, 2 is course, 3 is year. It also shapes queries: getData
	 * omits subject while it is 1, which is the starting value, and getJiBieData drops a different
	 * key for 1 and 2.
	 */
	private int index = 1;
	private NetObsever obsever;
	/**
	 * isNet, isNoFirst and isFirst pair net() with connect(), so that each drop in connectivity
	 * leads to at most one refetch on reconnect.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	// 无数据
	private TextView tv_Wu;
	private ListView list_G, lv_Test;

	private YearAdapter yAdapter;
	private YearSelData year;

	/**
	 * 0 until the user opens a filter or a paper; onStart resets it. connect() refetches years
	 * only while it is 0.
	 */
	private int type = 0;

	/**
	 * Every message first dismisses pd_get. 0 carries a YearData with its page in arg1, 1 means an
	 * empty reply or a failure, and 2 carries a server message to toast.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				// Drops replies whose page no longer matches ye, such as an older request that
				// finishes after a refresh reset ye to 1.
				if (msg.arg1 != ye)
					break;
				ye += 1;
				list.addAll(((YearData) msg.obj).getInfo());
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
				PromptManager.showToast(YearTrue.this, (String) msg.obj);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_zhenti);

		changeTitle("历年真题");

		init();
		// Starts the chain: getYearData, then showYearDada, then getData for page 1.
		getYearData();

		// Replaces the click listener set in init, so a tap handled here leaves type unchanged.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(YearTrue.this, TestPaperDetail.class);
				intent.putExtra("mnid", list.get(arg2).getId());
				intent.putExtra("question", 1);
				Log.i("Mnid", "" + list.get(arg2).getId());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores type to 0 on each start, so a reconnect can trigger a refetch again.
		type = 0;
	}

	/**
	 * On page 1 it shows a fresh progress dialog and clears the list before the request, so the
	 * old rows disappear at once. For later pages it appends quietly.
	 */
	private void getData() {
		if (ye == 1) {
			// 获取数据效果
			if (pd_get != null && pd_get.isShowing())
				pd_get.dismiss();
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Captured before the thread starts, so the reply is tagged with the page actually
		// requested even if ye changes meanwhile.
		final int page = ye;
		new Thread() {
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.examList");

					// "tid" must hold a numeric string. Otherwise Integer.valueOf throws, and the
					// catch below only closes the dialog.
					params.put("type",
							Integer.valueOf(PreferencesUtils.getString(
									YearTrue.this, "tid")));
					if (!TextUtils
							.isEmpty(PreferencesUtils.getString(
									YearTrue.this, "tea_aid"))) {
						params.put("area", Integer.valueOf(PreferencesUtils
								.getString(YearTrue.this, "tea_aid")));
					}

					// A nonzero classgid, set from the level popup, overrides the gid string. A
					// value of 0 counts as unset.
					if (PreferencesUtils.getInt(YearTrue.this, "classgid") != 0) {
						params.put(
								"grade",
								PreferencesUtils.getInt(YearTrue.this,
										"classgid"));
					} else {
						params.put(
								"grade",
								Integer.valueOf(PreferencesUtils.getString(
										YearTrue.this, "gid")));
					}

					if (PreferencesUtils
							.getBoolean(YearTrue.this, "isLogin")) {
						params.put("uid", Integer.valueOf(PreferencesUtils
								.getString(YearTrue.this, "id")));
					}

					params.put("year",
							PreferencesUtils
									.getString(YearTrue.this, "yearid"));

					params.put("subject",
							PreferencesUtils.getInt(YearTrue.this, "classsid"));

					params.put("page", page);

					// subject is sent only when index is 2 or 3.
					if (index == 1) { // 如果选择按年级筛选则删除班级id
						params.remove("subject");
					}

					Log.i("Params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// An empty reply does not advance ye, so the next load-more requests the same
					// page again.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						final YearData data = gson.fromJson(
								new JSONObject(jsonStr).getJSONObject("data")
										.toString(), YearData.class);
						// A code of "0" means success. The page goes in arg1 for the staleness
						// check in handler_get.
						if (data.getCode().toString().equals("0")) {
							handler_get.sendMessage(handler_get.obtainMessage(0, page, 0, data));
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including parse failures and bad numeric preferences, ends as
					// message 1, which only dismisses the dialog and refreshes the list.
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	/**
	 * The adapter is created on the first successful page. Later pages only notify it, because it
	 * wraps the same list instance.
	 */
	protected void showData() {
		if (adapter == null) {
			adapter = new YearDataAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void init() {
		obsever = new NetObsever(this);
		// onConnect routes to connect() and netState to net(). Together they form the reconnect
		// refetch.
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

		rel_Year = (RelativeLayout) findViewById(R.id.zhenti_rel_year);
		rel_Level = (RelativeLayout) findViewById(R.id.zhenti_rel_jibie);
		rel_Course = (RelativeLayout) findViewById(R.id.zhenti_rel_kemu);

		tv_Year = (TextView) findViewById(R.id.zhenti_tv_year);
		tv_Level = (TextView) findViewById(R.id.zhenti_tv_jibie);
		tv_Course = (TextView) findViewById(R.id.zhenti_tv_kemu);

		iv_Year = (ImageView) findViewById(R.id.zhenti_iv_year);
		iv_Level = (ImageView) findViewById(R.id.zhenti_iv_jiebie);
		iv_Course = (ImageView) findViewById(R.id.zhenti_iv_kemu);

		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);

		Params.leiXing = 2;

		rel_Year.setOnClickListener(this);
		rel_Level.setOnClickListener(this);
		rel_Course.setOnClickListener(this);

		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Both callbacks wait 3000 ms before acting. They report completion to the layout right
		// after starting getData, not when the data arrives.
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
						// Requests the current ye, which is the page after the last one received.
						getData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);

					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});

		listView = (PullableListView) findViewById(R.id.last_test_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				type = 1;
				Intent intent = new Intent();
				intent.setClass(YearTrue.this, TestPaperDetail.class);
				intent.putExtra("mnid", list.get(arg2).getId());
				intent.putExtra("question", 1);
				Log.i("Mnid", "" + list.get(arg2).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Acts only after net() has marked a disconnect. For example, net() sets isNet false and
	 * isFirst false, and the next connect refetches if type is 0 and then sets isFirst true.
	 * Further connect calls do nothing until net() runs again.
	 */
	protected void connect() {
		if (!isNet) {
			if (!isFirst) {

				if (type == 0) {
					getYearData();
				}

				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
		}
	}

	/**
	 * Only the first call after a reconnect changes the flags, so repeated state callbacks keep a
	 * single pending refetch.
	 */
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
		// Stops observer callbacks and drops queued messages on all three handlers.
		obsever.stopNetStateUpdate();
		handler_get.removeCallbacksAndMessages(null);
		handler_JiBie.removeCallbacksAndMessages(null);
		handler_year.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhenti_rel_year:
			index = 3; // 按年放的选择标志
			type = 1;
			rel_Year.setBackgroundResource(R.drawable.kjsp_line_03);
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
			tv_Year.setTextColor(getResources().getColor(R.color.Font_Bl));
			tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
			iv_Year.setImageResource(R.drawable.kjsp_ico_01);
			iv_Course.setImageResource(R.drawable.kjsp_ico_02);
			iv_Level.setImageResource(R.drawable.kjsp_ico_02);
			initPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.zhenti_rel_jibie:
			index = 1;
			type = 1;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));

			rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Year.setBackgroundResource(R.drawable.kjsp_line_04);
			iv_Course.setImageResource(R.drawable.kjsp_ico_02);
			iv_Year.setImageResource(R.drawable.kjsp_ico_02);
			tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Year.setTextColor(getResources().getColor(R.color.Font_B));
			initPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.zhenti_rel_kemu:
			index = 2;
			type = 1;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Year.setBackgroundResource(R.drawable.kjsp_line_04);
			iv_Level.setImageResource(R.drawable.kjsp_ico_02);
			iv_Year.setImageResource(R.drawable.kjsp_ico_02);
			tv_Year.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_01);
			iv_Course.setImageResource(R.drawable.kjsp_ico_01);
			tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));

			initPopuWindow(R.layout.pop_online_baoban);
			break;
		}
	}

	private void initYPopuWindow(int id) {
		LayoutInflater inflater = (LayoutInflater) LayoutInflater
				.from(YearTrue.this);
		View viewYear = inflater.inflate(id, null);
		list_G = (ListView) viewYear.findViewById(R.id.pop_online_baoban_list);

		getYearData();

		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				popupWindow.dismiss();

				PreferencesUtils.putString(YearTrue.this, "yearid",
						list_Year.get(arg2).getYear());
				ye = 1;
				getData();

			}
		});

	}

	/**
	 * Fetches the available years. On success it stores the reply in the year field and posts 0.
	 * An empty reply posts 1, which handler_year ignores, and an exception posts 2 with a toast
	 * text.
	 */
	private void getYearData() {
		new Thread() {
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.getYear");

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_year.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						year = gson.fromJson(
								new JSONObject(jsonStr).getJSONObject("data")
										.toString(), YearSelData.class);
						if (year.getCode().toString().equals("0")) {
							handler_year.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = year.getMsg();
							handler_year.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler_year.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * 0 applies the fetched years, and 2 toasts. The 1 sent on an empty reply matches no case and
	 * is ignored.
	 */
	Handler handler_year = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showYearDada();
				break;

			case 2:
				PromptManager.showToast(YearTrue.this, (String) msg.obj);
				break;
			}
		};

	};

	/**
	 * Cached years, refreshed by showYearDada and shown by the year popup without a new request.
	 */
	private List<YearSelData.Year> list_Year = new ArrayList<YearSelData.Year>();

	/**
	 * Every successful year fetch resets the year filter to the first entry and reloads the list
	 * from page 1.
	 * get(0) expects the server to return at least one year. If year is null, the previous list is
	 * reused.
	 */
	protected void showYearDada() {
		if (year != null) {
			list_Year.clear();
			list_Year.addAll(year.getInfo());
		}

		PreferencesUtils.putString(this, "yearid", list_Year.get(0).getYear());
		ye = 1;
		getData();
	}

	/**
	 * Binds the cached years to the current popup list. No request is made, so the popup is empty
	 * until a year fetch has succeeded.
	 */
	private void showYear() {
		yAdapter = new YearAdapter(this, list_Year);
		list_G.setAdapter(yAdapter);
	}

	/**
	 * Inflates a new popup each time and points list_G at its list. For index 1 and 2 the adapter
	 * arrives asynchronously through handler_JiBie; for index 3 it is set at once. The click
	 * handler reads index when the tap happens.
	 */
	private void initPopuWindow(int id) {
		LayoutInflater inflater = (LayoutInflater) LayoutInflater
				.from(YearTrue.this);
		View view = inflater.inflate(id, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		if (index != 3) {
			getJiBieData();
		} else {
			showYear();
		}

		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				popupWindow.dismiss();
				ye = 1;
				if (index == 1) {
					// Entry ids are strings and are parsed to int before being stored. A
					// non-numeric id throws here.
					PreferencesUtils.putInt(YearTrue.this, "classgid",
							Integer.valueOf(list_Line.get(arg2).getId()));
				} else if (index == 2) {
					PreferencesUtils.putInt(YearTrue.this, "classsid",
							Integer.valueOf(list_Line.get(arg2).getId()));
				} else if (index == 3) {
					PreferencesUtils.putString(YearTrue.this, "yearid",
							list_Year.get(arg2).getYear());
				}

				getData();
			}
		});

		// Focusable and full size. The background drawable is set together with outside touch so
		// that a tap outside can close the window.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	/**
	 * Sends both tid and pid, then narrows them by index: the level popup (1) drops pid and the
	 * course popup (2) drops tid. An empty reply goes to handler_get as 1, which refreshes the
	 * paper list, not the popup.
	 */
	private void getJiBieData() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");

					params.put("tid",
							Integer.valueOf(PreferencesUtils.getString(
									YearTrue.this, "tid")));

					if (PreferencesUtils.getInt(YearTrue.this, "classgid") != 0) {
						params.put("pid", PreferencesUtils.getInt(YearTrue.this, "classgid"));
					} else {
						params.put("pid",
								Integer.valueOf(PreferencesUtils.getString(
										YearTrue.this, "gid")));
					}

					// pid is always set above, so for index 1 this removal always applies.
					if (index == 1 && params.containsKey("pid")) {
						params.remove("pid");
					}
					if (index == 2 && params.containsKey("tid")) {
						params.remove("tid");
					}
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						gradeData = gson.fromJson(
								new JSONObject(jsonStr).getJSONObject("data")
										.toString(), GradeData.class);
						if (gradeData.getCode().toString().equals("0")) {
							handler_JiBie.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = gradeData.getMsg();
							handler_JiBie.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// The exception is not logged; only the toast text is posted.
					handler_JiBie.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * Replaces list_Line with the latest reply, which popup clicks index by position, and binds it
	 * to the list of the most recently opened popup.
	 */
	protected void showGradeData() {
		list_Line = gradeData.getInfo();
		gradeAdapter = new GradeAdapter(this, list_Line, index);
		list_G.setAdapter(gradeAdapter);
	}

	/**
	 * 0 binds the fetched levels or courses into the popup, and 2 toasts the server message or the
	 * failure text.
	 */
	private Handler handler_JiBie = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showGradeData();
				break;
			case 2:
				PromptManager.showToast(YearTrue.this, (String) msg.obj);
				break;
			}
		}
	};

}
