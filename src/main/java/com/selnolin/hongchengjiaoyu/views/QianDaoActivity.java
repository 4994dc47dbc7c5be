/*
 * Runs the daily sign-in screen: it marks signed-in days on a calendar, sends the sign-in request,
 * and manages three reward buttons for 7, 15 and 25 sign-ins. onCreate builds the views through
 * init, then starts two requests at once: GET_DATA fetches the sign-in count and CAN_RECEIVE
 * fetches which rewards are already claimed. All four request kinds share one listener class,
 * which switches on the request code. Sign-in and claim responses trigger fresh GET_DATA or
 * CAN_RECEIVE requests. Sign-in dates are also stored in a local database through DBManager, which
 * query reads back into calendar marks.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.domain.CanReceiveBean;
import com.selnolin.domain.GetDaySign;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.signcalendar.DBManager;
import com.whh.signcalendar.SignCalendar;
import com.whh.signcalendar.sqlit;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面
 */
public class QianDaoActivity extends BaseActivity implements View.OnClickListener {
    private PopupWindow popupWindow;
    /**
     * Holds this activity. It is used for the dialog, toasts and reading the stored user id from
     * preferences.
     */
    private Activity context;

    private SignCalendar calendar;
    private TextView tv_calendar_year, popupwindow_calendar_month;
    private ImageButton ib_last_year, ib_last_month, ib_next_month, ib_next_year;

    private boolean isVIP = false;// 是否是VIP
    private int continueDay = 0;
    private int totalDay = 0;
    private String date = null;

    /**
     * Date strings read from the local database by query and passed to the calendar as marks.
     * query clears the list first, so repeated queries don't duplicate marks.
     */
    private List<String> list = new ArrayList<>(); // 设置标记列表
    DBManager dbManager; // 操作本地数据库

    /**
     * Set to true once query finds today's date (date1) among the stored rows. showSingDay checks
     * it so today is inserted into the database at most once.
     */
    boolean isinput = false;
    /**
     * Uses the yyyy-MM-dd format so it can be compared with equals against the stored date
     * strings.
     */
    private String date1 = null; // 获取当前的日期
    /**
     * Request codes 0 to 3 (QIANDAO, GET_DATA, CAN_RECEIVE, LINGQU) are passed as the queue's
     * "what" value, and MyOnResponseListener switches on them to route each response.
     */
    private final static int QIANDAO = 0;
    private final static int GET_DATA = 1;
    public JSONObject json_Sign;
    public GetDaySign fromJson;
    private List<GetDaySign.DataBean> lists;
    private JSONObject job_Qian;
    private int screenWidth;
    private int screenHeight;
    private String jsonStr;
    private JSONObject signArr;
    private boolean isNet = true;// 网络检测标记 true 有网 false 没网
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private NetObsever obsever;
    private RequestQueue requestQueue;
    /**
     * Shown in onStart of every request and dismissed in onFinish, so it covers any request in
     * flight.
     */
    private MyDialog myDialog;
    private Gson gson;
    private CanReceiveBean receiveBean;
    private static final int CAN_RECEIVE = 2;
    private static final int LINGQU = 3;
    private int month;
    private Button btn_7day, btn_15day, btn_25day;
    /**
     * Per-reward flags from CAN_RECEIVE for the 7-, 15- and 25-day tiers: 0 lets changeBtnColor
     * enable the button once count reaches the tier, and 1 shows it as claimed. They start at 1,
     * so every button stays disabled until the server answers.
     */
    private int seven_day = 1;
    private int fiftten_day = 1;
    private int twentyfive_day = 1;
    /**
     * Sign-in total read from info.count in the GET_DATA response; changeBtnColor compares it with
     * the thresholds 7, 15 and 25.
     */
    private int count = 0;
    private  ImageView im_qiandao;
    private ImageView iv_sign_help;
    private LinearLayout ll_jifen_rule;
    private TextView tv_sign_month;
    private TextView tv_sign_year;
    private int years;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usercenter_qiandao);

        context = this;

        myDialog = new MyDialog(context);
        requestQueue = NoHttp.newRequestQueue();
        gson = new Gson();

        changeTitle("每日签到");
        back();

        // init must run first, because the response handlers write to the buttons and the calendar
        // that init looks up.
        init();

        // The two requests can answer in either order, so both handlers call changeBtnColor with
        // whatever count and flags are set at that moment.
        getData();
        canReceive();

    }

    /**
     * Claims one reward tier; day (7, 15 or 25) is sent as the data parameter. The LINGQU response
     * always ends by calling canReceive, so the buttons reflect the server's new state.
     */
    private void lingqu(int day) {
        String infoUrl = HttpIp.WIp_Base + "service=User.tabelIntegral&uid=" + PreferencesUtils.getString(context, "id") + "&data=" + day;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();

        requestQueue.add(LINGQU, inforequest, onResponseListener);
    }

    /**
     * Asks the server which tiers the user has claimed. The CAN_RECEIVE handler copies the answer
     * into seven_day, fiftten_day and twentyfive_day.
     */
    private void canReceive() {
        String infoUrl = HttpIp.WIp_Base + "service=User.judgetabel&uid=" + PreferencesUtils.getString(context, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();

        requestQueue.add(CAN_RECEIVE, inforequest, onResponseListener);
    }

    /**
     * Sets background, label and clickability of the three buttons in stages that overwrite one
     * another, so the order of the blocks decides the result. Example: count 16 with all flags 0
     * passes the first block (7 enabled), then the 15-day block (7 and 15 enabled); the 25-day
     * block and the later blocks don't match, so 25 stays disabled.
     */
    private void changeBtnColor() {
        // Handles the 7-day tier alone: enabled only when count is at least 7 and its flag is 0.
        // Otherwise 7 is labelled claimed and all three buttons are disabled; later blocks may
        // still change this.
        if (count >= 7 && seven_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        } else {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("已领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        }


        // Applies only from 15 sign-ins. The four branches cover every combination of the 7 and 15
        // flags and always leave 25 disabled. Below 15, the result of the first block stands.
        if (count >= 15 && fiftten_day == 0 && seven_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("已领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(true);
            btn_25day.setClickable(false);
        } else if (count >= 15 && fiftten_day == 0 && seven_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(true);
            btn_25day.setClickable(false);
        } else if (count >= 15 && fiftten_day == 1 && seven_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("已领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        } else if (count >= 15 && fiftten_day == 1 && seven_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("已领取");
            btn_15day.setText("已领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        }

        // Applies only from 25 sign-ins. The seven branches cover every flag combination except
        // all three claimed, which the next block handles.
        if (count >= 25 && seven_day == 0 && fiftten_day == 0 && twentyfive_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_7day.setText("领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(true);
            btn_25day.setClickable(true);
        } else if (count >= 25 && seven_day == 1 && fiftten_day == 0 && twentyfive_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_7day.setText("已领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(true);
            btn_25day.setClickable(true);
        } else if (count >= 25 && seven_day == 0 && fiftten_day == 1 && twentyfive_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_7day.setText("领取");
            btn_15day.setText("已领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(false);
            btn_25day.setClickable(true);
        } else if (count >= 25 && seven_day == 0 && fiftten_day == 0 && twentyfive_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("领取");
            btn_25day.setText("已领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(true);
            btn_25day.setClickable(false);
        } else if (count >= 25 && seven_day == 0 && fiftten_day == 1 && twentyfive_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("已领取");
            btn_25day.setText("已领取");
            btn_7day.setClickable(true);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        } else if (count >= 25 && seven_day == 1 && fiftten_day == 0 && twentyfive_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("已领取");
            btn_15day.setText("领取");
            btn_25day.setText("已领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(true);
            btn_25day.setClickable(false);
        } else if (count >= 25 && seven_day == 1 && fiftten_day == 1 && twentyfive_day == 0) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape));
            btn_7day.setText("已领取");
            btn_15day.setText("已领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(false);
            btn_25day.setClickable(true);
        }
        // Ignores count: when all three flags are 1, every button shows claimed and is disabled.
        if (seven_day == 1 && twentyfive_day == 1 && fiftten_day == 1) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("已领取");
            btn_15day.setText("已领取");
            btn_25day.setText("已领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        }
        if (count < 7) {
            btn_7day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_15day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_25day.setBackground(getResources().getDrawable(R.drawable.btn_shape_normal));
            btn_7day.setText("领取");
            btn_15day.setText("领取");
            btn_25day.setText("领取");
            btn_7day.setClickable(false);
            btn_15day.setClickable(false);
            btn_25day.setClickable(false);
        }
    }

    /**
     * Registers the network listener, binds the views and click handlers, opens the local
     * database, and marks the stored sign-in dates on the calendar.
     */
    private void init() {
        obsever = new NetObsever(this);
        // The observer's callbacks only toggle the connection flags through connect and net.
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            @Override
            public void onConnect() {
                // 网络连接
                connect();
            }

            @Override
            public void netState() {
                // 网络状态
                net();
            }
        });

        iv_sign_help = (ImageView) findViewById(R.id.iv_sign_help);
        iv_sign_help.setVisibility(View.VISIBLE);
        ll_jifen_rule = (LinearLayout) findViewById(R.id.ll_jifen_rule);
        iv_sign_help.setOnClickListener(this);
        btn_7day = (Button) findViewById(R.id.btn_7day);
        btn_15day = (Button) findViewById(R.id.btn_15day);
        btn_25day = (Button) findViewById(R.id.btn_25day);
        im_qiandao = (ImageView) findViewById(R.id.im_qiandao);
        // Sends the sign-in request directly, without checking isinput; the server's code decides
        // success, and any other code is shown through the returned msg.
        im_qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qianDao();
            }
        });
        btn_7day.setOnClickListener(this);
        btn_15day.setOnClickListener(this);
        btn_25day.setOnClickListener(this);

        tv_calendar_year = (TextView) findViewById(R.id.tv_calendar_year);
        popupwindow_calendar_month = (TextView) findViewById(R.id.tv_calendar_month);


        dbManager = new DBManager(this);

        //设置date1为当前的日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        date1 = formatter.format(curDate);

        //自定义控件
        calendar = (SignCalendar) findViewById(R.id.popupwindow_calendar);
        // Starts the headers from the calendar's own displayed year and month. The listener set at
        // the end of init keeps them in step when the user pages through months.
        tv_calendar_year.setText(String.valueOf(calendar.getCalendarYear()));
        popupwindow_calendar_month.setText(String.valueOf(calendar.getCalendarMonth()));

        if (date != null) {
            years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
                    date.lastIndexOf("-")));
            tv_calendar_year.setText(String.valueOf(years));
            popupwindow_calendar_month.setText(String.valueOf(month));

            //显示该日期所在月份，并设置该日期的背景
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date,
                    R.drawable.calendar_date_focused);
        }

        //添加数据库数据
        add("2015-11-10");
        add("2015-11-02");
        add("2015-12-02");

        // Runs after the inserts above, so the marks include those rows and isinput reflects
        // whether today is stored.
        query();

        calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                tv_calendar_year.setText(String.valueOf(year));
                popupwindow_calendar_month.setText(String.valueOf(month));
            }
        });
    }

    /**
     * Acts only after net has recorded a disconnect. isFirst then blocks further calls until the
     * next disconnect, so repeated callbacks for the same state change nothing.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * The first call records offline; further calls are ignored until connect clears isNoFirst.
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
        // Stops the network callbacks, closes the database, and cancels and stops the queue, so no
        // pending response reaches handlers that use the views or the database. An open rules
        // popup is dismissed so its window doesn't outlive the activity.
        obsever.stopNetStateUpdate();
        dbManager.closeDB();
        requestQueue.cancelAll();
        requestQueue.stop();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The three reward buttons only call lingqu when changeBtnColor has left them clickable;
        // the help icon opens the points-rule popup.
        switch (v.getId()) {
            case R.id.btn_7day:
                System.out.println("点击7----");
                lingqu(7);
                break;
            case R.id.btn_15day:
                lingqu(15);
                break;
            case R.id.btn_25day:
                lingqu(25);
                break;
            case R.id.iv_sign_help:
                showPopwindow(R.layout.show_popu_jifen_rule);
                break;
        }
    }

    //向数据库插入数据
    public void add(String YYMMDD) {
        // DBManager.add takes a list, so the single date is wrapped with the value "true". Nothing
        // here checks for an existing row; the isinput check in showSingDay is what prevents a
        // second insert for today.
        ArrayList<sqlit> persons = new ArrayList<sqlit>();
        sqlit person1 = new sqlit(YYMMDD, "true");
        persons.add(person1);
        dbManager.add(persons);
    }

    //查询数据库数据
    public void query() {
        //查找数据
        List<sqlit> persons = dbManager.query();
        list.clear();
        for (sqlit person : persons) {
            list.add(person.getDate());
            if (date1.equals(person.getDate())) {
                isinput = true;
            }
        }

        //设置标记
        calendar.addMarks(list, 0);

    }


    private void showPopwindow(int ruleId) {
        View view = LayoutInflater.from(this).inflate(ruleId, null);
        // Full-screen and focusable, anchored below the help icon. The non-null background
        // drawable lets outside touches and the back key dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(iv_sign_help);
        popupWindow.update();
    }


    /**
     * getData
     */

    private void getData() {

        // Fetches the sign-in record. REQUEST_NETWORK_FAILED_READ_CACHE tries the network first
        // and serves the last cached response only if that fails, so the count can still show
        // offline.
        String infoUrl = HttpIp.WIp_Base + "service=User.getRecordIntegral&uid=" + PreferencesUtils.getString(context, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();

        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * 所有的请求都在这里
     */


    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);

            // Startup sends two requests that share this one dialog; whichever finishes first
            // dismisses it.
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);

            switch (what) {
                case QIANDAO:

                    try {
                        // Each response is an object whose data member carries code, msg and info;
                        // a missing member throws and lands in the catch.
                        job_Qian = new JSONObject(response.get()).getJSONObject("data");

                        // code is read with getString, so both a numeric 0 and the string "0"
                        // count as success.
                        if ("0".equals(job_Qian.getString("code").toString())) {

                            showQianDao();
                            // Refreshes the record so count, the buttons and today's mark reflect
                            // the new sign-in.
                            getData();
                        } else {
                            PromptManager.showToast(context, job_Qian.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PromptManager.showToast(context, "签到失败");
                        // Also refreshes after a parse failure, so the screen shows the server's
                        // actual state.
                        getData();
                    }
                    break;
                case GET_DATA:
                    try {
                        json_Sign = new JSONObject(response.get()).getJSONObject("data");
                        // If info or count is missing, the exception skips both the button update
                        // and the today mark.
                        count = json_Sign.getJSONObject("info").getInt("count");
                        changeBtnColor();
                        showSingDay(json_Sign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case CAN_RECEIVE:

                    try {
                        // Gson maps the whole body to CanReceiveBean. The null checks guard a
                        // missing data member, and any code other than 0 leaves the flags
                        // unchanged.
                        receiveBean = gson.fromJson(response.get(), CanReceiveBean.class);
                        if (receiveBean != null && receiveBean.data != null && receiveBean.data.code == 0) {
                            seven_day = receiveBean.data.info.one;
                            fiftten_day = receiveBean.data.info.two;
                            twentyfive_day = receiveBean.data.info.three;
                            changeBtnColor();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LINGQU:
                    try {
                        // The parsed data of the claim response; only its code is used, choosing
                        // between the success and failure toasts.
                        json_lingqu = new JSONObject(response.get()).getJSONObject("data");
                        if (json_lingqu.getInt("code") == 0) {
                            Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "领取失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        //更新领取状态
                        canReceive();
                    }

                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            // Closes the shared dialog when any request finishes, whether it succeeded or failed.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }
    }
   /**
    * Holds the data object of the last claim response, written in the LINGQU branch.
    */
   public JSONObject json_lingqu;
    /**
     * 有签到天数sign_num时，记录并标记今天
     *
     * @param signArr
     */
    protected void showSingDay(JSONObject signArr) {
        // Reads the json_Sign field, which the GET_DATA branch assigns just before calling this.
        // An empty sign_num leaves the calendar untouched; a missing info or sign_num is caught
        // and only printed.
        try {

            if (!TextUtils.isEmpty(json_Sign.getJSONObject("info").getString("sign_num"))) {
                Date today = calendar.getThisday();

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // Inserts today only if query hasn't already found it, so repeated GET_DATA
                // responses don't add duplicate rows.
                if (!isinput) {
                    add(df.format(today));
                }

                // Re-queries so the mark list and isinput include today.
                query();

                //当前天，设置背景
                Map<String, Date> map = new HashMap<String, Date>();
                // Highlights today's cell on top of the marks.
                calendar.setCalendarDayBgColor(today, R.drawable.bg_sign_today);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 签到
     */

    private void qianDao() {

        // type=4 is sent with the user id. ONLY_REQUEST_NETWORK means a sign-in is never answered
        // from the cache.
        String infoUrl = HttpIp.WIp_Base + "service=User.ChangeIntegral&uid=" + PreferencesUtils.getString(context, "id") + "&type=4";

        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();

        requestQueue.add(QIANDAO, inforequest, onResponseListener);
    }


    /**
     * 签到成功后的提示
     */
    private void showQianDao() {
        try {
            // Always toasts the score; a second toast is added only when sign_num is exactly "7",
            // "10", "20" or "30". For example, "7" shows the one-week bonus, while "8" shows only
            // the score.
            PromptManager.showToast(context, "签到成功，积分+" + job_Qian.getJSONObject("info").getString("score"));

            if (job_Qian.getJSONObject("info").getString("sign_num").equals("7")){
                Toast.makeText(context, "恭喜!连续签到一周，奖励20积分",Toast.LENGTH_SHORT).show();
            }else if (job_Qian.getJSONObject("info").getString("sign_num").equals("10"))  {
                Toast.makeText(context, "恭喜!连续签到满10天，奖励30积分",Toast.LENGTH_SHORT).show();
            }else if (job_Qian.getJSONObject("info").getString("sign_num").equals("20"))  {
                Toast.makeText(context, "恭喜!连续签到满20天，奖励50积分",Toast.LENGTH_SHORT).show();
            }else if (job_Qian.getJSONObject("info").getString("sign_num").equals("30"))  {
                Toast.makeText(context, "恭喜!连续签到满30天，奖励100积分",Toast.LENGTH_SHORT).show();
            }

        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }
}
