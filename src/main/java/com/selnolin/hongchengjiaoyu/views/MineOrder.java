package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.MineDingDanAdapter;
import com.selnolin.domain.OrderM;
import com.selnolin.hongchengjiaoyu.R;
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

/**
 * The user's book orders (我的订单), newest first, page by page: each row shows the order's books
 * and the actions its status allows (MineDingDanAdapter: delete, pay, view, confirm receipt, review).
 * Started from the user centre's 订单 entry and from BookPayFinish's 查看订单. MineDingdan is this
 * list with status tabs.
 */
public class MineOrder extends BaseActivity {

	/** The status listed: "" for all orders, else "1" 待付款 ... "6" 交易关闭. */
	protected String status = "";

	private PullableListView lv_Order;
	private TextView tv_Wu;
	private PullToRefreshLayout ptrl;
	private MineDingDanAdapter adapter;
	private List<OrderM.OrderInfo> list = new ArrayList<OrderM.OrderInfo>();
	private ProgressDialog pd_get;
	/** The next page to ask for, from 1. */
	private int page = 1;
	/** Counts the requests; a reply to any but the last one is dropped. */
	private int request = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(getLayoutId());
		changeTitle("我的订单");
		init();
	}

	/** The screen's layout. */
	protected int getLayoutId() {
		return R.layout.activity_mine_order;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the screen shows, so a review or a detail seen meanwhile is reflected.
		reload();
	}

	protected void init() {
		lv_Order = (PullableListView) findViewById(R.id.mine_order_list);
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				reload();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getData();
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}

	/** Loads the list again from its first page. */
	protected void reload() {
		page = 1;
		getData();
	}

	/**
	 * Replies of the list request: 0 a page of orders (arg1 the page, arg2 the request), 1 an
	 * empty reply, 2 the server's message.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_get != null && pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				if (msg.arg2 != request) {
					break;
				}
				OrderM data = (OrderM) msg.obj;
				if (msg.arg1 == 1) {
					list.clear();
				}
				page = msg.arg1 + 1;
				if (data.getInfo() != null) {
					list.addAll(data.getInfo());
				}
				showData();
				break;
			case 1:
				PromptManager.showToast(MineOrder.this, "获取订单失败，请检查网络");
				break;
			case 2:
				PromptManager.showToast(MineOrder.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Messages of MineDingDanAdapter's row actions: 101 an order deleted, paid or its receipt
	 * confirmed (the list is loaded again), 102 and 106 the server's refusal, 1 an empty reply.
	 */
	private Handler handler_Order = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				PromptManager.showToast(MineOrder.this, "操作成功");
				reload();
				break;
			case 102:
			case 106:
				PromptManager.showToast(MineOrder.this, (String) msg.obj);
				break;
			case 1:
				PromptManager.showToast(MineOrder.this, "操作失败，请检查网络");
				break;
			}
		}
	};

	private void getData() {
		final int askPage = page;
		final int askRequest = ++request;
		final String askStatus = status;
		if (askPage == 1) {
			if (pd_get == null) {
				pd_get = new ProgressDialog(this);
				pd_get.setMessage("获取数据中...");
			}
			pd_get.show();
		}
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Order.bookOrderList");
					params.put("uid", PreferencesUtils.getString(MineOrder.this, "id"));
					params.put("status", askStatus);
					params.put("page", askPage);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						OrderM data = new Gson().fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(),
								OrderM.class);
						Message msg = Message.obtain();
						if (data.getCode().equals("0")) {
							msg.what = 0;
							msg.obj = data;
							msg.arg1 = askPage;
							msg.arg2 = askRequest;
						} else {
							msg.what = 2;
							msg.obj = data.getMsg();
						}
						handler_get.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	protected void showData() {
		tv_Wu.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		if (adapter == null) {
			adapter = new MineDingDanAdapter(this, list, R.layout.item_mine_dingdan, handler_Order);
			lv_Order.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
