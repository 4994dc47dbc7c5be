/*
 * A fragment that lists the user's collected books (Collect.CollectList with type 0) page by page,
 * with pull down to refresh and pull up to load more. Each gesture waits 2000 ms before calling
 * getData and then tells the layout it has finished. getData captures the page number, clears the
 * list for page 1, fetches on a background thread and posts the page in arg1 together with the
 * parsed info. handler_get appends a page only while arg1 still equals ye, and then advances ye.
 * The adapter reports cancellations through handler_Cancle, which removes the row at the index it
 * sends.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.ShouCangBookAdapter;
import com.selnolin.domain.ShouCangBookData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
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

import org.json.JSONObject;

public class MineBook  extends Fragment{
	private PullableListView lv_Book;
	private ProgressDialog pd_get;
	private ShouCangBookAdapter adapter;
	private PullToRefreshLayout ptrl;
	private  boolean  isFirstIn=true;
	/**
	 * For code 0, msg.obj must be the row index as an Integer. Code 1 shows a fixed failure text,
	 * and code 2 shows the text carried in msg.obj.
	 */
	private Handler handler_Cancle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int position=(Integer) msg.obj;
				list.remove(position);
				adapter.notifyDataSetChanged();
				PromptManager.showToast( getActivity(),"取消成功");
				break;
			case 1:
				PromptManager.showToast(getActivity(), "取消失败");
				break;
			case 2:
				PromptManager.showToast( getActivity(), (String) msg.obj);
				break;
			
			}
		};
	};
	/**
	 * ye is the next page to request. Pull down sets it to 1, and only a successful reply in
	 * handler_get advances it.
	 */
	private int ye=1;
	private TextView tv_Wu;
	private NetObsever obsever;
	private boolean isNet = true, isFirst = false, isNoFirst = false;
	private MyDialog myDialog;
	private int checktype=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_mine_message, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// myDialog has to exist before getData runs, because getData shows it for page 1.
		myDialog=new MyDialog(getActivity());
		init(view);
		getData();
	
	}

	/**
	 * Resets the flags and reloads this screen when the network comes back.
	 */
	protected void connect() {
		// 网络是可用的
		if (!isNet && !isFirst) {
			// Reloads on the first "available" notice after a loss when checktype is 0.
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
	public void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
	}

	private void init(View view) {
		obsever = new NetObsever(getActivity());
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
		lv_Book=(PullableListView) view.findViewById(R.id.activity_mine_message_list);
		tv_Wu=(TextView) view.findViewById(R.id.tv_dingdan_wu);
		ptrl=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// This fires 2000 ms later. If the fragment is no longer attached to an
						// activity by then, it returns without loading.
						if (getActivity() == null) {
							return;
						}
						// 千万别忘了告诉控件刷新完毕了哦！
						ye = 1;
						getData();
						// The layout is told the refresh is finished as soon as the request
						// starts, not when the data arrives.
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
						if (getActivity() == null) {
							return;
						}
						// ye is left unchanged here, because it already points at the page after
						// the last successful load.
						getData();
						pullToRefreshLayout
								.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 2000);
			}
		});
		lv_Book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				// An empty status or a status of "1" is treated as a withdrawn book. Otherwise,
				// when offline the tap opens WuNetActivity, and when online it opens
				// BookShopDetail with c_id, price and img.
				if (TextUtils.isEmpty(list.get(arg2).status)){
					PromptManager.showToast(getActivity(),"该图书已下架");
				}else if (list.get(arg2).status.equals("1")){
					PromptManager.showToast(getActivity(),"该图书已下架");
				}else if (!isNet) {
					startActivity(new Intent(getActivity(), WuNetActivity.class));
				}else {
					Intent intent = new Intent(getActivity(),
							BookShopDetail.class);
					intent.putExtra("vid", list.get(arg2).c_id);
					intent.putExtra("price",
							list.get(arg2).price);
					intent.putExtra("picture",
							list.get(arg2).img);
					startActivity(intent);
				}
				
				

			}
		});
	}
	private void getData() {
		
		// Page 1 empties the list and refreshes the view at once, so old rows disappear before the
		// request finishes.
		if (ye == 1) {
			myDialog.show();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// page keeps the number at call time, so the request and the reply both refer to it even
		// if ye changes in the meantime.
		final int page = ye;
		new Thread(){
			public void run() {
				try {
					// Get方式给服务器传递数据
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Collect.CollectList");
					// Here the uid is sent as the stored string, with no conversion to a number.
					params.put("uid",PreferencesUtils.getString(getActivity(), "id"));
					params.put("type",0);
					params.put("page",page);
					// 执行请求
					// 获得响应包体的文本内容
				 	String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
				 	Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						// 用Gson此法解析Json
						Gson gson = new Gson();
						JSONObject js=new JSONObject(jsonStr);
						ShouCangBookData data = gson.fromJson(js.getJSONObject("data").toString(), ShouCangBookData.class);
						if (data.code.toString().equals("0")) {
							// arg1 carries the requested page and obj carries the parsed info
							// list, and handler_get uses both.
							handler_get.sendMessage(handler_get.obtainMessage(0, page, 0, data.info));
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.msg;
							handler_get.sendMessage(msg);
						}
						
					}
				}catch (Exception e) {
					// Any exception is posted as code 1, which refreshes the view without showing
					// a toast.
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	protected void showData(){
		if (adapter == null) {
			adapter = new ShouCangBookAdapter(getActivity(), list,
					handler_Cancle,checktype);
			lv_Book.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}


	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myDialog.isShowing()&&myDialog!=null) {
				myDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:
				// The page advances only here, after a successful response. A page that a newer
				// load has replaced is dropped.
				if (msg.arg1 != ye) {
					break;
				}
				// For example, a successful page 1 moves ye to 2, so the next load more asks for
				// page 2. If a pull down resets ye to 1 before a page-2 reply arrives, that reply
				// has arg1 2 and is dropped.
				ye = ye + 1;
				list.addAll((List<ShouCangBookData.BookDataInfo>) msg.obj);
				showData();
				break;
			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast( getActivity(), (String) msg.obj);
				break;
			}
		};
	};
	/**
	 * This list is shared by the adapter, the item click listener and both handlers, so it is
	 * always changed in place.
	 */
	private List<ShouCangBookData.BookDataInfo> list = new ArrayList<ShouCangBookData.BookDataInfo>();
	
}
