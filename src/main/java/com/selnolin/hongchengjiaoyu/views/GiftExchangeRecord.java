/*
 * Lists the current user's gift exchange records page by page, with pull-down refresh and pull-up
 * load more. getData() fetches the page held in ye on a background thread and posts the outcome to
 * handler_get. When a page of records arrives, ye advances and showData appends the records to
 * list, then binds or refreshes MyAdapter. A page-1 fetch first clears the list and shows a
 * progress dialog, which handler_get dismisses. A network observer replays getData() once after a
 * recorded outage.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.GiftRecord;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.roundedimageview.RoundedImageView;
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

public class GiftExchangeRecord extends BaseActivity {
	private PullableListView lv_Gift;
	private MyAdapter adapter;
	private List<GiftRecord> list = new ArrayList<GiftRecord>();
	private List<GiftRecord> list_Med = new ArrayList<GiftRecord>();
	private ProgressDialog pd_get;
	
	TextView tv_Wu;
	
	private PullToRefreshLayout ptrl;
	
	/**
	 * isNet, isNoFirst and isFirst pair net() with connect(), so one reconnect after a recorded
	 * outage triggers one fetch.
	 */
	private boolean isFirstIn = true, isNet = true, isNoFirst = false, isFirst = false;
	private NetObsever obsever;
	
	/**
	 * The next page to request, starting at 1. It advances only when a page arrives and is reset
	 * to 1 by pull-down refresh; for example, two loaded pages leave it at 3, so load more asks
	 * for page 3.
	 */
	private int ye = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mine_message);
		changeTitle("礼品兑换记录");
		showTitle();
		init();
		getData();
	}

	/* 重连 */
	protected void connect() {
		// Refetches the page in ye once per recorded outage, and later onConnect calls are ignored
		// until net() runs again.
		if (!isNet && !isFirst) {
			getData();
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/* 断网 */
	protected void net() {
		// Records only the first disconnect notice after start or after a reconnect.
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
		/*监听网络改变*/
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
		
		lv_Gift = (PullableListView) findViewById(R.id.activity_mine_message_list);
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures wait 3000 ms on a Handler before fetching, and isFinishing() drops
				// the delayed work if the activity is closing by then.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}
						// Resetting ye to 1 makes getData clear the list and reload from the first
						// page.
						ye = 1;
						getData();
						// The spinner closes as soon as the fetch starts, not when its reply
						// arrives, because getData returns before its thread finishes.
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
			
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}
						// Load more keeps ye, so it requests the page after the last one received.
						getData();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});
	}

	/**
	 * Runs on the thread that created the activity; the worker thread only posts here. 0 means a
	 * page of records, 1 an empty reply, 2 a message to show.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// pd_get is created by a page-1 fetch, and onCreate always runs one first.
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				JSONArray arr = (JSONArray) msg.obj;
				// ye advances before the records are shown, so an empty page still moves it
				// forward.
				ye++;
				showData(arr);
				break;
			case 1:
				// After a page-1 fetch has cleared list, this refresh shows the emptied list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(GiftExchangeRecord.this, (String) msg.obj);
				break;
			}
		};
	};

	private void getData() {
		// Only a first-page fetch shows the dialog and clears list, and it notifies the adapter at
		// once so the old rows vanish before the reply arrives.
		if (ye == 1) {
			pd_get = new ProgressDialog(GiftExchangeRecord.this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.GiftRecord");
					// The stored id is parsed as an integer, so a missing or non-numeric id throws
					// and ends in the generic failure toast.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(GiftExchangeRecord.this, "id")));
					// The worker thread reads ye when it builds params, so the page sent is
					// whatever ye holds at that moment.
					params.put("page", ye);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// An empty body is posted as code 1, which only refreshes the list.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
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
					// Network, parsing and id errors all end in one fixed failure toast.
					handler_get.sendMessage(handler_get.obtainMessage(2, "获取数据失败"));
				}
			}
		}.start();
	}

	protected void showData(JSONArray arr) {
		GiftRecord gift;
		try {
			// Each record's fields are copied as strings, and a missing key throws JSONException,
			// which ends parsing of the page.
			for (int i = 0; i < arr.length(); i++) {
				gift = new GiftRecord();
				gift.setUid(arr.getJSONObject(i).getString("uid").toString());
				gift.setGiftname(arr.getJSONObject(i).getString("giftname").toString());
				gift.setGiftlogo(arr.getJSONObject(i).getString("giftlogo").toString());
				gift.setGiftnumber(arr.getJSONObject(i).getString("giftnumber").toString());
				gift.setUseintegral(arr.getJSONObject(i).getString("useintegral").toString());
				gift.setCdkey(arr.getJSONObject(i).getString("cdkey").toString());
				gift.setCdk_status(arr.getJSONObject(i).getString("cdk_status").toString());
				gift.setExtime(arr.getJSONObject(i).getString("extime").toString());
				list.add(gift);
			}
				
			setListener();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		list.addAll(list_Med);
		// The adapter is created for the first page and reused afterwards, so later pages need
		// only a change notice.
		if (adapter == null) {
			adapter = new MyAdapter();
			lv_Gift.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// MyAdapter reads list directly, so every change to list needs notifyDataSetChanged,
			// or the first setAdapter, before the rows update.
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
			ViewHolder holder = null;
			// Rows are inflated once, and recycled views reuse the ViewHolder stored as their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GiftExchangeRecord.this).inflate(R.layout.item_jifenjilu_duihuan, null);
				holder.tv_Name = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_name);
				holder.iv_logo = (RoundedImageView) convertView.findViewById(R.id.lipin_jilu_photo);
				holder.tv_Count = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_count);
				holder.tv_useInte = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_integral);
				holder.tv_Code = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_code);
				holder.tv_Status = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_zhuangtai);
				holder.tv_time = (TextView) convertView.findViewById(R.id.lipin_jilu_tv_time);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.tv_Name.setText(list.get(position).getGiftname());
			holder.tv_Count.setText("数量：" + list.get(position).getGiftnumber());
			holder.tv_useInte.setText("-" + list.get(position).getUseintegral());

			// split the code into groups of four characters
			int aLen = 0;
			String num = list.get(position).getCdkey();
			// aLen is the key length divided by 4, rounded up. A 10-character key gives 10/4 = 2,
			// plus 1 for the remainder, so 3 groups, and an empty key gives 0 groups and an empty
			// code text.
			if (num.length() % 4 == 0) {
				aLen = num.length() / 4;
			} else {
				aLen = (num.length() / 4) + 1;
			}
			String[] a = new String[aLen];
			StringBuffer result = new StringBuffer("");
			for (int i = 0; i < aLen; i++) {
				// The end index is clamped to the key length, so the last group may be shorter.
				// "ABCDEFGHIJ" yields "ABCD", "EFGH" and "IJ", shown as "ABCD EFGH IJ " with a
				// trailing space.
				a[i] = num.substring(i * 4, ((i * 4) + 4) > num.length() ? num.length() : ((i * 4) + 4));
			}
			for (int i = 0; i < aLen; i++) {
				result.append(a[i] + " ");
			}
			holder.tv_Code.setText("兑换码：" + result);
			// Status "1" shows the not-exchanged text, and any other value shows exchanged.
			if (list.get(position).getCdk_status().equals("1")) {
				holder.tv_Status.setText("未兑换");
			} else {
				holder.tv_Status.setText("已兑换");
			}
			holder.tv_time.setText(list.get(position).getExtime());

			// Logos are relative paths joined to HttpIp.ImgPath, and Glide shows the default image
			// while loading and on error.
			String url = HttpIp.ImgPath + list.get(position).getGiftlogo();
			Glide.with(GiftExchangeRecord.this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(holder.iv_logo);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_Name, tv_Count, tv_useInte, tv_Code, tv_Status, tv_time;
		RoundedImageView iv_logo;
	}
}
