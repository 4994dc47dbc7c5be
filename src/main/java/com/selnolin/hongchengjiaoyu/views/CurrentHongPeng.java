/*
 * Lists training schools for the province, city and area ids stored in the "pid", "cid" and "aid"
 * preferences, and lets the user pick one. getData sends the list request with what GET_DATA+1,
 * and the shared MyOnResponseListener fills list and installs a new adapter. A tap stores the
 * name, sets type to 1 and sends a campus change with what GET_DATA. On success it stores
 * "trainschool", returns result 101 and finishes. After a network loss, a reconnect reloads the
 * list only while type is 0.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class CurrentHongPeng extends BaseActivity {

	private NetObsever obsever;
	private static final int GET_DATA = 0;
	private RequestQueue requestQueue;
	private MyDialog myDialog;
	private EditText et_Research;
	private ImageView iv_Research;
	private LinearLayout ll_Research;
	private Activity context;
	private ListView lv_School;
	private ProgressDialog pd_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_shi);
		// Kept as a field for the dialog, the adapter's inflater and toasts.
		context = this;
		requestQueue = NoHttp.newRequestQueue();
		myDialog = new MyDialog(context);
		changeTitle("所在培训学校");

		init();
		getData();
		listener();
	}

	private void listener() {
		lv_School.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preference is written only once the server confirms the change.
				// type 1 stops connect() from reloading the list once a school has been picked.
				type = 1;
				// The name is kept in a field because the success handler stores it. A second tap
				// before the reply replaces it.
				name = list.get(position).getName();
				sendData(list.get(position).getId());
			}

		});

	}
	private String name;
	protected void sendData(String id) {
		// uid comes from the "id" preference. Only the name is URI-encoded, so text such as "A B"
		// is sent as "A%20B", while the id is appended as is.
		String infoUrl = HttpIp.WIp_Base+"service=User.ChangeCampus&uid="+PreferencesUtils.getString(this, "id")+"&name="+Uri.encode(name)+"&id="+id;
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// Never served from cache, unlike the list request, so a change is confirmed only by a
		// live response.
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GET_DATA, inforequest, onResponseListener);
	}

	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	
	protected void connect() {
		if (!isNet) {
			if (!isFirst){
				// type 0 means no school has been tapped yet; after a tap, reconnecting no longer
				// refetches the list.
				if (type == 0) {
					getData();
				}
				isFirst = true;
				isNoFirst = false;
				isNet = true;
			}
			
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
		obsever.stopNetStateUpdate();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private void init() {
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {// 有网
				connect();
			}

			@Override
			public void netState() {// 没网
				net();
			}

		});

		et_Research = (EditText) findViewById(R.id.select_school_et);
		iv_Research = (ImageView) findViewById(R.id.select_school_iv_research);
		iv_Research.setClickable(true);
		lv_School = (ListView) findViewById(R.id.select_shi_list);
	}

	private int type = 0;

	private void getData() {
		// For example, preferences pid=1, cid=2, aid=3 give
		// "service=User.CampusList&pid=1&cid=2&aid=3".
		String infoUrl = HttpIp.WIp_Base+"service=User.CampusList&pid="+PreferencesUtils.getString(this, "pid")+"&cid="+PreferencesUtils.getString(this, "cid")+"&aid="+PreferencesUtils.getString(this, "aid");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		// what 1 separates list replies from change replies (what 0) in the shared listener.
		requestQueue.add(GET_DATA+1, inforequest, onResponseListener);
	}

	protected void showData(JSONArray arr) {
		try {
			// The list is refilled, and a new adapter is set each time data arrives.
			list.clear();
			// Each element needs "id" and "name". A missing key throws out of the loop, so the
			// list is left partly filled and no new adapter is set.
			for (int i = 0; i < arr.length(); i++) {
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

	private MyAdapter adapter;
	private List<TempCityM> list = new ArrayList<TempCityM>();

	/**
	 * Reads the shared list field directly; getItemId just returns the position.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated only when no recycled view is offered; only the name text is
			// rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_city_item, null);
			}
			TextView tv_City = (TextView) convertView.findViewById(R.id.select_shi_name);
			tv_City.setText(list.get(position).getName());
			return convertView;
		}
	}
	
	class MyOnResponseListener extends SimpleResponseListener<String> {
		@Override
		public void onStart(int what) {
			super.onStart(what);
			myDialog.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			switch (what) {
			case GET_DATA:
				try {
					 JSONObject job;
					 job = new JSONObject(response.get()).getJSONObject("data");
					 if ("0".equals(job.getString("code").toString())) {
						// The preference is written only after the server replies with code "0".
						// The caller receives result code 101 with the extra "hongpeng" set to 1.
						PreferencesUtils.putString(CurrentHongPeng.this, "trainschool", name);
						PromptManager.showToast(context, "设置学校成功");
						Intent intent = new Intent();
						intent.putExtra("hongpeng", 1);
						setResult(101, intent);
						finish();
					} else {
						// On a server error the screen stays open, but type remains 1, so a later
						// reconnect will not reload the list.
						PromptManager.showToast(CurrentHongPeng.this, job.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_DATA+1:
				JSONObject job;
				try {
					job = new JSONObject(response.get()).getJSONObject("data");
					if ("0".equals(job.getString("code").toString())) {
						showData(job.getJSONArray("info"));
					} else {
						PromptManager.showToast(CurrentHongPeng.this, job.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {
		}

		@Override
		public void onFinish(int what) {
			// Runs after both success and failure, so the dialog from onStart is always closed.
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
		}
	}

}
