/*
 * Shows one question at a time from the shared Params.SData list, with the current position kept
 * in index. onCreate sets up the views and the network observer in init, then calls showData.
 * showData fills the title, the counter, the right answer and the user's stored answer from
 * Params.answer, and shows either a text box or an option list for the question at index. The
 * previous and next buttons move index by one and call showData again. Each press disables its
 * button for two seconds through handler_SCroller. The NetObsever listener that init registers is
 * stopped in onDestroy.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.SpecialAnswerAdapter;
import com.selnolin.domain.SpecialPareticeData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SpecialAnswer extends BaseActivity implements View.OnClickListener {
    /**
     * isNet, isNoFirst and isFirst together make connect and net act only once for each change of
     * network state.
     */
    private boolean isNet = true;// 手机网络连接状态
    private boolean isNoFirst = false;// 没有新网络
    private boolean isFirst = false;// 新的网络

    private TextView tv_Style, tv_Number, tv_Right, tv_Own;
    private LinearLayout lay_webtitle, lay_content;
    private LinearLayout lay_Answer;
    private LinearLayout lay_Time;
    private Button btn_Pre, btn_Beh;
    private MyListView lv_Qu;

    private ProgressDialog pd_get ;
    private SpecialPareticeData data;
    private List<SpecialPareticeData.SpecialDataInfo.SpecialData> list;
    private SpecialAnswerAdapter adapter;
    private RadioGroup group;
    private EditText et_Da;
    private String qStyle;
    /**
     * Zero-based position into Params.SData.getInfo(); only onClick changes it, and it stays
     * between 0 and size minus one.
     */
    private int index = 0;
    private String rDaAn;
    private NetObsever obsever;

    /**
     * Every message first closes pd_get, so pd_get must already exist when a message is sent; 0
     * shows the question, 2 toasts the text in msg.obj, and any other code only closes the dialog.
     */
    private Handler handler_get = new Handler() {
        public void handleMessage(Message msg) {
            if (pd_get.isShowing())
                pd_get.dismiss();
            switch (msg.what) {
                case 0:
                    showData();
                    break;
                case 2:
                    PromptManager.showToast(SpecialAnswer.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Re-enables the buttons that onClick disabled: message 1 frees the next button and 2 frees
     * the previous one, each sent two seconds after a press, so each button takes at most one
     * press per two seconds.
     */
    private Handler handler_SCroller = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        btn_Beh.setEnabled(true);
                        break;
                    case 2:
                        btn_Pre.setEnabled(true);
                        break;
                }
            } catch (Exception e) {
            }

        }
    };

    protected void onCreate(android.os.Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_zhangjie_lianxiti);
        changeTitle("专项练习题");// 设置标题

        init();// 实例化控件

        // Params.SData must already hold at least one question here, since showData reads entry 0
        // of its list.
        showData();

    }

    // 监听到网络版改变时候
    protected void connect() {
        // Acts only after net() has marked the phone offline, and only once per reconnection;
        // clearing isNoFirst lets the next loss of network be handled again.
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }

    }

    // 监听没网时候
    protected void net() {
        // Runs once per loss of connection: isNoFirst blocks repeats until connect() clears it,
        // and clearing isFirst lets the next reconnection be handled.
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with requestNetStateUpdate in init, so the listener is not left registered after
        // the activity ends.
        obsever.stopNetStateUpdate();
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

        lay_webtitle = (LinearLayout) findViewById(R.id.lay_webtitle);
        lay_content = (LinearLayout) findViewById(R.id.lay_webcontent);
        tv_Style = (TextView) findViewById(R.id.lianxiti_tv_style);
        tv_Number = (TextView) findViewById(R.id.lianxiti_tv_zongliang);
        tv_Right = (TextView) findViewById(R.id.lianxiti_tv_zhengquedaan);
        tv_Own = (TextView) findViewById(R.id.lianxiti_tv_zijidaan);
        btn_Pre = (Button) findViewById(R.id.lianxiti_btn_shangyiti);
        btn_Beh = (Button) findViewById(R.id.lianxiti_btn_xiayiti);
        lv_Qu = (MyListView) findViewById(R.id.zhangjielianxi_ti_list);
        et_Da = (EditText) findViewById(R.id.zhangjielianxi_ti_et);
        lay_Answer = (LinearLayout) findViewById(R.id.lianxiti_lay_daan);
        lay_Time = (LinearLayout) findViewById(R.id.lianxiti_lay_time);
        // The null check comes first because calling equals on a missing extra would throw; only
        // the value result shows the answer panel and hides the time row, and any other value
        // keeps the layout's defaults.
        if (getIntent().getStringExtra("answer") != null) {
            if (getIntent().getStringExtra("answer").equals("result")) {
                lay_Answer.setVisibility(View.VISIBLE);
                lay_Time.setVisibility(View.GONE);
            }
        }
    }

    private void getData() {
        pd_get = new ProgressDialog(this);
        pd_get.setMessage("获取数据中...");
        pd_get.show();

        new Thread() {

            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("service", "Question.specialTestQuestion");
                    // Integer.valueOf throws on a missing or non-numeric stored id. The catch
                    // below then sends message 1, which closes the dialog.
                    map.put("uid", Integer.valueOf(PreferencesUtils.getString(SpecialAnswer.this, "id")));
                    map.put("subject", Integer.valueOf(PreferencesUtils.getString(SpecialAnswer.this, "sid")));
                    map.put("type", Integer.valueOf(PreferencesUtils.getString(SpecialAnswer.this, "tid")));
                    map.put("grade", Integer.valueOf(PreferencesUtils.getString(SpecialAnswer.this, "gid")));

                    map.put("qnum", getIntent().getIntExtra("num", -1));
                    map.put("qtype", PreferencesUtils.getInt(SpecialAnswer.this, "qtype"));

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, map);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        JSONObject obj = new JSONObject(jsonStr);
                        data = gson.fromJson(obj.getJSONObject("data").toString(), SpecialPareticeData.class);
                        if (data.getCode().toString().equals("0")) {
                            handler_get.sendEmptyMessage(0);
                        } else {
                            Message m = new Message();
                            m.what = 2;
                            m.obj = data.getMsg();
                            handler_get.sendMessage(m);
                        }
                    }
                } catch (Exception e) {
                    handler_get.sendEmptyMessage(1);
                }
            }

        }.start();
    }

    protected void showData() {

        tv_Style.setText(Params.SData.getInfo().get(index).getQ_name());
        // The counter is one-based: with index 2 and ten questions it reads (3/10).
        tv_Number.setText("(" + (index + 1) + "/" + Params.SData.getInfo().size() + ")");

        initweb();

        rDaAn = Params.SData.getInfo().get(index).getRightanswer();
        tv_Right.setText("正确答案：" + rDaAn);

        // Answers are kept in Params.answer under the position as a string key, so question 0 is
        // looked up as "0".
        tv_Own.setText("你的答案：" + Params.answer.get("" + index));

        // qtype values above 3 get a free-text box filled with the stored answer; 3 and below get
        // an option list that SpecialAnswerAdapter builds for this position.
        if (PreferencesUtils.getInt(this, "qtype") > 3) {
            lv_Qu.setVisibility(View.GONE);
            et_Da.setVisibility(View.VISIBLE);
            et_Da.setText(Params.answer.get("" + index).toString());
            setListener();

        } else {
            lv_Qu.setVisibility(View.VISIBLE);
            et_Da.setVisibility(View.GONE);
            list = Params.SData.getInfo().get(index).getItems();
            Log.i("answer_b", "" + Params.answer);
            qStyle = Params.SData.getInfo().get(index).getQ_name();
            adapter = new SpecialAnswerAdapter(this, list, qStyle, index);
            lv_Qu.setAdapter(adapter);
            setListener();
        }

    }

    private void initweb() {
        // The old WebView is taken out before removeAllViews so it can still be destroyed, which
        // releases it rather than only dropping it from the layout; a fresh one replaces it on
        // each call.
        View oldTitle = lay_webtitle.getChildAt(0);
        lay_webtitle.removeAllViews();
        if (oldTitle instanceof WebView) ((WebView) oldTitle).destroy();
        WebView tv_Title = new WebView(this);
        tv_Title.getSettings().setJavaScriptEnabled(true);
        tv_Title.setVerticalScrollBarEnabled(false);
        // The question HTML loads with HttpIp.Ip as its base URL, so relative links and images
        // resolve against that host.
        tv_Title.loadDataWithBaseURL(HttpIp.Ip, Params.SData.getInfo().get(index).getTestquestion(), "text/html", "utf-8", "");
        lay_webtitle.addView(tv_Title);

        View oldContent = lay_content.getChildAt(0);
        lay_content.removeAllViews();
        if (oldContent instanceof WebView) ((WebView) oldContent).destroy();
        WebView tv_Content = new WebView(this);
        tv_Content.getSettings().setJavaScriptEnabled(true);
        tv_Content.setVerticalScrollBarEnabled(false);
        // The explanation HTML is rendered the same way into lay_content.
        tv_Content.loadDataWithBaseURL(HttpIp.Ip, Params.SData.getInfo().get(index).getExplanation(), "text/html", "utf-8", "");
        lay_content.addView(tv_Content);
    }

    private void setListener() {
        btn_Beh.setOnClickListener(this);
        btn_Pre.setOnClickListener(this);

        // Both branches set the same text; only the last question also gives the next button the
        // lianxi_04 background.
        if (index == Params.SData.getInfo().size() - 1) {
            btn_Beh.setText("下一题");
            btn_Beh.setBackgroundResource(R.drawable.lianxi_04);
        } else {
            btn_Beh.setText("下一题");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lianxiti_btn_shangyiti:// 上一题

                // The button is disabled before the index check, so even a press at the first
                // question locks it for two seconds.
                btn_Pre.setEnabled(false);
                handler_SCroller.sendEmptyMessageDelayed(2, 2000);

                if (index != 0) {
                    // Moving from 1 to 0 gives the previous button the lianxi_04 background with
                    // white text, the same background setListener gives the next button on the
                    // last question.
                    if (index == 1) {
                        btn_Pre.setBackgroundResource(R.drawable.lianxi_04);
                        btn_Pre.setTextColor(getResources().getColor(R.color.White));
                    }

                    // Any step back restores the btn background on the next button, which
                    // setListener may have replaced on the last question.
                    btn_Beh.setBackgroundResource(R.drawable.btn);
                    index--;
                    showData();
                }

                break;

            case R.id.lianxiti_btn_xiayiti:// 下一题

                btn_Beh.setEnabled(false);
                handler_SCroller.sendEmptyMessageDelayed(1, 2000);

                // At the last position nothing moves: with five questions and index 4, the press
                // only disables the button for two seconds.
                if (index != Params.SData.getInfo().size() - 1) {
                    // Any step forward leaves position 0, so the previous button gets back the
                    // lianxi_05 background and Font_B text.
                    btn_Pre.setBackgroundResource(R.drawable.lianxi_05);
                    btn_Pre.setTextColor(getResources().getColor(R.color.Font_B));
                    index++;
                    showData();
                }
                break;

        }
    }

}
