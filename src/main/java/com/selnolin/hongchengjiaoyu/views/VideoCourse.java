/*
 * Shows a paged, filterable list of video courses fetched over HTTP, with pull-to-refresh,
 * load-more and a keyword search. getData builds the list URL from page, tid, gid, sid and the
 * search text and queues it under GETDATA, while getjbData fetches level or subject options under
 * GETJBDATA. MyOnResponseListener tells the two apart by that code: list results go into Temp_List
 * and are drawn by NewLvAdapter, and option results fill listjibie and open a popup whose choice
 * updates gid or sid and reloads page 1. A network observer flips the isNet flags, so a reconnect
 * can reload the list and taps made while offline open WuNetActivity.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.VideoJBM;
import com.selnolin.domain.VideoM;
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

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request builders, the response listener, the popup and both adapters all read and write the
 * shared fields page, pid, gid, sid, tv, Temp_List and listjibie.
 */
public class VideoCourse extends BaseActivity implements View.OnClickListener {
	private PullableListView activiy_kejian_list;
	private RelativeLayout rel_Level;
	private RelativeLayout rel_Course;
	private TextView tv_Level;
	private TextView tv_Course;
	private ImageView iv_Level;
	private ImageView iv_Course;

	private LayoutInflater inflater;

	private PullToRefreshLayout ptrl;

	private ViewPager lv_Video;
	private RequestQueue requestQueue;
	private Gson gson;
	/**
	 * One-based page sent with the list request. Refresh, search and filter reset it to 1 and
	 * load-more raises it. A failed GETDATA request with page > 1 lowers it again, so page 3
	 * failing leaves 2.
	 */
	private int page = 1;
	private VideoM VideoData;
	private VideoJBM VideoJBData;
	private MyDialog myDialog;
	private NetObsever obsever;
	private ProgressDialog pd_get;

	private ProgressDialog pd_getjb;
	/**
	 * These request codes are passed to requestQueue.add and switched on in onSucceed and
	 * onFailed. GETDATA also serves as the Handler message code in the refresh callbacks.
	 */
	private final static int GETDATA = 0;
	private static final int GETJBDATA = 1;
	private boolean isFirstIn = true;
	int jibie = 1;
	int kemu = 0;
	/**
	 * Subject filter for the list URL. An empty value sends "&sid=" with nothing after it.
	 */
	String sid = "";
	private ImageView iv_Research;
	private EditText et_Research;

	private EditText yuan_et_title;

	private String keyword;

	private ListView list_popup;
	/**
	 * Tells getjbData which options to fetch and tells the popup which filter a choice sets: 0
	 * means level, which sets gid, and 1 means subject, which sets sid.
	 */
	private int pid;
	private TextView tv_item;
	/**
	 * Read from preferences in init. gid is replaced when a level is picked and is also sent as
	 * the parent id when subjects are requested.
	 */
	String gid;
	String tid;
	String tv = "";// 标识字符串，用于分类选择回显
	private BaseAdapter adapter;
	private BaseAdapter adapterjibie;
	private LinearLayout ll_Research;
	private ImageView[] indicator_imgs;
	List<VideoM.VideoInfo> list;

	TextView tv_kejianshipin;

	/**
	 * Set to 0 by onStart and to 1 just before a video detail screen opens. connect() reloads only
	 * while this is 0.
	 */
	private int type = 0;
	/**
	 * Backs the popup's MyAdapter. It is cleared and refilled each time option data arrives.
	 */
	private List<VideoJBM.VideoJbInfo> listjibie = new ArrayList<VideoJBM.VideoJbInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kejian_shipin);
		indicator_imgs = new ImageView[5];
		init();
		gson = new Gson();
		requestQueue = NoHttp.newRequestQueue();
		myDialog = new MyDialog(this);
		// Loads the first page. It must follow newRequestQueue because getData adds to
		// requestQueue.
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		type = 0;
	}

	private void init() {
		obsever = new NetObsever(this);
		// The observer's callbacks route into connect() and net(), which keep the
		// isNet/isFirst/isNoFirst flags that decide whether a reconnect reloads.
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
		// Both ids come from preferences before the first request and go into the list URL as they
		// are.
		tid = PreferencesUtils.getString(this, "tid");
		gid = PreferencesUtils.getString(this, "gid");

		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						getData();
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(GETDATA, 2000);

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page++;
						getData();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(GETDATA, 2000);

			}
		});

		activiy_kejian_list = (PullableListView) findViewById(R.id.content_view);
		tv_kejianshipin = (TextView) findViewById(R.id.tv_kejianshipin);

		rel_Level = (RelativeLayout) findViewById(R.id.kjsp_rel_jibie);
		rel_Level.setOnClickListener(this);
		tv_Level = (TextView) findViewById(R.id.kjsp_tv_jibie);
		iv_Level = (ImageView) findViewById(R.id.kjsp_iv_jibie);

		rel_Course = (RelativeLayout) findViewById(R.id.kjsp_rel_kemu);
		rel_Course.setOnClickListener(this);
		tv_Course = (TextView) findViewById(R.id.kjsp_tv_kemu);
		iv_Course = (ImageView) findViewById(R.id.kjsp_iv_kemu);

		// et_Research and yuan_et_title both refer to the view with id yuan_et_title. getData
		// reads the search text through yuan_et_title.
		et_Research = (EditText) findViewById(R.id.yuan_et_title);
		iv_Research = (ImageView) findViewById(R.id.iv_research);
		ll_Research = (LinearLayout) findViewById(R.id.ll_research);
		yuan_et_title = (EditText) findViewById(R.id.yuan_et_title);
		// The level tab starts in the highlighted look.
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
		iv_Level.setImageResource(R.drawable.kjsp_ico_01);
		iv_Research.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A search starts again from page 1 with the current text, so the response
				// replaces the list.
				page = 1;
				getData();
			}
		});

	}

	/**
	 * Reloads only after net() has recorded a loss (isNet false, isFirst false) and only while
	 * type is 0. Setting the flags afterwards makes further onConnect calls do nothing until net()
	 * runs again.
	 */
	protected void connect() {
		if (!isNet && !isFirst) {

			if (type == 0) {
				getData();

			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Trace from the initial values: net() sets isNoFirst true and isNet and isFirst false.
	 * connect() then reloads and sets isNet and isFirst true and isNoFirst false. Repeated net()
	 * calls before a connect change nothing, and repeated connect() calls with isNet true change
	 * nothing.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void net() {
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	/**
	 * Stops network callbacks and cancels and stops the queue, so no queued request is sent after
	 * the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	/**
	 * Puts both tabs in the unselected look. onClick then re-highlights the tab that was tapped.
	 */
	public void resetstutas() {
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		iv_Course.setImageResource(R.drawable.kjsp_ico_02);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kjsp_rel_jibie:
			resetstutas();
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			// pid must be set before getjbData, because both the request URL and the later popup
			// choice read it.
			pid = 0;
			getjbData();
			break;

		case R.id.kjsp_rel_kemu:
			resetstutas();
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_03);
			tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
			iv_Course.setImageResource(R.drawable.kjsp_ico_01);
			// The subject request carries the current gid, so the subjects offered belong to the
			// level in effect.
			pid = 1;
			getjbData();
			break;
		default:
			break;
		}
	}

	/**
	 * The list on screen. NewLvAdapter is built over this same reference, so clear/addAll followed
	 * by notifyDataSetChanged updates the view without a new adapter.
	 */
	private List<VideoM.VideoInfo> Temp_List = new ArrayList<VideoM.VideoInfo>();

	/**
	 * Builds a new popup on every call and assigns list_popup. showjibieData relies on this to set
	 * the adapter right afterwards.
	 */
	public void dialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.video_popup, null);

		list_popup = (ListView) v.findViewById(R.id.list_popup);
		// -1 for both sizes is MATCH_PARENT, so the popup fills the width and height below the
		// level tab.
		final PopupWindow pop = new PopupWindow(v, -0x1, -0x1);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);

		pop.showAsDropDown(rel_Level);

		list_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				pop.dismiss();

				// The old results are emptied and redrawn at once, before the filtered request is
				// sent.
				Temp_List.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				page = 1;

				// The chosen name is kept in tv so MyAdapter can highlight it the next time the
				// popup opens.
				tv = listjibie.get(position).getName();
				// Picking a level replaces gid and clears sid, so the next request carries only
				// the new level. Picking a subject sets sid and keeps gid.
				if (pid == 0) {
					gid = listjibie.get(position).getId();
					sid = "";
				}
				if (pid == 1) {
					sid = listjibie.get(position).getId();
				}
				getData();
			}
		});

	}

	/**
	 * Example with page=2, tid "3", gid "5" and sid "": the URL gets
	 * "&page=2&tid=3&gid=5&sid=&keyword=" plus the search text. Only the search text is
	 * percent-encoded by Uri.encode. The cache mode tries the network first and reads the cached
	 * response if that fails.
	 */
	private void getData() {
		String infoUrl = HttpIp.video_List + "&uid="
				+ PreferencesUtils.getString(this, "id") + "&page=" + page
				+ "&tid=" + tid + "&gid=" + gid + "&sid=" + sid + "&keyword="
				+ Uri.encode(yuan_et_title.getText().toString());
		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();
		requestQueue.add(GETDATA, inforequest, onResponseListener);
	}

	// 展示信息
	private void showData() {
		try {

			// The first successful page creates the adapter over Temp_List, and later calls only
			// notify it. Any exception is swallowed.
			if (adapter == null) {
				adapter = new NewLvAdapter(Temp_List, VideoCourse.this);
				activiy_kejian_list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	// 获取级别或科目的数据
	private void getjbData() {
		// Levels are requested for the current tid. Subjects are requested for the current gid.
		String infoUrl = "";
		if (pid == 0) {
			infoUrl = HttpIp.GetJiBie + "&tid=" + tid;
		}
		if (pid == 1) {
			infoUrl = HttpIp.GetKm + "&pid=" + gid;
		}

		Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
		inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		MyOnResponseListener onResponseListener = new MyOnResponseListener();

		requestQueue.add(GETJBDATA, inforequest, onResponseListener);
	}

	/* 展示级别或科目的选择弹窗 */
	private void showjibieData() {
		try {
			// dialog() must run first because it creates list_popup. A new MyAdapter is attached
			// each time over the refilled listjibie.
			dialog();
			if (VideoJBData != null) {
				listjibie.clear();
				listjibie.addAll(VideoJBData.getData().getInfo());
			}
			adapterjibie = new MyAdapter();
			list_popup.setAdapter(adapterjibie);
			adapterjibie.notifyDataSetChanged();

		} catch (Exception e) {
		}
	}

	/**
	 * Reads the outer listjibie directly, so refilling that list changes what the popup shows.
	 */
	public class MyAdapter extends BaseAdapter {
		private String parentid;
		private String jbparentid;

		@Override
		public int getCount() {
			return listjibie.size();
		}

		@Override
		public Object getItem(int position) {
			return listjibie.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoCourse.this).inflate(
						R.layout.video_popup_item, null);
			}
			tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			tv_item.setText(listjibie.get(position).getName());
			jbparentid = listjibie.get(position).getParentid();
			adapterjibie.notifyDataSetChanged();
			// The row whose name matches tv gets Font_Bl and all others get Font_B. Setting the
			// colour in both branches keeps a recycled row from carrying an old highlight.
			if (tv.equals(listjibie.get(position).getName())) {
				tv_item.setTextColor(getResources().getColor(R.color.Font_Bl));
			} else {
				tv_item.setTextColor(getResources().getColor(R.color.Font_B));
			}

			return convertView;
		}
	};

	/**
	 * Shared by both request kinds, with what telling them apart. onStart shows myDialog and
	 * onFinish dismisses it.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String> {
		/**
		 * start to request.
		 */
		@Override
		public void onStart(int what) {
			super.onStart(what);
			myDialog.show();

		}

		/**
		 * request succeed.
		 */
		@Override
		public void onSucceed(int what, Response<String> response) {

			// A null body skips all handling. The dialog is still dismissed in onFinish.
			if (response.get() != null) {
				switch (what) {
				case GETDATA:// 视频首页展示
					// Page 1 replaces the list and later pages append to it. For example, 10 items
					// on page 1 followed by 10 on page 2 leaves 20 rows.
					if (page == 1) {
						Temp_List.clear();
					}

					try {
						JSONObject jsonObject = new JSONObject(response.get());

						// data.code is checked here on the raw JSON and again after Gson parsing.
						// On a non-zero code Temp_List keeps what it holds, which is already
						// emptied for page 1, and the adapter is only notified.
						JSONObject datacode = jsonObject.getJSONObject("data");
						String code = datacode.get("code").toString();

						if ("0".equals(code)) {
							VideoData = gson.fromJson(response.get(),
									VideoM.class);
							if ("0".equals(VideoData.getData().getCode())) {
								Temp_List.addAll(VideoData.getData().getInfo());
								showData();

							} else {
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}

						} else {
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}

					break;
				// The popup opens only when data.code is "0", ret is "200" and the parsed inner
				// code is "0". A non-zero inner code shows the server's msg as a toast, and other
				// failures are silent.
				case GETJBDATA:
					try {
						JSONObject jsonObject = new JSONObject(response.get());
						JSONObject datacode = jsonObject.getJSONObject("data");
						String code = datacode.get("code").toString();
						if ("0".equals(code)) {
							VideoJBData = gson.fromJson(response.get(),
									VideoJBM.class);
							if (VideoJBData.getRet().equals("200")) {
								if (VideoJBData.getData().getCode()
										.equals("0")) {
									showjibieData();
								} else {
									PromptManager.showToast(VideoCourse.this,
											VideoJBData.getData().getMsg());
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
			}

		}

		/**
		 * request failed
		 */
		@Override
		public void onFailed(int what, Response<String> response) {
			// Undoes load-more's increment so the next load-more asks for the same page again.
			// Option requests are not affected.
			if (what == GETDATA && page > 1) {
				page--;
			}
		}

		@Override
		public void onFinish(int what) {

			// Runs after both success and failure, so the loading dialog closes either way.
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
		}
	}

	/**
	 * Draws one row per VideoInfo from the list it is given, which is Temp_List. Click handlers
	 * read Temp_List at the row's position.
	 */
	public class NewLvAdapter extends BaseAdapter {

		private LinearLayout li_star;
		private List<VideoM.VideoInfo> list;
		private Context context;
		private ImageView imv_video;
		private ImageView imv_tushu_pic;
		private String imc_url;
		private String level;
		private int stars;
		private double pri;
		private TextView tv_free;
		private int price;
		private TextView tv_shipin1_pay;

		public NewLvAdapter(List<VideoM.VideoInfo> list, Context c) {
			this.list = list;
			this.context = c;

		}

		public class ViewHolder {
			public ImageView imv_video;
			public TextView tv_title;
			public TextView tv_score;
			public TextView tv_shipin1_pay;
			public TextView tv_teacher;

		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, and every view is looked up and rebound on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_activity_kejian_shipin, null);
			}

			ImageView s1 = (ImageView) convertView.findViewById(R.id.start1);
			ImageView s2 = (ImageView) convertView.findViewById(R.id.start2);
			ImageView s3 = (ImageView) convertView.findViewById(R.id.start3);
			ImageView s4 = (ImageView) convertView.findViewById(R.id.start4);
			ImageView s5 = (ImageView) convertView.findViewById(R.id.start5);
			tv_free = (TextView) convertView.findViewById(R.id.tv_free);
			tv_shipin1_pay = (TextView) convertView
					.findViewById(R.id.tv_shipin1_pay);

			imv_video = (ImageView) convertView.findViewById(R.id.imv_video);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_ti);

			TextView tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			TextView tv_teacher = (TextView) convertView
					.findViewById(R.id.tv_teacher);
			// The teacher line is hidden even though its text is set below.
			tv_teacher.setVisibility(View.GONE);
			ImageView iv_shipin = (ImageView) convertView
					.findViewById(R.id.iv_shipin);
			ImageView iv_yinpin = (ImageView) convertView
					.findViewById(R.id.iv_yinpin);

			imv_tushu_pic = (ImageView) convertView
					.findViewById(R.id.imv_tushu_pic);

			imc_url = list.get(position).getV_logo();
			String url = list.get(position).getV_logo();

			// 视频列表页面-视频缩略图
			Glide.with(VideoCourse.this)
					.load(HttpIp.ImgPath + url)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.error(R.drawable.video_moren)
					.placeholder(R.drawable.video_moren).into(imv_video);

			// The price string is parsed as a double. "0.00" shows the free tag and "19.9" hides
			// it. A non-numeric price makes parseDouble throw NumberFormatException.
			pri = Double.parseDouble((list.get(position).getPrice()));
			if (pri <= 0) {
				tv_free.setVisibility(View.VISIBLE);

				
			} else {
				tv_free.setVisibility(View.GONE);
			}
			
			// The level string gives the number of filled stars, so "3" draws three star_01 and
			// two star_02. Values outside 0–5 match no case and leave the recycled row's star
			// backgrounds as they were.
			level = list.get(position).getLevel();
			stars = Integer.parseInt(level);
			tv_title.setText(list.get(position).getTitle());
			tv_score.setText(list.get(position).getLevel() + "分");
			tv_teacher.setText("主讲老师：" + list.get(position).getTeacher());
			tv_shipin1_pay.setText("￥" + list.get(position).getPrice());

			switch (stars) {
			case 0:
				s1.setBackgroundResource(R.drawable.star_02);
				s2.setBackgroundResource(R.drawable.star_02);
				s3.setBackgroundResource(R.drawable.star_02);
				s4.setBackgroundResource(R.drawable.star_02);
				s5.setBackgroundResource(R.drawable.star_02);
				break;
			case 1:
				s1.setBackgroundResource(R.drawable.star_01);
				s2.setBackgroundResource(R.drawable.star_02);
				s3.setBackgroundResource(R.drawable.star_02);
				s4.setBackgroundResource(R.drawable.star_02);
				s5.setBackgroundResource(R.drawable.star_02);
				break;
			case 2:
				s1.setBackgroundResource(R.drawable.star_01);
				s2.setBackgroundResource(R.drawable.star_01);
				s3.setBackgroundResource(R.drawable.star_02);
				s4.setBackgroundResource(R.drawable.star_02);
				s5.setBackgroundResource(R.drawable.star_02);
				break;
			case 3:
				s1.setBackgroundResource(R.drawable.star_01);
				s2.setBackgroundResource(R.drawable.star_01);
				s3.setBackgroundResource(R.drawable.star_01);
				s4.setBackgroundResource(R.drawable.star_02);
				s5.setBackgroundResource(R.drawable.star_02);
				break;
			case 4:
				s1.setBackgroundResource(R.drawable.star_01);
				s2.setBackgroundResource(R.drawable.star_01);
				s3.setBackgroundResource(R.drawable.star_01);
				s4.setBackgroundResource(R.drawable.star_01);
				s5.setBackgroundResource(R.drawable.star_02);
				break;
			case 5:
				s1.setBackgroundResource(R.drawable.star_01);
				s2.setBackgroundResource(R.drawable.star_01);
				s3.setBackgroundResource(R.drawable.star_01);
				s4.setBackgroundResource(R.drawable.star_01);
				s5.setBackgroundResource(R.drawable.star_01);
				break;

			}

			// While offline the tap opens WuNetActivity. Otherwise it opens VideoXQActivity with
			// vid and price, and type is set to 1 so a reconnect meanwhile does not reload. "buy"
			// is added only when a user id is stored, parsed with Integer.valueOf.
			iv_shipin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isNet) {
						startActivity(new Intent(VideoCourse.this,
								WuNetActivity.class));
					} else {
						Intent intent = new Intent(VideoCourse.this,
								VideoXQActivity.class);
						type = 1;
						intent.putExtra("vid", Temp_List.get(position).getId());
						intent.putExtra("price", Temp_List.get(position)
								.getPrice());
						if (!TextUtils.isEmpty(PreferencesUtils.getString(
								VideoCourse.this, "id"))) {
							intent.putExtra("buy", Integer.valueOf(Temp_List
									.get(position).getBuy()));
						}

						Log.i("index", position + "");
						startActivity(intent);
					}

				}
			});
			// While offline the tap opens WuNetActivity. Otherwise it opens AudioDetilActivity
			// with the item's aid as "vid".
			iv_yinpin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isNet) {
						startActivity(new Intent(VideoCourse.this,
								WuNetActivity.class));
					} else {
						Intent intent = new Intent(VideoCourse.this,
								AudioDetilActivity.class);
						intent.putExtra("vid", Temp_List.get(position).getAid());
						startActivity(intent);
					}

				}
			});

			return convertView;
		}
	}

}
