/*
 * Loads a list of entries from the server for the type id passed in the launching intent, lets the
 * user pick one, saves the pick in preferences and returns result code 101. onCreate registers a
 * network-state listener, builds the request queue and starts the first load. One response
 * listener handles both requests, switching on the request code: GETDATA fills the list behind the
 * adapter, and SENDDATA confirms a server-side change before finishing. Three flags make each
 * connect or disconnect toast appear once per change of state.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.GradeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TestCourse extends BaseActivity {
	
	private ListView lv_Couse;
	private CouseAdapter adapter;
	private NetObsever obsever;
	private RequestQueue requestQueue;
	private static final int GETDATA = 0x00;
	private static final int SENDDATA = 0x01;
	private Activity context;
	private MyDialog myDialog;
	private ProgressDialog pd_get;
	/**
	 * isNet starts true, so the connect callback at startup does not load a second time; only a
	 * disconnect reported through net() arms the reload in connect().
	 */
	private boolean isNet=true;
	private boolean isNoFirst=false;
	private boolean isFirst=false;
	private GradeData data;
	private List<GradeData.GradeInfo> list=new ArrayList<GradeData.GradeInfo>();
	private String[] textStr;
	private String[] intStr;
	/**
	 * Holds the clicked position so the SENDDATA response can still read the chosen name after the
	 * asynchronous round trip.
	 */
	private int index ;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = this;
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
		setContentView(R.layout.activity_choice_next);
		requestQueue = NoHttp.newRequestQueue();
		myDialog = new MyDialog(context);
		changeTitle("示例学堂");
		init();
		getData();
	}
	protected void connect() {
		// Example: net() sets isNet false and isFirst false; the next connect shows the toast,
		// reloads and sets isNet true, so later connect callbacks do nothing until another
		// disconnect.
		if (!isNet) {
			if (!isFirst) {
				PromptManager.showToast(this, "网络已经连接");
				getData();
				isFirst=true;isNoFirst=false;isNet=true;
			}
			
		}

	}

	protected void net() {
		// isNoFirst stops repeated disconnect callbacks from toasting again; connect() clears it
		// after a reconnect.
		if (!isNoFirst) {
			PromptManager.showToast(this, "网络已断开请检查网络连接");
			isNoFirst=true;isFirst=false;isNet=false;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
		// Pending requests are cancelled before the queue is stopped, since the activity is going
		// away.
		requestQueue.cancelAll();
		requestQueue.stop();
	}
	private void init(){		
		lv_Couse=(ListView) findViewById(R.id.lv_couse);
		lv_Couse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// While offline a click only opens WuNetActivity and stores nothing.
					if(!isNet){
						startActivity(new Intent(TestCourse.this, WuNetActivity.class));
					}else{
						index=arg2;
						// The same id goes under both keys; sendData later reads it back as "gid".
						PreferencesUtils.putString(TestCourse.this, "gid", list.get(arg2).getId());
						PreferencesUtils.putString(TestCourse.this, "cegid", list.get(arg2).getId());
						Log.i("gid_课程id",list.get(arg2).getId()+"");
						// In "choose" mode the name is saved under one key, chosen by whether a
						// user id is stored; in any other mode it is saved under both keys.
						if(TestCourse.this.getIntent().getStringExtra("exam")!=null&&TestCourse.this.getIntent().getStringExtra("exam").equals("choose")){
							//保存年级名字
							if(!TextUtils.isEmpty(PreferencesUtils.getString(TestCourse.this, "id"))){
								PreferencesUtils.putString(TestCourse.this, "gradename_id", list.get(arg2).getName());
							}else{
								PreferencesUtils.putString(TestCourse.this, "gradeName_noid", list.get(arg2).getName());
							}
						}else{
							PreferencesUtils.putString(TestCourse.this, "gradename_id", list.get(arg2).getName());
							PreferencesUtils.putString(TestCourse.this, "gradeName_noid", list.get(arg2).getName());
						}
						PreferencesUtils.putBoolean(TestCourse.this, "isJieBie", true);
						PreferencesUtils.putBoolean(TestCourse.this, "isLeiXing", true);
						//已登录则提交修改，否则只把选择结果返回
						if(TestCourse.this.getIntent().getStringExtra("exam")!=null&&TestCourse.this.getIntent().getStringExtra("exam").equals("choose")){
							if(!TextUtils.isEmpty(PreferencesUtils.getString(TestCourse.this, "id"))){
							sendData();
						}else{
							Intent data = new Intent();
							data.putExtra("first", 1);
							data.putExtra("exam", 1);
							data.putExtra("gradename",list.get(arg2).getName());
							setResult(101, data);
							finish();
						}
						}else{
							Intent intent=new Intent();
							intent.putExtra("first", 1);
							setResult(101, intent);
							finish();
						}				
						
						
					}
			}
		});
	}
	private void getData() {// 获得数据
		// The type id comes from the intent extra "type".
		String infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&tid="+getIntent().getStringExtra("type");
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// 设置缓存模式：先请求网络，网络请求失败时从缓存取。
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		// 添加到请求队列，what 用来区分响应的结果
		requestQueue.add(GETDATA, inforequest, onResponseListener);
	}

	protected void showData() {
		// If data is still null, the list keeps its old contents, but the adapter is still created
		// or refreshed.
		if (data != null) {
			list.clear();
			list.addAll(data.getInfo());
		} 
		if (adapter == null) {
			adapter=new CouseAdapter();
			lv_Couse.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}
	private void sendData(){
		// tid is read from preferences here, not from the intent, while gid is the value the click
		// just stored.
		String infoUrl = HttpIp.WIp_Base + "service=User.ChangeExam&uid="
				+PreferencesUtils.getString(TestCourse.this, "id")
				+"&tid="+PreferencesUtils.getString(TestCourse.this, "tid")
				+"&gid="+PreferencesUtils.getString(TestCourse.this, "gid");				
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		// Network only, so a change request is never answered from a cached response.
		inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(SENDDATA, inforequest, onResponseListener);
	}
	public class CouseAdapter extends BaseAdapter {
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

			if (convertView == null) {
				// A recycled row view is reused, and only its text is reset for the new position.
				convertView = LayoutInflater.from(TestCourse.this).inflate(R.layout.item_couse1, null);
			}
			TextView tv_Name=(TextView) convertView.findViewById(R.id.tv_couse);
			tv_Name.setText(list.get(position).getName());
			return convertView;
		}
	}
	class MyOnResponseListener extends SimpleResponseListener<String> {
		@Override
		public void onStart(int what) {
			myDialog.show();
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			// A null body only shows a toast; the dialog is still closed in onFinish.
			if (response.get() == null) {
				PromptManager.showToast(context, "服务器异常，稍后重试。");
			} else {
				switch (what) {
				case GETDATA:// 获得数据
					try {
						// The body is expected to wrap its result in a "data" object whose "code"
						// of "0" means success; any other code shows that object's "msg".
						JSONObject job = new JSONObject(response.get()).getJSONObject("data");
						if (job.getString("code").equals("0")) {
							Gson gson = new Gson();
							data = gson.fromJson(new JSONObject(response.get()).getJSONObject("data").toString(),
									GradeData.class);
							showData();
						} else {
							PromptManager.showToast(context, job.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case SENDDATA:
					try {
						JSONObject job=new JSONObject(response.get()).getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {					
							PromptManager.showToast(TestCourse.this, "数据修改成功");
							Intent data=new Intent();
							data.putExtra("exam", 1);
							data.putExtra("first", 1);
							// index was set by the click that triggered sendData, so this reads
							// the name of that same entry.
							data.putExtra("gradename", list.get(index).getName());
							setResult(101, data);
							finish();
						}else {
							PromptManager.showToast(TestCourse.this, job.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						PromptManager.showToast(TestCourse.this, "服务器异常，稍后重试。");
					}
					
					break;

				}
			}

		}

		/**
		 * A failed request shows no message here; the loading dialog is still closed in onFinish.
		 */
		@Override
		public void onFailed(int what, Response<String> response) {

		}

		@Override
		public void onFinish(int what) {
			// The dialog opened in onStart is closed here after every request, whether it
			// succeeded or failed.
			if (myDialog.isShowing() && myDialog != null) {
				myDialog.dismiss();
			}

		}

	}
}
