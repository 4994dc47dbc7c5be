/*
 * Feedback form that limits the text to 140 characters with a live remaining count. It sends the
 * text and the stored user id to the server on a worker thread. handler_get closes the progress
 * dialog and, on success, shows a toast and closes the screen. A network observer shows one toast
 * when the connection drops and one when it returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@SuppressLint("HandlerLeak")
public class Suggest extends BaseActivity {
	private EditText et_Suggest;
	/**
	 * Limit used both to trim input and to compute the remaining count.
	 */
	private int num = 140;
	private TextView tv_Toast;
	private ProgressDialog pd_get;

	private NetObsever obsever;
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest_fankui);
		changeTitle("意见反馈");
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
		et_Suggest = (EditText) findViewById(R.id.fankui_et);
		tv_Toast = (TextView) findViewById(R.id.tv_toast);

		et_Suggest.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The text as it was before the change.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_Suggest.getSelectionStart();
				editEnd = et_Suggest.getSelectionEnd();
				if (s.length() > num) {
					PromptManager.showToast(Suggest.this, "你输入的字数已经超出了限制");
					// Drops the excess just before the selection end, which is the text just
					// typed when the cursor is at the end, or from the start when the cursor is
					// nearer to it.
					int delStart = Math.max(0, editEnd - (s.length() - num));
					s.delete(delStart, delStart + s.length() - num);
					int tempSelection = delStart;
					// setText runs this watcher again with 140 characters, which takes the else
					// branch and shows 0 left. The cursor is then put where the removed text
					// began.
					et_Suggest.setText(s);
					et_Suggest.setSelection(tempSelection);
				} else {
					tv_Toast.setText("您还可以输入" + (num - s.length()) + "个字");
				}
			}
		});
	}

	protected void connect() {
		// Toasts only after net has marked the network down, so an online start shows nothing.
		// Clearing isNoFirst lets the next disconnect toast again.
		if (!(isNet) && !(isFirst)) {
			PromptManager.showToast(this, "网络已经连接");
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// Toasts once per outage; repeated disconnect callbacks are ignored until connect clears
		// isNoFirst.
		if (!isNoFirst) {
			PromptManager.showToast(this, "网络已断开请检查网络连接");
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

	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.fankui_btn:
			sendData();
			break;
		}
	}

	private void sendData() {
		// Only an empty box is rejected; text made only of spaces is sent.
		if (TextUtils.isEmpty(et_Suggest.getText().toString())) {
			Toast.makeText(Suggest.this, "内容不能为空", 0).show();
		} else {
			pd_get = new ProgressDialog(this);
			pd_get.setMessage("获取数据中...");
			pd_get.show();
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "Company.feedback");
						// A missing or non-numeric stored id throws here and is reported as 发送失败.
						params.put("uid", Integer.valueOf(
								PreferencesUtils.getString(Suggest.this, "id")));
						params.put("content", et_Suggest.getText().toString());
						String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base,
								params);
						Log.i("Get", jsonStr);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_get.sendEmptyMessage(1);
						} else {
							JSONObject object = new JSONObject(jsonStr);
							JSONObject job = object.getJSONObject("data");
							if (job.getString("code").toString().equals("0")) {
								handler_get.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = job.getString("msg");
								handler_get.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						Log.e("Get", "feedback failed", e);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "发送失败";
						handler_get.sendMessage(msg);

					}
				}
			}.start();
		}
	}

	/**
	 * Every message dismisses the dialog; what 1 (empty reply) shows nothing and keeps the screen
	 * open.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(Suggest.this, "发送成功");
				finish();
				break;
			case 2:
				PromptManager.showToast(Suggest.this, (String) msg.obj);
				break;
			}
		}
	};
}
