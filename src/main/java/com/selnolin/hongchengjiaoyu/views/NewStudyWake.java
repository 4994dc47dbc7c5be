/*
 * Screen for adding a study reminder on the date passed in the launching intent's "date" extra.
 * The user picks a time in a popup, which is shown zero-padded, and types a title and content. The
 * save button starts a worker thread that sends a GET request with service Glory.clockAdd and
 * posts the outcome to handler_get on the main thread. On success the entered reminder and the
 * server-returned id go back to the caller with result code 101, and the screen closes. Network
 * state is tracked with the same flag pattern as other screens, but nothing is reloaded here.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PopupWindowUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增提醒
 */
public class NewStudyWake extends BaseActivity {
    private TextView tv_Date;
    private TextView tv_Time;
    private LinearLayout ll_Time;
    private EditText et_Title;
    private EditText et_Content;
    private ProgressDialog pd_get;

    private NetObsever obsever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newstudy_wake);
        changeTitle("新增提醒");
        init();
    }

    /**
     * Same loss/reconnect state machine as other screens. Here connect() only resets the flags and
     * starts no request.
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
        // 开始监听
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
        tv_Date = (TextView) findViewById(R.id.new_wake_tv_riqi);
        tv_Time = (TextView) findViewById(R.id.new_wake_tv_time);
        et_Title = (EditText) findViewById(R.id.new_wake_et_title);
        et_Content = (EditText) findViewById(R.id.new_wake_et_content);
        ll_Time = (LinearLayout) findViewById(R.id.new_wake_ll_time);

        // The same "date" extra is displayed here, sent as alertdate in save and returned to the
        // caller in showData.
        tv_Date.setText(getIntent().getStringExtra("date"));
        ll_Time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupWindowUtils.showDatePopWindow(NewStudyWake.this,
                        new PopupWindowUtils.PopupWindowCallBack() {
                            @Override
                            public void doWork(int shi, int fen) {
                                // Each picked value below 10 gets a leading zero. For example, (9,
                                // 5) becomes "09:05", (9, 30) becomes "09:30" and (14, 3) becomes
                                // "14:03".
                                if (shi < 10) {
                                    if (fen < 10) {
                                        tv_Time.setText("0" + shi + ":0" + fen);
                                    } else {
                                        tv_Time.setText("0" + shi + ":" + fen);
                                    }

                                } else {
                                    if (fen < 10) {
                                        tv_Time.setText(shi + ":" + "0" + fen);
                                    } else {
                                        tv_Time.setText(shi + ":" + fen);
                                    }

                                }

                            }

                        });
            }
        });
    }

    @Override
    public void On_Enter(View view) {
        // Back closes the screen without setting a result. Save starts the background request.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.new_wake_btn_save:
                save();
                break;

            default:
                break;
        }
    }

    private void save() {
        // A new progress dialog is created on every save. handler_get dismisses it when any
        // outcome message arrives.
        pd_get = new ProgressDialog(this);
        pd_get.setMessage("获取数据中...");
        pd_get.show();

        new Thread() {
            public void run() {

                try {
                    //接口
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // Both ids are parsed as integers. A non-numeric stored value throws, and the
                    // catch below reports it as a failed save.
                    params.put("service", "Glory.clockAdd");
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(
                            NewStudyWake.this, "id")));
                    params.put("tid", Integer.valueOf(PreferencesUtils.getString(
                            NewStudyWake.this, "tid")));
                    params.put("alertdate", getIntent().getStringExtra("date"));
                    // Whatever text the time view currently holds is sent, including its initial
                    // layout text if no time was picked.
                    params.put("alerttime", tv_Time.getText().toString());
                    params.put("title", et_Title.getText().toString());
                    params.put("content",et_Content.getText().toString());

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    // An empty reply is posted as message 1. The handler only dismisses the dialog
                    // for it and shows no toast.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        // Kept in a field so that showData, running later on the main thread, can
                        // read the new reminder's "info" id.
                        job = new JSONObject(jsonStr).getJSONObject("data");
                        // Only code "0" counts as success. Any other code has the server's "msg"
                        // text shown as a toast.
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
                    // Any exception is reported to the user through message 2 with a fixed failure
                    // text, whether it comes from the network, JSON parsing or id parsing.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "保存失败";
                    handler_get.sendMessage(msg);
                }
            }
        }.start();
    }

    JSONObject job;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread. It
     * dismisses the progress dialog before acting on any message.
     */
    private Handler handler_get = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pd_get.isShowing()) {
                pd_get.dismiss();
            }

            switch (msg.what) {

                case 0:
                    PromptManager.showToast(NewStudyWake.this, "添加成功");
                    showData();
                    break;

                case 2:
                    PromptManager.showToast(NewStudyWake.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }

    };

    protected void showData() {
        try {
            Intent intent = new Intent();
            // Status "1" and rank "0" are fixed values. Time, title and content are read from the
            // fields as they are when the success message is handled.
            intent.putExtra("date", getIntent().getStringExtra("date"));
            intent.putExtra("status", "1");
            intent.putExtra("time", tv_Time.getText().toString());
            intent.putExtra("content", et_Content.getText().toString());
            intent.putExtra("title", et_Title.getText().toString());
            intent.putExtra("rank", "0");
            // If the reply's data has no "info", the JSONException is caught and the screen stays
            // open without a result.
            intent.putExtra("id", job.getString("info").toString());
            // The caller sees result code 101 together with these extras, and this happens only on
            // a successful save.
            setResult(101, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
