/*
 * Lets the user choose a school from a server list for the province and city ids kept in
 * preferences, optionally narrowed by a keyword, then submits the chosen school. Every request
 * goes through one NoHttp queue and ends in a shared listener, which tells the three calls apart
 * by their request code and parses the "data" object. The listener either refills the rows or
 * saves the school and finishes with a result. The field type records which kind of call ran last,
 * so a network observer can repeat the load or the search when connectivity returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentSclool extends BaseActivity {
	private Activity context;
	private LinearLayout ll_Research;
	private EditText et_Research;
	private ImageView iv_Research;
	private ListView lv_School;
	// 声明NoHttp请求队列
	private RequestQueue requestQueue;
	private ProgressDialog pd_send;
	private static final int SENDDATA = 0;
	private static final int GETSCHOOLBYKEYWORD = 1;
	private static final int GET_DATA = 2;
	/**
	 * Holds 0 for the initial load, 1 for a keyword search and 2 for a school submission;
	 * connect() repeats only kinds 0 and 1.
	 */
	private int type = 0;
	private String pendingSchool;
	private MyAdapter adapter;
	private MyDialog loadingDialog;
	/**
	 * Backs the adapter and is refilled in place by both show methods; item clicks index it by
	 * position, so it must match the rows on screen.
	 */
	private List<TempCityM> list = new ArrayList<TempCityM>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = this;
		requestQueue = NoHttp.newRequestQueue();
		loadingDialog = new MyDialog(context);
		setContentView(R.layout.activity_select_shi);
		changeTitle("所在学校");
		// init() has to run before listener(), which attaches handlers to the views init() looks
		// up; getData() then sends the first request while type is still 0.
		init();
		getData();
		listener();
	}

	private void listener() {
		iv_Research.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				getSchoolByKeyword();
			}
		});
		lv_School.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				type = 2;
				// The name is kept before sendData() because sendData() reads it back to build
				// the URL. It is saved to preferences only once the server accepts it.
				pendingSchool = list.get(arg2).getName();
				sendData(list.get(arg2).getId());
			}
		});
	}

	/**
	 * Builds the User.ChangeSchool URL from the stored uid, the encoded pendingSchool name and the
	 * given id. The reply arrives in the SENDDATA branch of the listener.
	 */
	protected void sendData(String id) {
		String infoUrl = HttpIp.WIp_Base + "service=User.ChangeSchool&uid="
				+ PreferencesUtils.getString(this, "id") + "&name="
				+ Uri.encode(pendingSchool) + "&id=" + id;
		Request<String> inforequest = NoHttp.createStringRequest(
				infoUrl);
		// Uses the network only, so a cached response is never taken as the result.
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(SENDDATA, inforequest, onResponseListener);
	}
	private void getSchoolByKeyword() {
		// isEmpty checks only the length, so a keyword made of spaces still passes and is sent
		// encoded.
		if(TextUtils.isEmpty(et_Research.getText().toString())) {
			PromptManager.showToast(this, "搜索条件不能为空");
			return;
		}
		String infoUrl = HttpIp.WIp_Base + "service=User.GetUniversityList&pid="
				+ PreferencesUtils.getString(this, "pid") + "&cid="
				+ PreferencesUtils.getString(this, "cid") + "&keyword="
				+ Uri.encode(et_Research.getText().toString());
		Request<String> inforequest = NoHttp.createStringRequest(
				infoUrl);
		// Tries the network first and falls back to the cached response for the same URL if the
		// request fails.
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GETSCHOOLBYKEYWORD, inforequest, onResponseListener);
	}
	/**
	 * A new instance is created for each request, but all of them share loadingDialog: onStart
	 * shows it and onFinish dismisses it.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {

		@Override
		public void onStart(int what) {
			super.onStart(what);
			loadingDialog.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			JSONObject job = null;
			switch (what) {
				case SENDDATA:
					try {
						job = new JSONObject(response.get()).getJSONObject("data");
						// The server signals success with code "0" inside "data"; any other code
						// shows the server's msg as a toast. A reply shaped like
						// {"data":{"code":"0"}} saves the school and closes the screen.
						if(job.getString("code").toString().equals("0")) {
							PreferencesUtils.putString(context, "school", pendingSchool);
							PromptManager.showToast(context, "设置学校成功");
							Intent intent = new Intent();
							intent.putExtra("school", 1);
							// Passes result code 101 with extra "school" = 1 back to the activity
							// that started this one, after the name has been saved to preferences.
							setResult(101, intent);
							finish();
						}else {
							PromptManager.showToast(CurrentSclool.this, job.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case GETSCHOOLBYKEYWORD:
					try {
						// Search replies have the same shape as the initial load, with the schools
						// in the "info" array of "data".
						job = new JSONObject(response.get()).getJSONObject("data");
						if(job.getString("code").toString().equals("0")) {
							showDataByKey(job.getJSONArray("info"));
						}else {
							PromptManager.showToast(CurrentSclool.this, job.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case GET_DATA:
					try {
						job = new JSONObject(response.get()).getJSONObject("data");
						if(job.getString("code").toString().equals("0")) {
							showData(job.getJSONArray("info"));
						}else {
							PromptManager.showToast(CurrentSclool.this, job.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {

		}

		@Override
		public void onFinish(int what) {
			// Several requests can finish one after another, so the dialog is dismissed only while
			// it is still showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	protected void showDataByKey(JSONArray arr) {
		try {
			// Passing the list to its own removeAll empties it, so the search results replace the
			// earlier rows.
			list.removeAll(list);
			for (int i = 0; i < arr.length(); i++) {
				TempCityM cityM = new TempCityM();
				cityM.setId(arr.getJSONObject(i).getString("id"));
				cityM.setName(arr.getJSONObject(i).getString("name"));
				list.add(cityM);
			}
			Log.i("list", "" + list);
			adapter = new MyAdapter();
			// Sets a fresh adapter instead of notifying the old one; the adapter reads the shared
			// list directly.
			lv_School.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private NetObsever obsever;
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	/**
	 * Acts only after net() has recorded a disconnect (isNet false) and only once per reconnection
	 * (isFirst false). Trace: a drop sets isNet false and isNoFirst true, so later drops are
	 * ignored. The next connect repeats a load or search, then sets isFirst true and isNet true,
	 * giving one retry per outage.
	 */
	protected void connect() {
		if(!isNet && !isFirst) {
			if(type == 0) {
				getData();
			}else if(type == 1) {
				getSchoolByKeyword();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}
	protected void net() {
		if(!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
    // Activity销毁时停止网络状态监听并取消请求
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Network updates stop first, then pending requests are cancelled and the queue is
		// stopped, so no reply reaches the destroyed activity.
		obsever.stopNetStateUpdate();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private void init() {
		obsever = new NetObsever(this);
		// onConnect is routed to connect() and netState to net(); the pair drives the retry flags
		// above.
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
		ll_Research = (LinearLayout) findViewById(R.id.select_school_lay);
		// The search bar in this layout is made visible here because this screen uses keyword
		// search.
		ll_Research.setVisibility(View.VISIBLE);
		et_Research = (EditText) findViewById(R.id.select_school_et);
		iv_Research = (ImageView) findViewById(R.id.select_school_iv_research);
		iv_Research.setClickable(true);
		lv_School = (ListView) findViewById(R.id.select_shi_list);
		
	}
	/**
	 * Same service as the keyword search but without a keyword, so it returns every school for the
	 * stored pid and cid.
	 */
	private void getData() {
		String infoUrl = HttpIp.WIp_Base + "service=User.GetUniversityList&pid="
				+ PreferencesUtils.getString(this, "pid") + "&cid="
				+ PreferencesUtils.getString(this, "cid");
		Request<String> inforequest = NoHttp.createStringRequest(
				infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}
	protected void showData(JSONArray arr) {
		try {
			// Clears earlier rows first, like showDataByKey(), so a reload replaces the list.
			list.clear();
			for(int i=0; i < arr.length(); i++) {
				TempCityM cityM = new TempCityM();
				cityM.setId(arr.getJSONObject(i).getString("id").toString());
				cityM.setName(arr.getJSONObject(i).getString("name").toString());
				list.add(cityM);
			}
			adapter = new MyAdapter();
			lv_School.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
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
			// The row position doubles as the item id because the entries have no numeric key
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the ListView supplies one, inflating a new row only
			// when it does not.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.select_city_item, null);
			}

			TextView tv_City = (TextView) convertView.findViewById(R.id.select_shi_name);
			tv_City.setText(list.get(position).getName());

			return convertView;
		}

	}
}
