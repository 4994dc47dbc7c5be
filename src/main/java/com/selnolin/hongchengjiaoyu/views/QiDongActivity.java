/*
 * Launch screen. When the stored "isQi" flag is true it goes straight to SplishActivity. Otherwise
 * it shows a full-screen layout for DISPLAY_DURATION, then starts SplishActivity, finishes, and
 * sends a start-up report. The report runs on a background thread that posts the server's "data"
 * object to handler_Qidong, which stores it in qidong. JPush is notified on resume and pause.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.NetWorkUtils;
import com.selnolin.utils.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class QiDongActivity extends Activity {

    /**
     * Delay in milliseconds before leaving the launch screen: 2000 is two seconds.
     */
    private final long DISPLAY_DURATION = 2000;
    /**
     * Main-thread handler that holds the delayed runnable. onDestroy clears it, so leaving before
     * the two seconds end starts neither SplishActivity nor the report.
     */
    private final Handler splashHandler = new Handler();
    private String uniqueIuniqueId;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // This branch starts SplishActivity without setting a layout and without sending the
        // start-up report, then finishes this activity.
        if (PreferencesUtils.getBoolean(this, "isQi", false)) {
            startActivity(new Intent(this, SplishActivity.class));
            finish();
        } else {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_qi_dong);
            // After DISPLAY_DURATION this starts SplishActivity with a fade, finishes this
            // activity and only then fires the report.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(QiDongActivity.this, SplishActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QiDongActivity.this.startActivity(intent);
                    QiDongActivity.this.finish();
                    QiDongActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    // Called after finish(). The worker thread is not tied to the activity's
                    // lifecycle, so the report is still sent.
                    getQiDong();
                }

            }, DISPLAY_DURATION);
        }
    }

    public JSONObject qidong;

    private void getQiDong() {
        new Thread() {
            private String jsonStr;

            @Override
            public void run() {
                // Any exception, including a failed request, a null response or a missing key, is
                // caught and dropped, so the report has no visible outcome for the user.
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "User.startUp");
                    params.put("uid", PreferencesUtils.getString(QiDongActivity.this, "id"));
                    params.put("system", "Android_" + Build.VERSION.RELEASE);
                    params.put("phone_brand", Build.BRAND + "_" + Build.MODEL);
                    // The device's ANDROID_ID is sent as the serial number.
                    params.put("serial_number", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    params.put("startup_ip", NetWorkUtils.getLocalIpAddress(context));

                    if (!TextUtils.isEmpty(PreferencesUtils.getString(QiDongActivity.this, "id"))) {
                        params.put("uid", PreferencesUtils.getString(QiDongActivity.this, "id"));
                    }

                    jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get_启动次数", jsonStr);
                    JSONObject job = new JSONObject(jsonStr);
                    // qidong is also assigned directly on the worker thread, before handler_Qidong
                    // assigns the same object on the main thread.
                    qidong = job.getJSONObject("data");
                    Log.i("启动返回数据", "" + qidong.toString());
                    // Code "0" posts message 0 with the data object. Other codes post message 2,
                    // which handler_Qidong does not handle, so they have no effect.
                    if (qidong.getString("code").toString().equals("0")) {
                        handler_Qidong.obtainMessage(0, qidong).sendToTarget();
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = qidong.getString("msg");
                        handler_Qidong.sendMessage(msg);
                    }
                } catch (Exception e) {

                }

            }
        }.start();
    }

    public Handler handler_Qidong = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    qidong = (JSONObject) msg.obj;
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback before teardown, including the delayed start of
        // SplishActivity.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qi_dong, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
