/*
 * Shows one online study item, fetched from the server by study id, as styled HTML in a WebView,
 * and lets the user step to the next item, open a consult or login screen, or start a practice
 * exercise. onCreate reads the intent extras, registers a network observer and calls getData,
 * whose background thread posts the reply to handler_get on the main thread for rendering. The
 * field job keeps the last detail reply and is shared: showData takes the title from it,
 * containStudy takes nextid from it, and its buy flag sets isVip. Tapping a link in the WebView
 * opens ChouJiangActivity instead and sets type to 1, which stops the refresh on reconnect.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class StudyOnlineDetail extends BaseActivity implements View.OnClickListener {

	private Activity context;

	private TextView tv_Title;

	private LinearLayout lay_ZiXun;
	private Button btn_Practice;
	private Button btn_Study;
	WebView web;

	private ProgressDialog pd_get;
	private JSONObject job;
	private int type = 0;//0表示没有跳转到其他界面，1表示跳转到了其他界面
	private int studyId;
	private int index;

	private NetObsever obsever;
	private boolean isNet = true;// 当前网络状态，true为有网络，false无网络
	private boolean isNoFirst = false;// 判断网络状态的第一次操作，第一次通知跟用户没关系
	private boolean isFirst = false;// 判断网络状态的第一次连接通知

	/**
	 * Created on the main thread, so it runs there; it always dismisses pd_get first, and what 1
	 * (empty reply) does nothing more.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_get.isShowing())
				pd_get.dismiss();
			switch (msg.what) {
			case 0:
				JSONObject data = (JSONObject) msg.obj;
				showData(data);
				break;
			case 2:
				PromptManager.showToast(StudyOnlineDetail.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set by getData to true when info.buy equals "0"; while true, the practice button only shows
	 * a toast.
	 */
	private boolean isVip = true;
	JSONObject job_Re;
	/**
	 * Fire-and-forget result of recordStudy: only a non-zero server code gives feedback, as a
	 * toast of the server's msg.
	 */
	private Handler handler_Record = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				PromptManager.showToast(StudyOnlineDetail.this, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	private ProgressDialog pd_Orgin;
	/**
	 * Any case 2, whether a server error or an exception, shows the same no-data dialog, and
	 * msg.obj is ignored.
	 */
	private Handler handler_Orgin = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_Orgin.isShowing())
				pd_Orgin.dismiss();
			switch (msg.what) {
			case 0:
				JSONObject arr = (JSONObject) msg.obj;
				showListData(arr);
				break;
			case 2:
				showNullDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_online_detail);

		context = this;

		changeTitle(PreferencesUtils.getString(this, "title"));

		init();
		getData();

		setListener();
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

		web = (WebView) findViewById(R.id.web_content);
		web.setWebViewClient(new webViewClient());
		// index stays 0 unless a position extra is given; containStudy uses it as the position in
		// Params.list.
		if (getIntent().getIntExtra("position", -1) != -1) {
			index = getIntent().getIntExtra("position", -1);
		}
		lay_ZiXun = (LinearLayout) findViewById(R.id.study_detail_lay_zixun);
		btn_Practice = (Button) findViewById(R.id.study_detail_btn_lianxi);
		btn_Study = (Button) findViewById(R.id.study_detail_btn_xuexi);

		if (getIntent().getStringExtra("id") != null) {
			// A non-numeric id extra throws NumberFormatException here, inside onCreate.
			studyId = Integer.valueOf(getIntent().getStringExtra("id"));
		}
	}

	/**
	 * Reacts only after net() has marked the device offline, so a drop followed by a reconnect
	 * refreshes once, and repeated connect notices are ignored until the next drop.
	 */
	protected void connect() {
		if (!isNet && !isFirst) {
			// 连接时刷新页面
			if (type == 0) {
				getData();
			}

			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * The first offline notice records the drop and re-arms connect(); later ones are ignored
	 * until a reconnect clears isNoFirst.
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
		// Pairs with requestNetStateUpdate in init so the observer stops calling back into a
		// finished activity.
		obsever.stopNetStateUpdate();
	}

	// 获取学习详情数据
	private void getData() {

		// A new dialog is made on each call, because containStudy calls this again for every next
		// item.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();

		new Thread() {
			public void run() {

				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.StudyDetails");
					params.put("studyid", studyId);
					params.put("uid", PreferencesUtils.getString(StudyOnlineDetail.this,
							"id"));
					String jsonStr = NetUtils.sendByGet(
							HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
						return;
					}
					// job is replaced only here, so containStudy keeps seeing the previous item
					// until this reply arrives.
					job = new JSONObject(jsonStr).getJSONObject("data");
					
					// A reply without info or buy throws here, before code is checked, and ends in
					// the generic failure toast.
					isVip = "0".equals(job.getJSONObject("info").getString("buy"));
					
					if (job.getString("code").toString().equals("0")) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = job.getJSONObject("info");
						handler_get.sendMessage(message);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = job.getString("msg");
						handler_get.sendMessage(msg);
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

	/**
	 * 显示所以数据
	 * 
	 * @param data 学习详情
	 */
	protected void showData(JSONObject data) {

		try {

			// The title comes from the shared job, not from data, though both hold the same info
			// object after a successful reply.
			changeTitle(job.getJSONObject("info").getString("title"));

			WebSettings webSettings = web.getSettings();
			webSettings.setJavaScriptEnabled(true);

			String str = "<!doctype html><html>\n"
					+ "<meta charset=\"utf-8\">"
					+ "<style type=\"text/css\">"
					+ "body{padding:0; margin:0;}\n"
					+ ".view_h1{ width:90%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n"
					+ ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n"
					+ ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n"
					+ ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n "
					+ ".con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n"
					+ "</style>\n" + "<body style=\"padding:0; margin:0; \">"
					+ "<div class=\"con\">" + data.getString("content")
					+ "</div>" + "</body>" + "</html>";

			// Relative image and link paths in the content resolve against HttpIp.Ip.
			web.loadDataWithBaseURL(HttpIp.Ip, str, "text/html", "utf-8", "");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListener() {

		lay_ZiXun.setOnClickListener(this);
		btn_Practice.setOnClickListener(this);
		btn_Study.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_detail_lay_zixun:// 点击咨询布局时跳到LoginActivity
			if (TextUtils
					.isEmpty(PreferencesUtils.getString(StudyOnlineDetail.this, "id"))) {
				// No stored user id means not logged in, so the login screen opens first.
				startActivity(new Intent(this, Login.class));
			}else {
				startActivity(new Intent(this, LoginActivity.class).putExtra("message_to", 1));
			}
			break;
		case R.id.study_detail_btn_lianxi:// 点击练习按钮时显示
			if (isVip) {
				Toast.makeText(context, "您还不是全套VIP用户", 0).show();
			}else {
				orginListId();
			}
			break;
		case R.id.study_detail_btn_xuexi:// 点击学习按钮时显示
			containStudy();
			break;

		default:
			break;
		}
	}

	//这个页面的“学习”View的点击
	private void containStudy() {
		if (job == null) {
			return;
		}
		try {
			// With type 1 the item belongs to a list in Params.list, and the index extra is its
			// length: for index extra 5, index 4 is the last page, while index 2 moves to 3 and
			// marks Params.list entry 3 with check 1.
			if (getIntent().getIntExtra("type", -1) == 1) {
				Log.i("index", ""+getIntent().getIntExtra("index", -1));
				if (index == getIntent().getIntExtra("index", -1)-1) {
					PromptManager.showToast(StudyOnlineDetail.this, "已经是最后一页");
				} else {
					studyId = Integer.valueOf(job.getJSONObject("info")
							.getString("nextid"));
					index++;
					Params.list.get(index).setCheck(1);
					// The new item is recorded and then fetched; the two threads run
					// independently.
					recordStudy(studyId);
					getData();
				}
			} else {
				// Outside a list, an empty nextid marks the last item.
				if (!TextUtils.isEmpty(job.getJSONObject("info").getString(
						"nextid"))) {
					studyId = Integer.valueOf(job.getJSONObject("info")
							.getString("nextid"));
					recordStudy(studyId);
					getData();
				} else {
					PromptManager.showToast(StudyOnlineDetail.this, "已经是最后一页");
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//记录学习的id
	private void recordStudy(final int id) {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Study.studyRecord");
					// An empty or non-numeric stored id makes Integer.valueOf throw, and the empty
					// catch ends the thread without any message.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(
							StudyOnlineDetail.this, "id")));
					params.put("studyid", id);

					String jsonStr = NetUtils.sendByGet(
							HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Record.sendEmptyMessage(1);
						return;
					}
					job_Re = new JSONObject(jsonStr).getJSONObject("data");
					if (job_Re.getString("code").toString().equals("0")) {
						handler_Record.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = job_Re.getString("msg");
						handler_Record.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// 退出界面方法，xml文件里自带
		@Override
		public void On_Enter(View v) {
			// Wired from the layout XML, so it has no listener in setListener.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
		
		// 显示无数据提示对话框
		protected void showNullDialog() {
			View view = View.inflate(this, R.layout.setting_data_dialog, null);
			final Dialog dialog = new AlertDialog.Builder(this)
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The custom layout is set after show() so that it replaces the AlertDialog's default
			// content.
			dialog.getWindow().setContentView(view);
			TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
			tv_Cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}
		
		/**
		 * Asks the server for a practice record of type 4 for the current studyId; on success
		 * showListData opens the exercise screen with the returned record id.
		 */
		private void orginListId() {

			pd_Orgin = new ProgressDialog(this);
			pd_Orgin.setMessage("获取数据中...");
			pd_Orgin.show();

			new Thread() {
				public void run() {

					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "Question.questionRecord");
						params.put("uid", Integer.valueOf(PreferencesUtils.getString(StudyOnlineDetail.this, "id")));
						params.put("typeid", 4);
						params.put("testid", studyId);
						Log.i("params", "" + params);
						String jsonStr = NetUtils.sendByGet(
								HttpIp.Ip_Base, params);
						Log.i("Get", jsonStr);
						if (TextUtils.isEmpty(jsonStr)) {
							// what 1 only closes the progress dialog, with no message to the user.
							handler_Orgin.sendEmptyMessage(1);
							return;
						}
						JSONObject job = new JSONObject(jsonStr)
								.getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = job.getJSONObject("info");
							handler_Orgin.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_Orgin.sendMessage(msg);
						}
					} catch (Exception e) {
						handler_Orgin.sendEmptyMessage(2);
					}
				}
			}.start();
		}

		protected void showListData(JSONObject arr) {

			try {

				Intent intent = new Intent();
				intent.setClass(context, ExceciseQuestion.class);
				intent.putExtra("studyid", studyId);//学习id
				// A missing or non-numeric listid is caught below and no screen opens.
				intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));//记录id
				startActivity(intent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	

	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			type = 1;

			Intent intent = new Intent();
			intent.setClass(StudyOnlineDetail.this, ChouJiangActivity.class);
			intent.putExtra("type", 2);// 2为界面用来跳转
			intent.putExtra("link", url);// 向ChouJiangActivity里面传递的对应的link值
			startActivity(intent);
			return true;
		}
	}

}
