/*
 * Lets the user pick a level, a subject, a question type and a question count, then asks the
 * server for a practice list and, when the reply code is "0", opens SpecialQuestion with it. On
 * create, getSub requests subjects. showSubData stores the first subject id as "classsid" and
 * calls getType, and showData marks the first returned type and stores it as "qtype". These picks
 * live in PreferencesUtils, and later request URLs read them back. The level popup chains into the
 * subject popup, and choosing a subject saves both ids and reloads the types. All four requests
 * share one queue and MyOnResponseListener, which routes each reply by its what code and shows
 * myDialog while a request runs.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.adapter.GridViewAdapter;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.QuestionType;
import com.selnolin.domain.SubjectData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.CustomGridView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPractice extends BaseActivity implements View.OnClickListener {

    // 专项练习
    private static final int ORGINLISTID = 3;
    /**
     * Request what codes, one per request kind, with ORGINLISTID above as the fourth.
     * MyOnResponseListener.onSucceed switches on them to choose the model class and the follow-up
     * step.
     */
    private static final int GETTYPE = 1;
    private static final int GETJIBIEDATA = 2;
    private static final int GETSUB = 0;
    /**
     * Stays 0 until the start button is pressed. While it is 0, connect() reloads subjects after
     * the network comes back; once it is 1, connect() no longer does.
     */
    private int checktype = 0;
    private ProgressDialog pd_Orgin;
    private ProgressDialog pd_sub;
    Gson gson;
    private TextView tv_Wu;

    /**
     * Works with isNoFirst and isFirst so that each netState/onConnect pair reloads at most once.
     * isNet false means a netState callback has been seen and no reload has run since.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    private PopupWindow popupWindow;
    private ProgressDialog pd_JiBie;
    private QuestionType data;
    private GradeData gradeData;
    private SubjectData subData;
    private int qType = 1;
    /**
     * Question types from the last successful GETTYPE reply. showData replaces it, and a nonzero
     * code clears it.
     */
    private List<QuestionType.TypeData> list = new ArrayList<QuestionType.TypeData>();
    private List<GradeData.GradeInfo> list_Line;
    private List<SubjectData.Subject> list_Sub;
    /**
     * Number of questions handed to SpecialQuestion. It starts at 5 to match bt_5, which iniYuan
     * styles as selected.
     */
    private int qnum = 5;
    private LinearLayout lay_Ti;
    private Button bt_5;
    private Button bt_10;
    private Button bt_15;
    private Button bt_20;
    private Button bt_25;
    private Button bt_30;
    private Button bt_35;
    private Button bt_40;
    private Button bt_45;
    private Button bt_50;
    private Button bt_60;
    private GradeAdapter gAdapter;

    private NetObsever obsever;
    /**
     * For what 0 it shows the level/subject list, and for what 2 it toasts msg.obj as a String;
     * other codes are ignored.
     */
    private Handler handler_JiBie = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showGradeData();
                    break;
                case 2:
                    PromptManager.showToast(SpecialPractice.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * ListView of whichever popup was inflated last. showGradeData fills this one, so a reply
     * lands in the most recent popup.
     */
    private ListView list_G;
    private LinearLayout ll_Level;
    private LinearLayout ll_Course;
    private TextView tv_Level;
    private TextView tv_Course;
    private ImageView iv_Course;
    private ImageView iv_Level;
    private RelativeLayout rel_Level;
    private RelativeLayout rel_Course;
    /**
     * Level id picked in the level popup. init reads it from "classgid", a pick changes it in
     * memory, and it is written back only when a subject is then picked. 0 means none, and
     * getJiBieData then falls back to "gid".
     */
    private int classgid;
    /**
     * 1 while the level popup is open and 2 for the subject popup. It decides the getJiBieData URL
     * and is passed to GradeAdapter.
     */
    private int index = 1;
    private CustomGridView gv;
    private GridViewAdapter adapter;
    /**
     * Guards the start button. It is cleared when a practice request is sent and set again 2000 ms
     * later by handler_SCroller or in onStart, so quick repeated taps send one request.
     */
    private boolean isFirstStart = true;
    private Button bt_StartDo;
    /**
     * what 1, posted by On_Enter after the delay, re-enables the start button.
     */
    private Handler handler_SCroller = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        isFirstStart = true;
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanxiang_lianxi);

        changeTitle("专项练习筛选");

        // The queue is created before init and getSub, both of which can lead to requests being
        // added.
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);

        init();
        // Starts the chain of subjects, then types; the grid shows tv_Wu until both replies
        // succeed.
        getSub();

        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to this screen, for example from Login or SpecialQuestion, re-enables the
        // start button at once without waiting for the delayed message.
        isFirstStart = true;
    }

    /**
     * Runs on the onConnect callback. It acts only after net() has set isNet false and before a
     * reload has run (isFirst false); then it reloads subjects if the start button was never
     * pressed and marks the reload done. Trace: at start isNet is true, so onConnect is ignored;
     * netState sets isNet false; the next onConnect calls getSub and sets isNet and isFirst to
     * true.
     */
    protected void connect() {
        if (isNet == true || isFirst == true) {
        } else {
            if (checktype == 0) {
                getSub();
            }

            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Runs on the netState callback. Only the first call after a reload counts: it arms connect()
     * by clearing isNet and isFirst. Further calls do nothing until connect resets isNoFirst.
     */
    protected void net() {
        if (isNoFirst) {

        } else {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the network listener, then cancels the pending requests and stops the queue
        // when the screen is destroyed.
        obsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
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
        rel_Level = (RelativeLayout) findViewById(R.id.zhuanxiang_lianxi_rel_jibie);
        rel_Course = (RelativeLayout) findViewById(R.id.zhuanxiang_lianxi_rel_kemu);
        ll_Level = (LinearLayout) findViewById(R.id.zhuanxiang_lian_xi_ll_jiebie);
        ll_Course = (LinearLayout) findViewById(R.id.zhuanxiang_lian_xi_ll_kemu);
        tv_Level = (TextView) findViewById(R.id.zhuanxiang_lian_xi_tv_jiebie);
        tv_Course = (TextView) findViewById(R.id.zhuanxiang_lian_xi_tv_kemu);
        iv_Level = (ImageView) findViewById(R.id.zhuanxiang_lian_xi_iv_jibie);
        iv_Course = (ImageView) findViewById(R.id.zhuanxiang_lian_xi_iv_kemu);
        bt_StartDo = (Button) findViewById(R.id.zhuanxiang_btn_kaishi);
        lay_Ti = (LinearLayout) findViewById(R.id.zhuanxiang_lay_ti);

        bt_5 = (Button) findViewById(R.id.zhuanxiang_05);
        bt_10 = (Button) findViewById(R.id.zhuanxiang_10);
        bt_15 = (Button) findViewById(R.id.zhuanxiang_15);
        bt_20 = (Button) findViewById(R.id.zhuanxiang_20);
        bt_25 = (Button) findViewById(R.id.zhuanxiang_25);
        bt_30 = (Button) findViewById(R.id.zhuanxiang_30);
        bt_35 = (Button) findViewById(R.id.zhuanxiang_35);
        bt_40 = (Button) findViewById(R.id.zhuanxiang_40);
        bt_45 = (Button) findViewById(R.id.zhuanxiang_45);
        bt_50 = (Button) findViewById(R.id.zhuanxiang_50);
        bt_60 = (Button) findViewById(R.id.zhuanxiang_60);

        // Only 5, 10 and 15 are offered. The other count buttons keep their listeners but are
        // hidden, and they still take layout space because they are INVISIBLE rather than GONE.
        bt_20.setVisibility(View.INVISIBLE);
        bt_25.setVisibility(View.INVISIBLE);
        bt_30.setVisibility(View.INVISIBLE);
        bt_35.setVisibility(View.INVISIBLE);
        bt_40.setVisibility(View.INVISIBLE);
        bt_45.setVisibility(View.INVISIBLE);
        bt_50.setVisibility(View.INVISIBLE);
        bt_60.setVisibility(View.INVISIBLE);
        // Must run after every button is looked up, since it styles all eleven.
        iniYuan();
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
        gv = (CustomGridView) findViewById(R.id.gv_ti_type);
        // tv_Wu shows in place of the grid while the grid has no adapter or an empty one.
        gv.setEmptyView(tv_Wu);
        gv.setPadding(10, 5, 10, 5); // 设置GridView距离四周的距离
        // Spacing is half of the screen width converted by px2dip, minus 290. A 360-wide screen
        // gives (360 - 290) / 2 = 35, and 375 gives 85 / 2 = 42 by integer division.
        gv.setHorizontalSpacing(
                Math.round(CommonUtil.px2dip(this,
                        getResources().getDisplayMetrics().widthPixels) - 290)
                        / 2); // 设置GridView条目的间距
        classgid = PreferencesUtils.getInt(this, "classgid");
    }

    // -------------------------------------------------获取科目接口
    private void getSub() {
        // The parent id is the stored level "classgid" when it is nonzero, else the string "gid".
        // The same rule picks grade in getType and orginListId.
        String pid = "";
        if (PreferencesUtils.getInt(this, "classgid") != 0) {
            pid = PreferencesUtils.getInt(this, "classgid") + "";
        } else {
            pid = PreferencesUtils.getString(this, "gid");
        }
        String infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&pid=" + pid;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Serves the cached reply for this URL when the network call fails, so the chain can go on
        // offline if it has run once before.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETSUB, inforequest, onResponseListener);
    }
    /**
     * Takes the first subject as the current one and stores its id as "classsid" before getType,
     * which puts it into the URL. An empty list or a non-numeric id throws here; onSucceed catches
     * it, and getType is not called.
     */
    protected void showSubData() {
        list_Sub = subData.getInfo();
        PreferencesUtils.putInt(this, "classsid", Integer.valueOf(list_Sub.get(0).getId()));
        getType();
    }

    // -------------------------------------------------获取题型接口

    private void getType() {
        String grade = "";
        if (PreferencesUtils.getInt(this, "classgid") != 0) {
            grade = PreferencesUtils.getInt(this, "classgid") + "";
        } else {
            grade = PreferencesUtils.getString(this, "gid");
        }
        // subject comes from "classsid", set by showSubData or by a pick in the subject popup, so
        // getType must run after one of them.
        String infoUrl = HttpIp.WIp_Base + "service=Question.specialTestQtype&type="
                + PreferencesUtils.getString(this, "tid")
                + "&grade=" + grade + "&subject=" + PreferencesUtils.getInt(this, "classsid");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETTYPE, inforequest, onResponseListener);
    }

    /**
     * Hands the list to a new GridViewAdapter, marks the first type checked and stores its id as
     * "qtype", which orginListId sends. An empty list throws on get(0) after lay_Ti is already
     * visible; onSucceed catches it, and the old adapter stays.
     */
    protected void showData() {
        list = data.getInfo();
        lay_Ti.setVisibility(View.VISIBLE);
        list.get(0).setCheck(1);
        PreferencesUtils.putInt(SpecialPractice.this, "qtype", Integer.valueOf(list.get(0).getId()));
        adapter = new GridViewAdapter(SpecialPractice.this, list);
        gv.setAdapter(adapter);
    }

    /** 绑定监听器方法 **/
    private void setListener() {
        // Both tabs and all eleven count buttons go to onClick. The start and back buttons are not
        // registered here and are handled in On_Enter.
        rel_Level.setOnClickListener(this);
        rel_Course.setOnClickListener(this);
        bt_5.setOnClickListener(this);
        bt_10.setOnClickListener(this);
        bt_15.setOnClickListener(this);
        bt_20.setOnClickListener(this);

        bt_25.setOnClickListener(this);
        bt_30.setOnClickListener(this);
        bt_35.setOnClickListener(this);

        bt_40.setOnClickListener(this);
        bt_45.setOnClickListener(this);
        bt_50.setOnClickListener(this);

        bt_60.setOnClickListener(this);

    }
    /**
     * Resets every count button to the unselected style, except bt_5, which gets the selected
     * style. onClick relies on this and runs it before every count case.
     */
    private void iniYuan() {
        bt_5.setTextColor(getResources().getColor(R.color.White));
        bt_5.setTextSize(12);
        bt_5.setBackgroundResource(R.drawable.sx_01);

        bt_10.setTextSize(12);
        bt_10.setBackgroundResource(R.drawable.sx_02);
        bt_10.setTextColor(getResources().getColor(R.color.Font_1));

        bt_15.setTextSize(12);
        bt_15.setBackgroundResource(R.drawable.sx_02);
        bt_15.setTextColor(getResources().getColor(R.color.Font_1));

        bt_20.setTextSize(12);
        bt_20.setBackgroundResource(R.drawable.sx_02);
        bt_20.setTextColor(getResources().getColor(R.color.Font_1));

        bt_25.setTextSize(12);
        bt_25.setBackgroundResource(R.drawable.sx_02);
        bt_25.setTextColor(getResources().getColor(R.color.Font_1));

        bt_30.setTextSize(12);
        bt_30.setBackgroundResource(R.drawable.sx_02);
        bt_30.setTextColor(getResources().getColor(R.color.Font_1));

        bt_35.setTextSize(12);
        bt_35.setBackgroundResource(R.drawable.sx_02);
        bt_35.setTextColor(getResources().getColor(R.color.Font_1));

        bt_40.setTextSize(12);
        bt_40.setBackgroundResource(R.drawable.sx_02);
        bt_40.setTextColor(getResources().getColor(R.color.Font_1));

        bt_45.setTextSize(12);
        bt_45.setBackgroundResource(R.drawable.sx_02);
        bt_45.setTextColor(getResources().getColor(R.color.Font_1));

        bt_50.setTextSize(12);
        bt_50.setBackgroundResource(R.drawable.sx_02);
        bt_50.setTextColor(getResources().getColor(R.color.Font_1));

        bt_60.setTextSize(12);
        bt_60.setBackgroundResource(R.drawable.sx_02);
        bt_60.setTextColor(getResources().getColor(R.color.Font_1));

    }
    @Override
    public void onClick(View v) {
        // Tab clicks keep the count styling. Every other click resets it through iniYuan, so each
        // count case only has to style its own button and undo bt_5.
        if (v.getId() != R.id.zhuanxiang_lianxi_rel_jibie
                && v.getId() != R.id.zhuanxiang_lianxi_rel_kemu) {
            iniYuan();
        }
        switch (v.getId()) {
            case R.id.zhuanxiang_lianxi_rel_jibie:
                // index 1 makes getJiBieData ask for levels by tid only.
                index=1;
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_01);
                iv_Level.setImageResource(R.drawable.kjsp_ico_01);
                tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
                rel_Course.setBackgroundResource(R.drawable.kjsp_line_02);
                iv_Course.setImageResource(R.drawable.kjsp_ico_02);
                tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
                initGPopuWindow(R.layout.pop_online_baoban);
                break;
            case R.id.zhuanxiang_lianxi_rel_kemu:
                // Opens the subject list for the level in classgid without passing through the
                // level popup. initSPopuWindow does its own tab styling and sets index 2.
                initSPopuWindow(R.layout.pop_online_baoban);
                break;
            case R.id.zhuanxiang_05:
                // Repeats the selected style iniYuan already gave bt_5, so a tap on 5 changes only
                // qnum.
                qnum = 5;
                bt_5.setTextColor(getResources().getColor(R.color.White));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_01);

                break;
            case R.id.zhuanxiang_10:
                // Same pattern as every count case: tapping 10 sets qnum to 10, styles bt_10 as
                // selected and undoes the selected style iniYuan put on bt_5.
                qnum = 10;
                bt_10.setTextColor(getResources().getColor(R.color.White));
                bt_10.setTextSize(12);
                bt_10.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_15:
                qnum = 15;
                bt_15.setTextColor(getResources().getColor(R.color.White));
                bt_15.setTextSize(12);
                bt_15.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_20:
                qnum = 20;
                bt_20.setTextColor(getResources().getColor(R.color.White));
                bt_20.setTextSize(12);
                bt_20.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;

            case R.id.zhuanxiang_25:
                qnum = 25;
                bt_25.setTextColor(getResources().getColor(R.color.White));
                bt_25.setTextSize(12);
                bt_25.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_30:
                qnum = 30;
                bt_30.setTextColor(getResources().getColor(R.color.White));
                bt_30.setTextSize(12);
                bt_30.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_35:
                qnum = 35;
                bt_35.setTextColor(getResources().getColor(R.color.White));
                bt_35.setTextSize(12);
                bt_35.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_40:
                qnum = 40;
                bt_40.setTextColor(getResources().getColor(R.color.White));
                bt_40.setTextSize(12);
                bt_40.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_45:
                qnum = 45;
                bt_45.setTextColor(getResources().getColor(R.color.White));
                bt_45.setTextSize(12);
                bt_45.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_50:
                qnum = 50;
                bt_50.setTextColor(getResources().getColor(R.color.White));
                bt_50.setTextSize(12);
                bt_50.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;
            case R.id.zhuanxiang_60:
                qnum = 60;
                bt_60.setTextColor(getResources().getColor(R.color.White));
                bt_60.setTextSize(12);
                bt_60.setBackgroundResource(R.drawable.sx_01);
                bt_5.setTextColor(getResources().getColor(R.color.Font_1));
                bt_5.setTextSize(12);
                bt_5.setBackgroundResource(R.drawable.sx_02);
                break;


        }
    }

    /**
     * Inflates a fresh popup, queues the level request and shows the popup under rel_Level at
     * once. The list is filled later, when showGradeData binds gAdapter to list_G. Picking a level
     * keeps its id only in classgid and moves straight to the subject popup for it.
     */
    private void initGPopuWindow(int resID) {
        View view = LayoutInflater.from(this).inflate(resID, null);
        list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);

        // Needs index 1 and list_G set first, because the URL depends on index and the reply is
        // bound to list_G.
        getJiBieData();
        list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                popupWindow.dismiss();
                // Read by position from list_Line, the list last bound by showGradeData. The id is
                // not saved yet; the subject popup saves it once a subject is picked.
                classgid = Integer.valueOf(list_Line.get(position).getId());
                gAdapter.notifyDataSetChanged();
                initSPopuWindow(R.layout.pop_online_baoban);
            }
        });
        // Full-size, focusable popup. An empty BitmapDrawable background is what lets outside
        // touches and the back key dismiss a PopupWindow on older platform versions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(rel_Level);
        popupWindow.update();
    }

    /**
     * Highlights the course tab, sets index 2 and requests subjects for classgid, or for "gid"
     * when classgid is 0. Picking a subject saves classgid and the subject id to preferences and
     * reloads the question types for the new pair.
     */
    private void initSPopuWindow(int resID) {
        View view = LayoutInflater.from(this).inflate(resID, null);
        list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);

        rel_Level.setBackgroundResource(R.drawable.kjsp_line_02);
        iv_Level.setImageResource(R.drawable.kjsp_ico_02);
        tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
        rel_Course.setBackgroundResource(R.drawable.kjsp_line_01);
        iv_Course.setImageResource(R.drawable.kjsp_ico_01);
        tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
        index=2;
        getJiBieData();
        list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                popupWindow.dismiss();
                // The level from the level popup becomes persistent only here. If the subject
                // popup closes without a pick, the stored level is unchanged while classgid keeps
                // the new value.
                PreferencesUtils.putInt(SpecialPractice.this, "classgid", classgid);
                PreferencesUtils.putInt(SpecialPractice.this, "classsid", Integer.valueOf(list_Line.get(position).getId()));
                gAdapter.notifyDataSetChanged();
                // Replaces the type grid and resets "qtype" to the first type of the new subject.
                getType();

            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(rel_Level);
        popupWindow.update();
    }

    /**
     * The pid-and-tid URL is replaced whenever index is 1 or 2. With index 1 only "tid" is sent;
     * with index 2 only pid is sent. Pid is the picked or stored level, or "gid" while none is.
     */
    private void getJiBieData() {
        String pid = "";
        if (classgid != 0) {
            pid = classgid + "";
        } else {
            pid = PreferencesUtils.getString(this, "gid");
        }

        String infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&tid="
                + PreferencesUtils.getString(this, "tid") + "&pid=" + pid;
        if (index == 1) {
            infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&tid="
                    + PreferencesUtils.getString(this, "tid");
        }
        if (index == 2) {
            infoUrl = HttpIp.WIp_Base + "service=Test.GetSubject&pid=" + pid;
        }

        // The same request code serves both level and subject lists. showGradeData reads index
        // when the reply arrives, not when the request was sent.
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETJIBIEDATA, inforequest, onResponseListener);
    }

    /**
     * Replaces list_Line, which the item clicks of both popups read by position, and binds a new
     * GradeAdapter to the current list_G.
     */
    protected void showGradeData() {
        list_Line = gradeData.getInfo();
        gAdapter = new GradeAdapter(SpecialPractice.this, list_Line, index);
        list_G.setAdapter(gAdapter);
    }

    @Override
    public void On_Enter(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.zhuanxiang_btn_kaishi:
                // Once this is set to 1, connect() no longer reloads subjects after the network
                // returns, even if this tap goes to Login.
                checktype = 1;
                if (isFirstStart) {
                    // An empty stored "id" sends the user to Login and leaves isFirstStart set, so
                    // the next tap tries again.
                    if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                        startActivity(new Intent(this, Login.class));
                    }else{
                        isFirstStart = false;
                        orginListId();
                        // Re-arms the button after 2000 ms through handler_SCroller, whatever the
                        // reply turns out to be.
                        handler_SCroller.sendEmptyMessageDelayed(1, 2000);
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取题目
     */
    private void orginListId() {
        String grade = "";
        if (PreferencesUtils.getInt(this, "classgid") != 0) {
            grade = PreferencesUtils.getInt(this, "classgid") + "";
        } else {
            grade = PreferencesUtils.getString(this, "gid");
        }
        // uid, type, grade, subject and qtype all come from preferences. qnum is not sent here; it
        // is only handed to SpecialQuestion.
        String infoUrl = HttpIp.WIp_Base + "service=Question.SpecialTestList&uid="
                + PreferencesUtils.getString(this, "id") + "&type="
                + PreferencesUtils.getString(this, "tid") +
                "&grade=" + grade +
                "&subject=" + PreferencesUtils.getInt(this, "classsid") +
                "&qtype=" + PreferencesUtils.getInt(this, "qtype");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(ORGINLISTID, inforequest, onResponseListener);
    }
    /**
     * Shown when the practice-list reply has a nonzero code. Only the "sure" view closes it,
     * because touches outside are ignored.
     */
    protected void showNullDialog() {
        View buyDialog;
        buyDialog = View.inflate(this, R.layout.setting_data_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Content is set after show(), because AlertDialog installs its own content when first
        // shown and would replace content set earlier.
        dialog.getWindow().setContentView(buyDialog);
        TextView tv_Cancel = (TextView) buyDialog.findViewById(R.id.sure);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses "listid" from its string form and starts SpecialQuestion with it and qnum. A missing
     * key or a non-numeric value is only logged, and no screen opens. Params.SData, a shared
     * static, is set to null before the next screen starts.
     */
    protected void showData(JSONObject arr) {
        try {
            Params.SData = null;
            Intent intent = new Intent();
            intent.putExtra("listid", Integer.valueOf(arr.getString("listid")));
            Log.i("listid", Integer.valueOf(arr.getString("listid")) + "");
            intent.setClass(this, SpecialQuestion.class);
            intent.putExtra("qnum", qnum);
            startActivity(intent);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 数据回调
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        /**
         * Shared by all four requests: the wait dialog opens at each start, and onFinish closes it
         * if it is still showing.
         */
        @Override
        public void onStart(int what) {
            super.onStart(what);
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // An empty body is skipped without a toast; the wait dialog still closes in onFinish.
            if (!TextUtils.isEmpty(response.get())) {
                switch (what) {
                    case GETTYPE:// 获取题型
                        gson = new Gson();
                        try {
                            // Only the "data" object is mapped. A missing key, bad JSON or a null
                            // code throws and is caught below, leaving the old types in place.
                            data = gson.fromJson(
                                    new JSONObject(response.get())
                                            .getJSONObject("data").toString(),
                                    QuestionType.class);
                            if (data.getCode().toString().equals("0")) {
                                showData();
                            } else {
                                // A nonzero code hides the type panel and empties list. adapter is
                                // null until the first successful showData, hence the check.
                                lay_Ti.setVisibility(View.GONE);
                                list.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                PromptManager.showToast(SpecialPractice.this, data.getMsg());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case GETJIBIEDATA:// 获取列表数据
                        gson = new Gson();
                        try {
                            gradeData = gson.fromJson(new JSONObject(response.get())
                                            .getJSONObject("data").toString(),
                                    GradeData.class);
                            // Reply for the level list or the subject list, depending on index at
                            // the moment it arrives.
                            if (gradeData.getCode().toString().equals("0")) {
                                showGradeData();
                            } else {
                                PromptManager.showToast(SpecialPractice.this,
                                        gradeData.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case GETSUB:// 获取科目
                        gson = new Gson();
                        try {
                            subData = gson.fromJson(new JSONObject(response.get())
                                            .getJSONObject("data").toString(),
                                    SubjectData.class);
                            if (subData.getCode().toString().equals("0")) {
                                // On code "0" this starts the type request through showSubData, so
                                // a failed subject reply also leaves the types unloaded.
                                showSubData();
                            } else {
                                PromptManager.showToast(SpecialPractice.this,
                                        subData.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case ORGINLISTID:
                        try {
                            // Parsed by hand rather than with Gson. Only JSONException is caught
                            // here, and showData catches its own parse errors.
                            JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                            if (job.getString("code").toString().equals("0")) {
                                showData(job.getJSONObject("info"));
                            } else {
                                // A nonzero code opens a dialog instead of a toast, and the screen
                                // does not change.
                                showNullDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
            // Guarded because onFinish runs for every request, and an earlier one may already have
            // closed the shared dialog.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }
}
