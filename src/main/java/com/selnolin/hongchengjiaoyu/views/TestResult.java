/*
 * Shows the result of a finished test using values passed in the launching intent, and lets the
 * user review answers or start another round. init copies the extras into the views, and On_Enter
 * handles button clicks by view id and the intent's "type" extra. For a retry outside type 5,
 * orginListid shows a progress dialog and builds request parameters on a background thread from
 * stored preferences and extras. It then posts the parsed reply to handler_Orgin on the main
 * thread, which dismisses the dialog and passes the "info" object to showListId to open the
 * matching question screen. A network observer registered in init toggles three flags and is
 * stopped in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestResult extends BaseActivity {

    private TextView tv_TestScore, tv_QTime, tv_Accuracy, tv_Correct, tv_ErrorNumber,
            tv_Total, tv_Title, tv_TotalScore, tv_TotalTime;
    private LinearLayout lay_Time;
    private NetObsever obsever;
    /**
     * Network flags changed only by connect and net: isNet records the last reported state, and
     * isNoFirst and isFirst make each loss and each reconnect act once until the opposite event
     * resets them.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceshi_result);
        changeTitle("测试结果");
        init();
    }

    /**
     * Called on the observer's connect callback; it acts only after net has recorded a loss that
     * has not been answered yet, and it clears isNoFirst so the next loss is recorded again.
     */
    protected void connect() {
        if (isNet == false && isFirst == false) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Called on the observer's state callback; it records one loss until connect clears isNoFirst,
     * so repeated callbacks without a reconnect change nothing.
     */
    protected void net() {
        if (isNoFirst == false) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the observer ends the callbacks into connect and net, and clearing the handler
        // drops replies already queued so they are not handled after the activity is gone.
        obsever.stopNetStateUpdate();
        handler_Orgin.removeCallbacksAndMessages(null);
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

        tv_TestScore = (TextView) findViewById(R.id.test_result_tv_defen);
        tv_QTime = (TextView) findViewById(R.id.test_result_tv_usetime);
        tv_Accuracy = (TextView) findViewById(R.id.test_result_tv_zhengquelu);
        tv_Correct = (TextView) findViewById(R.id.test_result_tv_dadui);
        tv_ErrorNumber = (TextView) findViewById(R.id.test_result_tv_error);
        tv_Total = (TextView) findViewById(R.id.test_result_tv_total);
        lay_Time = (LinearLayout) findViewById(R.id.lay_time);
        // Type 5 results have no time to show, so the whole time row is hidden.
        if (getIntent().getIntExtra("type", -1) == 5) {
            lay_Time.setVisibility(View.GONE);
        }

        tv_Title = (TextView) findViewById(R.id.test_result_tv_title);
        // The launching intent must carry paper_title; if the extra is missing, the toString call
        // throws before the rest of the screen is filled.
        tv_Title.setText(getIntent().getStringExtra("paper_title").toString());

        tv_TotalScore = (TextView) findViewById(R.id.test_result_tv_totalscore);
        tv_TotalTime = (TextView) findViewById(R.id.test_result_tv_time);
        // Question kinds 1 and 2 are timed papers that also carry paper_total and paper_time;
        // paper_time must be a numeric string, or Integer.valueOf throws here.
        if (getIntent().getIntExtra("question", -1) == 1 ||
                getIntent().getIntExtra("question", -1) == 2) {
            tv_TotalScore.setText("考试得分（" + getIntent().getStringExtra("paper_total") + "）");
            int time = Integer.valueOf(getIntent().getStringExtra("paper_time"));
            // paper_time is read as minutes and shown as hours and minutes: 90 gives 90/60 = 1 and
            // 90%60 = 30, so "01:30:00"; 65 gives a remainder of 5, which takes the extra zero, so
            // "01:05:00".
            if (time % 60 >= 10) {
                tv_TotalTime.setText("答题时间（0" + time / 60 + ":" + time % 60 + ":00）");
            } else {
                tv_TotalTime.setText("答题时间（0" + time / 60 + ":0" + time % 60 + ":00）");
            }

        }

        // Score, time, rate and the counts are shown exactly as the caller formatted them, with no
        // parsing.
        tv_TestScore.setText(getIntent().getStringExtra("score"));
        tv_QTime.setText(getIntent().getStringExtra("time"));
        tv_Accuracy.setText(getIntent().getStringExtra("rate"));
        tv_Correct.setText("正确：" + getIntent().getStringExtra("right") + "道");
        tv_ErrorNumber.setText("错误：" + getIntent().getStringExtra("wrong") + "道");
        tv_Total.setText("总题数：" + getIntent().getStringExtra("totalDo") + "道");
    }

    @Override
    public void On_Enter(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.test_result_btn_again:
                // Retrying a type 5 session goes straight to ErrorQuestion with the same qtype;
                // every other type first asks the server for a new list id.
                if (getIntent().getIntExtra("type", -1) == 5) {
                    Intent intent = new Intent();
                    intent.setClass(this, ErrorQuestion.class);
                    intent.putExtra("qtype", getIntent().getIntExtra("qtype", -1));
                    startActivity(intent);
                    finish();
                } else {
                    orginListid();
                }
                break;
            case R.id.test_result_btn_jiexi:
                // The review screen depends on type: 1 opens SpecialAnswer, 2 and 3 open
                // LookAnswer with a section or study id as "studyid", and 5 opens ErrorA; any
                // other type does nothing.
                switch (getIntent().getIntExtra("type", -1)) {
                    case 1:
                        Intent intent1 = new Intent(this, SpecialAnswer.class);
                        intent1.putExtra("answer", "result");
                        intent1.putExtra("num", getIntent().getIntExtra("num", -1));
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(this, LookAnswer.class);
                        intent2.putExtra("answer", "result");
                        intent2.putExtra("studyid", getIntent().getIntExtra("sectionid", -1));
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(this, LookAnswer.class);
                        intent3.putExtra("answer", "result");
                        intent3.putExtra("studyid", getIntent().getIntExtra("studyid", -1));
                        startActivity(intent3);
                        break;
                    case 5:
                        Intent intent = new Intent();
                        intent.setClass(this, ErrorA.class);
                        intent.putExtra("answer", "result");
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    private ProgressDialog pd_Orgin;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and can touch the dialog and the views. What 0 carries
     * the "info" object and what 2 carries a server message.
     */
    private Handler handler_Orgin = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // pd_Orgin is always set by orginListid before the thread that sends these messages
            // starts; every message, including what 1 from failures, closes the dialog.
            if (pd_Orgin.isShowing()) {
                pd_Orgin.dismiss();
            }
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showListId(arr);
                    break;
                case 2:
                    PromptManager.showToast(TestResult.this, (String) msg.obj);
                    break;
            }
        }
    };

    private void orginListid() {
        pd_Orgin = new ProgressDialog(this);
        pd_Orgin.setMessage("获取数据中...");
        pd_Orgin.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The stored user id is kept as a string and converted to an Integer here; a
                    // missing or non-numeric value goes to the catch below.
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(TestResult.this, "id")));
                    // Type 1 asks for a special test list; grade uses the stored classgid when it
                    // is nonzero and otherwise falls back to the string-stored gid.
                    if (getIntent().getIntExtra("type", -1) == 1) {
                        params.put("service", "Question.SpecialTestList");
                        params.put("type", Integer.valueOf(PreferencesUtils.getString(TestResult.this, "tid")));
                        if (PreferencesUtils.getInt(TestResult.this, "classgid") != 0) {
                            params.put("grade", PreferencesUtils.getInt(TestResult.this, "classgid"));
                        } else {
                            params.put("grade", Integer.valueOf(PreferencesUtils.getString(TestResult.this, "gid")));
                        }
                        params.put("subject", PreferencesUtils.getInt(TestResult.this, "classsid"));
                        params.put("qtype", PreferencesUtils.getInt(TestResult.this, "qtype"));
                    } else {
                        // Types 2 and 3 ask for a question record. For type 2, question 1 and 2
                        // map to typeid 1 and 2, and anything else maps to 3; type 3 uses typeid 4
                        // with the study id.
                        params.put("service", "Question.questionRecord");
                        if (getIntent().getIntExtra("type", -1) == 2) {
                            if (getIntent().getIntExtra("question", -1) == 1) {
                                params.put("typeid", 1);
                            } else if (getIntent().getIntExtra("question", -1) == 2) {
                                params.put("typeid", 2);
                            } else {
                                params.put("typeid", 3);
                            }
                            // A sectionid of -1 means none was passed, so the zid extra is sent as
                            // testid instead.
                            if (getIntent().getIntExtra("sectionid", -1) != -1) {
                                params.put("testid", getIntent().getIntExtra("sectionid", -1));
                            } else {
                                params.put("testid", getIntent().getIntExtra("zid", -1));
                            }
                        } else if (getIntent().getIntExtra("type", -1) == 3) {
                            params.put("typeid", 4);
                            params.put("testid", getIntent().getIntExtra("studyid", -1));
                        }
                    }

                    Log.i("params", "" + params);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    // An empty reply and any exception, parse errors included, both send what 1;
                    // the handler only closes the dialog for it, so the user stays on the result
                    // screen.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Orgin.sendEmptyMessage(1);
                    } else {
                        // The reply is expected to look like {"data":{"code":...,"info":{...}}} on
                        // success, or to carry "msg" instead of "info" when code is not "0".
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Orgin.sendMessage(message);
                        } else {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Orgin.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler_Orgin.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Opens a new attempt with the listid returned by the server, which arrives as a string and is
     * converted here. Each case calls finish so Back does not return to this old result. Parse
     * failures are only logged, which leaves the user on this screen with nothing opened.
     */
    protected void showListId(JSONObject arr) {
        try {
            switch (getIntent().getIntExtra("type", -1)) {
                case 1:
                    Intent intent1 = new Intent();
                    intent1.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                    intent1.putExtra("qnum", getIntent().getIntExtra("num", -1));
                    intent1.setClass(this, SpecialQuestion.class);
                    startActivity(intent1);
                    finish();
                    break;
                case 2:
                    Intent intent2 = new Intent();
                    intent2.setClass(this, MoNiQuestion.class);
                    intent2.putExtra("question", getIntent().getIntExtra("question", -1));
                    intent2.putExtra("sectionid", getIntent().getIntExtra("sectionid", -1));
                    // The zid is passed on only for question kind 3, the one not timed, and
                    // paper_time only for the timed kinds 1 and 2, which mirrors the checks in
                    // init and in the request.
                    if (getIntent().getIntExtra("question", -1) == 3) {
                        intent2.putExtra("zid", getIntent().getIntExtra("zid", -1));
                    }
                    intent2.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                    if (getIntent().getIntExtra("question", -1) != 3) {
                        intent2.putExtra("time", getIntent().getStringExtra("paper_time"));
                    }
                    startActivity(intent2);
                    finish();
                    break;
                case 3:
                    Intent intent3 = new Intent();
                    intent3.setClass(this, ExceciseQuestion.class);
                    intent3.putExtra("listid", Integer.valueOf(arr.getString("listid")));
                    intent3.putExtra("studyid", getIntent().getIntExtra("studyid", -1));
                    startActivity(intent3);
                    finish();
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
