/*
 * Shows the user's wrong-question list and lets them filter it by grade and subject through two
 * pop-up lists. Each time the screen starts, getSub fetches the subject list for the stored grade
 * and makes its first subject the filter, then getData loads the questions. Every network call
 * runs on a plain thread and reports back through a Handler: what 0 means success, 1 an empty
 * reply or exception, and 2 a server message in obj. The current filter passes between steps
 * through the preference keys classgid and classsid, not through arguments. A NetObsever callback
 * pair reloads the list once after each netState/onConnect cycle.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.ErrorDataListAdapter;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.domain.ErrorInfoData;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.SubjectData;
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

public class ErrorQu extends BaseActivity implements View.OnClickListener {

	private ListView lv_Error;
	private ImageView iv_Level, iv_All;
	private TextView tv_Level, tv_All, tv_Wu;
	private RelativeLayout rel_Level, rel_All;
	private ProgressDialog pd_get;
	private ProgressDialog pd_JiBie;
	private ProgressDialog pd_sub;
	/**
	 * Grade picked in the level pop-up; 0 means none picked, and then the stored gid string is
	 * used in its place.
	 */
	private int classgid; // 年级id

	/**
	 * Runs on the main thread for getSub. Every message closes pd_sub first, so what 1 just ends
	 * the wait, with no toast and no question load.
	 */
	private Handler handler_sub = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_sub.isShowing())
				pd_sub.dismiss();

			switch (msg.what) {
			case 0:
				showSubData(); // 获取网络数据
				break;
			case 2:
				PromptManager.showToast(ErrorQu.this, (String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Has no dialog to close. On what 1 it only refreshes the adapter over the list that getData
	 * already emptied, so the empty view tv_Wu appears.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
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
				PromptManager.showToast(ErrorQu.this, (String) msg.obj);
				break;
			}
		}
	};

	private PopupWindow popupWindow;
	private int ye = 1;
	/**
	 * Passed to the adapter and checked in connect, which reloads only while it is 0.
	 */
	private int checktype = 0; // 错题区为 0
	private ErrorDataListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<ErrorInfoData.ErrorInfo> list = new ArrayList<ErrorInfoData.ErrorInfo>();
	private ErrorInfoData data;
	private GradeAdapter gAdapter;
	private List<SubjectData.Subject> list_Sub;
	private SubjectData subData;
	private GradeData gData;
	private List<GradeData.GradeInfo> list_Line;
	private ListView list_G;
	/**
	 * Together with isNoFirst and isFirst, these flags make connect reload only once after each
	 * net call.
	 */
	private boolean isNet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuotiji);
		changeTitle("错题集");
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so returning to the screen resets the filter to
		// the first subject of the stored grade.
		getSub();
		checktype = 0;
	}

	private void getSub() {
		pd_sub = new ProgressDialog(ErrorQu.this);
		pd_sub.setMessage("获取数据中...");
		pd_sub.show();

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");
					// The stored "gid" must be a numeric string. Any exception in this thread sends
					// what 1, which only dismisses the dialog.
					params.put("pid", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "gid")));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_sub.sendEmptyMessage(1);
					} else {
						JSONObject json1 = new JSONObject(jsonStr);
						JSONObject json = json1.getJSONObject("data");

						Gson gson = new Gson();
						subData = gson.fromJson(json.toString(), SubjectData.class);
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
					handler_sub.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	protected void showSubData() {
		// Sets the stored grade filter back to 0 and the subject filter to the first returned
		// subject, then loads questions with those values.
		list_Sub = subData.getInfo();
		PreferencesUtils.putInt(ErrorQu.this, "classgid", 0);
		PreferencesUtils.putInt(ErrorQu.this, "classsid", Integer.valueOf(list_Sub.get(0).getId()));
		getData();
	}

	private void getData() {
		// Old rows are dropped before the request, and the adapter is told at once.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Question.wrongQuestionList");
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "id")));
					params.put("type", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "tid")));
					// Example: after picking grade 7 and a subject in the pop-ups, classgid is 7
					// and is sent as grade; after showSubData it is 0, so the gid string is parsed
					// and sent instead.
					if (PreferencesUtils.getInt(ErrorQu.this, "classgid") != 0) {
						params.put("grade", PreferencesUtils.getInt(ErrorQu.this, "classgid"));
					} else {
						params.put("grade", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "gid")));
					}
					params.put("subject", PreferencesUtils.getInt(ErrorQu.this, "classsid"));

					Log.i("params", params + "");

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject json1 = new JSONObject(jsonStr);
						JSONObject json = json1.getJSONObject("data");

						Gson gson = new Gson();
						data = gson.fromJson(json.toString(), ErrorInfoData.class);
						if (data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	protected void showData() {
		// data is still null if no question request has succeeded; in that case only the adapter
		// is created or refreshed.
		if (data != null) {
			list.clear();
			list.addAll(data.getInfo());
		}

		if (adapter == null) {
			// The adapter is built once, on the first successful load, and only notified
			// afterwards.
			adapter = new ErrorDataListAdapter(ErrorQu.this, list, checktype);
			lv_Error.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private NetObsever obsever;
	private Handler handler_JiBie = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_JiBie.isShowing())
				pd_JiBie.dismiss();

			switch (msg.what) {
			case 0:
				showGradeData(); // 获取网络数据
				break;
			case 2:
				PromptManager.showToast(ErrorQu.this, (String) msg.obj);
				break;
			}
		}
	};
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	/**
	 * Trace: starting with isNet true, a netState call runs net, which sets isNet false and
	 * isNoFirst true. The next onConnect reloads once and sets isFirst, so repeated calls of
	 * either kind before the other one arrives do nothing.
	 */
	protected void connect() {
		if (!isNet && !isFirst) {
			if (checktype == 0)
				getData();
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
		// Removes the listener that init registered, so connect and net are no longer called after
		// the screen is gone.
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
		lv_Error = (ListView) findViewById(R.id.cuotiji_list);
		rel_Level = (RelativeLayout) findViewById(R.id.cuotiji_rel_jibie);
		rel_All = (RelativeLayout) findViewById(R.id.cuotiji_rel_all);

		iv_Level = (ImageView) findViewById(R.id.cuotiji_iv_jibie);
		iv_All = (ImageView) findViewById(R.id.cuotiji_iv_all);

		tv_Level = (TextView) findViewById(R.id.cuotiji_tv_jibie);
		tv_All = (TextView) findViewById(R.id.cuotiji_tv_all);
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		lv_Error.setEmptyView(tv_Wu);

		rel_Level.setOnClickListener(this);
		rel_All.setOnClickListener(this);

	}

	private int index = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Level tab: index 1 makes getJiBieData send only tid, and the item picked here becomes
		// the grade for the subject pop-up that opens next.
		case R.id.cuotiji_rel_jibie:
			index = 1;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_01);
			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
			rel_All.setBackgroundResource(R.drawable.kjsp_line_02);
			iv_All.setImageResource(R.drawable.kjsp_ico_02);
			tv_All.setTextColor(getResources().getColor(R.color.Font_B));

			initGPopuWindow(R.layout.pop_online_baoban);
			break;

		// The all tab opens the subject pop-up directly, using whatever classgid holds; if it is
		// 0, the stored gid is used.
		case R.id.cuotiji_rel_all:
			initSPopuWindow(R.layout.pop_online_baoban);
			break;

		}
	}

	private void initSPopuWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_02);
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		rel_All.setBackgroundResource(R.drawable.kjsp_line_01);
		iv_All.setImageResource(R.drawable.kjsp_ico_01);
		tv_All.setTextColor(getResources().getColor(R.color.Font_Bl));
		// index must be set before getJiBieData reads it on its thread. With 2, the request drops
		// tid and sends pid, and the GradeAdapter receives 2.
		index = 2;

		// list_G was assigned just above, so showGradeData later fills this pop-up's list.
		getJiBieData();
		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// Saves the grade picked in the first pop-up and the clicked subject to
				// preferences, where getData reads its grade and subject parameters.
				PreferencesUtils.putInt(ErrorQu.this, "classgid", classgid);
				PreferencesUtils.putInt(ErrorQu.this, "classsid", Integer.valueOf(list_Line.get(position).getId()));
				gAdapter.notifyDataSetChanged();
				getData();

			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private void initGPopuWindow(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);

		getJiBieData();
		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();

				// The grade is held only in the field here; it reaches preferences when a subject
				// is picked in the pop-up opened next.
				classgid = Integer.valueOf(list_Line.get(position).getId());
				gAdapter.notifyDataSetChanged();
				// Opening the subject pop-up sets index 2, so its request sends pid equal to this
				// grade id.
				initSPopuWindow(R.layout.pop_online_baoban);
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private void getJiBieData() {
		pd_JiBie = new ProgressDialog(ErrorQu.this);
		pd_JiBie.setMessage("获取数据中...");
		pd_JiBie.show();

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "tid")));
					if (classgid != 0) {
						params.put("pid", classgid);
					} else {
						params.put("pid", Integer.valueOf(PreferencesUtils.getString(ErrorQu.this, "gid")));
					}

					// Both keys are put first and then one is removed: index 1 sends tid only,
					// index 2 sends pid only, and any other value would send both.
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

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_JiBie.sendEmptyMessage(1);
					} else {
						JSONObject json1 = new JSONObject(jsonStr);
						JSONObject json = json1.getJSONObject("data");

						Gson gson = new Gson();
						gData = gson.fromJson(json.toString(), GradeData.class);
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
					handler_JiBie.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	protected void showGradeData() {
		// A new adapter is built for each reply because list_G belongs to the newest pop-up; index
		// tells it which of the two pop-ups it fills.
		list_Line = gData.getInfo();

		gAdapter = new GradeAdapter(ErrorQu.this, list_Line, index);
		list_G.setAdapter(gAdapter);
	}

}
