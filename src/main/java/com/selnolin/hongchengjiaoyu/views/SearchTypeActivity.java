/*
 * Shows paged search results for one of four content kinds, picked by the "type" extra: 1 for
 * videos, 2 for papers, 3 for books and 4 for knowledge items. getData sends a GET request on a
 * background thread and parses the response's "data" object with Gson into that kind's data class.
 * It then posts a result code to handler_get, which appends the page to the matching list,
 * advances page and calls showData to bind or refresh the adapter. isLoading keeps requests from
 * overlapping, and reload either restarts at page 1 or sets reloadPending so the handler restarts
 * once the current load ends. NetObsever callbacks toggle three flags so that regaining the
 * network refetches at most once per outage.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.LookVideoAdapter;
import com.selnolin.adapter.SearchBookAdapter;
import com.selnolin.adapter.YearDataAdapter;
import com.selnolin.adapter.ZhiShiAdapter;
import com.selnolin.domain.GetListZhiShiData;
import com.selnolin.domain.LookVideoData;
import com.selnolin.domain.SearchBookData;
import com.selnolin.domain.YearData;
import com.selnolin.hongchengjiaoyu.R;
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

public class SearchTypeActivity extends BaseActivity {

	private PullableListView lv_Type;
	private PullToRefreshLayout ptrl;
	private TextView tv_Wu;
	private LookVideoAdapter adapter;
	private SearchBookAdapter bookadapter;
	private ZhiShiAdapter zhiadapter;
	private YearDataAdapter tiadapter;
	private LookVideoData videoData;
	private SearchBookData bookData;
	private YearData tiData;
	private GetListZhiShiData zhiShiData;
	private ProgressDialog pd_get;
	JSONObject job;
	private EditText et_Search;
	private ImageView iv_Search;
	/**
	 * Set to 1 when a list item opens a detail screen and reset to 0 in onStart; connect refetches
	 * only while it is 0.
	 */
	private int checktype = 0;
	/**
	 * isNet goes false in net() and true again in connect; isNoFirst and isFirst stop repeated
	 * callbacks from acting twice in the same state.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	/**
	 * 0 sends the intent's "keyword" extra, 1 sends the search box text; the search icon sets it
	 * to 1 and nothing shown resets it.
	 */
	private int keywordFromBox = 0;
	private boolean isLoading = false;
	// A search or refresh asked for while a load runs; it starts from page 1 once that load ends.
	private boolean reloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		init();
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After returning from a detail screen, a later reconnect may fetch data again.
		checktype = 0;
	}

	protected void connect() {
		// Acts only after net() has recorded a loss and this reconnect is not yet handled, so
		// several onConnect calls in a row fetch at most once.
		if (!isNet && !isFirst) {
			if (checktype == 0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// Records the outage once; later netState calls do nothing until connect clears isNoFirst.
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (pd_get != null && pd_get.isShowing())
			pd_get.dismiss();
		super.onDestroy();
		// Stops the updates registered in init.
		obsever.stopNetStateUpdate();
	}

	private NetObsever obsever;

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

		et_Search = (EditText) findViewById(R.id.yuan_et_title);
		iv_Search = (ImageView) findViewById(R.id.iv_research);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("keyword")))
			et_Search.setText(getIntent().getStringExtra("keyword"));

		iv_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From now on getData reads the keyword from the box instead of the intent.
				keywordFromBox = 1;
				reload();
			}
		});

		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The 3000 ms delay can outlast the activity; this skips the reload when
						// it is closing.
						if (isFinishing()) {
							return;
						}
						// refreshFinish runs next even when reload only marks a pending restart.
						reload();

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
						// page was already advanced by the handler, so this asks for the next
						// page; it does nothing while another load runs.
						getData();

						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		});

		lv_Type = (PullableListView) findViewById(R.id.activiy_search_list);

		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
	}

	/**
	 * Created during field initialization on the main thread, so results are handled on the UI
	 * thread. Code 1 (empty response or exception) only clears the loading state and closes the
	 * dialog.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared first so the pending reload below can start a new request.
			isLoading = false;
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			// Shows the toast, then handles the result like code 0.
			case 100:
				PromptManager.showToast(SearchTypeActivity.this, "搜索类型不能为空");
				// falls through to the result handling
			case 0:
				// The parsed data field keeps its last successful value, and only the kind named
				// by "type" is appended.
				if (getIntent().getIntExtra("type", -1) == 1) {
					if (videoData != null)
						list_Video.addAll(videoData.getInfo());
				} else if (getIntent().getIntExtra("type", -1) == 2) {
					if (tiData != null)
						list_Ti.addAll(tiData.getInfo());
				} else if (getIntent().getIntExtra("type", -1) == 3) {
					if (bookData != null)
						list_Book.addAll(bookData.getInfo());
				} else if (getIntent().getIntExtra("type", -1) == 4) {
					if (zhiShiData != null)
						list_ZhiShi.addAll(zhiShiData.getInfo());
				}

				// Example: after page 1 arrives, page becomes 2, so the next load-more requests
				// page 2.
				page++;
				showData();
				break;
			// The server returned a non-zero code; msg.obj carries its "msg" text, while the lists
			// and page stay unchanged.
			case 2:
				PromptManager.showToast(SearchTypeActivity.this, (String) msg.obj);

				if (getIntent().getIntExtra("type", -1) == 1) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if (getIntent().getIntExtra("type", -1) == 2) {
					if (tiadapter != null)
						tiadapter.notifyDataSetChanged();
				} else if (getIntent().getIntExtra("type", -1) == 3) {
					if (bookadapter != null)
						bookadapter.notifyDataSetChanged();
				} else if (getIntent().getIntExtra("type", -1) == 4) {
					if (zhiadapter != null)
						zhiadapter.notifyDataSetChanged();
				}

				break;
			}
			// A search or refresh asked for during the load runs now, whatever its outcome. For
			// example, tapping search while page 3 loads restarts from page 1 after it ends.
			if (reloadPending) {
				reloadPending = false;
				reload();
			}
		}
	};

	private void reload() {
		// A running load's result would be appended after the restart, so the restart waits for it
		// instead.
		if (isLoading) {
			reloadPending = true;
		} else {
			page = 1;
			getData();
		}
	}

	/**
	 * Next page to request, counting from 1.
	 */
	private int page = 1;
	private List<LookVideoData.LookVideoInfo> list_Video = new ArrayList<LookVideoData.LookVideoInfo>();
	private List<SearchBookData.SearchBook> list_Book = new ArrayList<SearchBookData.SearchBook>();
	private List<GetListZhiShiData.ZhiShiInfo> list_ZhiShi = new ArrayList<GetListZhiShiData.ZhiShiInfo>();
	private List<YearData.DataInfo> list_Ti = new ArrayList<YearData.DataInfo>();

	private void getData() {
		// A second call while a request runs is dropped.
		if (isLoading)
			return;
		isLoading = true;
		// A fresh search clears all four lists before sending, so old results are not mixed with
		// new ones.
		if (page == 1) {
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.setCanceledOnTouchOutside(false);

			list_Book.clear();
			list_Ti.clear();
			list_Video.clear();
			list_ZhiShi.clear();

			pd_get.show();
		}

		// The network call runs off the main thread; results return only through handler_get.
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.Search");
					// The stored "tid" must be a numeric string. Integer.valueOf throws otherwise,
					// and the catch below ends the request.
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(SearchTypeActivity.this, "tid")));
					params.put("type", getIntent().getIntExtra("type", -1));

					// uid is sent only when a stored "id" exists.
					if (!TextUtils.isEmpty(PreferencesUtils.getString(SearchTypeActivity.this, "id")))
						params.put("uid", Integer.valueOf(PreferencesUtils.getString(SearchTypeActivity.this, "id")));

					if (keywordFromBox == 0)
						params.put("keyword", getIntent().getStringExtra("keyword"));
					else
						params.put("keyword", et_Search.getText().toString());

					params.put("page", page);

					String json1 = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", json1);
					// An empty response is reported as code 1.
					if (TextUtils.isEmpty(json1))
						handler_get.sendEmptyMessage(1);
					else {
						job = new JSONObject(json1).getJSONObject("data");

						// Only code "0" is parsed into a data object; any other code leaves the
						// previous object in place.
						if (job.getString("code").toString().equals("0")) {
							Gson gson = new Gson();

							if (getIntent().getIntExtra("type", -1) == 1) {
								videoData = gson.fromJson(new JSONObject(json1).getJSONObject("data").toString(),
										LookVideoData.class);
							} else if (getIntent().getIntExtra("type", -1) == 2) {
								tiData = gson.fromJson(new JSONObject(json1).getJSONObject("data").toString(),
										YearData.class);
							} else if (getIntent().getIntExtra("type", -1) == 3) {
								bookData = gson.fromJson(new JSONObject(json1).getJSONObject("data").toString(),
										SearchBookData.class);
							} else if (getIntent().getIntExtra("type", -1) == 4) {
								zhiShiData = gson.fromJson(new JSONObject(json1).getJSONObject("data").toString(),
										GetListZhiShiData.class);
								Log.i("zhishiData", "" + zhiShiData);
							}
						}

						// The code is checked again to choose between success (0) and a server
						// message (2).
						if (job.getString("code").toString().equals("0"))
							handler_get.sendEmptyMessage(0);
						else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Network, JSON and number-format failures all end as code 1, which clears
					// isLoading.
					handler_get.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * The first call creates the adapter over the shared list, and later calls only notify it. The
	 * click listener is set again on each call.
	 */
	protected void showData() {
		if (getIntent().getIntExtra("type", -1) == 1) {
			if (adapter == null) {
				adapter = new LookVideoAdapter(this, list_Video);
				lv_Type.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

					// 没有vid说明下架
					if (TextUtils.isEmpty(list_Video.get(index).getId()))
						PromptManager.showToast(SearchTypeActivity.this, "该视频已下架");
					else {
						// Marks that a detail screen opened, so a reconnect after returning does
						// not refetch until onStart resets it.
						checktype = 1;
						Intent intent = new Intent(SearchTypeActivity.this, VideoXQActivity.class);
						intent.putExtra("vid", list_Video.get(index).getId());
						intent.putExtra("price", list_Video.get(index).getPrice());
						Log.i("index", index + "");
						startActivity(intent);
					}
				}
			});
		} else if (getIntent().getIntExtra("type", -1) == 3) {
			if (bookadapter == null) {
				bookadapter = new SearchBookAdapter(this, list_Book);
				lv_Type.setAdapter(bookadapter);
			} else
				bookadapter.notifyDataSetChanged();

			lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					checktype = 1;
					Intent intent = new Intent(SearchTypeActivity.this, BookShopDetail.class);
					intent.putExtra("vid", list_Book.get(index).getId());
					// The book detail screen gets the id, current price and picture of the tapped
					// row.
					intent.putExtra("price", list_Book.get(index).getBook_current_price());
					intent.putExtra("picture", list_Book.get(index).getBook_picture());
					startActivity(intent);
				}
			});
		} else if (getIntent().getIntExtra("type", -1) == 2) {
			if (tiadapter == null) {
				tiadapter = new YearDataAdapter(SearchTypeActivity.this, list_Ti);
				lv_Type.setAdapter(tiadapter);
			} else
				tiadapter.notifyDataSetChanged();

			lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					checktype = 1;
					Intent intent = new Intent();
					intent.setClass(SearchTypeActivity.this, TestPaperDetail.class);
					intent.putExtra("mnid", list_Ti.get(index).getId());
					// question is 1 for papers of that exact type label and 2 for every other
					// type.
					if (list_Ti.get(index).getPaper_type().equals("历年真题")) {
						intent.putExtra("question", 1);
					} else {
						intent.putExtra("question", 2);
					}
					Log.i("Mnid", list_Ti.get(index).getId() + "");
					startActivity(intent);
				}
			});
		} else if (getIntent().getIntExtra("type", -1) == 4) {
			if (zhiadapter == null) {
				zhiadapter = new ZhiShiAdapter(this, list_ZhiShi);
				lv_Type.setAdapter(zhiadapter);
			} else
				zhiadapter.notifyDataSetChanged();

			lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					checktype = 1;
					Intent intent = new Intent(SearchTypeActivity.this, StudyOnlineDetail.class);
					// Only the item id is passed to the detail screen.
					intent.putExtra("id", list_ZhiShi.get(index).getId());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_type, menu);
		// Returning true shows the inflated menu.
		return true;
	}
}
