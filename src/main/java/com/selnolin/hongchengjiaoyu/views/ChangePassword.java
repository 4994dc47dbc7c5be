/*
 * Changes the user's password through a POST request on a NoHttp queue that the activity owns.
 * save() checks the old password against the stored one and confirms the new entry twice before
 * sending. MyOnResponseListener shows a dialog while the request runs. On success it stores the
 * new password and returns result 101. onDestroy stops both the network listener and the queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity
{
	private RequestQueue requestQueue;
	private EditText et_OldPassword, et_NewPassword, et_CertainPassword;
	private NetObsever obsever;
	private boolean isNet = true; // 判断网络变化的辅助变量
	private boolean isNoFirst = false;// 判断网络是否为初次连接上
	private boolean isFirst = false;// 判断网络断开后又连接上

	private MyDialog mdialog;
	private final static int SAVE = 0x00;
	private ProgressDialog pd_save;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		mdialog = new MyDialog(this);
		changeTitle("修改密码");
		requestQueue = NoHttp.newRequestQueue();
		init();
	}

	/**
	 * Runs on onConnect. After a recorded loss it sets isFirst and restores isNet, so later
	 * connect() calls do nothing until net() runs again.
	 */
	protected void connect()
	{
		if (!isNet && !isFirst)
		{
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * Runs when the network is lost. It clears isNet and isFirst so the next connect() counts as a
	 * reconnection; isNoFirst stays set once true.
	 */
	protected void net()
	{
		if (!isNoFirst)
		{
			isNoFirst = true;
		}

		isFirst = false;
		isNet = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels pending requests and stops the queue created in onCreate, so no listener fires
		// after the activity is gone.
		obsever.stopNetStateUpdate();
		requestQueue.cancelAll();
		requestQueue.stop();
	}

	private void init()
	{
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener()
		{
			/**
			 * 有网络
			 */
			@Override
			public void onConnect()
			{
				connect();
			}

			/**
			 * 没有网络
			 */
			@Override
			public void netState()
			{
				net();
			}
		});

		et_OldPassword = (EditText) findViewById(R.id.change_mima_et_oldmima);
		et_NewPassword = (EditText) findViewById(R.id.change_mima_et_newmima);
		et_CertainPassword = (EditText) findViewById(R.id.change_mima_et_quedingnewmima);
	}

	@Override
	public void On_Enter(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.change_mima_btn_save:
			save();
			break;
		}
	}

	private void save()
	{
		// The old password is checked locally against the stored preference, so a wrong entry
		// never reaches the server.
		if (!PreferencesUtils.getString(this, "password").equals(et_OldPassword.getText().toString()))
		{
			PromptManager.showToast(ChangePassword.this, "原密码错误");
		} else if (TextUtils.isEmpty(et_NewPassword.getText().toString()))
		{
			PromptManager.showToast(ChangePassword.this, "新密码为空");
		} else if (!et_NewPassword.getText().toString().equals(et_CertainPassword.getText().toString()))
		{
			PromptManager.showToast(ChangePassword.this, "前后密码不一致");
		}
		else
		{// 修改密码: the passwords go in the POST body, not the URL
			// The uid comes from the stored id preference. The SAVE tag (0) is passed as what and
			// selects the case in onSucceed.
			String infoUrl = HttpIp.WIp_Base + "service=User.ChangePassword&uid=" +
					PreferencesUtils.getString(ChangePassword.this,"id");
			Request<String> inforequest = NoHttp.createStringRequest(infoUrl, RequestMethod.POST);
			inforequest.add("oldpwd", et_OldPassword.getText().toString());
			inforequest.add("newpwd", et_NewPassword.getText().toString());
			SimpleResponseListener<String> onResponseListener = new MyOnResponseListener();
			requestQueue.add(SAVE, inforequest,onResponseListener);
		}
	}

	/**
	 * The queue calls onStart before the request, then onSucceed or onFailed, then onFinish, which
	 * closes the dialog opened in onStart.
	 */
	class MyOnResponseListener extends SimpleResponseListener<String>
	{
		public void onStart(int what)
		{
			super.onStart(what);
			mdialog.show();
		}

		public void onSucceed(int what,Response<String> response)
		{
			switch (what)
			{
				case 0:
					try
					{
						JSONObject json_All = new JSONObject(response.get());
						JSONObject job = json_All.getJSONObject("data");
						// On code "0", the stored password is replaced with the new one so the
						// local check in save() matches next time; result 101 goes back to the
						// caller.
						if ("0".equals(job.getString("code").toString()))
						{
							PreferencesUtils.putString(ChangePassword.this, "password",et_NewPassword.getText().toString());
							PromptManager.showToast(ChangePassword.this, "密码修改成功");
							Intent intent = new Intent();
							setResult(101, intent);
							finish();
						} else
						{
							 Toast.makeText(ChangePassword.this, "密码修改失败",
							 Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
			}
		}

		/**
		 * A failed request shows no message; onFinish still closes the dialog.
		 */
		public void onFailed(int what,Response<String> response)
		{
		}

		public void onFinish(int what)
		{
			if (mdialog != null && mdialog.isShowing())
			{
				mdialog.dismiss();
			}
		}
	}
	
}
