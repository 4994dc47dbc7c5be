/*
 * Edits the user's nickname. The field starts with the stored nickname, and the save button sends
 * the field's text to the User.ChangeName service on a background thread, with handler_get
 * applying the reply on the main thread. On success, the nickname the server returns replaces the
 * field and is written back to preferences, and the screen finishes with result code 101; failures
 * only show a toast. The NetObsever callbacks only toggle the connection flags and start no
 * request.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ExchangeNickName extends BaseActivity {

	private EditText tv_NickName;
	private Activity context;
	private ProgressDialog pd_get;
	private NetObsever obsever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nicheng);
		context = this;
		changeTitle("修改昵称");
		init();
	}

	/**
	 * Here connect and net change only these three flags; no request is repeated after the
	 * connection returns.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void connect() {
		if (!isNet && !isFirst) {
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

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
		tv_NickName = (EditText) findViewById(R.id.change_nicheng_tv_nicheng);

		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "nickname")))
			tv_NickName.setText(PreferencesUtils.getString(this, "nickname"));
	}

	@Override
	public void On_Enter(View view) {
		// Saving with an empty field is refused; btn_back still runs.
		if (view.getId() == R.id.change_nicheng_btn_baocun && TextUtils.isEmpty(tv_NickName.getText().toString())) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else {
			switch (view.getId()) {

			case R.id.change_nicheng_btn_baocun:
				// A new dialog is made for each save; handler_get closes it on whatever reply
				// arrives.
				pd_get = new ProgressDialog(ExchangeNickName.this);
				pd_get.setMessage("保存中");
				pd_get.show();
				new Thread() {
					public void run() {
						try {
							// {"service":"User.ChangeName",
							// "uid":"","name":""}//name为昵称
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("service", "User.ChangeName");

							params.put("name", tv_NickName.getText().toString());
							// The stored id string is parsed to an int; a non-numeric value throws
							// and ends in the failed-save toast.
							params.put("uid", Integer.valueOf(PreferencesUtils.getString(ExchangeNickName.this, "id")));
							String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
							if (TextUtils.isEmpty(jsonStr)) {
								// Empty reply: reported as a failed save.
								Message.obtain(handler_get, 2, "保存失败").sendToTarget();
							} else {
								JSONObject json1 = new JSONObject(jsonStr);
								JSONObject json = json1.getJSONObject("data");
								if (json.getString("code").toString().equals("0")) {

									Message message = Message.obtain();
									message.what = 0;
									// The nickname returned in info, not the typed text, is what
									// the handler shows and stores.
									message.obj = json.getJSONObject("info").getString("nickname");
									handler_get.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.what = 2;
									message.obj = json.getString("msg");
									handler_get.sendMessage(message);
								}

							}
						} catch (Exception e) {
							Message.obtain(handler_get, 2, "保存失败").sendToTarget();
						}
					}

				}.start();
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the main thread. Only the save thread posts here, and that happens after pd_get is
	 * created.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_get.isShowing())
				pd_get.dismiss();

			switch (msg.what) {
			case 0:
				PromptManager.showToast(context, "修改昵称成功");
				String nickname = (String) msg.obj;
				tv_NickName.setText(nickname);
				// Stores the field's current text, which is the server's nickname just set above.
				PreferencesUtils.putString(ExchangeNickName.this, "nickname", tv_NickName.getText().toString());
				Intent data = new Intent();
				// The Intent only carries the flag 1 under nickname; the new name itself is in
				// preferences under the same key.
				data.putExtra("nickname", 1);

				setResult(101, data);
				finish();
				break;
			case 2:
				// msg.obj holds either the server's msg or the fixed failure text.
				PromptManager.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

}
