/*
 * Shows a paged list of study items loaded from the server, filtered by a level and a subject that
 * the user picks from two popup lists. Each request runs on its own worker thread, parses the
 * reply's "data" object with Gson and posts a message to a Handler: 0 for success, 1 for an empty
 * reply, 2 for a server message. Those handlers then update the UI on the main thread. On start,
 * getSub loads subjects, showSubData saves the first subject id as "classsid", and getData fetches
 * pages into the shared Params.list that the adapter displays. The level and subject ids travel
 * through preferences ("classgid", "classsid"), and the page counter ye controls whether getData
 * clears the list or appends to it.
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
import com.selnolin.adapter.ZhiShiAdapter;
import com.selnolin.domain.GetListZhiShiData;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.SubjectData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

/**
 * 在线学习
 */
public class StudyOnline extends BaseActivity implements View.OnClickListener {


	/**
	 * Data object of the last study-record reply, written by the recordStudy worker thread.
	 */
	JSONObject job;

	/**
	 * Last parsed page of the study list. The worker thread sets it before posting success, and
	 * handler_get then reads it.
	 */
	private GetListZhiShiData kData;

	private PullableListView listView;

	private ZhiShiAdapter adapter;

	private List<SubjectData.Subject> list_Sub;

	private ProgressDialog pd_get, pd_sub;

	/**
	 * Only message 2 (a server message) is shown; success (0) and an empty reply (1) fall to
	 * default and are ignored.
	 */
	private Handler handler_Record = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 2:
					PromptManager.showToast(StudyOnline.this, (String) msg.obj);
					break;

				default:
					break;
			}
		}
	};

	private Handler handler_sub = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					showSubData();
					break;

				case 2:
					PromptManager.showToast(StudyOnline.this, (String) msg.obj);
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Receives getData results on the main thread.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					// On success the page is appended and ye advances, so the next getData call
					// (load more) asks for the following page.
					if (kData != null) {
						Params.list.addAll(kData.getInfo());
					}
					ye = ye + 1;
					showListData();
					break;

				// Redraws the list so items cleared before the request disappear even when the
				// request fails.
				case 2:

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					PromptManager.showToast(StudyOnline.this, (String) msg.obj);

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	};


	private String gradeName;
	private String subjectName;
	private PullToRefreshLayout ptrl;
	private int status = 0;
	/**
	 * Page number sent to the server, starting at 1; getData clears Params.list whenever it is 1.
	 */
	private int ye = 1;
	private NetObsever obsever;
	/**
	 * isNet, isNoFirst and isFirst are toggled by net() and connect() so that each
	 * offline-then-online change triggers at most one reload.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	private RelativeLayout rel_Level, rel_Course;
	private ImageView iv_Level, iv_Course;
	private TextView tv_Level, tv_Course;
	private PopupWindow popupWindow;
	/**
	 * 1 while the level list is shown, 2 while the subject list is shown; it picks the query
	 * parameters in getJiBieData and is passed to GradeAdapter.
	 */
	private int index = 1;
	private ListView list_G;

	private GradeData gData;

	private GradeAdapter gAdapter;

	private List<GradeData.GradeInfo> list_Line;

	private ListView lv_ZhiShi;

	private ProgressDialog pd_JiBie;

	/**
	 * Level id used as "pid" for subject queries. The level popup sets it, but it is saved to
	 * preferences only once a subject is picked.
	 */
	private int classgid;

	private Handler handler_JiBie = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:

					showGradeData();
					break;

				case 2:
					PromptManager.showToast(StudyOnline.this, (String) msg.obj);
					break;

				default:
					break;
			}
		}

	};

	private SubjectData subData;

	private boolean isFirstIn = true;
	private TextView tv_Wu;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_study_online);

		changeTitle("在线学习");
		init();


		// Seeds the level from the saved choice so the popups query subjects of the current level.
		classgid = PreferencesUtils.getInt(StudyOnline.this, "classgid");

		// A successful subject load calls getData for the first subject.
		getSub();


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
									final int arg2, long arg3) {

				// Marks the item as opened; the notifyDataSetChanged below redraws it.
				Params.list.get(arg2).setCheck(1);
				// type 1 stops connect() from reloading while the detail screen is open; onStart
				// resets it to 0.
				type = 1;
				// position must be set before recordStudy, because its worker thread reads this
				// field.
				position = arg2;
				recordStudy();

				adapter.notifyDataSetChanged();


				Intent intent = new Intent();
				intent.setClass(StudyOnline.this, StudyOnlineDetail.class);
				intent.putExtra("type", 1);

				intent.putExtra("id", Params.list.get(arg2).getId());

				PreferencesUtils.putString(StudyOnline.this, "title",
						Params.list.get(arg2).getTitle());

				intent.putExtra("position", arg2);

				Log.i("position", arg2 + "");
				// The "index" extra carries the count of loaded items, not an item index.
				intent.putExtra("index", Params.list.size());

				Log.i("size", Params.list.size() + "");
				startActivity(intent);


			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		type = 0;
	}

	private int type = 0;
	private int position;

	/**
	 * Reports the item at position as studied by the saved user id. Any exception, such as an
	 * unparsable saved id or a reply without "data", is swallowed by the empty catch and nothing
	 * is shown.
	 */
	protected void recordStudy() {


		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.studyRecord");

					params.put("uid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "id")));

					params.put("studyid", Integer.valueOf(Params.list.get(position).getId()));

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_Record.sendEmptyMessage(1);
					} else {
						JSONObject reply = new JSONObject(jsonStr);

						job = reply.getJSONObject("data");

						if (job.getString("code").toString().equals("0")) {
							handler_Record.sendEmptyMessage(0);


						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Record.sendMessage(msg);

						}
					}

				} catch (Exception e) {

				}
			}
		}.start();


	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws items in case the shared Params.list changed while this screen was hidden.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}


	/**
	 * Loads the subject list for the current level and, through handler_sub, starts the first page
	 * load.
	 */
	private void getSub() {
		// 调接口
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");

					// A saved level choice (non-zero "classgid") takes precedence over the
					// account's "gid" string preference.
					if (PreferencesUtils.getInt(StudyOnline.this, "classgid") != 0) {
						params.put("pid", PreferencesUtils.getInt(StudyOnline.this, "classgid"));
					} else {
						params.put("pid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "gid")));
					}

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_sub.sendEmptyMessage(1);
					} else {
						JSONObject reply = new JSONObject(jsonStr);

						JSONObject data = reply.getJSONObject("data");


						Gson gson = new Gson();

						subData = gson.fromJson(data.toString(), SubjectData.class);

						if (subData.getCode().toString().equals("0")) {
							handler_sub.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = subData.getMsg();
							handler_sub.sendMessage(msg);
						}
					}

				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Makes the first returned subject current. It expects at least one subject, because get(0) is
	 * read unconditionally.
	 */
	protected void showSubData() {

		list_Sub = subData.getInfo();


		PreferencesUtils.putInt(StudyOnline.this, "classsid", Integer.valueOf(list_Sub.get(0).getId()));
		getData();

	}

	/**
	 * Requests page ye for the saved tid, level and subject, then lets handler_get append the
	 * results.
	 */
	private void getData() {
		// A first-page request empties the shared list up front, so stale rows vanish before the
		// reply arrives.
		if (ye == 1) {
			Params.list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// 调接口
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.StudyList");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "tid")));

					if (PreferencesUtils.getInt(StudyOnline.this, "classgid") != 0) {
						params.put("gid", PreferencesUtils.getInt(StudyOnline.this, "classgid"));
					} else {
						params.put("gid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "gid")));
					}

					params.put("sid", PreferencesUtils.getInt(StudyOnline.this, "classsid"));

					// "uid" is sent only when a user id is saved.
					if (PreferencesUtils.getString(StudyOnline.this, "id") != null) {
						params.put("uid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "id", "")));
					}

					// The page value is read when the thread runs, so it reflects ye at that
					// moment.
					params.put("page", ye);

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject reply = new JSONObject(jsonStr);

						JSONObject data = reply.getJSONObject("data");


						Gson gson = new Gson();

						kData = gson.fromJson(data.toString(), GetListZhiShiData.class);

						if (kData.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = kData.getMsg();
							handler_get.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "网络异常，请稍后重试";
					handler_get.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * The adapter is built once over Params.list, so later loads only need a notify.
	 */
	protected void showListData() {
		if (adapter == null) {
			adapter = new ZhiShiAdapter(StudyOnline.this, Params.list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	private void init() {
		changeTitle("在线学习");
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
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));

		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {

						ye = 1;
						getData();

						// 千万别忘了告诉控件刷新完毕了哦！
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
						getData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});
		listView = (PullableListView) findViewById(R.id.study_online_list);

		rel_Level = (RelativeLayout) findViewById(R.id.study_online_rel_jiebie);
		rel_Course = (RelativeLayout) findViewById(R.id.study_online_rel_kemu);
		iv_Level = (ImageView) findViewById(R.id.study_online_iv_jibie);
		iv_Course = (ImageView) findViewById(R.id.study_online_iv_kemu);
		tv_Level = (TextView) findViewById(R.id.study_online_tv_jibie);
		tv_Course = (TextView) findViewById(R.id.study_online_tv_kemu);
		rel_Level.setOnClickListener(this);
		rel_Course.setOnClickListener(this);
		iv_Level.setOnClickListener(this);
		iv_Course.setOnClickListener(this);

		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
	}

	/**
	 * Called when the network comes back. It reloads only if net() marked the device offline
	 * first, for example net() sets isNet false, then connect() calls getData once and sets
	 * isFirst so repeated callbacks do nothing.
	 */
	protected void connect() {

		if (!isNet && !isFirst) {
			if (type == 0) {
				getData();
			}

			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Records one offline state; isNoFirst ignores repeated callbacks until connect() clears it.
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
		// Stops network callbacks so they no longer reach this finished activity.
		obsever.stopNetStateUpdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.study_online_rel_jiebie:
				getJi();

				break;

			case R.id.study_online_iv_jibie:
				getJi();
				break;

			case R.id.study_online_rel_kemu:

				getKe();

				break;

			case R.id.study_online_iv_kemu:
				getKe();
				break;

			default:
				break;
		}
	}

	/**
	 * Opens the subject list directly, using the current classgid as the level.
	 */
	private void getKe() {
		initSPopuWindow(R.layout.pop_online_baoban);
	}

	/**
	 * Highlights the level tab, dims the subject tab and opens the level list.
	 */
	private void getJi() {
		index = 1;
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_01);
		iv_Level.setImageResource(R.drawable.kjsp_ico_01);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));

		rel_Course.setBackgroundResource(R.drawable.kjsp_line_02);
		iv_Course.setImageResource(R.drawable.kjsp_ico_02);
		tv_Course.setTextColor(getResources().getColor(R.color.Font_B));

		initGPopuWindow(R.layout.pop_online_baoban);
	}

	/**
	 * Inflates the popup, starts loading levels into list_G, and shows it below the level tab.
	 */
	private void initGPopuWindow(int layout) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		getJiBieData();
		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				popupWindow.dismiss();

				ye = 1;
				Params.list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Stores the picked level only in the field; the subject popup opened next uses it
				// as "pid".
				classgid = Integer.valueOf(list_Line.get(arg2).getId());
				gAdapter.notifyDataSetChanged();

				initSPopuWindow(R.layout.pop_online_baoban);
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setTouchable(true);
		// Gives the popup a background, which PopupWindow uses to handle touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	/**
	 * Highlights the subject tab, switches index to 2, loads subjects of classgid and shows them
	 * in a new popup.
	 */
	private void initSPopuWindow(int layout) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);

		rel_Level.setBackgroundResource(R.drawable.kjsp_line_02);
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));

		rel_Course.setBackgroundResource(R.drawable.kjsp_line_01);
		iv_Course.setImageResource(R.drawable.kjsp_ico_01);
		tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));

		index = 2;
		getJiBieData();

		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				popupWindow.dismiss();

				ye = 1;
				Params.list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Saving both ids makes the getData call below, and the next getSub, use the
				// chosen level and subject.
				PreferencesUtils.putInt(StudyOnline.this, "classgid", classgid);

				PreferencesUtils.putInt(StudyOnline.this, "classsid", Integer.valueOf(list_Line.get(arg2).getId()));

				gAdapter.notifyDataSetChanged();

				getData();
			}
		});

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
	 * Loads the level list (index 1) or the subject list (index 2) into whichever popup list_G
	 * currently refers to.
	 */
	private void getJiBieData() {

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "tid")));

					// The in-memory level wins over the account's "gid" string preference.
					if (classgid != 0) {
						params.put("pid", classgid);


					} else {
						params.put("pid", Integer.valueOf(PreferencesUtils.getString(StudyOnline.this, "gid")));
					}

					// level list (index 1) is queried by tid, subject list (index 2) by pid
					if ((index == 1) && (params.containsKey("pid"))) {

						params.remove("pid");
					}

					if (index == 2 && (params.containsKey("tid"))) {
						params.remove("tid");
					}

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_JiBie.sendEmptyMessage(1);
					} else {
						JSONObject reply = new JSONObject(jsonStr);

						JSONObject data = reply.getJSONObject("data");


						Gson gson = new Gson();

						// Shared with showGradeData, which reads it after the success message.
						gData = gson
								.fromJson(data.toString(), GradeData.class);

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

				}
			}
		}.start();


	}

	/**
	 * Builds a fresh adapter each time, bound to list_G, the list of the most recently inflated
	 * popup.
	 */
	protected void showGradeData() {
		list_Line = gData.getInfo();
		gAdapter = new GradeAdapter(StudyOnline.this, list_Line, index);

		list_G.setAdapter(gAdapter);

	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

}
