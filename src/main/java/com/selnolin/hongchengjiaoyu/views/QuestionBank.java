/*
 * The question bank's home screen: five tiles each open a practice screen. Before launching, some
 * tiles reset the "classgid" and "classsid" preferences to 0. Chapter practice first checks the
 * "isLogin" preference and sends logged-out users to Login. A network-state listener is registered
 * in init and removed in onDestroy.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.utils.PreferencesUtils;

/**
 * 题库首页
 */
public class QuestionBank extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_YearTrue, ll_Excecise, ll_Section, ll_ModelTest, ll_CuoTi;
    private NetObsever obsever;
    /**
     * These flags record network transitions so that connect and net each act only once per
     * change.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiku);
        changeTitle("示例题库");
        init();
        setListener();
    }

    /**
     * Runs only after a recorded disconnect, and only once until net() runs again.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Marks a disconnect once and clears isFirst so the next connect is acted on.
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
        // Unregisters the listener that init registered, so it does not outlive the screen.
        obsever.stopNetStateUpdate();
    }

    /**
     * Must run after init, because the layout fields are null until init looks them up.
     */
    private void setListener() {
        ll_YearTrue.setOnClickListener(this);
        ll_Excecise.setOnClickListener(this);
        ll_Section.setOnClickListener(this);
        ll_ModelTest.setOnClickListener(this);
        ll_CuoTi.setOnClickListener(this);
    }

    private void init() {
        obsever = new NetObsever(this);
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() { // 添加实时监测网络变化
            @Override
            public void onConnect() {
                connect();
            }

            @Override
            public void netState() {
                net();
            }
        });
        ll_YearTrue = (LinearLayout) findViewById(R.id.tiku_ll_zhenti);
        ll_Excecise = (LinearLayout) findViewById(R.id.tiku_ll_zhuanxianglianxi);
        ll_Section = (LinearLayout) findViewById(R.id.tiku_ll_zhangjielianxi);
        ll_ModelTest = (LinearLayout) findViewById(R.id.tiku_ll_monishiti);
        ll_CuoTi = (LinearLayout) findViewById(R.id.tiku_ll_cuotiji);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiku_ll_zhenti:
                //近年真题
                Intent intent = new Intent(this, GouTi.class);
                // Past exams and mock tests both open GouTi, told apart by the "question" extra:
                // "1" here and "2" for mock tests.
                intent.putExtra("question", "1");
                startActivity(intent);
                break;
            case R.id.tiku_ll_zhuanxianglianxi:
                //专项练习
                PreferencesUtils.putInt(this, "classgid", 0);
                PreferencesUtils.putInt(this, "classsid", 0);
                startActivity(new Intent(this, SpecialPractice.class));
                break;
            case R.id.tiku_ll_zhangjielianxi:
                //章节练习
                if (!PreferencesUtils.getBoolean(this, "isLogin")) {
                    startActivity(new Intent(this, Login.class));
                } else {
                    PreferencesUtils.putInt(this, "classgid", 0);
                    PreferencesUtils.putInt(this, "classsid", 0);
                    startActivity(new Intent(this, SegmentPractice.class));
                }
                break;
            case R.id.tiku_ll_monishiti:
                //模拟试题
                Intent intent1 = new Intent(this, GouTi.class);
                intent1.putExtra("question", "2");
                startActivity(intent1);
                break;
            case R.id.tiku_ll_cuotiji:
                //错题集
                PreferencesUtils.putInt(this, "classgid", 0);
                startActivity(new Intent(this, ErrorQu.class));
                break;
        }
    }

}
