/*
 * Shows a month calendar in a three-card ViewPager above a swipe-to-delete list of the user's
 * study reminders, and can open as a ringing alarm dialog. Each onStart fetches the reminder list
 * on a worker thread, and handler_get then hands it to showData. showData rebuilds the list
 * adapter and refills mListShowDate, the list the calendar cards were built with. Deleting follows
 * the same worker-then-handler path through handler_delete, which also cancels the reminder's
 * alarm. A tapped date is stored in time and passed to the new-reminder screen. Paging the
 * calendar runs measureDirection and then updateCalendarView.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.selnolin.adapter.CalendarViewAdapter;
import com.selnolin.adapter.StudyWakeAdapter;
import com.selnolin.domain.StudyWakeM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.DateUtils;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.CalendarCard;
import com.whh.view.CustomDate;
import com.whh.view.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 学习提醒
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class StudyWake extends BaseActivity implements View.OnClickListener,
		CalendarCard.OnCellClickListener {
	private TextView yearText;
	private TextView newText;
	private TextView monthText;

	private ImageButton preImgBtn, nextImgBtn;
	private ViewPager mViewPager;
	// Starts equal to the page set in setViewPager, so the first page change is measured against
	// 498; moving to 499 gives RIGHT.
	private int mCurrentIndex = 498;
	// Three cards are reused for every page; updateCalendarView picks one by page position modulo
	// 3.
	private CalendarCard[] views;
	private CalendarViewAdapter<CalendarCard> adapter;
	private CalendarCard[] mShowViews;
	private int screenWidth;
	private int screenHeight;

	private Activity context;

	// Last parsed server reply. It is written on the worker thread in getData and read by showData
	// once handler_get receives what 0.
	private StudyWakeM data;

	// 滑动的方向
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	// Date handed to NewStudyWake. It starts as today from DateUtils and is replaced by each
	// tapped cell.
	private String time;
	private SwipeMenuListView lv_Arert;

	private ProgressDialog pd_delete;
	private ProgressDialog pd_get;

	private NetObsever obsever;
	// These three flags make connect and net act once per change of network state.
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_wake);
		context = this;
		changeTitle("学习提醒");
		init();
	}

	// Runs on first show and again on returning from NewStudyWake, so the list is fetched again
	// after a reminder is added.
	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}

	// Acts only after net has marked the network down, so connect callbacks while already online
	// change nothing. Clearing isNoFirst lets the next disconnect be handled again.
	protected void connect() {
		if (!(isNet) && !(isFirst)) {
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	// Runs its body once per outage: isNoFirst stays true until connect clears it, so repeated
	// disconnect callbacks are ignored.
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
		// Stops the updates registered in init.
		obsever.stopNetStateUpdate();
	}

	@SuppressLint("SimpleDateFormat")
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

		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		// 获取屏幕的宽和高
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The pager is full width and six sevenths of that tall; a width of 1080 gives 6480 / 7 =
		// 925 after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth, screenWidth * 6 / 7);
		mViewPager.setLayoutParams(params);

		preImgBtn = (ImageButton) findViewById(R.id.btnPreMonth);
		nextImgBtn = (ImageButton) findViewById(R.id.btnNextMonth);

		monthText = (TextView) findViewById(R.id.tvCurrentMonth);
		yearText = (TextView) findViewById(R.id.tvCurrentYear);
		newText = (TextView) findViewById(R.id.study_wake_tv_new);
		lv_Arert = (SwipeMenuListView) findViewById(R.id.study_wake_list);
		// An extra receiver of 1 shows the toast and the ringing reminder dialog; any other value,
		// or none (-1), skips both.
		if (getIntent().getIntExtra("receiver", -1) == 1) {
			PromptManager.showToast(this, "时间到了");
			Log.i("isfir",
					PreferencesUtils.getBoolean(this, "isFirstNao") + "");
			showNaoZhong();
		}
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xFA, 0x7D,
						0x0F)));
				// set item width
				openItem.setWidth(CommonUtil.dip2px(StudyWake.this, 90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(15);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};

		// set creator
		lv_Arert.setMenuCreator(creator);
		lv_Arert.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position indexes list. The item at that index is captured when the request
				// starts, and the delete result removes the entry with the same id.
				delete(position);
			}
		});

		time = DateUtils.getDateByDate();
		Log.i("time", time + "");
		preImgBtn.setOnClickListener(this);
		nextImgBtn.setOnClickListener(this);
		newText.setOnClickListener(this);
		views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			// All three cards share mListShowDate, so showData can update them by changing that
			// list in place.
			views[i] = new CalendarCard(StudyWake.this, this, mListShowDate);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		setViewPager();
	}

	// Sends the request on a worker thread and reports through handler_delete. what 0 carries the
	// item, 2 carries the server message, and 1 means an empty response.
	protected void delete(final int position) {
		final StudyWakeM.WakeData item = list.get(position);
		pd_delete = new ProgressDialog(this);
		pd_delete.setMessage("删除数据中...");
		pd_delete.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.clockDel");
					params.put("id", Integer.valueOf(item.getId()));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_delete.sendEmptyMessage(1);
					} else {
						JSONObject object = new JSONObject(jsonStr);
						JSONObject job = object.getJSONObject("data");
						// Only a code of "0" counts as deleted; any other code forwards the
						// server's msg text as what 2.
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.obj = item;
							message.what = 0;
							handler_delete.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_delete.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "删除失败";
					handler_delete.sendMessage(msg);
				}
			}
		}.start();
	}

	// Runs on the UI thread. The progress dialog is dismissed for every message, so what 1 ends
	// with no toast and no change to the list.
	private Handler handler_delete = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_delete.isShowing()) {
				pd_delete.dismiss();
			}
			switch (msg.what) {
			case 0:
				StudyWakeM.WakeData item = (StudyWakeM.WakeData) msg.obj;
				PromptManager.showToast(StudyWake.this, "删除成功");
				// The deleted reminder's alarm (keyed by its id in StudyWakeAdapter.setAlert) is cancelled.
				StudyWakeAdapter.cancelAlarm(StudyWake.this, item.getId());
				// The list may have been reloaded, so the entry is found by id.
				for (int i = 0; i < list.size(); i++) {
					if (String.valueOf(list.get(i).getId()).equals(String.valueOf(item.getId()))) {
						list.remove(i);
						break;
					}
				}
				wakeAdapter.notifyDataSetChanged();
				break;
			case 2:
				PromptManager.showToast(StudyWake.this, (String) msg.obj);
				break;
			}
		}
	};

	// what 0 is sent only after data has been assigned on the worker thread, so showData reads the
	// new reply; what 1 and 2 leave the list as it was.
	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				data.getInfo().size();
				showData();
				break;
			case 2:
				PromptManager.showToast(StudyWake.this, (String) msg.obj);
				break;
			}
		}
	};

	// isFirstNao is true while the alarm sound plays and is set back to false when the dialog is
	// cancelled or closed.
	private void showNaoZhong() {
		PreferencesUtils.putBoolean(StudyWake.this, "isFirstNao", true);
		View view = View.inflate(this, R.layout.tixing_dialog, null);
		// The sound loops until one of the two listeners below resets and releases the player.
		final MediaPlayer player = MediaPlayer.create(this, R.raw.nswdy);
		player.setLooping(true);
		player.start();
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Outside taps cannot dismiss the dialog. The back key cancels it and stops the sound; the
		// close button also finishes the screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				player.reset();
				player.release();
				PreferencesUtils.putBoolean(StudyWake.this, "isFirstNao", false);
			}
		});
		dialog.show();
		// The custom view is set after show() because an AlertDialog installs its own layout when
		// it is first shown, which would replace a view set earlier.
		dialog.getWindow().setContentView(view);
		TextView tv_Time = (TextView) view.findViewById(R.id.tixing_tv_time);
		// The time and title extras replace the layout's text only when present and non-empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
			tv_Time.setText(getIntent().getStringExtra("time"));
		}
		TextView tv_Title = (TextView) view.findViewById(R.id.tixing_tv_title);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			tv_Title.setText(getIntent().getStringExtra("title"));
		}
		TextView tv_Guan = (TextView) view.findViewById(R.id.tixing_tv_close);
		tv_Guan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				player.reset();
				player.release();
				PreferencesUtils.putBoolean(StudyWake.this, "isFirstNao", false);
				finish();
			}
		});
	}

	// Starts at page 498, matching mCurrentIndex. measureDirection must run before
	// updateCalendarView, which reads the direction it sets.
	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				measureDirection(position);
				updateCalendarView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	// Picks the card for the page by position modulo 3, so page 499 uses views[1], and slides it
	// in the measured direction. Resetting to NO_SILDE makes a later call without a new
	// measurement do nothing.
	protected void updateCalendarView(int position) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[position % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[position % mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
	}

	// Equal indexes leave mDirection unchanged; mCurrentIndex is updated in every case.
	protected void measureDirection(int index) {
		if (index > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;
		} else if (index < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPreMonth:
			// Changing the page by one goes through onPageSelected, so the buttons and swipes take
			// the same path.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		case R.id.btnNextMonth:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;
		case R.id.study_wake_tv_new:
			Intent intent = new Intent();
			intent.setClass(this, NewStudyWake.class);
			intent.putExtra("date", time);
			// onActivityResult does no more than the base class; onStart reloads the list when
			// this screen shows again.
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public void clickDate(CustomDate date) {
		// Stores the tapped date in CustomDate's string form for the next new-reminder screen.
		time = date + "";
	}

	@Override
	public void changeDate(CustomDate date) {
		monthText.setText(date.month + "月");
		yearText.setText(date.year + "年");
	}

	// A new progress dialog is created on each call, and handler_get dismisses it. uid and tid are
	// read from preferences and parsed as integers, so a missing or non-numeric value throws and
	// is reported as 获取数据失败.
	private void getData() {
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Glory.clockList");
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(
							StudyWake.this, "id")));
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(
							StudyWake.this, "tid")));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						JSONObject object = new JSONObject(jsonStr);
						JSONObject job = object.getJSONObject("data");
						Gson gson = new Gson();
						// Gson maps the data object onto StudyWakeM; its code then decides between
						// what 0 and the server's msg.
						data = gson.fromJson(job.toString(), StudyWakeM.class);
						if (data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = "获取数据失败";
					handler_get.sendMessage(msg);
				}
			}
		}.start();
	}

	class AlarmReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Copies only non-empty time and title extras; empty ones keep the previous values.
			if (!TextUtils.isEmpty(intent.getStringExtra("time"))) {
				time_nao = intent.getStringExtra("time");
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
				title_nao = intent.getStringExtra("title");
			}
		}
	}

	private String time_nao = "";
	private String title_nao = "";

	private StudyWakeAdapter wakeAdapter;
	private List<StudyWakeM.WakeData> list = new ArrayList<StudyWakeM.WakeData>();
	// Dates the cards mark: each reminder's date plus today. The same instance was given to every
	// CalendarCard, so it is cleared and refilled, never replaced.
	private List<CustomDate> mListShowDate = new ArrayList<CustomDate>();

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void showData() {

		// With a null data, the previous list and marked dates are kept and shown again.
		if (data != null) {
			list.clear();
			mListShowDate.clear();
			list.addAll(data.getInfo());
		}
		wakeAdapter = new StudyWakeAdapter(this, list);
		lv_Arert.setAdapter(wakeAdapter);

		// Each alertdate is parsed into a Calendar, and null results are skipped. Calendar.MONTH
		// counts from 0, so a March date gives 2 + 1 = 3.
		for (int i = 0; i < list.size(); i++) {
			Calendar date = DateUtils
					.stringToDate(list.get(i).getAlertdate());
			if (date != null) {
				mListShowDate.add(new CustomDate(date.get(Calendar.YEAR), date
						.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
			}
		}
		// Today is always marked, even when the list is empty.
		mListShowDate.add(new CustomDate(DateUtil.getYear(), DateUtil
				.getMonth(), DateUtil.getCurrentMonthDay()));
		// Paging forward then back leaves the same page selected. It fires onPageSelected twice,
		// so updateCalendarView runs once per direction. The pages change without a smooth
		// scroll: the second one would stop the first short and leave the next month shown.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, false);
		// mShowViews is filled by updateCalendarView; the check covers the case where no page
		// selection has run yet.
		if (mShowViews != null) {
			for (int i = 0; i < mShowViews.length; i++) {
				mShowViews[i].measureClickCell1(3, 5);
			}
		}
	}
}
