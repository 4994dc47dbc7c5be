/*
 * Lists online classes and lets the user filter them by level, class type and subject through
 * full-screen popups, paging results into a pull-to-refresh list. onCreate calls getBanCi, whose
 * handler fills the class-type list and then calls getData for the first page. The popups fetch
 * their own lists on worker threads and post results to main-thread handlers. The chosen filters
 * live in the preferences "classgid", "classsid" and "classcid". The field index records which tab
 * opened the last popup, and getData and getJiBieData use it to decide which request parameters to
 * drop. The page counter ye goes back to 1 on each new filter or refresh and goes up after each
 * page that loads.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.BaoBanAdapter;
import com.selnolin.adapter.ClassCiAdapter;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.ItemBan;
import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineClass extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rel_Level;
	private RelativeLayout rel_Classes;
	private RelativeLayout rel_Course;
	private TextView tv_Level;
	private TextView tv_Course;
	private TextView tv_Classes;
	private ImageView iv_Level;
	private ImageView iv_Classes;
	private ImageView iv_Course;
	private ListView list_G;
	private ListView list_C;
	private PopupWindow popupWindow;
	private GradeAdapter gradeAdapter;
	private ClassCiAdapter cAdapter;

	private GradeData gradeData;
	private List<GradeData.GradeInfo> list_Line;

	// 底部信息
	private CheckBox box;
	private Button btn_JieSuan;

	private ProgressDialog pd_JiBie;

	private PullableListView lv_Class;
	private List<ItemBan> list_Ban = new ArrayList<ItemBan>();
	private BaoBanAdapter adapter;
	private MyDialog myDialog;

	/**
	 * Level id picked in the level popup. It is held only in memory until a class type is picked,
	 * and then it is saved as "classgid" together with the class type.
	 */
	private int classgid;

	/**
	 * Passed to BaoBanAdapter and checked in connect(). It stays 0 in this code, so a reconnect
	 * always reloads the class types.
	 */
	private int checktype = 0;

	private TextView tv_BaoBan;
	private NetObsever obsever;
	private boolean isFirstIn = true;

	// 记录科目的ID
	private String subjectId;

	/**
	 * Runs on the main thread for getData results and also for an empty getJiBieData response. The
	 * loading dialog is dismissed for every outcome. 0 carries a page of classes, 1 means an empty
	 * response and only refreshes the list, and 2 carries a message to toast.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myDialog.isShowing() && myDialog != null) {
				myDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				JSONArray arr = (JSONArray) msg.obj;
				// Incremented before the page is shown. After page 1 arrives ye is 2, so the next
				// load-more requests page 2.
				ye++;
				showData(arr);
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
				PromptManager.showToast(OnlineClass.this, (String) msg.obj);
				break;
			}
		};

	};

	/**
	 * Holds only the newest page. showData refills it, and setBanListener appends it to list_Ban,
	 * which keeps every page shown so far.
	 */
	private List<ItemBan> list_Midu = new ArrayList<ItemBan>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_baoban);
		changeTitle("在线报班");

		myDialog = new MyDialog(OnlineClass.this);

		showBaoBan();
		init();
		getBanCi();
		setListener();

	}

	private int ye = 1;

	/**
	 * When ye is 1 the loading dialog is shown and list_Ban is cleared, so a new filter or a
	 * refresh replaces the list instead of appending to it.
	 */
	private void getData() {

		if (ye == 1) {
			myDialog.show();
			list_Ban.clear();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.GetClassList");
					params.put("type", Integer.valueOf(PreferencesUtils.getString(OnlineClass.this, "tid")));

					// Uses the level picked in the popup if one was saved. Otherwise it falls back
					// to the "gid" string, which must parse as an integer or the catch below
					// reports a load failure.
					if (PreferencesUtils.getInt(OnlineClass.this, "classgid") != 0) {
						params.put("grade", PreferencesUtils.getInt(OnlineClass.this, "classgid"));
					} else {
						params.put("grade", Integer.valueOf(PreferencesUtils.getString(OnlineClass.this, "gid")));
					}

					params.put("subject", PreferencesUtils.getInt(OnlineClass.this, "classsid"));
					Log.i("classsid", "" + PreferencesUtils.getInt(OnlineClass.this, "classsid"));
					params.put("class", PreferencesUtils.getInt(OnlineClass.this, "classcid"));

					params.put("page", ye);
					// Drops filters according to the tab last used. 1 (level) always drops
					// subject. 2 (subject) drops class when no class type is stored. 3 (class)
					// drops subject when no subject is stored. For example, with index 1, classgid
					// 5 and classcid 3, the request carries grade=5, class=3 and page=1, with no
					// subject.
					if (index == 1) {
						if (params.containsKey("subject")) {
							params.remove("subject");
						}
					} else if (index == 2) {
						if (PreferencesUtils.getInt(OnlineClass.this, "classcid") == 0) {
							if (params.containsKey("class")) {
								params.remove("class");
							} else {
								params.put("class", PreferencesUtils.getInt(OnlineClass.this, "classcid"));
							}
						}
					} else if (index == 3) {
						if (PreferencesUtils.getInt(OnlineClass.this, "classsid") == 0) {
							if (params.containsKey("subject")) {
								params.remove("subject");
							}
						}
					}

					Log.i("Params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// An empty body leaves ye unchanged, so the same page is requested again next
					// time.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// The reply is expected to be {"data":{"code":..., "info":[...]}} on
						// success, or to carry "msg" when code is not "0".
						JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONArray("info");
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
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "加载失败，请检查网络";
					handler_get.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Reads id, m_title, teacher and price from each entry as strings and marks each item
	 * unchecked. If a key is missing, JSONException skips setBanListener, so nothing from that
	 * page is appended.
	 */
	protected void showData(JSONArray arr) {
		try {
			list_Midu.clear();
			for (int i = 0; i < arr.length(); i++) {
				ItemBan item = new ItemBan();
				item.setId(arr.getJSONObject(i).getString("id").toString());
				item.setM_title(arr.getJSONObject(i).getString("m_title").toString());
				item.setTeacher(arr.getJSONObject(i).getString("teacher").toString());
				item.setPrice(arr.getJSONObject(i).getString("price").toString());
				item.setChecked(0);
				list_Midu.add(item);
			}
			setBanListener();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter is built once over list_Ban together with the footer checkbox and checkout
	 * button. Later pages only need notifyDataSetChanged. Tapping a row opens the detail screen
	 * with that row's id as "classId".
	 */
	private void setBanListener() {
		list_Ban.addAll(list_Midu);

		if (adapter == null) {
			adapter = new BaoBanAdapter(OnlineClass.this, list_Ban, box, btn_JieSuan, checktype);
			lv_Class.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		lv_Class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OnlineClass.this, OnlineBaoBanDetail.class);
				intent.putExtra("classId", list_Ban.get(position).getId());
				startActivity(intent);
			}
		});
	}

	private boolean isNet = true;
	private boolean isNoFirst = false;

	private boolean isFirst = false;

	/**
	 * With net(), these flags turn repeated network callbacks into one reload per reconnect. net()
	 * marks the connection lost once. connect() acts only if isNet is false and isFirst is not
	 * set, then sets isFirst so later connect calls do nothing until net() clears it again.
	 */
	protected void connect() {
		// 设置 isFrist param来判断 是否请求刷新表格
		if (!isNet && !isFirst) {
			if (checktype == 0) {
				getBanCi();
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops the network callbacks so they cannot call connect() after the activity is gone.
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

		if (PreferencesUtils.getString(this, "sid") != null) {
			subjectId = PreferencesUtils.getString(this, "sid");
		}
		tv_BaoBan = (TextView) findViewById(R.id.online_baobanjilu);
		tv_BaoBan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty "id" preference is treated as not logged in, and the login screen opens
				// instead of the enrollment record.
				if (TextUtils.isEmpty(PreferencesUtils.getString(OnlineClass.this, "id"))) {
					startActivity(new Intent(OnlineClass.this, Login.class));
				} else {
					startActivity(new Intent(OnlineClass.this, MineBaoBanRecord.class));
				}
			}
		});
		rel_Level = (RelativeLayout) findViewById(R.id.online_baoban_rel_jibie);
		rel_Classes = (RelativeLayout) findViewById(R.id.online_baoban_rel_banci);
		rel_Course = (RelativeLayout) findViewById(R.id.online_baoban_rel_kimu);
		tv_Level = (TextView) findViewById(R.id.online_baoban_tv_jibie);
		tv_Course = (TextView) findViewById(R.id.online_baoban_tv_kemu);
		tv_Classes = (TextView) findViewById(R.id.online_baoban_tv_banci);
		iv_Level = (ImageView) findViewById(R.id.online_baoban_iv_jibie);
		iv_Classes = (ImageView) findViewById(R.id.online_baoban_iv_banci);
		iv_Course = (ImageView) findViewById(R.id.online_baoban_iv_kemu);

		// 底部信息点击
		box = (CheckBox) findViewById(R.id.online_baoban_box);
		btn_JieSuan = (Button) findViewById(R.id.online_baoban_btn_jiesuan);
		lv_Class = (PullableListView) findViewById(R.id.lv_onlineclass_list);

		tv_list = (TextView) findViewById(R.id.tv_kejianshipin);

		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
	}

	private void setListener() {
		rel_Level.setOnClickListener(this);
		rel_Classes.setOnClickListener(this);
		rel_Course.setOnClickListener(this);
	}

	private PullToRefreshLayout ptrl;

	/**
	 * Both gestures wait 2000 ms on a main-thread handler, start getData, and report the gesture
	 * finished right away without waiting for the reply. Refresh resets ye to 1 so the list is
	 * replaced. Load-more keeps ye so the next page is appended.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Prevents a delayed request from starting once the activity is closing.
					if (isFinishing()) {
						return;
					}
					// 千万别忘了告诉控件刷新完毕了哦！
					ye = 1;
					getData();
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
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
			}.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * 1 = level tab, 2 = subject tab, 3 = class-type tab. It is read from worker threads in
	 * getData and getJiBieData when they build parameters.
	 */
	private int index = 1;
	private TextView tv_list;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_baoban_rel_jibie:
			// 级别
			index = 1;
			// 存储回复条件
			PreferencesUtils.putInt(this, "classsid", 0);

			rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
			rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);

			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
			tv_Classes.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Course.setTextColor(getResources().getColor(R.color.Font_B));

			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
			iv_Course.setImageResource(R.drawable.kjsp_ico_02);

			initPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.online_baoban_rel_banci:
			// 班次
			initCPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.online_baoban_rel_kimu:
			// 科目
			index = 2;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_03);

			tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Classes.setTextColor(getResources().getColor(R.color.Font_B));
			tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));

			iv_Level.setImageResource(R.drawable.kjsp_ico_02);
			iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
			iv_Course.setImageResource(R.drawable.kjsp_ico_01);

			initPopuWindow(R.layout.pop_online_baoban);
			break;
		}

	}

	// class弹出布局
	private void initCPopuWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);

		list_C = (ListView) view.findViewById(R.id.pop_online_baoban_list);

		index = 3;
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Classes.setBackgroundResource(R.drawable.kjsp_line_03);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);

		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Classes.setTextColor(getResources().getColor(R.color.Font_Bl));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_B));

		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		iv_Classes.setImageResource(R.drawable.kjsp_ico_01);
		iv_Course.setImageResource(R.drawable.kjsp_ico_02);

		showClassData();

		list_C.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				popupWindow.dismiss();
				ye = 1;

				// classgid is still 0 if no level was picked in this session. In that case getData
				// sees 0 and falls back to "gid".
				PreferencesUtils.putInt(OnlineClass.this, "classgid", classgid);
				PreferencesUtils.putInt(OnlineClass.this, "classcid", Integer.valueOf(list_Class.get(position).getId()));

				getData();
			}
		});

		// The popup fills the screen and is always anchored below the level tab. The non-null
		// background drawable lets outside touches dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private List<TempCityM> list_Class = new ArrayList<TempCityM>();

	private void getBanCi() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Class.GetClassType");
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						// handler_banci has no case for 1, so an empty reply does nothing and no
						// classes are loaded.
						handler_banci.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject job = new JSONObject(jsonStr).getJSONObject("data");

						if (job.getString("code").toString().equals("0")) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = job.getJSONArray("info");
							handler_banci.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_banci.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "加载失败，请检查网络";
					handler_banci.sendMessage(msg);
				}
			}
		}.start();
	}

	private Handler handler_banci = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				JSONArray arr = (JSONArray) msg.obj;
				showBanCiData(arr);
				break;
			case 2:
				PromptManager.showToast(OnlineClass.this, (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Rebuilds the class-type list and defaults "classcid" to the first type when none is stored.
	 * For example, with a stored 0 and types whose first id is "4", "classcid" becomes 4. It then
	 * loads the first page of classes.
	 */
	protected void showBanCiData(JSONArray arr) {
		try {
			list_Class.clear();
			for (int i = 0; i < arr.length(); i++) {
				TempCityM cityM = new TempCityM();
				cityM.setId(arr.getJSONObject(i).getString("id").toString());
				cityM.setName(arr.getJSONObject(i).getString("name"));
				list_Class.add(cityM);
				Log.i("C", "" + list_Class);
			}
			if (PreferencesUtils.getInt(this, "classcid", 0) == 0 && !list_Class.isEmpty()) {
				PreferencesUtils.putInt(this, "classcid", Integer.valueOf(list_Class.get(0).getId()));
			}

			getData();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showClassData() {
		cAdapter = new ClassCiAdapter(this, list_Class);
		list_C.setAdapter(cAdapter);
	}

	// grade弹出布局
	private void initPopuWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);

		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);

		getJiBieData();

		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				popupWindow.dismiss();
				ye = 1;

				// A level pick leads straight into the class-type popup. A subject pick saves
				// "classsid" and reloads page 1.
				if (index == 1) {
					classgid = Integer.valueOf(list_Line.get(position).getId());
					initCPopuWindow(R.layout.pop_online_baoban);
				} else {
					PreferencesUtils.putInt(OnlineClass.this, "classsid",
							Integer.valueOf(list_Line.get(position).getId()));
					getData();
				}
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	/**
	 * Uses one service for both tabs. With index 1 pid is removed, so the list is asked for by tid
	 * alone. With index 2 tid is removed, so it is asked for by pid alone, which is the picked
	 * level or the stored "gid".
	 */
	private void getJiBieData() {

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(OnlineClass.this, "tid")));
					if (PreferencesUtils.getInt(OnlineClass.this, "classgid") == 0) {
						params.put("pid", Integer.valueOf(PreferencesUtils.getString(OnlineClass.this, "gid")));
					} else {
						params.put("pid", PreferencesUtils.getInt(OnlineClass.this, "classgid"));
					}
					if (index == 1) {
						if (params.containsKey("pid")) {
							params.remove("pid");
						}
					}
					if (index == 2) {
						if (params.containsKey("tid")) {
							params.remove("tid");
						}
					}
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						// An empty reply goes to handler_get, which only dismisses the dialog and
						// refreshes the class list, so the popup list stays empty.
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// Gson maps the "data" object into gradeData. That field is then read on
						// the main thread by showGradeData after message 0.
						gradeData = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(),
								GradeData.class);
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
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "加载失败，请检查网络";
					handler_JiBie.sendMessage(msg);
				}
			}
		}.start();
	}

	private Handler handler_JiBie = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showGradeData();
				break;
			case 2:
				PromptManager.showToast(OnlineClass.this, (String) msg.obj);
				break;
			}
		};
	};

	/**
	 * Passes index so the adapter knows whether it is showing levels or subjects.
	 */
	protected void showGradeData() {
		list_Line = gradeData.getInfo();
		gradeAdapter = new GradeAdapter(this, list_Line, index);
		list_G.setAdapter(gradeAdapter);
	}

	/**
	 * Only the back button is handled, and it closes the screen.
	 */
	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
