/*
 * Runs a timed exam screen for mock, past-paper and chapter questions: a background request loads
 * the paper into the shared Params.data, and questions are then shown one at a time by index, with
 * choice questions listed through QDadaAdapter and other types answered in a text field. Leaving a
 * question with the previous or next button, or tapping a true/false option, sends that question's
 * answer to the server on a worker thread, and replies come back to the main thread through
 * Handlers. The flags isadapter and choice decide whether a reply advances the index or submits
 * the paper. Submission calls the points service, marks the record finished and opens TestResult
 * with the returned scores. A one-minute CountDownTimer that restarts itself drives the
 * shi:fen:seconds clock and submits automatically when it runs out, unless status shows a submit
 * already began.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.ZhangJieTiDada;
import com.selnolin.domain.ZhangJieTiDada.QStyleData;
import com.selnolin.domain.ZhangJieTiDada.QStyleData.QData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;
import com.whh.view.MyWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoNiQuestion extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rel_title;
    private LinearLayout lay_webtitle;
    private MyWebView tv_Content;
    private LinearLayout ll_vis;
    private TextView tv_Style, tv_Number, tv_Time, tv_Right, tv_Own;
    private Button btn_Pre, btn_Beh;
    private MyListView lv_Qu;
    private ProgressDialog pd_Jiao, pd_get, pd_Send;
    private EditText et_Da;
    private LinearLayout lay_Time, lay_Answer;
    private LinearLayout lay_content;

    private TimeCount time;
    private NetObsever obsever;
    /**
     * Zero-based position of the shown question in Params.data.getInfo(); as a string, it is also
     * the key under which that question's answer is kept in Params.answer.
     */
    private int index = 0;
    /**
     * Compared against the literal type names to choose between the option list and the text
     * field, and passed to each new adapter.
     */
    private String qStyle;        //记录-题型

    private String rDaAn;        //--------------正确答案

    /**
     * Remaining hours and minutes of the countdown; the seconds come from the running timer. When
     * no "time" extra is given, these defaults yield a two-hour exam.
     */
    int shi = 1;
    int fen = 59;
    /**
     * Connection flags changed by connect and net so that each change of network state is acted on
     * once.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_zhangjie_lianxiti);
        // The integer extra "question" selects the paper kind: 1 is 历年真题, 2 is 模拟题, 3 is 章节题. The
        // same value later picks the request parameters, the points call and the extras for the
        // result screen; any other value leaves the title unchanged.
        if (getIntent().getIntExtra("question", -1) == 2) {
            changeTitle("模拟题");
        }
        if (getIntent().getIntExtra("question", -1) == 1) {
            changeTitle("历年真题");
        }
        if (getIntent().getIntExtra("question", -1) == 3) {
            changeTitle("章节题");
        }

        init();
        getData();
    }

    /**
     * 联网
     */
    protected void connect() {
        // Acts only after net has recorded a loss. It clears isNoFirst so that the next loss is
        // handled again, and sets isFirst so that repeated connect callbacks do nothing.
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * 断网
     */
    protected void net() {
        // Repeated loss callbacks are ignored until connect clears isNoFirst.
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Network replies and the delayed re-enable messages can arrive after the screen is gone,
        // so every handler's queue is emptied here. The observer, the timer and an open popup are
        // also stopped so none of them outlives the activity.
        super.onDestroy();
        obsever.stopNetStateUpdate();
        handler_get.removeCallbacksAndMessages(null);
        handler_Jiao.removeCallbacksAndMessages(null);
        handler_SCroller.removeCallbacksAndMessages(null);
        handler_SCroller1.removeCallbacksAndMessages(null);
        handler_Send.removeCallbacksAndMessages(null);
        if (time != null)
            time.cancel();
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

    }

    private void init() {
        // Network state callbacks are forwarded to connect and net; the registration is undone in
        // onDestroy.
        obsever = new NetObsever(MoNiQuestion.this);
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

        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        lay_webtitle = (LinearLayout) findViewById(R.id.lay_webtitle);


        pd_Send = new ProgressDialog(MoNiQuestion.this);
        tv_Style = (TextView) findViewById(R.id.lianxiti_tv_style);
        tv_Number = (TextView) findViewById(R.id.lianxiti_tv_zongliang);
        ll_vis = (LinearLayout) findViewById(R.id.zhangjieti_ll_vis);
        // The "time" extra is a minute count given as a string. 120 becomes 1 h 59 min, and any
        // other value v becomes v/60 hours and v%60-1 minutes (borrowing an hour when v%60 is 0),
        // because the first timer run itself
        // supplies the 59 seconds. For example, "90" gives shi=1 and fen=29.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
            if (Integer.valueOf(getIntent().getStringExtra("time")) == 120) {
                shi = 1;
                fen = 59;
            } else {
                shi = Integer.valueOf(getIntent().getStringExtra("time")) / 60;
                fen = Integer.valueOf(getIntent().getStringExtra("time")) % 60 - 1;
                if (fen < 0 && shi > 0) {
                    shi--;
                    fen = 59;
                }
            }
        }
        tv_Time = (TextView) findViewById(R.id.lianxiti_daoshi);
        // Each run of the timer lasts one minute with a tick per second, and onFinish restarts it
        // while minutes or hours remain. The exam therefore lasts shi*60 + fen + 1 minutes: the
        // defaults 1 and 59 give 120, and "90" gives 1*60 + 29 + 1 = 90.
        time = new TimeCount(60000, 1000);
        time.start();
        tv_Right = (TextView) findViewById(R.id.lianxiti_tv_zhengquedaan);
        tv_Own = (TextView) findViewById(R.id.lianxiti_tv_zijidaan);
        tv_Content = (MyWebView) findViewById(R.id.lianxiti_tv_jiexi);
        btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
        tv_datika = (TextView) findViewById(R.id.tv_datika);
        tv_datika.setOnClickListener(this);
        btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);
        lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
        et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);

        lay_Answer = (LinearLayout) findViewById(R.id.lianxiti_lay_daan);
        lay_Time = (LinearLayout) findViewById(R.id.lianxiti_lay_time);
        lay_content = (LinearLayout) findViewById(R.id.lay_webcontent);

    }



    /**
     * Kept as a field so that onDestroy can dismiss the answer card if it is still showing.
     */
    private PopupWindow popupWindow;
    private TextView tv_datika;
    private ListView gv_datika;
    public MydatikaAdapter adater;



    /**
     * Builds a new full-screen, focusable answer-card popup titled 答题卡 on every call and anchors
     * it at the top of the title bar; a touch outside closes it. Its list gets a fresh
     * MydatikaAdapter over list1, which onClick fills just before calling.
     */
    private void showPopwindow() {
        System.out.println("1239");
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bg = mLayoutInflater.inflate(R.layout.main_popwxindow, null);

        ((TextView)bg.findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
        ((TextView)bg.findViewById(R.id.tv_title)).setText("答题卡");

        gv_datika = (ListView) findViewById(R.id.gv_datika);

        gv_datika.setAdapter(new MydatikaAdapter());
        popupWindow=new PopupWindow(bg,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);//宽高均为MATCH_PARENT，最后一个参数表示获取焦点
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);//表示popuwindow获取焦点
        popupWindow.setOutsideTouchable(true);//表示可以通过触摸外部关闭popuwindow

        popupWindow.showAtLocation((View) findViewById(R.id.rel_title), Gravity.TOP, 0, 0);//第一个参数是本activity的layout中的任何一个view

    }

    /**
     * Caches the number label of a recycled answer-card row; only tv_datika_num is assigned.
     */
    class ViewHolder {
        private TextView tv_datika_num, tv_datika_mulu;
    }


    /**
     * Shows one row per question in list1 with only its one-based number, so the fifth question
     * reads 5.
     */
    private class MydatikaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            System.out.println("12390");
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(MoNiQuestion.this, R.layout.item_gv_datika, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_datika_num = (TextView) convertView.findViewById(R.id.tv_datika_num);
                System.out.println("1239");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_datika_num.setText(String.valueOf(position + 1));

            return convertView;
        }
    }


    /**
     * Receives the outcome of getData on the main thread. The loading dialog is closed for every
     * message, including what 1 for an empty reply, which has no other case and so leaves the
     * screen empty.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_get.isShowing())
                pd_get.dismiss();

            switch (msg.what) {
                case 0:
                    // Every question index first gets an empty answer, so later reads, such as the
                    // text field prefill in showData, find a value for each key from 0 to size-1.
                    for (int i = 0; i < Params.data.getInfo().size(); i++) {
                        Params.answer.put("" + i, "");
                    }
                    showData();
                    break;

                case 2:
                    // On a server error or any exception, the question area is hidden and the
                    // message is shown.
                    ll_vis.setVisibility(View.GONE);
                    PromptManager.showToast(MoNiQuestion.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Options of the current choice question. showData refills it from getItems() of that
     * question, and the adapter sets check flags on those item objects.
     */
    private List<QData> list = new ArrayList<QData>();
    /**
     * Answer-card entries, cleared and refilled with all questions each time the card opens.
     */
    private List<QStyleData> list1 = new ArrayList<QStyleData>();

    /**
     * Only the back button is handled; it closes the screen through the overridden finish, which
     * also stops the timer.
     */
    @Override
    public void On_Enter(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();


                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Any status other than 0 stops the timer's automatic submission; the timer is also
        // cancelled so no further ticks touch the views.
        status = 5;
        if (time != null)
            time.cancel();

        super.finish();
    }

    /**
     * Shows a loading dialog, then loads the paper on a worker thread. The reply string is
     * returned directly from sendByGet and reported to handler_get: what 0 on success, what 2 with
     * a message on a server error or any exception, and what 1 on an empty reply.
     */
    private void getData() {
        pd_get = new ProgressDialog(MoNiQuestion.this);
        pd_get.setMessage("获取数据中...");
        pd_get.show();


        new Thread() {

            public void run() {

                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Study.Exam");
                    // The question kind decides the itemid sent, and chapter papers (3) also send
                    // their zid; a sectionid is added whenever that extra was passed.
                    if (getIntent().getIntExtra("question", -1) == 1) {
                        params.put("itemid", 1);
                    } else if (getIntent().getIntExtra("question", -1) == 2) {
                        params.put("itemid", 2);
                    } else if (getIntent().getIntExtra("question", -1) == 3) {
                        params.put("zid", getIntent().getIntExtra("zid", -1));
                        params.put("itemid", 3);
                    }
                    if (getIntent().getIntExtra("sectionid", -1) != -1) {
                        params.put("sectionid", getIntent().getIntExtra("sectionid", -1));

                    }

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    System.out.print("12354646" + jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                        return;
                    }
                    Gson gson = new Gson();
                    // The reply's data object is parsed with Gson into the shared Params.data
                    // before its code is checked, so a non-zero code still replaces the stored
                    // paper.
                    Params.data = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), ZhangJieTiDada.class);
                    if (Params.data.getCode().toString().equals("0")) {
                        handler_get.sendEmptyMessage(0);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = Params.data.getMsg();
                        handler_get.sendMessage(msg);
                    }

                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "获取数据失败";
                    handler_get.sendMessage(msg);
                }
            }
        }.start();
    }

    protected void showData() {

        // Nothing is shown once index has moved past the last question; with 10 questions, index
        // 10 returns here.
        if (index == Params.data.getInfo().size()) {
            return;
        }

        tv_Style.setText(Params.data.getInfo().get(index).getQ_name());
        // Shown as a one-based counter, e.g. (3/10) for index 2.
        tv_Number.setText("(" + (index + 1) + "/" + Params.data.getInfo().size() + ")");
        // initWeb rebuilds the question and explanation views for the new index.
        initWeb();
        DisplayMetrics dm = new DisplayMetrics();
        tv_Content.getSettings().setJavaScriptEnabled(true);
        dm = new DisplayMetrics();
        // The field web view found in the layout also receives the explanation; the views created
        // in initWeb are separate locals of the same name.
        tv_Content.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo().get(index).getExplanation(), "text/html", "utf-8", "");


        qStyle = Params.data.getInfo().get(index).getQ_name();
        rDaAn = Params.data.getInfo().get(index).getRightanswer();
        // Single choice, multiple choice and true/false questions get the option list; every other
        // type is answered in the text field.
        if (Params.data.getInfo().get(index).getQ_name().equals("单选题") ||
                Params.data.getInfo().get(index).getQ_name().equals("多选题") ||
                Params.data.getInfo().get(index).getQ_name().equals("判断题")) {
            isDa = 0;
            lv_Qu.setVisibility(View.VISIBLE);
            et_Da.setVisibility(View.GONE);

            if (Params.data != null) {//---------------------------------先清list，再addAll
                list.clear();
                list.addAll(Params.data.getInfo().get(index).getItems());
            }
            // A new adapter is created for every shown question, so its selection buffer starts
            // empty. setListener then updates the next button's label.
            adapter = new QDadaAdapter(this, list, qStyle);
            lv_Qu.setAdapter(adapter);
            setListener();
        } else {
            isDa = 1;
            lv_Qu.setVisibility(View.GONE);
            et_Da.setVisibility(View.VISIBLE);
            // Reloads what was typed for this question before, which is kept in Params.answer when
            // the user leaves it with a button.
            et_Da.setText(Params.answer.get("" + index).toString());
            setListener();
        }

    }

    /**
     * Replaces the question and explanation WebViews rather than reusing them: each old view is
     * removed from its container and destroyed before a new one is added. Both load HTML from the
     * current question with HttpIp.Ip as the base URL, so relative links and images resolve
     * against that address.
     */
    private void initWeb() {
        View oldTitle = lay_webtitle.getChildAt(0);
        lay_webtitle.removeAllViews();
        if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
        WebView tv_Title = new WebView(this);

        tv_Title.getSettings().setJavaScriptEnabled(true);
        // 关闭垂直滚动条
        tv_Title.setVerticalScrollBarEnabled(false);

        tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo().get(index).getTestquestion(), "text/html", "utf-8", "");
        lay_webtitle.addView(tv_Title);
        View oldContent = lay_content.getChildAt(0);
        lay_content.removeAllViews();
        if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
        WebView tv_Content = new WebView(this);
        tv_Content.getSettings().setJavaScriptEnabled(true);
        // 关闭垂直滚动条
        tv_Content.setVerticalScrollBarEnabled(false);
        tv_Content.loadDataWithBaseURL(HttpIp.Ip, Params.data.getInfo().get(index).getExplanation(), "text/html", "utf-8", "");
        lay_content.addView(tv_Content);
    }


    private int choice;// 1  上一题 2 下一题 3 交卷

    /**
     * Next and previous both route to onClick. On the last question, the next button becomes the
     * submit button: at index 9 of 10 it reads 交卷, and onClick then takes its submit branch.
     */
    private void setListener() {
        btn_Beh.setOnClickListener(this);
        btn_Pre.setOnClickListener(this);

        if (index == Params.data.getInfo().size() - 1) {
            btn_Beh.setText("交卷");
        } else {
            btn_Beh.setText("下一题");
        }
    }

    private int current_index; //--------现在题目对应提交的index

    /**
     * Dispatches previous, next/submit and answer-card taps. Each navigation step records the
     * answer of the question being left, sends it, then changes index and redraws. current_index
     * is set first because the sending thread reads it instead of index, which has already moved
     * by then.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lianxiti_btn_shangyiti:
                // The button stays disabled for two seconds, until handler_SCroller1 gets what 2,
                // so a double tap cannot send twice or skip two questions.
                btn_Pre.setEnabled(false);
                handler_SCroller1.sendEmptyMessageDelayed(2, 2 * 1000);

                current_index = index;
                choice = 1;
                // With isadapter 0, showQData ignores the server's reply to this answer, because
                // the index is already changed here.
                isadapter = 0;
                if (index != 0) {

                    // The user is moving from the second question to the first, so the previous
                    // button is given its first-question look.
                    if (index == 1) {
                        btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
                        btn_Pre.setTextColor(getResources().getColor(R.color.White));
                    }


                    if (isDa == 1) {//--------------------------记录填空题每道题答案
                        Params.answer.put("" + index, et_Da.getText().toString());
                    }

                    // sendAnswer reads the text field at call time, so calling it before the
                    // decrement and showData keeps the typed answer tied to the question being
                    // left.
                    sendAnswer();
                    index--;
                    showData();

                }
                break;
            case R.id.tv_datika:
                // Fills the answer card with every question each time it opens.
                list1.clear();
                list1.addAll(Params.data.getInfo());
                showPopwindow();
                break;

            case R.id.lianxiti_btn_xiayiti:
                // Disabled for two seconds; handler_SCroller1 what 1 re-enables it.
                btn_Beh.setEnabled(false);
                handler_SCroller1.sendEmptyMessageDelayed(1, 2 * 1000);

                current_index = index;
                // The answer panel revealed by a checked option is hidden before the next question
                // is drawn.
                lay_Answer.setVisibility(View.GONE);

                if (index != Params.data.getInfo().size() - 1) {
                    isadapter = 0;
                    choice = 2;
                    btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                    btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));

                    if (isDa == 1) {//--------------------------记录填空题每道题答案
                        Params.answer.put("" + index, et_Da.getText().toString());
                    }


                    sendAnswer();

                    index++;
                    showData();

                } else {
                    // isFirstJiao lets only one submit tap through. handler_SCroller sets it back
                    // after three seconds, so the button works again if the submit produced no
                    // result.
                    if (isFirstJiao) {
                        isFirstJiao = false;

                        choice = 3;
                        // choice 3 with isadapter 1 means that a successful reply to this last
                        // answer makes showQData call the points service and submit the paper.
                        isadapter = 1;

                        if (isDa == 1) {//--------------------------记录填空题每道题答案
                            Params.answer.put("" + index, et_Da.getText().toString());
                        }

                        sendAnswer();

                        handler_SCroller.sendEmptyMessageDelayed(1, 3 * 1000);
                        // Marks the submit as started, so the timer running out does not send it
                        // again.
                        status = 1;
                    }
                }
                break;
        }
    }

    /**
     * 0 until a submit starts; set to 1 by the submit button or a last true/false answer, and to 5
     * once finish runs. Only 0 lets the timer submit.
     */
    private int status;
    private QDadaAdapter adapter;
    private int isDa = 0;//是否是填空题   0---不是    1---是

    /**
     * Sends the answer of the question at current_index on a worker thread and passes the reply to
     * handler_Send. A code of "0" gives what 0 with the info object, any other code gives what 2
     * with the message, and an empty reply gives what 1.
     */
    private void sendAnswer() {
        // Read on the main thread when the method is called, before the caller's showData
        // overwrites the field with the next question's text.
        final String fillAnswer = et_Da.getText().toString();
        new Thread() {

            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");

                    params.put("listid", getIntent().getIntExtra("listid", -1));
                    params.put("qid", Integer.valueOf(Params.data.getInfo().get(current_index).getId()));

                    if (Params.data.getInfo().get(current_index).getQ_name().equals("单选题") ||
                            Params.data.getInfo().get(current_index).getQ_name().equals("多选题") ||
                            Params.data.getInfo().get(current_index).getQ_name().equals("判断题")) {

                        // For choice types, the answer is the comma-joined ids of the checked
                        // options: ids 11, 12 and 13 with 11 and 13 checked give "11,13". With
                        // nothing checked, the buffer stays empty and is sent as it is.
                        StringBuffer buffer = new StringBuffer();
                        // The options of the question being left: the field list may already hold the next one's.
                        List<QData> list = Params.data.getInfo().get(current_index).getItems();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCheck() == 1) {//------------------------------先判断是否选中
                                buffer.append(list.get(i).getId());
                                buffer.append(",");
                            }

                        }
                        // Drops the trailing comma, turning "11,13," into "11,13".
                        if (!TextUtils.isEmpty(buffer.toString())){
                            buffer.delete(buffer.length()-1,buffer.length());
                        }

                        params.put("answer", buffer);
                    } else {
                        params.put("answer", fillAnswer);

                    }
                    if (params.containsKey("answer") && params.get("answer") == null)
                        params.remove("answer");

                    Log.i("params", "" + params);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Send.sendEmptyMessage(1);
                        return;
                    }
                    JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                    if (job.getString("code").toString().equals("0")) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = job.getJSONObject("info");
                        handler_Send.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = job.getString("msg");
                        handler_Send.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception is only printed and no message reaches handler_Send, so neither
                    // advancing nor submitting follows from this answer.
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Runs on the main thread with sendAnswer's result and passes the choice field as it is now,
     * not as it was when the request started.
     */
    private Handler handler_Send = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showQData(arr, choice);
                    break;

                case 2:
                    PromptManager.showToast(MoNiQuestion.this, (String) msg.obj);

                    break;
            }
        };
    };

    /**
     * True while a submit tap may be accepted.
     */
    private boolean isFirstJiao = true;

    /**
     * Re-enables the next button (what 1) or the previous button (what 2) two seconds after
     * onClick disabled it.
     */
    private Handler handler_SCroller1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        btn_Beh.setEnabled(true);
                    } catch (Exception e) {

                    }
                    break;
                case 2:
                    try {
                        btn_Pre.setEnabled(true);
                    } catch (Exception e) {

                    }
                    break;
            }
        }

        ;
    };

    /**
     * Three seconds after a submit tap, lets the submit button act again.
     */
    private Handler handler_SCroller = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        isFirstJiao = true;
                    } catch (Exception e) {

                    }
                    break;
            }
        }

        ;
    };

    /**
     * Set to 1 by a true/false tap, the submit tap and the timer's end, so showQData acts on the
     * next successful reply. Plain navigation sets it to 0, so that reply is ignored.
     */
    private int isadapter = 0; //1  走adapter   0  走填空

    /**
     * Does nothing unless isadapter is 1. With choice 1 or 2 it advances one question, e.g. a
     * true/false answer at index 3 moves to index 4 when its reply comes. With choice 3 it calls
     * the points service, submits the paper and stops the clock.
     */
    protected void showQData(JSONObject arr, int choice) {

        if (isadapter == 1) {
            if (choice != 3) {
                // A second reply for the question answered (a double tap) finds index already
                // past it and moves no further.
                if (current_index == index) {
                    lay_Answer.setVisibility(View.GONE);
                    index++;
                    showData();
                }
            } else {
                // addJiFen and jiaoJuan each start their own thread, so their requests have no
                // fixed order; only jiaoJuan's reply leads to the result screen.
                addJiFen();
                jiaoJuan();
                time.cancel();
            }
        }
    }

    /**
     * Calls the User.ChangeIntegral service with type 8 for this paper on a worker thread. The
     * reply is only logged, and any exception is dropped.
     */
    private void addJiFen() {


        new Thread() {


            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "User.ChangeIntegral");
                    // uid is sent only when an "id" value is stored in preferences.
                    if (!TextUtils.isEmpty(PreferencesUtils.getString(MoNiQuestion.this, "id")))
                        params.put("uid", Integer.valueOf(PreferencesUtils.getString(MoNiQuestion.this, "id")));
                    params.put("type", 8);
                    // Chapter papers are identified by zid with paper_type 3, all others by
                    // sectionid with paper_type 2; a missing extra sends -1.
                    if (getIntent().getIntExtra("question", -1) == 3) {
                        params.put("paperid", getIntent().getIntExtra("zid", -1));
                        params.put("paper_type", 3);
                    } else {
                        params.put("paperid", getIntent().getIntExtra("sectionid", -1));
                        params.put("paper_type", 2);
                    }
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                } catch (Exception e) {
                }
            }
        }.start();

    }


    /**
     * Sends finish = 2 for the record listid on a worker thread. Code "0" passes the info object
     * to handler_Jiao as what 0, and a server error or any exception gives what 2 with a message
     * shown as a toast. An empty reply sends what 1, which the handler has no case for.
     */
    private void jiaoJuan() {
        new Thread() {

            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");

                    params.put("listid", getIntent().getIntExtra("listid", -1));
                    Log.i("index", "" + index);
                    params.put("finish", 2);


                    Log.i("params", "" + params);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Jiao.sendEmptyMessage(1);
                        return;
                    }
                    JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                    if (job.getString("code").toString().equals("0")) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = job.getJSONObject("info");
                        handler_Jiao.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = job.getString("msg");
                        handler_Jiao.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "交卷失败";
                    handler_Jiao.sendMessage(msg);
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler_Jiao = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showResult(arr);
                    break;

                case 2:
                    PromptManager.showToast(MoNiQuestion.this, (String) msg.obj);

                    break;
            }
        }

        ;
    };

    /**
     * Opens TestResult with the paper's extras and the values from the server's info object, then
     * closes this screen. totalDo is the number of questions loaded; the other results are the
     * server's strings. A missing key throws JSONException, which is only printed, so the screen
     * stays open with the clock already cancelled.
     */
    protected void showResult(JSONObject arr) {

        try {
            Intent intent = new Intent();
            intent.setClass(MoNiQuestion.this, TestResult.class);
            intent.putExtra("type", 2);
            intent.putExtra("question", getIntent().getIntExtra("question", -1));
            if (getIntent().getIntExtra("question", -1) == 3)
                intent.putExtra("zid", getIntent().getIntExtra("zid", -1));
            intent.putExtra("sectionid", getIntent().getIntExtra("sectionid", -1));
            intent.putExtra("listid", getIntent().getIntExtra("listid", -1));
            intent.putExtra("score", arr.getString("totalscore").toString());
            intent.putExtra("totalDo", Params.data.getInfo().size() + "");
            intent.putExtra("right", arr.getString("rightq").toString());
            intent.putExtra("paper_title", arr.getString("paper_title").toString());
            intent.putExtra("paper_total", arr.getString("paper_total").toString());
            intent.putExtra("paper_time", arr.getString("paper_time").toString());

            intent.putExtra("wrong", arr.getString("wrongq").toString());
            intent.putExtra("rate", arr.getString("rightrate").toString());
            intent.putExtra("time", arr.getString("usetime").toString());
            startActivity(intent);

            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One minute of the countdown. onTick shows the seconds left in that minute beside shi and
     * fen. onFinish takes the next minute from fen, or from shi when fen is spent, and restarts
     * this same timer.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (fen > 0) {
                fen--;
                time.start();
            } else {
                if (shi > 0) {
                    shi--;
                    fen = 59;
                    time.start();
                } else {
                    // When both reach zero, the clock stays at 00:00:00. If no submit has begun
                    // (status 0), the current answer is sent with choice 3 and isadapter 1, so a
                    // successful reply submits the paper through showQData.
                    tv_Time.setText("00:00:00");
                    if (status == 0) {
                        current_index = index;
                        choice = 3;
                        isadapter = 1;
                        sendAnswer();

                    }

                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours get a fixed leading 0, and minutes and seconds are padded to two digits: shi
            // 1, fen 5 and 7 seconds left show 01:05:07.
            tv_Time.setClickable(false);
            if (fen >= 10) {
                if (millisUntilFinished / 1000 >= 10) {
                    tv_Time.setText("0" + shi + ":" + fen + ":" + millisUntilFinished / 1000);
                } else {
                    tv_Time.setText("0" + shi + ":" + fen + ":0" + (millisUntilFinished / 1000));
                }
            } else {
                if (millisUntilFinished / 1000 >= 10) {
                    tv_Time.setText("0" + shi + ":0" + fen + ":" + (millisUntilFinished / 1000));
                } else {
                    tv_Time.setText("0" + shi + ":0" + fen + ":0" + (millisUntilFinished / 1000));
                }
            }
        }
    }


    /**
     * Draws the options of one choice question and turns taps into selections. It sets check flags
     * on the list it is given, records the answer in Params.answer under the activity's index, and
     * sets current_index, isadapter and choice. A true/false tap also sends the answer at once.
     */
    public class QDadaAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<QData> list;
        private String qStyle;

        public QDadaAdapter(Context context, List<QData> list, String qStyle) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.qStyle = qStyle;
        }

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

        /**
         * Option labels chosen for a multiple-choice question, joined without separators. It
         * belongs to this adapter instance, and showData makes a new adapter each time a question
         * is shown.
         */
        StringBuffer buffer = new StringBuffer();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_activity_zhangjie_lianxit, null);
            }
            LinearLayout lay_Ti = (LinearLayout) convertView
                    .findViewById(R.id.item_zhangjie_lianxiti_lay_ti);
            final ImageView rb_Picture = (ImageView) convertView
                    .findViewById(R.id.item_zhangjie_lianxiti_iv_tu);


            TextView tv_Choice = (TextView) convertView
                    .findViewById(R.id.item_zhangjie_lianxiti_tv_choice);
            TextView tv_Content = (TextView) convertView
                    .findViewById(R.id.item_zhangjie_lianxiti_tv_content);


            tv_Choice.setText(list.get(position).getItem());
            tv_Content.setText(list.get(position).getExplains());


            if (qStyle.equals("单选题")) {

                lay_Ti.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single choice: only the tapped option is checked, and its label becomes
                        // the answer. Nothing is sent here; the answer goes to the server when the
                        // user leaves with a button, which sets isadapter and choice again.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                list.get(i).setCheck(1);
                                // The tick is set directly, then notifyDataSetChanged redraws
                                // every row from the new flags.
                                rb_Picture.setImageResource(R.drawable.kjsp_ok);

                                Params.answer.put("" + index, list.get(i).getItem());


                            } else {
                                list.get(i).setCheck(0);

                            }
                        }
                        notifyDataSetChanged();
                        if (index != Params.data.getInfo().size()-1) {
                            current_index = index;
                            isadapter = 1;
                            choice = 2;
                            btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                            btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                        } else {
                            current_index = index;
                            isadapter = 1;
                            choice = 3;
                        }
                    }
                });

            } else if (qStyle.equals("判断题")) {

                lay_Ti.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // True/false: tapping the checked option clears it and empties the answer,
                        // while tapping another option checks only that one and stores its label.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                if (list.get(i).getCheck() == 1) {
                                    list.get(i).setCheck(0);
                                    if (Params.answer.containsKey("" + index)) {
                                        Params.answer.put("" + index, "");
                                    }

                                } else {
                                    list.get(i).setCheck(1);
                                    Params.answer.put("" + index, list.get(position).getItem());

                                }

                            } else {
                                list.get(i).setCheck(0);
                            }
                        }
                        notifyDataSetChanged();
                        // The answer is sent at once with isadapter 1, so a successful reply moves
                        // to the next question. On the last question (choice 3) the reply submits
                        // the paper, and status 1 keeps the timer from submitting again.
                        if (index != Params.data.getInfo().size() - 1) {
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
                            status = 1;
                        }
                    }
                });

            } else if (qStyle.equals("多选题")) {

                lay_Ti.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Multiple choice toggles the tapped option and adds or removes its label
                        // in buffer: tapping A then C gives "AC", and unchecking A finds it at 0
                        // and leaves "C".
                        if (list.get(position).getCheck() == 1) {
                            list.get(position).setCheck(0);
                            String label = String.valueOf(list.get(position).getItem());
                            int at = buffer.indexOf(label);
                            if (at >= 0)
                                buffer.delete(at, at + label.length());
                            Log.i("buf", "" + buffer);
                        } else {
                            list.get(position).setCheck(1);
                            buffer.append(list.get(position).getItem());
                            Log.i("buf", "" + buffer);
                        }
                        notifyDataSetChanged();
                        // The buffer object itself is stored, so later toggles change the map's
                        // value too; readers turn it into text when they use it.
                        Params.answer.put("" + index, buffer);
                    }
                });

            }
            // Every checked row also fills and reveals the answer panel with the correct answer
            // rDaAn and the answer recorded for this index, so selecting any option shows the
            // solution.
            if (list.get(position).getCheck() == 0) {
                rb_Picture.setImageResource(R.drawable.center_biaoqian_bg);
            } else {
                rb_Picture.setImageResource(R.drawable.kjsp_ok);
                tv_Right.setText("正确答案：" + rDaAn);
                tv_Own.setText("你的答案：" + Params.answer.get("" + index));
                lay_Answer.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }


}
