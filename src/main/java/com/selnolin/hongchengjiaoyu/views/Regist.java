/*
 * A phone-number registration screen. Tapping the code button runs getV, which sends a
 * User.GetCode request on a background thread, records the number in vPhone and the returned code
 * in vStr. handler_v then starts a 120-second countdown through runnable. On_Reg checks the
 * entered fields against vStr and vPhone locally, then posts User.Reg and parses the reply into
 * registReply. On success, handler_reg creates a chat account named after the phone, calls
 * getQiDong (which reads registReply's uid) and closes the screen. Background threads report back
 * to the main thread through Handler messages.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.selnolin.domain.RegistQidongBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.NetWorkUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Regist extends BaseActivity {
	private EditText et_Phone,et_Verification,et_Password;
	private TextView btn_GetV,tv_Protocol;
	private CharSequence getVLabel;
	private int timer = 120;    //倒计时长，每次1000毫秒
	/**
	 * Sent as the regtype parameter of User.Reg. It stays 1 unless the radio group selects the
	 * second option.
	 */
	private int regtype=1;
	private Handler handler_time = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The decrement happens before the test. Started at 120, the first tick shows 119 and
			// reposts itself. After 120 ticks it reaches 0, resets to 120 and re-enables the
			// button, so the next request counts down in full again.
			if (--timer == 0) {
				timer = 120;
				btn_GetV.setText(getVLabel);
				btn_GetV.setClickable(true);
			} else {
				handler_time.postDelayed(this, 1 * 1000);
				btn_GetV.setText(timer + "秒后继续");
				btn_GetV.setClickable(false);
			}
		}
	};
	private ProgressDialog pd_v, pd_reg;
	private RadioGroup group;
	private Activity context;
	private NetObsever obsever;
	/**
	 * These flags change only in connect and net; no other method here reads them.
	 */
	private boolean isNet=true,isNoFirst=false,isFirst=false;
	private String rid;
	/**
	 * Handles the outcome of the registration thread: 88 means success and 2 carries a message to
	 * show. Any other value, such as 1 for an empty reply, only dismisses the dialog.
	 */
	private Handler handler_reg = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_reg.isShowing()&&pd_reg!=null) {
				pd_reg.dismiss();
			}
			switch (msg.what) {
			case 88:
				if (pd_reg.isShowing()&&pd_reg!=null) {
					pd_reg.dismiss();
				}
				PromptManager.showToast(Regist.this,"注册成功");
				// The verified number is stored under "true_tel" before the chat account is
				// created from the same field.
				PreferencesUtils.putString(Regist.this,"true_tel",et_Phone.getText().toString());
				// The chat signup runs on its own thread. getQiDong relies on registReply, which
				// the registration thread set before it posted 88.
				Regist.this.createRandomAccountAndLoginChatServer();
				getQiDong();
				// The screen closes right after both threads start. The chat error callback can
				// call finish again later.
				finish();
				break;
			case 2:
				if (pd_reg.isShowing()&&pd_reg!=null) {
					pd_reg.dismiss();
				}
				PromptManager.showToast(Regist.this,(String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private RegistQidongBean registReply;
	public JSONObject qidong;
	public Handler handler_Qidong = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				qidong = (JSONObject)msg.obj;
				break;
			case 2:
				PromptManager.showToast(Regist.this,(String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The code returned by the server. It stays empty until a request succeeds, and an empty input
	 * is already rejected in On_Reg before this comparison.
	 */
	private String vStr = "";
	private Handler handler_v = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, so a what of 1 (empty reply or exception) just closes
			// it silently.
			if (pd_v.isShowing()) {
				pd_v.dismiss();
			}
			switch (msg.what) {

			case 0:
				try {
				PromptManager.showToast(Regist.this, "验证码发送成功，请查看手机短信");
				// The countdown starts only after a successful send, and its first tick comes one
				// second later.
				handler_time.postDelayed(runnable, 1000);
				vStr=job.getJSONObject("info").getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				PromptManager
						.showToast(Regist.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The number that was current when the code was requested. On_Reg rejects registration if the
	 * phone field has changed since then.
	 */
	private String vPhone = "";
	private JSONObject job;
	private EditText zhuce_et_yaoqing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context=this;
		changeTitle("注册账号");
		init();
	}
	protected void connect() {
		// Acts only after net has marked the connection lost. Clearing isNoFirst lets the next
		// disconnect be handled again.
		if (isNet==false&&isFirst==false) {
			isFirst=true;
			isNoFirst=false;
			isNet=true;
		}
	}
	protected void net() {
		// Handles only the first loss signal; repeats are ignored until connect resets isNoFirst.
		if (isNoFirst==false) {
			isNoFirst=true;
			isFirst=false;
			isNet=false;
		}
	}
	@Override
	protected void onDestroy() {
		// Stopping the listener and clearing every handler, including the pending countdown
		// runnable, keeps callbacks from touching views after destruction.
		super.onDestroy();
		// 取消监听器
		obsever.stopNetStateUpdate();
		handler_Qidong.removeCallbacksAndMessages(null);
		handler_reg.removeCallbacksAndMessages(null);
		handler_time.removeCallbacksAndMessages(null);
		handler_v.removeCallbacksAndMessages(null);
	}
	private void init() {
		obsever=new NetObsever(Regist.this);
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
		zhuce_et_yaoqing=(EditText)findViewById(R.id.zhuce_et_yaoqing);
		et_Phone = (EditText) findViewById(R.id.zhuce_et_phone);
		et_Verification = (EditText) findViewById(R.id.zhuce_et_yanzheng);
		et_Password = (EditText) findViewById(R.id.zhuce_et_password);
		tv_Protocol=(TextView)findViewById(R.id.reg_tv_xieyi);
		group=(RadioGroup)findViewById(R.id.reg_group);
		tv_Protocol.setClickable(true);
		tv_Protocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Regist.this, CompanyInfo.class);
				// Type "2" is passed to CompanyInfo when the protocol text is tapped.
				intent.putExtra("type","2");
				startActivity(intent);
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.zhuce_rb_01:
					regtype=1;
					break;
				case R.id.zhuce_rb_02:
					regtype=2;
					break;
				default:
					break;
				}
			}
		});
		btn_GetV = (TextView) findViewById(R.id.reg_btn_yanzheng);
		// The original label is kept so the countdown can restore it when it reaches zero.
		getVLabel = btn_GetV.getText();
		btn_GetV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getV();
			}
		});
	}
	@Override
	public void createRandomAccountAndLoginChatServer() {
		String randomAccount = et_Phone.getText().toString();
		 
		createAccountToServer(randomAccount, "123456",
				new EMCallBack() {
					@Override
					public void onSuccess() {
						Regist.this.runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int errorCode, final String message) {
						Regist.this.runOnUiThread(new Runnable() {
							public void run() {
								if (errorCode == -1001) {
									Toast.makeText(context,
											"网络不可用", Toast.LENGTH_SHORT).show();
								}else if(errorCode == -1015){
									Toast.makeText(context,
											"用户已存在", Toast.LENGTH_SHORT).show();
								}else if(errorCode == -1021){
									Toast.makeText(context,
											"无开放注册权限", Toast.LENGTH_SHORT).show();
								}else if(errorCode == -1025){
									Toast.makeText(context,
											"用户名非法", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											"注册失败：" + message, Toast.LENGTH_SHORT)
											.show();
								}
								finish();
							}
						});
					}
				});
	}

	/**
	 * createAccountOnServer blocks, so it runs on a new thread. The callback fires on that thread,
	 * which is why the callers switch with runOnUiThread.
	 */
	private void createAccountToServer(final String uname,final String pwd,final EMCallBack callback){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					EMChatManager.getInstance().createAccountOnServer(uname, pwd);
					if(callback != null){
						callback.onSuccess();
					}
				}catch(EaseMobException e){
					if(callback != null){
						callback.onError(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		thread.start();
	}
	/**
	 * Reports device details (OS release, maker and model, ANDROID_ID, local IP) with a GET to
	 * User.startUp. Any exception, including a missing registReply, is swallowed.
	 */
	private void getQiDong() {
		Thread thread = new Thread() {
			private String jsonStr;

			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.startUp");
					params.put("uid",registReply.data.info.uid);
					params.put("system", "Android_"+Build.VERSION.RELEASE);
					params.put("phone_brand", Build.MANUFACTURER+","+Build.MODEL);
					params.put("serial_number", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					params.put("startup_ip", NetWorkUtils.getLocalIpAddress(context));
					// A non-empty stored "id" replaces the uid taken from the registration reply.
					if (!TextUtils.isEmpty(PreferencesUtils.getString(context, "id"))) {
						params.put("uid",PreferencesUtils.getString(context, "id"));
					}
					jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get_启动次数",jsonStr);
					qidong = new JSONObject(jsonStr).getJSONObject("data");
					Log.i("启动返回数据",""+qidong.toString());
					// Code "0" counts as success; anything else sends the server's msg through
					// what 2.
					if (qidong.getString("code").toString().equals("0")) {
						handler_Qidong.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = qidong.getString("msg");
						handler_Qidong.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}
	public void On_Reg(View view) {
		// The checks run in order and only the first failure is shown. For example, a valid phone
		// with a wrong code reports the code error without checking the password.
		if (TextUtils.isEmpty(et_Phone.getText().toString())) {
			PromptManager.showToast(this, "请输入手机号");
		} else if (!isMobileNo(et_Phone.getText().toString())) {
			PromptManager.showToast(this, "手机格式错误");
		} else if (TextUtils.isEmpty(et_Verification.getText().toString())) {
			PromptManager.showToast(this, "请输入验证码");
		} else if (!vStr.equals(et_Verification.getText().toString())) {
			PromptManager.showToast(this, "验证码输入错误");
		} else if (!vPhone.equals(et_Phone.getText().toString())) {
			PromptManager.showToast(this, "手机号和验证码不匹配");
		} else if (TextUtils.isEmpty(et_Password.getText().toString())) {
			PromptManager.showToast(this, "请输入密码");
		} else if(et_Password.getText().toString().length()<6){
			PromptManager.showToast(this,"密码输入不合法,不能小于6位字符");
			
		}else {
			pd_reg = new ProgressDialog(this);
			pd_reg.setMessage("注册中...");
			pd_reg.show();
			Thread thread = new Thread() {

				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "User.Reg");
						params.put("regtype", regtype);
						params.put("mobile", et_Phone.getText().toString());
						params.put("i_code",zhuce_et_yaoqing.getText().toString());
						params.put("password", et_Password.getText().toString());
						// tid and gid come from preferences saved elsewhere and are sent as
						// stored.
						params.put("tid", PreferencesUtils.getString(Regist.this, "tid"));
						params.put("gid", PreferencesUtils.getString(Regist.this, "gid"));
						// The password goes in the POST body, not the URL.
						String jsonStr = NetUtils.sendByPost(
								HttpIp.Ip_Base, params);
						Gson gson=new Gson();
						// The reply is parsed before the emptiness check. A reply with data.code 0
						// yields 88, any other code yields what 2 with data.msg, and any exception
						// yields what 2 with the network message.
						registReply=gson.fromJson(jsonStr,RegistQidongBean.class);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_reg.sendEmptyMessage(1);
						} else {
							if (registReply.data.code==0) {
								handler_reg
										.sendEmptyMessage(88);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = registReply.data.msg;
								handler_reg.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "注册失败，请检查网络";
						handler_reg.sendMessage(msg);
					}
				}
			};
			thread.start();
		}
	}

	/** 判断手机格式是否正确 */
	public boolean isMobileNo(String mobile) {
		// Accepts 11 digits: a 13x, 15x, 18x, 145, 147 or 170/171/176/177/178 prefix followed by 8
		// digits. "13812345678" matches ("138" + "12345678"), while "12345678901" fails because
		// the second digit is 2.
		Pattern p = Pattern
				.compile("^((1[3|5|8][0-9])|(14[5|7])|(17[0|1|6|7|8]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	public void getV() {
		if (TextUtils.isEmpty(et_Phone.getText().toString())) {
			PromptManager.showToast(this, "请输入手机号");
		} else if (!isMobileNo(et_Phone.getText().toString())) {
			PromptManager.showToast(this, "手机号格式错误");
		} else {
			// The number is captured on the main thread before the request starts, so On_Reg can
			// check that it still matches.
			vPhone = et_Phone.getText().toString();
			pd_v = new ProgressDialog(this);
			pd_v.setMessage("发送验证码中...");
			pd_v.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "User.GetCode");
						params.put("mobile", et_Phone.getText().toString());
						// Type 1 is sent together with the number to User.GetCode.
						params.put("type", 1);
						Log.i("params",""+params);
						// 获取String类型的json数据
						String jsonStr = NetUtils.sendByGet(
								HttpIp.Ip_Base, params);
						Log.i("Json", jsonStr);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_v.sendEmptyMessage(1);
						}
						job= new JSONObject(
								jsonStr).getJSONObject("data");
						Log.i("Yanzheng",""+String.valueOf(job));
						// On code "0" the returned code is stored in vStr before notifying;
						// otherwise the server's msg is sent as what 2. Any exception sends what
						// 1, which only closes the dialog.
						if (job.getString("code").toString().equals("0")) {
							vStr=job.getJSONObject("info").getString("code");
							handler_v.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = job.getString("msg");
							handler_v.sendMessage(msg);
						}
					} catch (Exception e) {
						handler_v.sendEmptyMessage(1);
					}
				}
			};
			thread.start();
		}
	}

}
