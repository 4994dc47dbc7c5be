/*
 * Runs a review quiz over previously missed questions: it loads the set into the shared
 * Params.edata, or reuses one already there, and shows one question at a time by index. Each
 * question's HTML stem goes in a WebView and its options in a list adapter. Each answer is posted
 * to the server on a background thread, and replies come back through Handlers on the main thread.
 * There the fields isadapter and choice, set by the tap that sent the answer, decide whether to
 * move on, stay, or request the final result, which opens TestResult and closes this screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.ErrorData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorQuestion extends BaseActivity implements View.OnClickListener {

    private LinearLayout lay_content, lay_webtitle;
    private TextView tv_Time, tv_Number, tv_Style;
    private EditText et_Da;
    private LinearLayout lay_time, ll_vis;
    private Button btn_Pre, btn_Beh;
    /**
     * Position of the shown question in Params.edata's info list; also the key, as a string, into
     * Params.answer.
     */
    private int index = 0;
    /**
     * Hours and minutes of the countdown display; TimeCount lowers them one minute per 60-second
     * round, starting from 01:59.
     */
    int shi = 1, fen = 59;
    private TimeCount time;
    private MyListView lv_Qu;
    private String rDaAn;
    private ErrorQuestionAdapter adapter;
    /**
     * Progress dialogs for loading the set and for the final result request; pd_Send is never
     * created here.
     */
    private ProgressDialog pd_get, pd_Send, pd_Jiao;
    private String qStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhangjie_lianxiti);

        changeTitle("错题集");

        init();

        // A set already held in the shared Params.edata is reused, so every question's recorded
        // answer is reset to "" and every option is unchecked before showing it; otherwise the set
        // is fetched first.
        if (Params.edata != null) {
            for (int i = 0; i < Params.edata.getInfo().size(); i++) {
                Params.answer.put(i + "", "");

                for (int j = 0; j < Params.edata.getInfo().get(i).getItems().size(); j++)
                    Params.edata.getInfo().get(i).getItems().get(j).setCheck(0);
            }

            showData();
        } else
            getData();
    }

    private NetObsever obsever;

    /**
     * connect and net toggle the flags in turn: net only acts until connect has run, and connect
     * only after net has, so repeated calls of the same one change nothing.
     */
    protected void connect() {
        if (isNet == false && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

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
        // Stops the network callbacks registered in init; obsever is always set there, so this
        // cannot see null once onCreate ran.
        obsever.stopNetStateUpdate();
    }

    private void init() {
        // Registers for network changes before any view lookup; the listener routes connect events
        // to connect() and state changes to net().
        obsever = new NetObsever(ErrorQuestion.this);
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

        lay_webtitle = (LinearLayout) findViewById(R.id.lay_webtitle);
        lay_content = (LinearLayout) findViewById(R.id.lay_webcontent);

        tv_Time = (TextView) findViewById(R.id.lianxiti_daoshi);
        // Rounds of 60000 ms ticking each second; onFinish restarts the same timer for the next
        // minute, so one instance runs the whole countdown.
        time = new TimeCount(60000, 1000);
        time.start();

        tv_Style = (TextView) findViewById(R.id.lianxiti_tv_style);
        tv_Number = (TextView) findViewById(R.id.lianxiti_tv_zongliang);

        lay_time = (LinearLayout) findViewById(R.id.lianxiti_lay_time);
        // The timer keeps running and updating tv_Time even though its container is hidden.
        lay_time.setVisibility(View.GONE);
        ll_vis = (LinearLayout) findViewById(R.id.zhangjieti_ll_vis);

        btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
        btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);

        lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
        lv_Qu.setVisibility(View.VISIBLE);
        et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);
        // Options are always answered by tapping the list; the free-text field is not used on this
        // screen.
        et_Da.setVisibility(View.GONE);
    }

    @Override
    public void On_Enter(View view) {
        switch (view.getId()) {
            case R.id.btn_back:

                // Cancelling stops onFinish from restarting the timer after the activity has
                // finished.
                if (time != null)
                    time.cancel();

                finish();
                break;
        }
    }

    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the loading dialog first; what 1 (empty response or exception)
            // does nothing else.
            if (pd_get.isShowing())
                pd_get.dismiss();

            switch (msg.what) {
                case 0:

                    // A freshly fetched set gets one empty recorded answer per question, keyed
                    // "0", "1", ... by position.
                    for (int i = 0; i < Params.edata.getInfo().size(); i++) {
                        Params.answer.put(i + "", "");
                    }

                    showData();

                    break;

                case 2:
                    PromptManager.showToast(ErrorQuestion.this, (String)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    private void getData() {
        pd_get = new ProgressDialog(ErrorQuestion.this);
        pd_get.setMessage("获取数据中...");
        pd_get.show();

        new Thread() {
            @Override
            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.wrongQuestionRedo");
                    // The stored user id and type id are strings and must parse as integers; a
                    // parse failure lands in the catch and only closes the dialog.
                    params.put("uid", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "id")));
                    params.put("type", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "tid")));

                    // A non-zero stored class grade takes precedence; otherwise the grade comes
                    // from the string "gid", e.g. classgid 0 and gid "7" send grade 7.
                    if (PreferencesUtils.getInt(ErrorQuestion.this, "classgid") != 0)
                        params.put("grade", PreferencesUtils.getInt(ErrorQuestion.this, "classgid"));
                    else
                        params.put("grade", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "gid")));

                    params.put("subject", PreferencesUtils.getInt(ErrorQuestion.this, "classsid"));
                    // The question type from the launching intent goes through unchanged; -1 is
                    // sent when the extra is absent.
                    params.put("qtype", getIntent().getIntExtra("qtype", -1));

                    Log.i("params", "" + params);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        // The "data" object is parsed into Params.edata even when its code is not
                        // "0", so a failed load still replaces the shared set.
                        Params.edata = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), ErrorData.class);
                        if (Params.edata.getCode().toString().equals("0")) {
                            handler_get.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = Params.edata.getMsg();
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    handler_get.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    protected void showData() {
        // The header label follows the intent's qtype (1, 2 or 3); any other value leaves the
        // label as it was.
        if (getIntent().getIntExtra("qtype", -1) == 1) {
            tv_Style.setText("单选题");
        }
        if (getIntent().getIntExtra("qtype", -1) == 2) {
            tv_Style.setText("多选题");
        }
        if (getIntent().getIntExtra("qtype", -1) == 3) {
            tv_Style.setText("判断题");
        }
        // Counter is one-based, e.g. index 0 of a 12-question set reads "(1/12)".
        tv_Number.setText("(" + (index + 1) + "/" + Params.edata.getInfo().size() + ")");

        initWeb();
        rDaAn = Params.edata.getInfo().get(index).getRightanswer();
        // Replaces list, which the adapter reads as the current question's options.
        list = Params.edata.getInfo().get(index).getItems();
        Log.i("answer_b", "" + Params.answer);

        // The adapter picks its tap behaviour from this question's own type name, not from the
        // intent's qtype.
        qStyle = Params.edata.getInfo().get(index).getQ_name();

        // A new adapter per question means its multi-choice buffer starts empty each time a
        // question is shown, while the check marks kept in Params.edata remain.
        adapter = new ErrorQuestionAdapter();
        lv_Qu.setAdapter(adapter);

        setListener();
    }

    private void initWeb() {
        // The previous WebView is destroyed after removal so each question change releases the old
        // page instead of stacking views.
        View oldTitle = lay_webtitle.getChildAt(0);
        lay_webtitle.removeAllViews();
        if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();

        WebView tv_Title = new WebView(this);
        tv_Title.getSettings().setJavaScriptEnabled(true);
        tv_Title.setVerticalScrollBarEnabled(false);
        // The question HTML is loaded with HttpIp.Ip as base URL so relative image and style links
        // in it resolve against that host.
        tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.edata.getInfo().get(index).getTestquestion(), "text/html", "utf-8", "");
        lay_webtitle.addView(tv_Title);
    }

    private void setListener() {
        btn_Beh.setOnClickListener(this);
        btn_Pre.setOnClickListener(this);

        // On the last question the next button becomes the submit button, handled by the else
        // branch in onClick.
        if (index == Params.edata.getInfo().size() - 1)
            btn_Beh.setText("交卷");
        else
            btn_Beh.setText("下一题");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lianxiti_btn_shangyiti:
                // Captures the question being left before index changes, so the background
                // sendAnswer posts the right question.
                current_index = index;
                choice = 1;
                // isadapter 0 makes showErrorData ignore the reply, since this branch moves index
                // itself right after sending.
                isadapter = 0;

                if (index != 0) {
                    // Moving from question 1 back to 0 restyles the previous button as at the
                    // start of the set; nothing happens at index 0.
                    if (index == 1) {
                        btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
                        btn_Pre.setTextColor(getResources().getColor(R.color.White));
                    }

                    sendAnswer();
                    index--;
                    showData();
                }
                break;

            case R.id.lianxiti_btn_xiayiti:
                current_index = index;
                choice = 2;

                // Not the last question: send the current answer and step forward immediately
                // without waiting for the reply.
                if (index != Params.edata.getInfo().size() - 1) {
                    isadapter = 0;
                    btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                    btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                    sendAnswer();
                    index++;
                    showData();

                } else {
                    // isFirstJiao blocks repeated submits; handler_SCroller clears the block after
                    // 3000 ms, so taps within that window are dropped.
                    if (isFirstJiao) {
                        isFirstJiao = false;
                        // With isadapter 1 and choice 3, a successful reply to this last answer
                        // makes showErrorData request the final result.
                        isadapter = 1;
                        choice = 3;
                        handler_SCroller.sendEmptyMessageDelayed(1, 3000);
                        sendAnswer();
                    }
                }

                break;
        }
    }

    /**
     * What the answer reply should lead to: 1 previous, 2 next, 3 final submit; read when the
     * reply arrives, not when the answer was sent.
     */
    private int choice;

    private void sendAnswer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.wrongQuestionTest");
                    params.put("uid", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "id")));
                    // Reads current_index, not index, because the caller may change index before
                    // this thread runs.
                    params.put("qid", Integer.parseInt(Params.edata.getInfo().get(current_index).getId()));

                    // Only the three known type names produce an answer parameter; any other type
                    // name sends the request without one.
                    boolean isSingleOrMulti = Params.edata.getInfo().get(current_index).getQ_name().equals("单选题") | Params.edata.getInfo().get(current_index).getQ_name().equals("多选题");
                    if (Params.edata.getInfo().get(current_index).getQ_name().equals("判断题") | isSingleOrMulti) {
                        StringBuffer buffer = new StringBuffer();
                        // The options of the question being left: the field list may already hold the next one's.
                        List<ErrorData.ErrorDataInfo.ErrorItem> list = Params.edata.getInfo().get(current_index).getItems();
                        // Joins the ids of checked options with commas, e.g. checked ids 12 and 15
                        // give "12,15" after the trailing comma is cut; no checked option gives an
                        // empty answer.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCheck() == 1) {
                                buffer.append(list.get(i).getId());
                                buffer.append(",");
                            }
                        }

                        if (!TextUtils.isEmpty(buffer.toString()))
                            buffer.delete(buffer.length() - 1, buffer.length());
                        params.put("answer", buffer);
                    }

                    if (params.containsKey("answer")) {
                        if (params.get("answer") == null) {
                            params.remove("answer");
                        }
                    }

                    Log.i("params", "" + params);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    // An empty response sends what 1, which handler_Send ignores, so the user sees
                    // nothing in that case.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Send.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Send.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Send.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a parse error or an unparsable id, shows a retry
                    // toast through what 2.
                    handler_Send.sendMessage(handler_Send.obtainMessage(2, "提交失败，请重试"));
                }
            }
        }.start();
    }

    /**
     * Options of the question being shown; showData replaces it and the adapter reads it for
     * count, rows and taps.
     */
    private List<ErrorData.ErrorDataInfo.ErrorItem> list = new ArrayList<>();
    /**
     * True when a final submit may be started; set false on submit and back to true by
     * handler_SCroller.
     */
    private boolean isFirstJiao = true;

    // Allows submitting again once the delay after a submit has passed
    private Handler handler_SCroller = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Runs on the main thread, as the click handler does, so the flag is not
                        // read and written from different threads.
                        isFirstJiao = true;
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    private Handler handler_Send = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    // Only code "0" replies reach here; showErrorData decides from isadapter and
                    // choice whether anything follows.
                    showErrorData(arr, choice);
                    break;

                case 2:
                    PromptManager.showToast(ErrorQuestion.this, (String)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 1 when the answer reply should advance or submit (option taps, final submit); 0 when the
     * button already moved index itself.
     */
    private int isadapter = 0;

    protected void showErrorData(JSONObject arr, int choiceType) {
        // Acts only after an option tap or the final submit, which set isadapter to 1. choice 3
        // submits the whole set, and any other value moves on from the question answered, once:
        // a second reply for it (a double tap) finds index already past it.
        if (isadapter == 1) {
            if (choice != 3) {
                // Example: answering question 3 sets current_index 3; the first reply finds index
                // 3 and moves to 4, a second reply for 3 finds index 4 and is ignored.
                if (current_index == index) {
                    index++;
                    showData();
                }
            } else {
                jiaoJuan();
            }
        }
    }

    private void jiaoJuan() {
        pd_Jiao = new ProgressDialog(ErrorQuestion.this);
        pd_Jiao.setMessage("获取数据中...");
        pd_Jiao.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.wrongQuestionResult");
                    params.put("uid", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "id")));
                    params.put("type", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "tid")));

                    if (PreferencesUtils.getInt(ErrorQuestion.this, "classgid") != 0)
                        params.put("grade", PreferencesUtils.getInt(ErrorQuestion.this, "classgid"));
                    else
                        params.put("grade", Integer.parseInt(PreferencesUtils.getString(ErrorQuestion.this, "gid")));

                    params.put("subject", PreferencesUtils.getInt(ErrorQuestion.this, "classsid"));
                    params.put("qtype", getIntent().getIntExtra("qtype", -1));
                    // qnum is the size of the loaded set, i.e. how many questions this session
                    // covered.
                    params.put("qnum", Params.edata.getInfo().size());

                    Log.i("params", "" + params);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Jiao.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Jiao.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Jiao.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    handler_Jiao.sendMessage(handler_Jiao.obtainMessage(2, "交卷失败，请重试"));
                }
            }
        }.start();
    }

    private Handler handler_Jiao = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the result dialog for every reply; only what 0 leads on to the result screen.
            if (pd_Jiao.isShowing())
                pd_Jiao.dismiss();

            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showResult(arr);
                    break;

                case 2:
                    PromptManager.showToast(ErrorQuestion.this, (String)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    protected void showResult(JSONObject arr) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, TestResult.class);
            intent.putExtra("qtype", getIntent().getIntExtra("qtype", -1));
            // Type 5 and the paper title tell TestResult which kind of result it shows; the counts
            // pass on as strings from the reply's info object.
            intent.putExtra("type", 5);
            intent.putExtra("totalDo", arr.getString("total").toString());
            intent.putExtra("right", arr.getString("right").toString());
            intent.putExtra("wrong", arr.getString("wrong").toString());
            intent.putExtra("rate", arr.getString("rightrate").toString());
            intent.putExtra("paper_title", "错题集结果");
            startActivity(intent);
            // This screen closes once the result screen is started, so going back does not return
            // to the finished quiz.
            finish();
        } catch (JSONException e) {
            // A missing field in info stops the navigation here, and the quiz screen stays open.
            e.printStackTrace();
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Each finished 60-second round lowers the minutes and restarts; at zero minutes the
            // hour drops and minutes wrap to 59, e.g. 01:00 becomes 00:59. After 00:00 it shows
            // 00:00:00 and stops, about 120 rounds in all.
            if (fen > 0) {
                fen--;
                time.start();
            } else if (shi > 0) {
                shi--;
                fen = 59;
                time.start();
            } else {
                tv_Time.setText("00:00:00");
                time.cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_Time.setClickable(false);
            // A round's first tick has the whole 60000 ms left: the seconds read 59 down to 00.
            millisUntilFinished--;

            // Adds a leading zero to single-digit minutes and seconds, e.g. fen 5 with 9499 ms
            // left reads "01:05:09"; the hour is always prefixed with one zero.
            if (fen >= 10) {
                if (millisUntilFinished / 1000 >= 10) {
                    tv_Time.setText("0" + shi + ":" + fen + ":" + millisUntilFinished / 1000);
                } else {
                    tv_Time.setText("0" + shi + ":" + fen + ":0" + millisUntilFinished / 1000);
                }
            } else {
                if (millisUntilFinished / 1000 >= 10) {
                    tv_Time.setText("0" + shi + ":0" + fen + ":" + millisUntilFinished / 1000);
                } else {
                    tv_Time.setText("0" + shi + ":0" + fen + ":0" + millisUntilFinished / 1000);
                }
            }
        }
    }

    private int current_index;

    /**
     * Rows are the shown question's options from the outer list; tapping a row updates check flags
     * in Params.edata and Params.answer, and single-choice and true/false taps send the answer at
     * once.
     */
    public class ErrorQuestionAdapter extends BaseAdapter {
        /**
         * Labels of checked multi-choice options in tap order, e.g. tapping A then C gives "AC";
         * only the multi-choice branch uses it.
         */
        private StringBuffer buffer = new StringBuffer();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; a recycled row is
                // refilled below and gets a new click listener.
                convertView = LayoutInflater.from(ErrorQuestion.this).inflate(R.layout.item_activity_zhangjie_lianxit, null);
            }

            LinearLayout lay_Ti = (LinearLayout) convertView.findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
            final ImageView rb_Picture = (ImageView) convertView.findViewById(R.id.item_zhangjie_lianxiti_iv_tu);
            TextView tv_Choice = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
            TextView tv_Content = (TextView) convertView.findViewById(R.id.item_zhangjie_lianxiti_tv_content);

            tv_Choice.setText(list.get(position).getItem());
            tv_Content.setText(list.get(position).getExplains());

            if (qStyle.equals("单选题")) {
                lay_Ti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice: exactly the tapped option ends checked, and its label
                        // becomes the recorded answer for this question.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                list.get(i).setCheck(1);
                                rb_Picture.setImageResource(R.drawable.kjsp_ok);
                                Params.answer.put(index + "", list.get(i).getItem());
                            } else {
                                list.get(i).setCheck(0);
                            }
                        }

                        notifyDataSetChanged();

                        // The answer is sent with isadapter 1, so a successful reply advances to
                        // the next question (choice 2) or, on the last question, requests the
                        // final result (choice 3).
                        if (index != Params.edata.getInfo().size() - 1) {
                            current_index = index;
                            isadapter = 1;
                            choice = 2;
                            sendAnswer();
                            btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                            btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                        } else {
                            current_index = index;
                            isadapter = 1;
                            choice = 3;
                            sendAnswer();
                        }
                    }
                });
            } else if (qStyle.equals("判断题")) {
                lay_Ti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // True/false: tapping the checked option unchecks it and clears the
                        // recorded answer, tapping another checks only that one.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                if (list.get(i).getCheck() == 1) {
                                    list.get(i).setCheck(0);

                                    if (Params.answer.containsKey(index + "")) {
                                        Params.answer.put(index + "", "");
                                    }
                                } else {
                                    list.get(i).setCheck(1);
                                    Params.answer.put(index + "", list.get(position).getItem());
                                }
                            } else {
                                list.get(i).setCheck(0);
                            }
                        }

                        notifyDataSetChanged();

                        // choice is set after sendAnswer starts, which still works because the
                        // reply is handled on the main thread after this click handler returns.
                        if (index != Params.edata.getInfo().size() - 1) {
                            current_index = index;
                            isadapter = 1;
                            sendAnswer();
                            choice = 2;
                            btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                            btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                        } else {
                            // On the last question isadapter is left unchanged here, so the final
                            // result follows only if isadapter is already 1.
                            current_index = index;
                            choice = 3;
                            sendAnswer();
                        }
                    }
                });
            } else if (qStyle.equals("多选题")) {
                lay_Ti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Multiple choice: buffer holds the labels of checked options in tap
                        // order. An uncheck removes that option's label where it stands. Nothing
                        // is sent here; the prev and next buttons send it.
                        if (list.get(position).getCheck() == 1) {
                            list.get(position).setCheck(0);
                            int at = buffer.indexOf(list.get(position).getItem());
                            if (at >= 0)
                                buffer.delete(at, at + list.get(position).getItem().length());
                            Log.i("buf", "" + buffer);
                        } else {
                            list.get(position).setCheck(1);

                            buffer.append(list.get(position).getItem());
                            Log.i("buf", "" + buffer);
                        }

                        notifyDataSetChanged();
                        // The recorded answer is the buffer object itself, so later taps change
                        // what Params.answer holds for this index.
                        Params.answer.put(index + "", buffer);
                    }
                });
            }

            // The icon is set from the stored check flag on every bind, so recycled rows never
            // show another option's state.
            if (list.get(position).getCheck() == 0) {
                rb_Picture.setSelected(false);
                rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
            } else {
                rb_Picture.setSelected(true);
                rb_Picture.setImageResource(R.drawable.kjsp_ok);
            }

            return convertView;
        }
    }
}
