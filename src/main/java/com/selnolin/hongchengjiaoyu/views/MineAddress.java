/*
 * Shows the user's saved delivery addresses in a list that is loaded from the server each time the
 * screen starts, and again when the network comes back. getData sends the request on a background
 * thread and posts a result code to handler_get. handler_get then fills the shared list and either
 * creates the adapter or refreshes it. The adapter is given handler_Set and pd_Set, and reports
 * its actions back through handler_Set: code 102 reloads the list and code 0 removes the row at
 * the index it sends. When the screen is started with a "pay" extra, tapping a row hands that
 * address back to the caller and closes the screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.MineAddressAdapter;
import com.selnolin.domain.MineAddressData;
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

public class MineAddress extends BaseActivity {
	private List<MineAddressData.AddressInfo> list=new ArrayList<MineAddressData.AddressInfo>();
	private MineAddressData data;
	private ProgressDialog pd_get, pd_Set;
	private TextView tv_New;
	private ListView lv_Address;
	private MineAddressAdapter adapter;
	/**
	 * pd_Set is dismissed before any result is handled. For code 0 the sender must put the row
	 * index in msg.obj as an Integer. After that row is removed, whichever row is now first gets
	 * moren set to "1". For example, removing index 0 from three rows makes the old second row the
	 * first one, and it is the row marked.
	 */
	private Handler handler_Set=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (pd_Set.isShowing()) {
				pd_Set.dismiss();
			}
			switch (msg.what) {
			case 102:
				getData();
				break;
			case 0:
				PromptManager
						.showToast( MineAddress.this, "设置成功");
				int position=(Integer) msg.obj;
				list.remove(position);
				if (list.size() != 0) {
					list.get(0).setMoren("1");
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				PromptManager
						.showToast( MineAddress.this, (String) msg.obj);
				break;
			
			}
		};
	};
	private NetObsever obsever;
	/**
	 * checktype is passed to the adapter only when the adapter is created. connect reloads only
	 * while it is 0, and onStart sets it back to 0.
	 */
	private int checktype=0;
	/**
	 * These flags make repeated notices of the same network state act only once. A first loss sets
	 * isNet false and isNoFirst true, so a second loss notice does nothing. The next connect
	 * reloads and sets isFirst true, so a second connect notice does nothing either.
	 */
	private boolean isNet=true,isFirst = false,isNoFirst=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mine_address);
		changeTitle("收货地址管理");
		showNew();
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, for example after ChangeAddress finishes, so newly
		// added addresses show up. onActivityResult adds nothing beyond the superclass.
		getData();
		checktype=0;
	}
	protected void connect() {
		// 网络是可用的
		if (!isNet && !isFirst) {
			// 重新加载
			if (checktype==0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// 网络不可用的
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
	}
	private void init() {
		obsever = new NetObsever(this);
		// The listener forwards each notice to connect or net. onDestroy stops the updates again.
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
		lv_Address=(ListView) findViewById(R.id.mine_address_list);
		pd_Set=new ProgressDialog(this);
		tv_New=(TextView) findViewById(R.id.mine_address_tv_new);
		tv_New.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When a "pay" extra is present, its value is passed on to ChangeAddress;
				// otherwise 3 is sent. Both branches send type 2 with request code 100.
				if (getIntent().getIntExtra("pay", -1) != -1) {
					
					Intent intent=new Intent();
					intent.setClass(MineAddress.this, ChangeAddress.class);
					intent.putExtra("type", 2);
					intent.putExtra("pay", getIntent().getIntExtra("pay", -1));
					startActivityForResult(intent, 100);
				}else {
					Intent intent=new Intent();
					intent.putExtra("pay", 3);
					intent.putExtra("type", 2);
					intent.setClass(MineAddress.this, ChangeAddress.class);
					startActivityForResult(intent, 100);
				}
				
			}
		});
		lv_Address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only in pay mode: the row's id, name, phone and the address built from pname,
				// cname, aname and address are returned with result code -1 (RESULT_OK), and the
				// screen closes. Without the extra, a tap does nothing.
				if (getIntent().getIntExtra("pay", -1) != -1) {
					
					Intent intent=new Intent();
					intent.putExtra("addid", list.get(position).getId());
					intent.putExtra("address", list.get(position).getPname()+list.get(position).getCname()+list.get(position).getAname()+list.get(position).getAddress());
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("phone", list.get(position).getTel());
					setResult(-1, intent);
					finish();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
	}
	private void getData() {
		// A new dialog is made for each call, so handler_get always dismisses the dialog of the
		// most recent load.
		pd_get = new ProgressDialog(MineAddress.this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		
		new Thread(){
			public void run() {
				try {
					// Get方式给服务器传递数据
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Address.AddressList");
					// The stored id is a string. A missing or non-numeric value throws here, and
					// the catch below reports it as a load failure.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(MineAddress.this, "id")));
					// 执行请求
					// 获得响应包体的文本内容
				 	String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
				 	Log.i("Get", jsonStr);
					// Result codes are 0 for success, 1 for an empty body and 2 for an error whose
					// text is in msg.obj.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// 用Gson此法解析Json
						Gson gson = new Gson();
						JSONObject js=new JSONObject(jsonStr);
						// Only the body's "data" object is parsed. A code of "0" means success,
						// and any other code shows the server's msg.
						data = gson.fromJson(js.getJSONObject("data").toString(), MineAddressData.class);
						if (data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
						
					}
				}catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "获取数据失败";
					handler_get.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * The list is refilled in place rather than replaced, because the adapter keeps a reference to
	 * this same list instance.
	 */
	protected void showData() {
		if (data != null) {
			list.clear();
			list.addAll(data.getInfo());
		}
		if (adapter == null) {
			adapter = new MineAddressAdapter(this, list, handler_Set, pd_Set,checktype);
			lv_Address.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			// An empty body (code 1) only closes the dialog.
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				PromptManager.showToast( MineAddress.this, (String) msg.obj);
				break;
			}
		};
	};

}
