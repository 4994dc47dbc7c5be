/*
 * Shows the signed-in user's ranking screen. Pages of ranking rows are fetched on background
 * threads and handed to the main thread through handler_get. The first row fills the header views
 * and the rest go to a pull-to-refresh list. onStart always restarts from page 1; pulling down
 * reloads page 1 and pulling up fetches the next page, each after a 3-second delay. A separate
 * request fills the share title, text and logo used by the share button, and a network observer
 * triggers one reload after connectivity returns.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.MyDesignAdapter;
import com.selnolin.domain.MyDesignData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的排行榜
 */
public class MyDesign extends BaseActivity {

	private MyDesignAdapter adapter;
	/**
	 * Next page to request. onStart and pull-down set it to 1, and it is incremented after every
	 * code "0" response, even one that carried no data.
	 */
	private int currentPage;
	private ImageView iv_Share;
	private PullableListView lv_Ranking;
	private NetObsever obsever;
	private ProgressDialog pd_get;
	private PullToRefreshLayout ptrl;
	private TextView tv_DoNumber;
	private TextView tv_LookVideoNumber;
	private TextView tv_PreRanking;
	private TextView tv_Ranking;
	private TextView tv_Wu;
	private MyDesignData data;
	/**
	 * Only what 0 is handled, so after an empty or failed share reply (1 or 2) the share strings
	 * stay empty and the share button uses the bundled logo.
	 */
	private Handler handler_Share = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject arr = (JSONObject) msg.obj;
					sharetitle = arr.getString("share_title");
					sharecontent = arr.getString("share_desc");
					sharelogo = arr.getString("share_logo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private String sharetitle = "", sharecontent = "", sharelogo = "";
	/**
	 * These flags make net() and connect() alternate. After a network-lost call, the first connect
	 * call reloads, and further connect calls do nothing until net() runs again.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			PromptManager.showToast(MyDesign.this, " 分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			PromptManager.showToast(MyDesign.this, " 分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			PromptManager.showToast(MyDesign.this, " 取消分享");
		}
	};
	/**
	 * Every message first closes the progress dialog. what 0 carries the parsed page and what 2
	 * the server's error text; what 1 (an empty reply or an exception) only closes the dialog.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				MyDesignData data = (MyDesignData) msg.obj;
				if (data != null) {
					// From page 2 on, the header row that showData removed is put back at index 0,
					// so showData finds it first again and list.get(1) is the same row as before.
					// Example: page 1 gives [A,B,C], leaving header A and list [B,C]; page 2 gives
					// [D,E], the list becomes [A,B,C,D,E], and showData leaves [B,C,D,E].
					if (currentPage != 1) {
						list.add(0, Params.designHeader);
					}
					
					list.addAll(data.getInfo());
				}

				currentPage++;
				showData();
				break;
			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				PromptManager.showToast(MyDesign.this, (String) msg.obj);
				break;
			}
		}
	};
	private List<MyDesignData.DesignInfo> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine_paihang);
		changeTitle("我的排行榜");

		showShare();

		init();
		getShareTitle();
	}

	@Override
	protected void onStart() {
		super.onStart();

		currentPage = 1;
		getData();
	}

	/**
	 * Requests the share strings for type 2 on a worker thread. The info object reaches
	 * handler_Share only when data.code is "0", and any exception is dropped without a message.
	 */
	private void getShareTitle() {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.share");
					params.put("type", 2);

					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_Share.sendEmptyMessage(1);
					} else {
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						String code = job.getString("code").toString();
						if (code.equals("0")) {
							Message message = new Message();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Share.sendMessage(message);
						} else {
							handler_Share.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Reloads only if net() has marked the network lost since the last reload. It requests
	 * currentPage, which after a loaded page is already the next page, not page 1.
	 */
	protected void connect() {
		if ((!isNet) && (!isFirst)) {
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

		tv_Ranking = (TextView) findViewById(R.id.mine_paihang_paiming);
		tv_PreRanking = (TextView) findViewById(R.id.mine_paihang_prepaiming);
		tv_DoNumber = (TextView) findViewById(R.id.mine_paihang_zuotiliang);
		tv_LookVideoNumber = (TextView) findViewById(R.id.mine_paihang_videoliang);
		lv_Ranking = (PullableListView) findViewById(R.id.activity_paihang_list);
		iv_Share = (ImageView) findViewById(R.id.imv_share);
		iv_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored user id the user is sent to Login, because the share target URL
				// carries that id.
				if (TextUtils.isEmpty(PreferencesUtils
						.getString(MyDesign.this, "id"))) {
					startActivity(new Intent(MyDesign.this, Login.class));
				} else {
					UMImage image;
					if (TextUtils.isEmpty(sharelogo)) {
						image = new UMImage(MyDesign.this, R.drawable.logo_white);
					} else {
						image = new UMImage(MyDesign.this, HttpIp.Ip + sharelogo);
					}

					new ShareAction(MyDesign.this)
							.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
									SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
							.withText(sharecontent)
							.withTitle(sharetitle)
							.withMedia(image)
							.withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=glory&uid="
									+ PreferencesUtils.getString(MyDesign.this, "id"))
							.setCallback(umShareListener).open();
				}
			}
		});

		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The 3-second delay can outlast the activity, so a finishing screen skips
						// the request.
						if (isFinishing()) {
							return;
						}

						currentPage = 1;
						// getData only starts a background request, so the control is told the
						// refresh is done before the reply arrives.
						getData();

						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

				// 上拉加载操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isFinishing()) {
							return;
						}

						// currentPage was already advanced by the last page response, so this
						// requests the following page.
						getData();

						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes results from the screens the share SDK opened back to it, so callbacks such as
		// umShareListener can fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void getData() {
		// Page 1 resets the screen. A dialog still showing is closed before a new one replaces it,
		// and the rows are cleared so the list starts empty.
		if (currentPage == 1) {
			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.userGloryList");
					// The stored id must be a numeric string. Otherwise valueOf throws, the
					// exception is printed, and message 1 closes the dialog.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(MyDesign.this, "id")));
					params.put("page", currentPage);

					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);

					// An empty body counts as a failure (what 1), which only closes the dialog.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// data is local to this request and reaches handler_get through the
						// message.
						MyDesignData data = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), MyDesignData.class);
						String code = data.getCode().toString();
						if (code.equals("0")) {
							handler_get.sendMessage(handler_get.obtainMessage(0, data));
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * The first row is the user's own ranking header. Its ranks, qnum and vnum fill the top views,
	 * and the second row's ranks is shown as the previous ranking. An empty list makes get(0)
	 * throw, and the catch leaves the views and the list unchanged.
	 */
	protected void showData() {
		try {
			tv_Ranking.setText(list.get(0).getRanks());
			if (list.size() > 1) {
				tv_PreRanking.setText("上次排名 " + list.get(1).getRanks());
			}
			tv_DoNumber.setText(list.get(0).getQnum());
			tv_LookVideoNumber.setText(list.get(0).getVnum());
			
			// The header row is taken out so the adapter lists only the rest. It is kept in
			// Params.designHeader for the next page.
			Params.designHeader = list.remove(0);
			if (adapter == null) {
				adapter = new MyDesignAdapter(this, list);
				lv_Ranking.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
}
