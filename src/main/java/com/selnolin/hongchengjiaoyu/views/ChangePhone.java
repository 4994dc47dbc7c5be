/*
 * Lets the user move their account to a new mobile number in two stages. getV checks the new
 * number, fetches a verification code on a worker thread and keeps it in yCode, while TimeCount
 * locks the fetch button for about a minute. submit then checks the old number against the stored
 * "true_tel" preference, the password, and the typed code against yCode before posting the change.
 * Each worker thread reports back through its own Handler, which closes the matching progress
 * dialog and shows the outcome, so getV must succeed before submit can pass its code check.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePhone extends BaseActivity {

    private EditText et_OldPhone;
    private EditText et_NewPhone;
    private EditText et_VerificationCode;
    private EditText et_LoginPassword;
    private TextView tv_HuoQu;
    private ProgressDialog pd_YanZ;
    private Activity context;
    private TimeCount time;
    /**
     * Code returned by the server in getV; it stays null until a fetch succeeds, so submit rejects
     * any typed code before then.
     */
    private String yCode;
    private NetObsever obsever;
    /**
     * Connectivity flags toggled by net and connect; in this class they are only updated by those
     * two methods and drive no UI or requests.
     */
    private boolean isNet=true;
    private boolean isNoFirst=false;
    private boolean isFirst=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mima);
        context = this;
        changeTitle("申请更换手机号码");
        // 60000 ms in total with 1000 ms ticks, so the fetch button stays locked for about a
        // minute after each successful code request.
        time=new TimeCount(60000, 1000);
        init();
    }

    protected void connect() {
        // Acts only after net has cleared isNet; the isFirst guard turns repeated connect
        // callbacks into no-ops until net runs again.
        if (!isNet && !isFirst) {
            isFirst=true;
            isNoFirst=false;
            isNet=true;
        }
    }

    protected void net() {
        if (!isNoFirst) {
            isNoFirst=true;
        }
        isFirst=false;
        isNet=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener set up in init, which is also where obsever is created.
        obsever.stopNetStateUpdate();
    }

    private void init() {
        obsever = new NetObsever(ChangePhone.this);
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            @Override
            public void onConnect() {
                ChangePhone.this.connect();
            }

            @Override
            public void netState() {
                ChangePhone.this.net();
            }
        });
        et_OldPhone = (EditText) findViewById(R.id.change_phone_et_oldphone);
        et_NewPhone = (EditText) findViewById(R.id.change_phone_et_newphone);
        et_VerificationCode = (EditText) findViewById(R.id.change_phone_et_yanzhengma);
        et_LoginPassword = (EditText) findViewById(R.id.change_phone_et_loginmima);

        tv_HuoQu = (TextView) findViewById(R.id.change_phone_btn_huoquyanzhengma);
        tv_HuoQu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getV();
            }
        });

    }

    /**
     * 判断是否是手机号
     */
    public boolean isMobileNo(String mobile) {
        // Accepts exactly 11 digits that start with an allowed prefix: "13812345678" matches
        // through 1[3|5|8][0-9] followed by eight digits, and "14512345678" matches through
        // 14[5|7]; a different prefix or length fails.
        Pattern p = Pattern.compile("^((1[3|5|8][0-9])|(14[5|7])|(17[0|1|6|7|8]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    protected void getV() {
        if (TextUtils.isEmpty(et_NewPhone.getText().toString())) {
            PromptManager.showToast(context, "请输入手机号");
        } else if (!isMobileNo(et_NewPhone.getText().toString())) {
            PromptManager.showToast(context, "手机号格式错误");
        } else {
            // The dialog is created before the thread starts, so handler_time always finds pd_YanZ
            // set when it dismisses it.
            pd_YanZ = new ProgressDialog(ChangePhone.this);
            pd_YanZ.setMessage("获取验证码...");
            pd_YanZ.show();
            new Thread() {
                @Override
                public void run() {
                    String jsonStr;
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("service", "User.GetCode");
                        params.put("mobile", et_NewPhone.getText().toString());
                        params.put("type", 3);
                        jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                        // the response carries the verification code, so only its presence is logged
                        Log.i("Json", TextUtils.isEmpty(jsonStr) ? "empty response" : "response received");

                        // An empty response and any exception both post 1, which handler_time
                        // handles only by closing the dialog, with no toast.
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_time.sendEmptyMessage(1);
                        } else {

                            JSONObject job = new JSONObject(jsonStr)
                                    .getJSONObject("data");
                            // A data.code of "0" means the code was sent; only then are yCode
                            // filled and the countdown started, and any other code posts 2.
                            if (job.getString("code").toString().equals("0")) {
                                yCode = job.getJSONObject("info").getString("code").toString();
                                time.start();
                                handler_time.sendEmptyMessage(0);
                            } else {
                                handler_time.sendEmptyMessage(2);
                            }
                        }

                    } catch (Exception e) {
                        handler_time.sendEmptyMessage(1);
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can touch views for messages posted by the worker thread. Messages: 0 code sent, 1 no
     * response or error, 2 refused by the server.
     */
    private Handler handler_time = new Handler() {

        public void handleMessage(Message msg) {

            if (pd_YanZ.isShowing()) {
                pd_YanZ.dismiss();
            }

            switch (msg.what) {
                case 0:
                    PromptManager.showToast(ChangePhone.this, "请注意查收验证码");
                    break;
                case 2:
                    PromptManager.showToast(context, "验证有误，请重试");
                    break;
            }

        }

    };

    @Override
    public void On_Enter(View view) {
        // Dispatches clicks by view id; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.change_phone_btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(et_OldPhone.getText().toString())) {
            PromptManager.showToast(this, "旧手机号为空");
        } else if (!et_OldPhone.getText().toString().equals(PreferencesUtils.getString(this, "true_tel"))) {
            PromptManager.showToast(this, "旧手机号输入错误");
        } else if (TextUtils.isEmpty(et_LoginPassword.getText().toString())) {
            PromptManager.showToast(this, "登录密码为空");
        } else if (!et_VerificationCode.getText().toString().equals(yCode)) {
            PromptManager.showToast(this, "验证码错误");
        } else {
            pd_sub = new ProgressDialog(ChangePhone.this);
            pd_sub.setMessage("正在提交...");
            pd_sub.show();
            new Thread() {
                @Override
                public void run() {
                    String jsonStr;
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("service", "User.ChangeMobile");
                        params.put("uid", PreferencesUtils.getString(ChangePhone.this, "id"));
                        params.put("o_tel", et_OldPhone.getText().toString());
                        params.put("n_tel", et_NewPhone.getText().toString());
                        params.put("password", et_LoginPassword.getText().toString());
                        // The password goes in the POST body, not the URL.
                        jsonStr = NetUtils.sendByPost(HttpIp.Ip_Base, params);

                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_sub.sendEmptyMessage(1);
                        } else {

                            JSONObject job = new JSONObject(jsonStr)
                                    .getJSONObject("data");
                            if (job.getString("code").toString().equals("0")) {
                                // Both stored numbers are updated before the result is posted, so
                                // a later submit checks the old number against the new one.
                                PreferencesUtils.putString(ChangePhone.this, "mobile", et_NewPhone.getText().toString());
                                PreferencesUtils.putString(ChangePhone.this, "true_tel", et_NewPhone.getText().toString());
                                // On success the message carries the server's msg text, which
                                // handler_sub shows as the toast.
                                handler_sub.sendMessage(handler_sub.obtainMessage(0, job.getString("msg")));
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = job.getString("msg");
                                handler_sub.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        // Exceptions post 2 without an object, so handler_sub falls back to its
                        // fixed failure text.
                        handler_sub.sendEmptyMessage(2);
                    }
                }
            }.start();

        }
    }

    ProgressDialog pd_sub;

    private Handler handler_sub = new Handler() {

        public void handleMessage(Message msg) {

            if (pd_sub.isShowing()) {
                pd_sub.dismiss();
            }

            // Message 1, an empty response, only closes the dialog.
            switch (msg.what) {
                case 0:
                    PromptManager.showToast(ChangePhone.this, (String) msg.obj);
                    Intent intent = new Intent();
                    intent.putExtra("phone", 1);
                    // Hands result code 101 and the extra "phone" = 1 back to the activity that
                    // started this one for a result, then closes.
                    setResult(101, intent);
                    finish();
                    break;
                case 2:
                    PromptManager.showToast(ChangePhone.this, msg.obj != null ? (String) msg.obj : "提交失败，请重试");
                    break;

            }

        }

    };


    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Unlocks the button and restores its label once the countdown ends.
         */
        public void onFinish() {
            tv_HuoQu.setText("获取验证码");
            tv_HuoQu.setClickable(true);
        }

        /**
         * Locks the button on each tick and shows whole seconds left: 45300 ms remaining shows 45
         * because of integer division.
         */
        public void onTick(long millisUntilFinished) {
            tv_HuoQu.setClickable(false);
            tv_HuoQu.setText(millisUntilFinished / 1000 + "秒后重发");
        }


    }
}
