/*
 * Shows a list of areas fetched from the server for the city id in the intent extra "cid", and
 * records the tapped area in preferences. getData requests the list on a background thread and
 * posts the parsed JSON array to handler_get, whose showData fills list and sets a new adapter. A
 * tap stores the chosen ids, then, depending on which extra the caller set, returns a result,
 * opens ChangeAddress, or calls xiuGaiAddress, whose reply goes to handler_gai. A network observer
 * registered in init calls net on loss and connect on return, and is stopped in onDestroy.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectArea extends BaseActivity  {
	private Activity context;
	private ListView lv_Area;
	private MyAdapter adapter;
	private NetObsever obsever;
	/**
	 * These three flags track the network: isNet is false after a loss, isNoFirst makes net act
	 * once per outage, and isFirst makes connect act once per reconnection.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	private List<TempCityM> list = new ArrayList<TempCityM>();
	private ProgressDialog pd_get;
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * the dialog and list may be touched.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			// what 0 carries the "info" array and 2 a server message; any other code, such as the
			// 1 sent on empty replies or exceptions, only closes the dialog.
			switch (msg.what) {
			case 0:
				JSONArray arr = (JSONArray) msg.obj;
				showData(arr);
				break;

			case 2:
				PromptManager.showToast(context, (String) msg.obj);
				break;
			}
		}
	};
	private ProgressDialog pd_gai;
	private Handler handler_gai = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_gai.isShowing()) {
				pd_gai.dismiss();
			}

			switch (msg.what) {
			case 0:
				JSONObject obj = (JSONObject) msg.obj;
				Intent intent = new Intent();
				// The caller gets result code 101 with "address" set to 1.
				intent.putExtra("address", 1);
				setResult(101, intent);
				PromptManager.showToast(SelectArea.this, "地址修改成功");
				finish();
				break;

			case 2:
				PromptManager.showToast(context, (String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Set to 1 once a row is tapped, which stops connect from reloading the list.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_shi);
		context = this;
		changeTitle("选择区域");
		init();
		getData();
		setListener();
	}

	// Reloads the list once the network comes back, unless an item was already chosen
	protected void connect() {
		// Example: a loss sets isNet false and isFirst false, so the next onConnect reloads and
		// sets isNet true; further onConnect calls do nothing until another loss.
		if (!isNet && !isFirst) {
			if (type == 0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// Repeated loss callbacks before a reconnect are ignored, because isNoFirst stays true
		// until connect resets it.
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the observer so its callbacks no longer reach this finished activity.
		obsever.stopNetStateUpdate();
	}

	private void setListener() {
		lv_Area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type = 1;
				// Whichever branch runs next, the current "cepid" and "cecid" are copied to
				// selectpid and selectcid along with the tapped area id.
				PreferencesUtils.putString(SelectArea.this, "selectpid",
						PreferencesUtils.getString(SelectArea.this, "cepid"));
				PreferencesUtils.putString(SelectArea.this, "selectcid",
						PreferencesUtils.getString(SelectArea.this, "cecid"));
				PreferencesUtils.putString(SelectArea.this,
						"selectaid", list.get(position).getId());
				// The first matching extra wins: "pay" with any value other than -1 is checked
				// before "home", "school" and "type".
				if (getIntent().getIntExtra("pay", -1) != -1) {
					Intent intent = new Intent();
					intent.putExtra("areaname", list.get(position).getName());
					setResult(101, intent);
					finish();
				} else if (getIntent().getIntExtra("home", -1) == 1) {
					PreferencesUtils.putString(SelectArea.this, "tea_aid", list.get(position).getId());
					Intent intent = new Intent();
					intent.putExtra("home", 1);
					setResult(101, intent);
					Log.i("tea_aid", list.get(position).getId());
					finish();
				} else  if(getIntent().getStringExtra("school") != null) {
					String name = PreferencesUtils.getString(SelectArea.this, "paddress");
					// Only when the school extra equals the saved "paddress" are the address ids
					// and text replaced; with "X" and area "Y" the saved address is "X Y". The
					// activity stays open until the request replies.
					if (getIntent().getStringExtra("school").equals(name)) {
						PreferencesUtils.putString(SelectArea.this, "aid", list.get(position).getId());
						PreferencesUtils.putString(SelectArea.this, "pid", PreferencesUtils.getString(SelectArea.this, "cepid"));
						PreferencesUtils.putString(SelectArea.this, "cid", PreferencesUtils.getString(SelectArea.this, "cecid"));
						PreferencesUtils.putString(SelectArea.this, "address", (name +" "+list.get(position).getName()));
						xiuGaiAddress();
					}
				} else if (getIntent().getIntExtra("type", -1)==1) {
					Intent intent = new Intent();
					intent.setClass(SelectArea.this, ChangeAddress.class);
					intent.putExtra("type", 1);
					// The area name is appended to the passed name with no separator.
					intent.putExtra("name", getIntent().getStringExtra("name") + list.get(position).getName());
					startActivity(intent);
					finish();
				} else if (getIntent().getIntExtra("type", -1)==2) {
					Intent intent = new Intent();
					intent.setClass(SelectArea.this, ChangeAddress.class);
					intent.putExtra("type", 2);
					intent.putExtra("name", getIntent().getStringExtra("name") + list.get(position).getName());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	protected void xiuGaiAddress() {
		pd_gai = new ProgressDialog(this);
		pd_gai.setMessage("获取数据中");
		pd_gai.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.ChangeAddress");
					// Integer.valueOf throws for a missing or non-numeric preference; the catch
					// then sends message 1, which only closes the dialog.
					params.put("uid",
							Integer.valueOf(PreferencesUtils.getString(
									SelectArea.this, "id")));
					params.put("pid",Integer.valueOf(PreferencesUtils.getString(
									SelectArea.this, "pid")));
					params.put("cid", Integer.valueOf(PreferencesUtils.getString(
									SelectArea.this, "cid")));
					params.put("aid", Integer.valueOf(PreferencesUtils.getString(
									SelectArea.this, "aid")));
					String jsonStr = NetUtils
							.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Area", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_gai.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						// The reply's "data" object holds "code", "info" and "msg"; code "0" means
						// success.
						if (job.getString("code").toString().equals("0")) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = job.getJSONObject("info");
							handler_gai.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_gai.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_gai.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void init() {
		lv_Area = (ListView) findViewById(R.id.select_shi_list);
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
	}

	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Location.GetArea");
					// The city id arrives as a string extra; if it is absent or not a number the
					// request is never sent and message 1 is posted.
					params.put("cid", Integer.valueOf(getIntent().getStringExtra("cid")));
					String jsonStr = NetUtils
							.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Area", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = job.getJSONArray("info");
							handler_get.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Each call replaces the rows in list and sets a new adapter. If an element lacks "id" or
	 * "name", parsing stops and the adapter is not set.
	 */
	protected void showData(JSONArray arr) {
		try {
			list.clear();
			// Rows are rebuilt in server order, so the tap handler's position indexes straight
			// into this list.
			for (int i = 0; i < arr.length(); i++) {
				TempCityM cityM = new TempCityM();
				cityM.setId(arr.getJSONObject(i).getString("id"));
				cityM.setName(arr.getJSONObject(i).getString("name"));
				list.add(cityM);
			}
			adapter = new MyAdapter();
			lv_Area.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only its text is rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_city_item, null);
			}
			TextView tv_City = (TextView) convertView
					.findViewById(R.id.select_shi_name);
			tv_City.setText(list.get(position).getName());
			return convertView;
		}
	}
}
