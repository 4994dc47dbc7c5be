/*
 * Holds three record pages (video courses, exercise records and learning records) in a ViewPager
 * whose current page is kept in step with a three-button RadioGroup in both directions. A
 * NetObsever shows a toast once per disconnect and once per reconnect, using the
 * isNet/isFirst/isNoFirst flags. orignListId requests a question record for one entry of list_Q on
 * a worker thread. It posts the outcome to handler_Orgin, which calls showData to open
 * ExceciseQuestion or MoNiQuestion, or shows a dialog on a server error. The parsed response is
 * kept in job between the worker thread and showData.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.adapter.TabPagerAdapter;
import com.selnolin.domain.DoQRecord;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.views.ExceciseQuestion;
import com.selnolin.hongchengjiaoyu.views.MoNiQuestion;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineTaskFragment extends Fragment {
	private RadioGroup rg_tabline; // 单选控件组
	private RadioButton rb_video_course; // 视频课程单选按钮
	private RadioButton rb_record_exercise; // 练习记录单选按钮
	private RadioButton rb_record_learn; // 学习记录单选按钮
	private ViewPager vp_mytask; // V+中间盛放练习测试学习内容
	/**
	 * The order is significant: indexes 0, 1 and 2 must match the page numbers used by both
	 * listeners.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public static MineTaskFragment instantiation() {
		MineTaskFragment fragment = new MineTaskFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mytask, container, false);
	}

	/**
	 * Ties the root view's visibility to menu visibility, so the view is GONE whenever menuVisible
	 * is false; nothing happens before the view exists.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}

		if (this.getView() != null) {

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	private NetObsever netObsever;
	/**
	 * Same one-shot scheme as the network listener: isNoFirst blocks repeated disconnect toasts,
	 * and isFirst blocks repeated connect toasts until the state flips.
	 */
	boolean isNet = true;
	boolean isFirst = false;
	boolean isNoFirst = false;

	public class TaskPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * A swipe checks the matching button. The check event that follows then asks the pager for
		 * the page it already shows, so the two listeners do not keep triggering each other.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				rb_video_course.setChecked(true);
				break;
			case 1:
				rb_record_exercise.setChecked(true);
				break;
			case 2:
				rb_record_learn.setChecked(true);
				break;
			}
		}
	}

	public class TaskCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each tab button id to its page index; unknown ids leave the pager unchanged.
			switch (checkedId) {
			case R.id.rb_video_course:
				vp_mytask.setCurrentItem(0);
				break;
			case R.id.rb_record_exercise:
				vp_mytask.setCurrentItem(1);
				break;
			case R.id.rb_record_learn:
				vp_mytask.setCurrentItem(2);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		netObsever.stopNetStateUpdate();
		handler_Orgin.removeCallbacksAndMessages(null);
	}

	private void init(View view) {
		// If the view is created again, the earlier observer is stopped so two listeners are not
		// left registered.
		if (netObsever != null) {
			netObsever.stopNetStateUpdate();
		}
		netObsever = new NetObsever(getActivity());
		netObsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {
				connect();
			}

			@Override
			public void netState() {
				net();
			}

		});
		Button btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		rg_tabline = (RadioGroup) view.findViewById(R.id.rg_my_task_tabline);
		rb_video_course = (RadioButton) view.findViewById(R.id.rb_video_course);
		rb_record_exercise = (RadioButton) view.findViewById(R.id.rb_record_exercise);
		rb_record_learn = (RadioButton) view.findViewById(R.id.rb_record_learn);
		vp_mytask = (ViewPager) view.findViewById(R.id.id_viewpager);

		TaskCheckedChangeListener listener = new TaskCheckedChangeListener();
		rg_tabline.setOnCheckedChangeListener(listener);
		// Cleared because the fragment instance can outlive its view; without this, a second init
		// would leave six fragments in the list.
		mFragments.clear();
		mFragments.add(new VideoCourseFragment()); // 视频课程记录
		mFragments.add(new RecordTestFragment()); // 练习记录
		mFragments.add(new RecordLearnFragment()); // 学习记录
		// Uses the child fragment manager so the pages belong to this fragment rather than to the
		// activity.
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mFragments);
		vp_mytask.setAdapter(pagerAdapter);
		TaskPageChangeListener pageListener = new TaskPageChangeListener();
		vp_mytask.setOnPageChangeListener(pageListener);
		vp_mytask.setCurrentItem(0);

	}

	protected void net() {
		if (!isNoFirst) {
			Toast.makeText(getActivity(), "网络已断开请检查网络连接", Toast.LENGTH_SHORT).show();
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	protected void connect() {
		if (!isNet && !isFirst) {
			Toast.makeText(getActivity(), "网络已连接", Toast.LENGTH_SHORT).show();
			isNet = true;
			isFirst = true;
			isNoFirst = false;
		}
	}

	/**
	 * The content view is set only after show(), because an AlertDialog installs its own layout
	 * when first shown and would replace anything set earlier.
	 */
	protected void showNullDialog() {
		View view = View.inflate(getActivity(), R.layout.setting_data_dialog, null);
		AlertDialog.Builder wancheng = new AlertDialog.Builder(getActivity());
		final Dialog dialog = wancheng.create();
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.getWindow().setContentView(view);
		TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
		tv_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private ProgressDialog pd_Orgin;
	/**
	 * what 0 carries the list_Q position to open, and what 2 shows the notice dialog; any other
	 * value only closes the progress dialog.
	 */
	private Handler handler_Orgin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_Orgin.isShowing()) {
				pd_Orgin.dismiss();
			}
			switch (msg.what) {
			case 0:
				int position = (Integer) msg.obj;
				showData(position);
				break;
			case 2:
				showNullDialog();
				break;
			}
		}
	};

	/**
	 * Builds the request from the list_Q entry at position: typeid is its itemid parsed as an
	 * integer, and testid is chosen by the itemid rule below.
	 */
	protected void orignListId(final int position) {
		pd_Orgin = new ProgressDialog(getActivity());
		pd_Orgin.setMessage("获取数据中...");
		pd_Orgin.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = null;
				try {
					params = new HashMap<String, Object>();
					params.put("service", "Question.questionRecord");
					params.put("uid", PreferencesUtils.getString(getActivity(), "id"));
					params.put("typeid", Integer.valueOf(list_Q.get(position).getItemid()));

					// For itemid "3", a non-empty sectionid is sent as an integer and otherwise
					// zid is used; for example, sectionid "" and zid 12 give testid 12. Other
					// itemids send sectionid unchanged.
					if (list_Q.get(position).getItemid().toString().equals("3")) {
						if (!TextUtils.isEmpty(list_Q.get(position).getSectionid())) {
							params.put("testid", Integer.valueOf(list_Q.get(position).getSectionid()));
						} else {
							params.put("testid", list_Q.get(position).getZid());
						}
					} else {
						params.put("testid", list_Q.get(position).getSectionid());
					}
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Orgin.sendEmptyMessage(1);
					} else {
						// Kept in a field so showData can read info.listid later on the main
						// thread.
						job = new JSONObject(jsonStr);
						job = job.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message m = Message.obtain();
							m.what = 0;
							m.obj = position;
							handler_Orgin.sendMessage(m);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Orgin.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler_Orgin.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	private List<DoQRecord.DoData> list_Q = new ArrayList<DoQRecord.DoData>();

	private JSONObject job;

	/**
	 * itemid 4 opens ExceciseQuestion with studyid (the sectionid) and listid. Any other itemid
	 * opens MoNiQuestion with question set to the itemid, plus sectionid when it is non-empty, zid
	 * when it is non-zero, and listid.
	 */
	protected void showData(int position) {

		try {
			if (Integer.valueOf(list_Q.get(position).getItemid()) == 4) { // 当为练习题
				Intent intent = new Intent(getActivity(), ExceciseQuestion.class);
				intent.putExtra("studyid", Integer.valueOf(list_Q.get(position).getSectionid()));
				Log.i("studyid", "" + Integer.valueOf(list_Q.get(position).getSectionid()));
				intent.putExtra("listid", Integer.valueOf(job.getJSONObject("info").getString("listid")));
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), MoNiQuestion.class);
				intent.putExtra("question", Integer.valueOf(list_Q.get(position).getItemid()));
				if (!TextUtils.isEmpty(list_Q.get(position).getSectionid())) {
					intent.putExtra("sectionid", Integer.valueOf(list_Q.get(position).getSectionid()));
				}
				if (list_Q.get(position).getZid() != 0) {
					intent.putExtra("zid", list_Q.get(position).getZid());
				}
				intent.putExtra("listid", Integer.valueOf(job.getJSONObject("info").getString("listid")));
				startActivity(intent);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
