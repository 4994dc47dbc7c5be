/*
 * Shows a paged, pull-to-refresh list of campuses fetched by a province id stored in preferences
 * under "cepid". A tapped campus is either returned to the caller or opened in its detail screen.
 * getData loads the page numbered by ye on a background thread and reports to handler_get, which
 * appends the results to list, advances ye and refreshes the adapter. Tapping the province row
 * clears the list and opens SelectProvince for a result, and returning from it reloads. A
 * NetObsever tracks connectivity; a reconnect reloads unless an item was tapped since onStart.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.SchoolQueryAdapter;
import com.selnolin.domain.SchoolQueryData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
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

public class QueryHongPeng extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private LinearLayout lay_P;
	private TextView tv_PName;
	private PullableListView lv_School;
	/**
	 * 0 until an item is tapped. connect() reloads only while it is 0.
	 */
	private int checktype = 0;
	private SchoolQueryAdapter adapter;
	private boolean isFirstIn = true;
	private ProgressDialog pd_get;
	private PullToRefreshLayout ptrl;
	/**
	 * Next page to request. A value of 1 means a fresh load, which clears list and shows the
	 * progress dialog.
	 */
	private int ye = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoqu_query);
        changeTitle("宏鹏校区查询");
		init();
		getData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resets the click flag each time the screen becomes visible, and paging only while the
		// list is empty. This does not reload the data by itself.
		checktype = 0;
		if(list.isEmpty()){
			ye = 1;
		}
	}
	
	private NetObsever obsever;
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	/**
	 * On the first reconnect after a disconnect this reloads with the current ye, so the next page
	 * is appended. For example, after two successful loads ye is 3, and a reconnect fetches page 3
	 * and adds it.
	 */
	protected void connect() {
		if(!isNet && !isFirst){
			if(checktype == 0){
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}
	
	protected void net() {
		if(!isNoFirst){
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
	}
	
	private void init(){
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
		lay_P = (LinearLayout) findViewById(R.id.xiaoqu_query_lay);
		lay_P.setOnClickListener(this);
		tv_PName = (TextView) findViewById(R.id.xiaoqu_query_tv_shengming);
		// The default name is set only when the "sheng" extra is absent. When the extra is
		// present, the label keeps the text from the layout.
		if(getIntent().getStringExtra("sheng") == null){
			tv_PName.setText("河南省");
		}
		lv_School = (PullableListView) findViewById(R.id.xiaoqu_query_list);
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
						if (isFinishing()) {
							return;
						}
						getData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});
		lv_School.setOnItemClickListener(this);
	}
	
	/**
	 * Changed only on the main thread: cleared in getData and onClick, and appended in
	 * handler_get. The adapter shows this same instance.
	 */
	private List<SchoolQueryData.SchoolQueryInfo> list = new ArrayList<SchoolQueryData.SchoolQueryInfo>();
	private void getData(){
		// Only a page-1 load clears the list and creates a new dialog. Later pages reuse the
		// pd_get that handler_get checks.
		if(ye == 1){
			list.clear();
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
		}
		new Thread(){
	    	public void run() {
	    		String jsonStr;
	    		try {
	    			HashMap<String, Object> params = new HashMap<String, Object>();
		    		params.put("service", "Campus.CampusList");
		    		// Falls back to pid 16 when "cepid" is empty. A non-numeric stored value makes
		    		// Integer.valueOf throw, which is reported as a failed load.
		    		if(TextUtils.isEmpty(PreferencesUtils.getString(QueryHongPeng.this, "cepid"))){
		    			params.put("pid", 16);
		    		}else {
		    			params.put("pid", Integer.valueOf(PreferencesUtils.getString(QueryHongPeng.this, "cepid")));
					}
		    		// page is the current ye, which is read when the thread runs.
		    		params.put("page", ye);
		    		jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
		    		Log.i("Get", jsonStr);
		    		if(TextUtils.isEmpty(jsonStr)){
		    			handler_get.sendEmptyMessage(1);
		    		}else {
		    			JSONObject job = new JSONObject(jsonStr);
		    			Gson gson = new Gson();
		    			// Written on the worker thread and read by handler_get after the message
		    			// arrives.
		    			data = gson.fromJson(job.getJSONObject("data").toString(), SchoolQueryData.class);
		    			// Code "0" posts 0 and any other code posts 2 with the server message. An
		    			// empty response or any exception posts 1.
		    			if(data.getCode().toString().equals("0")){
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
	
	private SchoolQueryData data;
	private Handler handler_get = new Handler(){
    	public void handleMessage(Message msg) {
    		if(pd_get.isShowing()){
    			pd_get.dismiss();
    		}
    		switch (msg.what) {
			case 0:
				// A failed page leaves ye unchanged, so the next load requests the same page
				// again.
				ye = ye + 1;
				if(data != null){
					list.addAll(data.getInfo());
				}
				showData();
				break;
			case 1:
				if(adapter != null){
					// For a page-1 load the list was already cleared, so this refresh shows an
					// empty list.
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(QueryHongPeng.this, "获取数据失败");
				break;
			case 2:
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(QueryHongPeng.this, (String)msg.obj);
				break;
			}
    	}
    };
    
    protected void showData() {
		try {
			// The adapter is created on the first successful load with the shared list. Later
			// loads only notify it.
			if(adapter == null){
				adapter = new SchoolQueryAdapter(this, list);
				lv_School.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		checktype = 1;
		// With "way" 1 the campus name and numeric id are returned with result code 101.
		// Integer.valueOf throws if the id is not numeric. Otherwise an offline state opens
		// WuNetActivity, and an online state opens the detail screen with the id as a string.
		if(getIntent().getIntExtra("way", -1) == 1){
			Intent intent = new Intent();
			intent.putExtra("traschool", list.get(position).getName());
			intent.putExtra("schoolid", Integer.valueOf(list.get(position).getId()));
			setResult(101, intent);
			finish();
		}else {
			if(!isNet){
				startActivity(new Intent(this, WuNetActivity.class));
			} else {
				Intent intent = new Intent();
				intent.setClass(this, QueryHongPengDetail.class);
				intent.putExtra("schoolId", list.get(position).getId());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from onClick. Result 101 carries "sheng", and a name containing the
		// given text is replaced by a fixed label. Any other result from that request still
		// reloads.
		if(requestCode == 100&& resultCode== 101){
			if(data.getStringExtra("sheng").contains("重庆")){
				tv_PName.setText("重庆市");
			} else {
				tv_PName.setText(data.getStringExtra("sheng"));
			}
			getData();
		} else if(requestCode == 100){
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Only lay_P uses this listener. Paging is reset and the list emptied first, so the reload
		// after SelectProvince returns starts at page 1.
		ye = 1;
		list.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent();
		intent.setClass(this, SelectProvince.class);
		intent.putExtra("sheng", 1);
		intent.putExtra("way", getIntent().getIntExtra("way", -1));
		startActivityForResult(intent, 100);
	}

	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
