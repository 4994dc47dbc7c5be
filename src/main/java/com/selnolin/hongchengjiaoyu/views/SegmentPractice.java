/*
 * Shows chapter practice: an expandable list of chapters (groups) and their sections (children),
 * fetched for the stored level ("segclassgid"), course ("zjsid") and type ("tid"). Each network
 * request runs on a new Thread, stores its parsed reply in a field and posts a what code to its
 * own Handler, where 0 means success and 2 means an error; that Handler then updates the views on
 * the main thread. onStart loads the chapter list, first picking a default course through getSub
 * when no level is stored, and fetches the user record into jobVip at the same time. The level and
 * course tabs open popups whose picks are written to preferences before getData reloads. Tapping a
 * chapter or section button checks login, VIP status and the chapter's exchange flag, then either
 * fetches a question record and opens MoNiQuestion or opens DuiHuanCer.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.GradeSegAdapter;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.SegmentPracticeData;
import com.selnolin.domain.SubjectData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyExpendListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentPractice extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rel_Level,rel_Course;
	private LinearLayout ll_Level,ll_Course;
	private TextView tv_Level,tv_Course;
	private ImageView iv_Level,iv_Course;
	private GradeSegAdapter gradeAdapter ;
	private GradeData gradeData;
	private ListView list_G;
	private TextView tv_Wu;
	/**
	 * Level id chosen in the level popup. init starts it from the stored "segclassgid", and it is
	 * persisted only once a course is also picked.
	 */
	private int segclassgid;
	/**
	 * Data object of the last chapter-level question record; showData(int) reads its info.listid.
	 */
	JSONObject job;
	/**
	 * User record from getVip. It is assigned before its code is checked, so a reply with a
	 * non-zero code can lack "info"; the VIP test then throws, is caught, and falls through to the
	 * exchange check.
	 */
	JSONObject jobVip;
	private MyExpendListview lv_ZhangJie;
	private PopupWindow popupWindow;
	/**
	 * 0 while the list is showing; a practice button sets it to 1 so a later reconnect does not
	 * reload. onStart resets it.
	 */
	private int type = 0;
	/**
	 * Receives getVip's messages but acts on none of them; the VIP state is read directly from
	 * jobVip when a button is tapped.
	 */
	private Handler handler_Vip = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	private NetObsever obsever;
	/**
	 * With isNoFirst and isFirst, makes each outage trigger at most one reload: net() records a
	 * loss once, and connect() reacts once to the next reconnect.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	private ProgressDialog pd_sub;
	/**
	 * Result of getSub: 0 continues to showSubData and 2 shows the error text. An empty reply (1)
	 * has no case, so nothing happens.
	 */
	private Handler handler_sub = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showSubData();
				break;
			case 2:
				PromptManager.showToast(SegmentPractice.this, (String)msg.obj);
				break;
			}
		};
	};
	private ProgressDialog pd_get;
	/**
	 * Result of getData. The load dialog is closed for every message, including the 1 sent for an
	 * empty reply here and by getJiBieData.
	 */
	private Handler handler_get = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (pd_get != null&&pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				showData();
				break;
			case 2:
				// On error the chapter list is emptied and rebound, so the empty view tv_Wu
				// appears instead of stale chapters.
				zData.clear();
				muluAdapter = new MuluAdapter();
	        	lv_ZhangJie.setAdapter(muluAdapter);
				PromptManager.showToast(SegmentPractice.this, (String)msg.obj);
				break;
			}
		};
	};
	private SubjectData subData;
	private List<SubjectData.Subject> list_Sub;
	private SegmentPracticeData data;
	/**
	 * Chapters currently shown. showData replaces it with the server list, and the adapter reads
	 * it on every call.
	 */
	private List<SegmentPracticeData.ZhangData> zData = new ArrayList<SegmentPracticeData.ZhangData>();
	private MuluAdapter muluAdapter;
	private ProgressDialog pd_Orgin;
	/**
	 * Result of the chapter-level orginListId. pd_Orgin is always created there before its thread
	 * starts, so it is non-null here.
	 */
	private Handler handler_Orgin = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (pd_Orgin.isShowing()) {
				pd_Orgin.dismiss();
			}
			switch (msg.what) {
			case 0:
				// obj carries the chapter position the record was requested for.
				int gPosition = (Integer)msg.obj;
				showData(gPosition);
				break;
			case 2:
				// The error text in msg.obj is not passed on; the dialog shows its layout's fixed
				// content.
				showNullDialog();
				break;
			}
		};
	};
	/**
	 * Entries of the level or the course popup, depending on index when they were fetched.
	 */
	private List<GradeData.GradeInfo> list_Line;
	private ProgressDialog pd_JiBie;
	private Handler handler_JiBie = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showGradeData();
				break;
			case 2:
				PromptManager.showToast(SegmentPractice.this, (String)msg.obj);
				break;
			}
		};
	};
	/**
	 * Which popup is open: 1 for the level list, 2 for the course list. getJiBieData reads it, and
	 * GradeSegAdapter is given it.
	 */
	private int index = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhangjie_lianxi);
		changeTitle("章节练习");
		init();
		setListener();
	}
	
	protected void onStart() {
		super.onStart();
		// Resets the tapped-button flag so a later reconnect may reload again.
		type = 0;
		// Without a stored level, subjects are fetched first so showSubData can store a default
		// course before getData runs. With one, the list loads straight away.
		if (PreferencesUtils.getInt(this, "segclassgid", 0)==0) {
			getSub();
		}else {
			getData();
		}
		// Runs alongside the list load; its result is only read when a practice button is tapped.
		getVip();
	};
	private void getVip() {
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> paramsMap2 = new HashMap<String, Object>();
					paramsMap2.put("service", "user.getUserInfo");
					// uid is sent only when a user id is stored. A non-numeric id throws, the
					// empty catch swallows it, and jobVip keeps its previous value.
					if (!TextUtils.isEmpty(PreferencesUtils.getString(SegmentPractice.this, "id"))) {
						paramsMap2.put("uid", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "id")));
					}
					String result2 = NetUtils.sendByGet(HttpIp.Ip_Base, paramsMap2);
					
					Log.i("Get", result2);
					if (TextUtils.isEmpty(result2)) {
						handler_Vip.sendEmptyMessage(1);
					}else {
						JSONObject data = new JSONObject(result2).getJSONObject("data");
						jobVip = data;
						if (jobVip.getString("code").toString().equals("0")) {
							Message message = new Message();
							message.what = 0;
							message.obj = jobVip.getJSONObject("info");
							handler_Vip.sendMessage(message);
						}else {
							handler_Vip.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}
	
	/**
	 * Reloads after the network returns, at most once per outage and only while type is 0.
	 * Example: a loss calls net(), which sets isNet to false. The next onConnect sees isNet false
	 * and isFirst false, reloads, and sets isFirst true, so later onConnect calls do nothing until
	 * net() runs again.
	 */
	protected void connect() {
		if (!isNet && !isFirst) {
			if (type==0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Records a loss once; repeated loss callbacks are ignored until connect() clears isNoFirst.
	 */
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
		// Stops the updates requested in init so the listener no longer calls back into this
		// finished activity.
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
		
		rel_Level = (RelativeLayout) findViewById(R.id.zhangjie_lianxi_rel_jibie);
		rel_Course = (RelativeLayout) findViewById(R.id.zhangjie_lianxi_rel_kemu);
		
		ll_Level = (LinearLayout) findViewById(R.id.zhangjie_lian_xi_ll_jiebie);
		ll_Course = (LinearLayout) findViewById(R.id.zhangjie_lian_xi_ll_kemu);
		
		tv_Level = (TextView) findViewById(R.id.zhangjie_lian_xi_tv_jiebie);
		tv_Course = (TextView) findViewById(R.id.zhangjie_lian_xi_tv_kemu);
		
		iv_Level = (ImageView) findViewById(R.id.zhangjie_lian_xi_iv_jibie);
		iv_Course = (ImageView) findViewById(R.id.zhangjie_lian_xi_iv_kemu);
		
		tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
		lv_ZhangJie = (MyExpendListview) findViewById(R.id.zhangjie_lianxi_lv);
		// Removes the default arrow; getGroupView draws its own plus or minus icon from each
		// chapter's check flag.
		lv_ZhangJie.setGroupIndicator(null);
		// tv_Wu shows whenever the adapter has no chapters, including after a failed load.
		lv_ZhangJie.setEmptyView(tv_Wu);
		segclassgid = PreferencesUtils.getInt(this, "segclassgid", 0);
	}
	/**
	 * Loads the subjects of the stored level ("segclassgid"), or of the "gid" preference when no
	 * level is stored. If "gid" does not parse as an integer, the exception is shown as a failed
	 * load.
	 */
	private void getSub() {
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> paramsMap2 = new HashMap<String, Object>();
					paramsMap2.put("service", "Test.GetSubject");
					if (PreferencesUtils.getInt(SegmentPractice.this, "segclassgid")!=0) {
						paramsMap2.put("pid", PreferencesUtils.getInt(SegmentPractice.this, "segclassgid"));
					}else {
						paramsMap2.put("pid", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "gid")));
					}
					String result2 = NetUtils.sendByGet(HttpIp.Ip_Base, paramsMap2);
					Log.i("Get", result2);
					if (TextUtils.isEmpty(result2)) {
						handler_sub.sendEmptyMessage(1);
					}else {
						Gson gson = new Gson();
						JSONObject data = new JSONObject(result2).getJSONObject("data");
						subData = gson.fromJson(data.toString(), SubjectData.class);
						// Only code "0" counts as success; any other code forwards the server's
						// msg to be shown as a toast.
						if (subData.getCode().toString().equals("0")) {
							handler_sub.sendEmptyMessage(0);
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = subData.getMsg();
							handler_sub.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Parse errors and a non-numeric "gid" end here alike, with one generic
					// failure text.
					handler_sub.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();
	}
	/**
	 * Stores the first subject as the course only when none is stored (the -1 default), so an
	 * earlier pick is kept. It expects info to hold at least one subject.
	 */
	protected void showSubData() {
		list_Sub = subData.getInfo();
		if (PreferencesUtils.getInt(this, "zjsid", -1)==-1) {
			PreferencesUtils.putInt(this, "zjsid", Integer.valueOf(list_Sub.get(0).getId()));
		}
		getData();
		
	}
	private void getData() {
		// A new dialog is made for each load; handler_get dismisses it when any reply message
		// arrives.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> paramsMap2 = new HashMap<String, Object>();
					paramsMap2.put("service", "Question.SectionList");
					// tid, gid and id are stored as strings and parsed here. A missing or
					// non-numeric value throws NumberFormatException, which reaches the catch and
					// shows the generic failure.
					paramsMap2.put("type", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "tid")));
					// grade uses the stored level, not the segclassgid field, so a level picked in
					// the popup without a course leaves this query unchanged.
					if (PreferencesUtils.getInt(SegmentPractice.this, "segclassgid")!=0) {
						paramsMap2.put("grade", PreferencesUtils.getInt(SegmentPractice.this, "segclassgid"));
					}else {
						paramsMap2.put("grade", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "gid")));
					}
					paramsMap2.put("subject", PreferencesUtils.getInt(SegmentPractice.this, "zjsid"));
					if (!TextUtils.isEmpty(PreferencesUtils.getString(SegmentPractice.this, "id"))) {
						paramsMap2.put("uid", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "id")));
					}
					Log.i("params", ""+ paramsMap2);
					String result2 = NetUtils.sendByGet(HttpIp.Ip_Base, paramsMap2);
					Log.i("Get", result2);
					if (TextUtils.isEmpty(result2)) {
						handler_get.sendEmptyMessage(1);
					}else {
						Gson gson = new Gson();
						JSONObject data = new JSONObject(result2).getJSONObject("data");
						SegmentPractice.this.data = gson.fromJson(data.toString(), SegmentPracticeData.class);
						Log.i("data", "" + SegmentPractice.this.data);
						if (SegmentPractice.this.data.getCode().toString().equals("0")) {
							handler_get.sendEmptyMessage(0);
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = SegmentPractice.this.data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();
	}
	protected void showData() {
		// zData becomes the parsed server list itself, so later check-flag changes modify the
		// parsed data directly.
		zData = data.getInfo();
        muluAdapter = new MuluAdapter();
		lv_ZhangJie.setAdapter(muluAdapter);
		// Captured once, when the adapter is set; the listeners below only act on positions below
		// this count.
		final int groupCount = lv_ZhangJie.getCount();
	        // Expanding flips the chapter's check flag and redraws so getGroupView swaps the icon.
	        // Example: a middle chapter with check 0 becomes 1 and switches from jiahao to
	        // jianhao1.
	        lv_ZhangJie.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					for (int i = 0; i < groupCount; i++) {
						if (groupPosition == i) {
							if (zData.get(groupPosition).getCheck() == 0) {
								zData.get(groupPosition).setCheck(1);
							}else {
								zData.get(groupPosition).setCheck(0);
							}
							
						}
					}
					muluAdapter.notifyDataSetChanged();
					
				}
	        	
			});
	        // Collapsing leaves check at 0 whatever it was before.
	        lv_ZhangJie.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
	        	
	        	@Override
	        	public void onGroupCollapse(int groupPosition) {
	        		for (int i = 0; i < groupCount; i++) {
						if (groupPosition == i) {
							if (zData.get(groupPosition).getCheck() == 1) {
								zData.get(groupPosition).setCheck(0);
							}
							
						}
					}
	        		muluAdapter.notifyDataSetChanged();
	        		
	        	}
	        	
	        });
	}
	protected void showNullDialog() {
		View view = View.inflate(this, R.layout.setting_data_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The content is set after show() because an AlertDialog installs its own layout when
        // shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(view);
		TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	
	private void setListener() {
		rel_Level.setOnClickListener(this);
		rel_Course.setOnClickListener(this);
	}
	/**
	 * Adapter over zData: groups are chapters and children are their sections. It keeps no copy
	 * and reads zData on every call, so after zData or its check flags change,
	 * notifyDataSetChanged is enough to redraw.
	 */
	public class MuluAdapter extends BaseExpandableListAdapter{
		/**
		 * Overwritten by every getChildView call; each listener is attached right after the
		 * assignment, to that row's own layout.
		 */
		private View relative_lay;
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return zData.get(groupPosition).getSection().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated every time instead of reusing convertView, so each child row
			// gets fresh listeners and labels.
			convertView = LayoutInflater.from(SegmentPractice.this).inflate(R.layout.item_expand_list, null);
			TextView tv_Title = (TextView) convertView.findViewById(R.id.item_expand_tv_title);
			TextView tv_Index = (TextView) convertView.findViewById(R.id.item_expand_iv);
			ImageView iv_Jiedian = (ImageView) convertView.findViewById(R.id.item_jiedian_iv);
			Button btn = (Button) convertView.findViewById(R.id.item_expand_btn);
			relative_lay = (LinearLayout) convertView.findViewById(R.id.item_expand_lay);
			tv_Title.setText(zData.get(groupPosition).getSection().get(childPosition).getTitle());
			// Rows are numbered from 1: childPosition 0 shows "1".
			tv_Index.setText(childPosition+1+"");
			// With a stored user id, the label follows the section's finish code "1", "2" or "3",
			// and any other code keeps the layout's own text. Without an id, every row shows the
			// same start label.
			if (!TextUtils.isEmpty(PreferencesUtils.getString(SegmentPractice.this, "id"))) {
				if (zData.get(groupPosition).getSection().get(childPosition).getFinish().equals("1")) {
					btn.setText("继续");
				}else if (zData.get(groupPosition).getSection().get(childPosition).getFinish().equals("2")) {
					btn.setText("重做");
				}else if (zData.get(groupPosition).getSection().get(childPosition).getFinish().equals("3")) {
					btn.setText("测试");
				}
			}else {
				btn.setText("做题");
			}
			
			// Marks only the tapped section as checked and clears all its siblings in the same
			// chapter.
			relative_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < zData.get(groupPosition).getSection().size(); i++) {
						if (i == childPosition) {
							zData.get(groupPosition).getSection().get(i).setCheck(1);
						}else {
							zData.get(groupPosition).getSection().get(i).setCheck(0);
						}
						
					}
					muluAdapter.notifyDataSetChanged();
				}
			});
			
			btn.setOnClickListener(new View.OnClickListener() {
				// sectionid, zid and jobJ are set by the worker thread before the success message
				// is posted, so the handler below reads the values for this section.
				private String sectionid;
				private String zid;
				private JSONObject jobJ;
				private Handler handler_OrginJ = new Handler(){
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 0:
							try {
								final String obj = (String)msg.obj;
								Intent intent = new Intent();
								intent.setClass(SegmentPractice.this, MoNiQuestion.class);
								intent.putExtra("question", 3);
								// zid is the chapter id, sectionid the tapped section's id, and
								// listid comes from the record's info. A parse failure is only
								// logged and nothing opens.
								intent.putExtra("zid", Integer.valueOf(zid));
								intent.putExtra("sectionid", Integer.valueOf(sectionid));
								Log.i("id", ""+sectionid);
								intent.putExtra("listid", Integer.valueOf(jobJ.getJSONObject("info").getString("listid")));
								SegmentPractice.this.startActivity(intent);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							showNullDialog();
							break;
						}
					};
				};
				@Override
				public void onClick(View v) {
					type = 1;
					// A user who is not logged in is sent to login. A VIP user goes straight to
					// the record request. Otherwise the chapter's exchange flag chooses between
					// the record request (1) and the exchange screen.
					if (!PreferencesUtils.getBoolean(SegmentPractice.this, "isLogin")) {
						SegmentPractice.this.startActivity(new Intent(SegmentPractice.this, Login.class));
					}else {
						try {
							if (jobVip!=null) {
								if (jobVip.getJSONObject("info").getString("isvip").toString().equals("1")) {
									orginListId(groupPosition, childPosition);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (zData.get(groupPosition).getExchange()==1) {
							orginListId(groupPosition, childPosition);
						}else {
							// DuiHuanCer receives the chapter title, its integral value, and both
							// the section and chapter ids.
							Intent intent = new Intent();
							intent.setClass(SegmentPractice.this, DuiHuanCer.class);
							intent.putExtra("question", 3);
							intent.putExtra("name", zData.get(groupPosition).getTitle());
							intent.putExtra("integral", Integer.valueOf(zData.get(groupPosition).getIntegral()));
							intent.putExtra("sectionid", Integer.valueOf(zData.get(groupPosition).getSection().get(childPosition).getId()));
							intent.putExtra("testId", Integer.valueOf(zData.get(groupPosition).getId()));
							SegmentPractice.this.startActivity(intent);
						}
					}
				}
				
				// Requests the section's question record with typeid 3 and testid set to the
				// section id. No progress dialog is shown, and an empty reply (1) has no case in
				// handler_OrginJ.
				private void orginListId(final int groupPosition,
						final int childPosition) {
					new Thread() {
						public void run() {
							try {
								HashMap<String, Object> paramsMapOrgin = new HashMap<String, Object>();
								paramsMapOrgin
										.put("service", "Question.questionRecord");
								// The stored id is parsed only after the login check has passed;
								// if parsing fails, the catch posts 2 and the error dialog opens.
								paramsMapOrgin.put("uid", Integer
										.valueOf(PreferencesUtils.getString(SegmentPractice.this, "id")));
								paramsMapOrgin.put("typeid", 3);
								paramsMapOrgin.put("testid", zData.get(groupPosition).getSection().get(childPosition).getId());
								Log.i("params", "" + paramsMapOrgin);
								String result2 = NetUtils.sendByGet(
										HttpIp.Ip_Base, paramsMapOrgin);

								Log.i("Get", result2);

								if (TextUtils.isEmpty(result2)) {
									handler_OrginJ.sendEmptyMessage(1);
								} else {
									JSONObject data = new JSONObject(result2)
											.getJSONObject("data");
									jobJ = data;
									if (jobJ.getString("code").toString().equals("0")) {
										Message message = Message.obtain();
										message.what = 0;
										String id = zData.get(groupPosition).getSection().get(childPosition).getId();
										sectionid = id;
										String id2 = zData.get(groupPosition).getId();
										zid = id2;
										handler_OrginJ.sendMessage(message);
									}else {
										Message msg = new Message();
										msg.what = 2;
										msg.obj = jobJ.getString("msg");
										handler_OrginJ.sendMessage(msg);
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler_OrginJ.sendEmptyMessage(2);
							}
						};
					}.start();
				}
			});
			zData.get(groupPosition).getSection().get(childPosition).getCheck();
				
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Each chapter is expected to carry a non-null section list.
			return zData.get(groupPosition).getSection().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return zData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return zData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// Group rows reuse convertView, so every label, listener and icon below is set again
			// on each call.
			if (convertView==null) {
				convertView = LayoutInflater.from(SegmentPractice.this).inflate(R.layout.item_expand_listg, null);
			}
			TextView tv_Title = (TextView) convertView.findViewById(R.id.item_expandg_tv_title);
			ImageView iv_Bian = (ImageView) convertView.findViewById(R.id.item_expandg_iv);
			Button bt = (Button) convertView.findViewById(R.id.item_expandg_btn);
			// Logged-in rows show the chapter's finish label; without a user id, all rows show the
			// test label.
			if (!TextUtils.isEmpty(PreferencesUtils.getString(SegmentPractice.this, "id"))) {
				if (zData.get(groupPosition).getFinish().equals("1")) {
					bt.setText("继续");
				}else if (zData.get(groupPosition).getFinish().equals("2")) {
					bt.setText("重做");
				}else if (zData.get(groupPosition).getFinish().equals("3")) {
					bt.setText("测试");
				}
			}else {
				bt.setText("测试");
			}
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_expandg_lay);
			
			tv_Title.setText(zData.get(groupPosition).getTitle());
			// Same access check as for sections, but the record is requested for the whole chapter
			// and DuiHuanCer gets no section id.
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = 1;
					if (!PreferencesUtils.getBoolean(SegmentPractice.this, "isLogin")) {
						SegmentPractice.this.startActivity(new Intent(SegmentPractice.this, Login.class));
					}else {
						try {
							if (jobVip!=null) {
								if (jobVip.getJSONObject("info").getString("isvip").toString().equals("1")) {
									orginListId(groupPosition);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (zData.get(groupPosition).getExchange()==1) {
							orginListId(groupPosition);
						}else {
							Intent intent = new Intent();
							intent.setClass(SegmentPractice.this, DuiHuanCer.class);
							intent.putExtra("question", 3);
							intent.putExtra("name", zData.get(groupPosition).getTitle());
							intent.putExtra("integral", Integer.valueOf(zData.get(groupPosition).getIntegral()));
							intent.putExtra("testId", Integer.valueOf(zData.get(groupPosition).getId()));
							SegmentPractice.this.startActivity(intent);
						}
					}
				}
				
			});
			// The icon depends on position and on the check flag: the first chapter uses the top
			// variants, the last the bottom ones, and the rest the plain ones. Example: with three
			// chapters, chapter 0 collapsed shows jiahao_tou and chapter 2 expanded shows
			// jianhao1. A single chapter counts as first.
			if (groupPosition == 0) {
				if (zData.get(groupPosition).getCheck() == 1) {
					iv_Bian.setBackgroundResource(R.drawable.jianhao_tou);
					
				}else {
					iv_Bian.setBackgroundResource(R.drawable.jiahao_tou);
					
				}
			}else if (groupPosition == zData.size()-1) {
				if (zData.get(groupPosition).getCheck() == 1) {
					iv_Bian.setBackgroundResource(R.drawable.jianhao1);
					
				}else {
					iv_Bian.setBackgroundResource(R.drawable.jiahao_di);
					
				}
			}else {
				if (zData.get(groupPosition).getCheck() == 1) {
					iv_Bian.setBackgroundResource(R.drawable.jianhao1);
					
				}else {
					iv_Bian.setBackgroundResource(R.drawable.jiahao);
					
				}
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which change whenever zData is replaced.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child taps are handled by the row's layout listener and button, not by the list's
			// child click.
			return false;
		}
		
	}
	/**
	 * Chapter-level record request: shows a dialog, asks Question.questionRecord with testid set
	 * to the chapter id, and stores the reply in job. handler_Orgin then opens the questions or
	 * the error dialog.
	 */
	private void orginListId(final int gPosition) {
		pd_Orgin = new ProgressDialog(this);
		pd_Orgin.setMessage("获取数据中...");
		pd_Orgin.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> paramsMapOrgin = new HashMap<String, Object>();
					paramsMapOrgin
							.put("service", "Question.questionRecord");
					paramsMapOrgin.put("uid", Integer
							.valueOf(PreferencesUtils.getString(SegmentPractice.this, "id")));
					paramsMapOrgin.put("typeid", 3);
					paramsMapOrgin.put("testid", zData.get(gPosition).getId());
					Log.i("params", "" + paramsMapOrgin);
					String result2 = NetUtils.sendByGet(
							HttpIp.Ip_Base, paramsMapOrgin);

					Log.i("Get", result2);

					if (TextUtils.isEmpty(result2)) {
						handler_Orgin.sendEmptyMessage(1);
					} else {
						JSONObject data = new JSONObject(result2)
								.getJSONObject("data");
						job = data;
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							// The position is boxed into obj so the handler knows which chapter to
							// open.
							message.obj = gPosition;
							handler_Orgin.sendMessage(message);
						}else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Orgin.sendMessage(msg);
						}
						
					}
				} catch (Exception e) {
					handler_Orgin.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * Opens MoNiQuestion for a whole chapter, without a sectionid. A non-numeric id or a reply
	 * missing info.listid is only logged, and nothing opens.
	 */
	protected void showData(final int gPosition) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, MoNiQuestion.class);
			intent.putExtra("question", 3);
			intent.putExtra("zid", Integer.valueOf(zData.get(gPosition).getId()));
			intent.putExtra("listid", Integer.valueOf(job.getJSONObject("info").getString("listid")));
			startActivity(intent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The level tab highlights itself and opens the level popup; the course tab's styling is
		// applied inside initSPopuWindow.
		switch (v.getId()) {
		case R.id.zhangjie_lianxi_rel_jibie:
			index=1;
			rel_Level.setBackgroundResource(R.drawable.kjsp_line_01);
			rel_Course.setBackgroundResource(R.drawable.kjsp_line_02);
			tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
			tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
			iv_Level.setImageResource(R.drawable.kjsp_ico_01);
			iv_Course.setImageResource(R.drawable.kjsp_ico_02);
			initPopuWindow(R.layout.pop_online_baoban);
			break;
		case R.id.zhangjie_lianxi_rel_kemu:
			
			initSPopuWindow(R.layout.pop_online_baoban);
			break;

		default:
			break;
		}
	}

	/**
	 * Course popup. index is set to 2 before getJiBieData starts, so the query keeps pid and drops
	 * tid.
	 */
	private void initSPopuWindow(int layout) {
		View view = LayoutInflater.from(SegmentPractice.this).inflate(layout,
				null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		index=2;
		rel_Level.setBackgroundResource(R.drawable.kjsp_line_02);
		rel_Course.setBackgroundResource(R.drawable.kjsp_line_01);
		tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
		tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
		iv_Level.setImageResource(R.drawable.kjsp_ico_02);
		iv_Course.setImageResource(R.drawable.kjsp_ico_01);
		getJiBieData();
		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				// The level is persisted only when a course is picked. The field starts from the
				// stored level, so picking only a course keeps the saved level.
				PreferencesUtils.putInt(SegmentPractice.this, "segclassgid", SegmentPractice.this.segclassgid);
				
				PreferencesUtils.putInt(SegmentPractice.this, "zjsid",
						Integer.valueOf(list_Line.get(position).getId()));
				gradeAdapter.notifyDataSetChanged();
				// Reloads the chapters with the level and course just stored.
				getData();
				
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);

		// A background drawable, even an empty one, lets the popup close on outside touches and
		// the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Both popups fill the screen and are anchored under the level tab.
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}

	private void initPopuWindow(int layout) {
		View view = LayoutInflater.from(SegmentPractice.this).inflate(layout,
				null);
		list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
		
		// index is still 1 from onClick, so the level query is sent.
		getJiBieData();
		list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				// Kept only in the field until a course is chosen; initSPopuWindow then lists this
				// level's courses.
				segclassgid = Integer.valueOf(list_Line.get(position).getId());
				gradeAdapter.notifyDataSetChanged();
				initSPopuWindow(R.layout.pop_online_baoban);
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.showAsDropDown(rel_Level);
		popupWindow.update();
	}
	/**
	 * Fetches popup entries with Test.GetSubject into gradeData and posts to handler_JiBie. The
	 * list is bound only when the reply arrives, after the popup is already showing.
	 */
	private void getJiBieData() {
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Test.GetSubject");
					params.put("tid", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "tid")));
					// The level picked in the level popup, or else the stored one, takes priority
					// over the "gid" preference.
					if (SegmentPractice.this.segclassgid!=0) {
						params.put("pid", SegmentPractice.this.segclassgid);
					}else {
						// pid is resolved before index is checked, so a non-numeric "gid" makes
						// even the level query fail.
						params.put("pid", Integer.valueOf(PreferencesUtils.getString(SegmentPractice.this, "gid")));
					}
					// the level list is queried by tid only, the course list by pid only
				    if (index==1&&params.containsKey("pid")) {
				    	params.remove("pid");
					}
				    if (index==2&&params.containsKey("tid")) {
				    	params.remove("tid");
					}
					Log.i("params", ""+params);
					String result = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", result);
					
					// An empty reply goes to handler_get, which only closes a load dialog if one
					// is open.
					if (TextUtils.isEmpty(result)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject data = new JSONObject(result)
								.getJSONObject("data");
						gradeData = gson.fromJson(data.toString(),
								GradeData.class);
						if (gradeData.getCode().toString()
								.equals("0")) {
							handler_JiBie.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = gradeData.getMsg();
							handler_JiBie.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_JiBie.obtainMessage(2, "获取数据失败").sendToTarget();
				}
			};
		}.start();
	}
	/**
	 * Binds a new adapter to list_G, the list of the most recently opened popup.
	 */
	protected void showGradeData() {
		list_Line = gradeData.getInfo();
		gradeAdapter = new GradeSegAdapter(this, list_Line, index);
		list_G.setAdapter(gradeAdapter);
	}
	
	@Override
	public void On_Enter(View view) {

		// The title bar's back button finishes the activity.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
