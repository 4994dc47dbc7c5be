/*
 * Resets an account password by phone number in two steps on one screen. getV checks the number,
 * requests an SMS code on a worker thread, keeps the code from the reply in vStr and starts a
 * 120-second button countdown through handler_time. On_Submit checks the form against that stored
 * code and posts the new password on another worker thread. Each worker reports to its own Handler
 * with message 0 for success, 2 for a server message and 1 for an empty reply or any exception.
 * Every handler first dismisses the progress dialog its request opened.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPwd extends BaseActivity {
	private EditText et_Phone, et_Verification, et_NewPwd;
	private Button btn_GetV;
	private ProgressDialog pd_reg, pd_v;
	private Activity context;
	/**
	 * Seconds left in the code countdown; run() lowers it and puts it back to 120 once it reaches
	 * 0, so outside run() it stays between 1 and 120.
	 */
	private int timer = 120;			//获取验证码的最大时间值
	private Handler handler_time = new Handler();
	/**
	 * Ticks once a second. The first tick, one second after a code is sent, shows 119 and disables
	 * the button. The 120th tick brings timer to 0, re-enables the button, restores its label and
	 * stops reposting, so the wait lasts about 120 seconds.
	 */
	private Runnable runnable = new Runnable() {			//验证码点击倒计时
		
		@Override
		public void run() {
			timer--;
			
			if (timer == 0) {
				btn_GetV.setClickable(true);
				btn_GetV.setText("获取验证码");
				timer = 120;
			} else {
				handler_time.postDelayed(this, 1000);
				
				btn_GetV.setText(timer + "秒后继续");
				btn_GetV.setClickable(false);
			}
		}
	};
	
	private NetObsever obsever;
	private boolean isNet = true; // 是否连接网络
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_wangjimima);
		changeTitle("找回密码");
		
		init();
	}
	
	/**
	 * Only acts on the first connect after a recorded disconnect (isNet false, isFirst not yet
	 * set); it clears isNoFirst so the next disconnect is recorded again.
	 */
	protected void connect() { // 监听网络是否链接
		if (!isNet && !isFirst) {
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Records a disconnect once; later disconnect callbacks are ignored until connect() clears
	 * isNoFirst.
	 */
	protected void net() { // 监听是否断开网络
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
		// Drops any pending countdown tick so runnable does not touch btn_GetV after the activity
		// is gone.
		handler_time.removeCallbacks(runnable);
	}

	private void init() {
		// The listener forwards state changes to connect() and net(); the matching
		// stopNetStateUpdate call is in onDestroy.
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
		
		et_Phone = (EditText) findViewById(R.id.wangji_et_phone);
		et_Verification = (EditText) findViewById(R.id.wangji_et_yan);
		et_NewPwd = (EditText) findViewById(R.id.wangji_et_password);
		
		btn_GetV = (Button) findViewById(R.id.wangji_btn_yanzheng);
		btn_GetV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getV();
			}
		});
	}
	
	// 手机号码格式验证
	public boolean isMobileNo(String mobile) {
		// Requires exactly 11 digits: a three-digit prefix from the 13x/15x/18x, 145/147 or 17x
		// groups, then 8 digits; 13812345678 matches, while 12812345678 and any 10-digit number do
		// not.
		Pattern p = Pattern
				.compile("^((1[3|5|8][0-9])|(14[5|7])|(17[0|1|6|7|8]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	
	/**
	 * Built with the activity on the UI thread, so messages from the submit thread are handled
	 * where views and toasts may be used; pd_reg is set before that thread starts.
	 */
	private Handler handler_reg = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_reg.isShowing()) {
				pd_reg.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				
				break;
			case 0:
				PromptManager.showToast(context, "提交成功");
				// A success closes the screen, and a server message (case 2) also closes it after
				// its toast.
				finish();
				
				break;
			case 2:
				
				PromptManager.showToast(context, (String) msg.obj);
				finish();
				break;
			}
		}
	};
	
	public void On_Submit(View view) {
		
		// Checks run in order and stop at the first failure: phone present, phone format, code
		// equal to vStr, password present, password at least 6 characters ("12345" is refused,
		// "123456" passes).
		if (TextUtils.isEmpty(et_Phone.getText().toString())) {
			PromptManager.showToast(context, "请输入手机号");
		} else if (!isMobileNo(et_Phone.getText().toString())) {
			PromptManager.showToast(FindPwd.this, "手机格式错误");
		} else if (TextUtils.isEmpty(vStr) || !vStr.equals(et_Verification.getText().toString())) {
			PromptManager.showToast(context, "验证码输入错误");
		} else if (TextUtils.isEmpty(et_NewPwd.getText().toString())) {
			PromptManager.showToast(context, "请输入密码");
		} else if (et_NewPwd.getText().toString().length() < 6) {
			PromptManager.showToast(context, "密码的位数不小于6");
		} else {
			pd_reg = new ProgressDialog(this);
			pd_reg.setMessage("提交中...");
			pd_reg.show();
			
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "User.ChangePwd");
						params.put("mobile", et_Phone.getText().toString());
						params.put("password", et_NewPwd.getText().toString());
						// The password goes in the POST body, not the URL.
						String jsonStr = NetUtils.sendByPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_reg.sendEmptyMessage(1);
						} else {
							// The reply must hold a data object whose code "0" means success; any
							// other code sends data.msg as message 2, and a parse error falls into
							// the catch as message 1.
							JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
							if (job.getString("code").equals("0")) {
								handler_reg.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = job.getString("msg");
								handler_reg.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_reg.sendEmptyMessage(1);
					}
				};
			}.start();
		}
		
	}
	
	/**
	 * Handles getV replies on the UI thread; only a success (case 0) starts the countdown, so a
	 * failed request leaves the button usable.
	 */
	private Handler handler_v = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_v.isShowing()) {
				pd_v.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				
				break;
			case 0:
				PromptManager.showToast(context, "验证码发送成功，请查看手机短信");
				handler_time.postDelayed(runnable, 1000);
				break;
			case 2:
				
				PromptManager.showToast(context, (String) msg.obj);
				
				break;
			}
		}
	};
	/**
	 * Code from the server for the number last requested; written by getV's worker thread and
	 * compared in On_Submit, and each later successful request replaces it.
	 */
	private String vStr = "";
	
	public void getV() {
		if (TextUtils.isEmpty(et_Phone.getText().toString())) {
			PromptManager.showToast(context, "请输入手机号");
		} else if (!isMobileNo(et_Phone.getText().toString())) {
			PromptManager.showToast(context, "手机格式错误");
		} else {
			pd_v = new ProgressDialog(this);
			pd_v.setMessage("发送验证码中...");
			pd_v.show();
			
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("mobile", et_Phone.getText().toString());
						params.put("service", "User.GetCode");
						params.put("type", 2);
						String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_v.sendEmptyMessage(1);
						} else {
							
							JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
							if (job.getString("code").equals("0")) {
								// The SMS code is taken from data.info.code before message 0 is
								// sent, so vStr is already set when the countdown starts.
								vStr = job.getJSONObject("info").getString("code");
								handler_v.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = job.getString("msg");
								handler_v.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_v.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}
}
