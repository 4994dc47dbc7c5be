/*
 * Shows the details of one exam paper, chosen by the "mnid" intent extra, and lets the user
 * collect it or start answering it. On each onStart the paper info, plus the user info when logged
 * in, is fetched through a NoHttp queue, and MyOnResponseListener routes each reply by its what
 * code. The collect toggle re-fetches the paper on success so the star shows the server's new
 * state. The start button runs a background thread that fetches a record list id and hands it to
 * handler_Orgin on the main thread, which opens MoNiQuestion with that id and the time from the
 * last paper reply.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷详情
 */
public class TestPaperDetail extends BaseActivity {

    private Button btn_Exchange;
    private TextView tv_Year, tv_Type, tv_Total, tv_Time, tv_Number, tv_Intergral, tv_Title, tv_Title_Next, tv_sctext;
    private WebView tv_Content;

    /**
     * Created only in orginListId; handler_Orgin dereferences it, so it relies on messages
     * arriving only after that method has run.
     */
    private ProgressDialog pd_Orgin;

    private String sid;// 收藏文章id
    /**
     * Set only when the paper's "type" text is one of the two known values; any other text leaves
     * the previous value, or null before the first match.
     */
    private String istype;// 收藏标示 3历年真题 4模拟试题

    private static final int GET_DATA = 0;
    private static final int GET_VIP = 1;
    private static final int GET_SHOUCANG = 2;  // 收藏以及取消收藏

    /**
     * The "data" object of the last paper reply, stored even when its code is not "0"; showListId
     * reads info.time from it, so starting before any reply arrives throws NullPointerException
     * there, which is caught.
     */
    private JSONObject job;
    JSONObject jobVip;

    private RequestQueue requestQueue;

    private MyDialog myDialog;

    private NetObsever obsever;

    /**
     * isNoFirst, isFirst and isNet make each disconnect and each reconnect act once: net() sets
     * isNet false, and a later connect() reloads once and sets it back to true. Example: net, net,
     * connect, connect gives one reload, because the second net sees isNoFirst true and the second
     * connect sees isNet true.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    private LinearLayout ll_shouc;
    private ImageView iv_star_sc;   //收藏的图标

    /**
     * Holds the paper's "islimit" text, read only when a user id is stored; the start button
     * treats "1" as no attempts left.
     */
    String status = "";
    /**
     * 0 while viewing, 1 once the start button is pressed; connect() only reloads while it is 0,
     * and onStart sets it back to 0.
     */
    private int type = 0;

    private boolean isNet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shijuan_detail);

        // One queue per activity, so cancelAll and stop in onDestroy drop this screen's pending
        // requests.
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);

        changeTitle("试卷详情");

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        type = 0;
        // Both requests go into the same queue and the same listener type; the what code (GET_VIP
        // or GET_DATA) tells the replies apart.
        if (PreferencesUtils.getBoolean(this, "isLogin")) {
            getVip();
        }

        getData();
    }

    /**
     * 获取用户信息
     */
    private void getVip() {
        String infoUrl = HttpIp.WIp_Base + "service=user.getUserInfo&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Tries the network first and falls back to the cached reply only when the request fails.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_VIP, inforequest, onResponseListener);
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
                TestPaperDetail.this.net();
            }
        });
        iv_star_sc = (ImageView) findViewById(R.id.iv_star_sc);
        ll_shouc = (LinearLayout) findViewById(R.id.ll_shouc);

        ll_shouc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouCang();
            }
        });
        tv_sctext = (TextView) findViewById(R.id.tv_sctext);
        tv_sctext.setText("收藏");

        tv_Year = (TextView) findViewById(R.id.shijuan_detail_year);
        tv_Type = (TextView) findViewById(R.id.shijuan_detail_type);
        tv_Total = (TextView) findViewById(R.id.shijuan_detail_fenshu);
        tv_Time = (TextView) findViewById(R.id.shijuan_detail_time);
        tv_Number = (TextView) findViewById(R.id.shijuan_detail_renshu);
        tv_Intergral = (TextView) findViewById(R.id.shijuan_detail_jifen);
        tv_Content = (WebView) findViewById(R.id.shijuan_detail_shijuan_jieshao);
        tv_Title = (TextView) findViewById(R.id.shijuan_detail_title);
        btn_Exchange = (Button) findViewById(R.id.shijuan_detail_btn_duihuan);
    }


    // 收藏
    private void shouCang() {
        // sid and istype are set only by a successful paper reply, so a tap before that, or on a
        // paper of unknown type, sends nothing.
        if (sid == null || istype == null) {
            return;
        }
        String infoUrl = HttpIp.WIp_Base + "service=Collect.addCollect&uid="
                + PreferencesUtils.getString(TestPaperDetail.this, "id") + "&sid=" + sid + "&type=" + istype;
        System.out.println("url  ==" + infoUrl);
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Network only, so a collect toggle is never answered from the cache.
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_SHOUCANG, inforequest, onResponseListener);
    }


    /**
     * Runs on a reconnect. It reloads only after net() has cleared isNet and only when the start
     * button has not been pressed; it then resets the flags so repeated connect events are
     * ignored.
     */
    protected void connect() {
        if (!isNet) {
            if (!isFirst) {
                if (type == 0) {
                    if (PreferencesUtils.getBoolean(this, "isLogin")) {
                        getVip();
                    }
                    getData();
                }
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }
        }
    }

    /**
     * Runs on a network state change. It marks the connection as lost once, and stays inactive
     * until connect() clears isNoFirst again.
     */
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
        // Stops the observer, then drops the handler's queued messages and the queued requests, so
        // no reply or callback is handled for this finished screen.
        obsever.stopNetStateUpdate();
        handler_Orgin.removeCallbacksAndMessages(null);
        requestQueue.cancelAll();
        requestQueue.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 得到网络数据
     */
    private void getData() {
        // The uid comes from preferences and may be empty when nobody is logged in; the paper id
        // is the "mnid" extra.
        String infoUrl = HttpIp.WIp_Base + "service=Question.examInfo&id=" + getIntent().getStringExtra("mnid") + "&uid=" + PreferencesUtils.getString(this, "id");
        System.out.println("链接----   " + infoUrl);
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * 填充数据
     */
    protected void showData(JSONObject data) {
        try {
            // state 0 means already collected, so the filled star and the "cancel collect" text
            // are shown; state 1 shows the empty star and "collect". Any other value leaves the
            // icon as it was.
            if (data.getInt("state") == 0) {
                iv_star_sc.setImageDrawable(getResources().getDrawable(R.drawable.starred));
                tv_sctext.setText("取消收藏");

            } else if (data.getInt("state") == 1) {
                iv_star_sc.setImageDrawable(getResources().getDrawable(R.drawable.star));
                tv_sctext.setText("收藏");

            }
            //得到数据
            tv_Year.setText(data.getString("year").toString());
            tv_Type.setText(data.getString("type").toString());
            tv_Total.setText(data.getString("total").toString());
            // The time value is shown with "分钟" (minutes) appended.
            tv_Time.setText(data.getString("time").toString() + "分钟");
            tv_Number.setText(data.getString("number").toString());
            tv_Intergral.setText(data.getString("integral").toString());
            tv_Title.setText(data.getString("paper_title").toString());
            // Without a stored id, status keeps its previous value, "" at first, so the start
            // button goes straight to orginListId.
            if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                status = data.getString("islimit").toString();
            }

            tv_Content.getSettings().setJavaScriptEnabled(true);
            // The "desc" HTML is rendered with JavaScript on and HttpIp.Ip as its base URL, so
            // relative links and images resolve against that host.
            tv_Content.loadDataWithBaseURL(HttpIp.Ip, data.getString("desc").toString(), "text/html", "utf-8", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void On_Enter(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.shijuan_detail_btn_duihuan:
                type = 1;
                // Only a logged-in user whose status is "1" sees the limit dialog; every other
                // case, including no stored id, fetches the list id.
                if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                    if (status.equals("1")) {
                        showLimitDialog();
                    } else {
                        orginListId();
                    }
                } else {
                    orginListId();
                }
                break;
        }
    }

    // 做题次数已用尽提示对话框
    private void showLimitDialog() {
        View view = View.inflate(this, R.layout.setting_data_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
        TextView tv_text = (TextView) view.findViewById(R.id.text_dialog);

        tv_text.setText("此题做题次数已用尽");

        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private ProgressDialog pd_get;


    /**
     * 获取列表id
     */
    private void orginListId() {
        // The progress dialog is shown on the main thread before the worker starts; every handler
        // message dismisses it.
        pd_Orgin = new ProgressDialog(TestPaperDetail.this);
        pd_Orgin.setMessage("获取数据中...");
        pd_Orgin.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");
                    // An id that is not a decimal integer makes Integer.valueOf throw
                    // NumberFormatException, which the catch below turns into message 1.
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(TestPaperDetail.this, "id")));
                    // A "question" extra of 1 gives typeid 1; any other value, including the
                    // default -1 when it is absent, gives typeid 2.
                    if (TestPaperDetail.this.getIntent().getIntExtra("question", -1) == 1) {
                        params.put("typeid", 1);
                    } else {
                        params.put("typeid", 2);
                    }
                    params.put("testid", Integer.valueOf(TestPaperDetail.this.getIntent().getStringExtra("mnid")));
                    Log.i("params", "" + params);
                    // 网络请求
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    // Message 1 only closes the progress dialog, because handleMessage has no case
                    // for it.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Orgin.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        // Code "0" posts the "info" object as message 0. Any other code posts
                        // message 2 with the server's msg, which leads to the notice dialog.
                        if (job.getString("code").toString().equals("0")) {    // 判断是否有数据
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Orgin.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_Orgin.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // 出错时也关闭进度框
                    handler_Orgin.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    private Handler handler_Orgin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for every message, so the progress dialog is closed before
            // any dialog or screen change.
            if (pd_Orgin.isShowing()) {
                pd_Orgin.dismiss();
            }

            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showListId(arr);
                    break;
                case 2:
                    showNullDialog();
                    break;
            }
        }
    };

    // 提示对话框
    protected void showNullDialog() {
        // Shows the layout's notice with a single button that closes it; the server message in
        // msg.obj is not read here.
        View view = View.inflate(this, R.layout.setting_data_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.sure);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 带上列表id跳转到答题页面
     */
    protected void showListId(JSONObject arr) {
        try {
            Intent intent = new Intent();
            intent.setClass(TestPaperDetail.this, MoNiQuestion.class);
            // The question flag is passed on unchanged, -1 if it was absent.
            intent.putExtra("question", this.getIntent().getIntExtra("question", -1));
            // sectionid is the paper id and listid the id from the record reply, both parsed to
            // int; time comes from the paper reply in job, not from arr.
            intent.putExtra("sectionid", Integer.valueOf(getIntent().getStringExtra("mnid")));
            intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
            intent.putExtra("time", this.job.getJSONObject("info").getString("time"));
            startActivity(intent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener class handles all three requests; the what code picks the branch in onSucceed.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Every request shows the shared loading dialog, and onFinish closes it. With two
            // requests in flight, the first to finish closes it for both.
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_DATA:
                    try {
                        // Assigned before the code check, so a failed reply still replaces job.
                        job = new JSONObject(response.get()).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            sid = job.getJSONObject("info").getString("id");
                            // The type text decides the collect type: "模拟试题" (mock test) gives 4
                            // and "历年真题" (past exam) gives 3, matching the comment on istype.
                            if ("模拟试题".equals(job.getJSONObject("info").getString("type"))) {
                                istype = "4";
                            } else if ("历年真题".equals(job.getJSONObject("info").getString("type"))) {
                                istype = "3";
                            }
                            showData(job.getJSONObject("info"));
                        } else {
                            // On a non-zero code, only the server's msg is shown, and the views
                            // keep their previous values.
                            PromptManager.showToast(TestPaperDetail.this, job.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_VIP:

                    try {
                        jobVip = new JSONObject(response.get()).getJSONObject("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case GET_SHOUCANG:

                    try {
                        JSONObject object = new JSONObject(response.get()).getJSONObject("data");

                        // The server's msg is shown whether or not the toggle succeeded.
                        PromptManager.showToast(TestPaperDetail.this, object.getString("msg"));
                        // On success, the paper is reloaded so showData redraws the star and text
                        // from the new state.
                        if (object.getInt("code") == 0) {
                            getData();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failed request is only passed to the parent listener; onFinish still closes the
            // loading dialog.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            // Checks isShowing so the dialog, shared by several requests, is not dismissed again
            // after another request has already closed it.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }

}
