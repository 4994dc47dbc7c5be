/*
 * Lists mock-test papers page by page, filtered by a grade level, a course and a year that are
 * kept in preferences. On create, a worker thread fetches the year list. Its handler stores the
 * years, makes the first one the default year when none is saved, and requests page 1 of the
 * papers. Paper replies are appended to one shared list behind the adapter. Tapping one of the
 * three tabs opens a popup listing levels or courses, which are fetched, or years, which are
 * cached; picking an entry saves it to preferences and reloads from page 1. Pull-down reloads page
 * 1, pull-up asks for the next page, and network callbacks may refetch the years after a
 * reconnect.
 */
package com.selnolin.hongchengjiaoyu.views;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.adapter.YearAdapter;
import com.selnolin.adapter.YearDataAdapter;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.YearData;
import com.selnolin.domain.YearSelData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

/**
 * Worker threads only build requests and post results to the handlers below. These handlers are
 * created on the main thread, so all list and view changes run there.
 */
public class MoNiTest extends BaseActivity implements OnClickListener {
    private PopupWindow popupWindow;
    private RelativeLayout rel_Level,rel_Course,rel_Year;
    private LinearLayout ll_Level,ll_Course,ll_Year;
    private TextView tv_Level,tv_Course,tv_Year;
    private ImageView iv_Level,iv_Course,iv_Year;
    private ListView list_G;
    private boolean isFirstIn = true;
    private YearAdapter yAdapter;
    private GradeAdapter gradeAdapter;
    TextView tv_Wu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhenti);
        changeTitle("模拟试题");
        init();
        getYearData();
        setListener();
    }


    private ProgressDialog pd_get;
    /**
     * Receives paper-list results from getData's thread, and every message first dismisses the
     * loading dialog. What 0 carries the requested page in arg1, and a reply is kept only if that
     * page still equals ye. So after a pull-down resets ye to 1, a late reply for page 3 is
     * dropped. If two load-mores both ask for page 2, it is added once, since the first reply
     * moves ye to 3. What 1 (empty reply or exception) and what 2 (server error, shown as a toast)
     * only refresh the view.
     */
    private Handler handler_get = new Handler() {
        public void handleMessage(Message msg) {
            if (pd_get != null && pd_get.isShowing())
                pd_get.dismiss();
            switch (msg.what) {
                case 0:
                    if (msg.arg1 != ye)
                        break;
                    ye++;
                    YearData data = (YearData) msg.obj;
                    if (data.getInfo() != null) {
                        list.addAll(data.getInfo());
                    }
                    showData();
                    break;
                case 1:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    PromptManager.showToast(MoNiTest.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    private void getData() {
        // Page 1 means a fresh load: a dialog is shown and the shared list is emptied at once, so
        // papers of the previous filter vanish before the reply arrives.
        if (ye == 1) {
            if (pd_get != null && pd_get.isShowing())
                pd_get.dismiss();
            pd_get = new ProgressDialog(this);
            pd_get.setMessage("获取数据中...");
            pd_get.show();
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Snapshot of ye taken on the main thread. The request and the reply both carry it, so a
        // later change to ye cannot alter this request, and handler_get can tell stale replies
        // apart.
        final int page = ye;
        final Thread getT = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.simulateList");
                    // uid is sent only when a stored id exists.
                    if(!TextUtils.isEmpty(PreferencesUtils.getString(MoNiTest.this, "id"))){
                        params.put("uid", Integer.valueOf(PreferencesUtils.getString(MoNiTest.this, "id")));
                    }
                    // tid is parsed as an integer. An empty or non-numeric value throws, and the
                    // catch turns that into message 1, so the dialog still closes.
                    params.put("type",Integer.valueOf(PreferencesUtils.getString(MoNiTest.this, "tid")));
                    // A level picked in the popup (classgid, 0 when unset) takes precedence over
                    // the stored gid.
                    if (PreferencesUtils.getInt(MoNiTest.this, "classgid") != 0) {
                        params.put("grade", PreferencesUtils.getInt(MoNiTest.this, "classgid"));
                    } else {
                        params.put("grade", Integer.valueOf(PreferencesUtils.getString(MoNiTest.this, "gid")));
                    }
                    params.put("subject", PreferencesUtils.getInt(MoNiTest.this, "classsid"));
                    params.put("year", PreferencesUtils.getString(MoNiTest.this, "yearid"));
                    params.put("page", page);
                    // index starts at 1 and is 1 again after the level tab is used, so the subject
                    // filter is sent only when the course or year tab was the last one tapped.
                    if(index == 1){
                        params.remove("subject");
                    }
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        JSONObject jo = new JSONObject(jsonStr);
                        final YearData data = gson.fromJson(jo.getJSONObject("data")
                                .toString(), YearData.class);
                        // Only code "0" counts as success, and the page number travels in arg1 for
                        // the staleness check.
                        if (data.getCode().toString().equals("0")) {
                            handler_get.sendMessage(handler_get.obtainMessage(0, page, 0, data));
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = data.getMsg();
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler_get.sendEmptyMessage(1);
                }
            }
        };
        getT.start();

    }

    /**
     * Papers from all accepted pages, in order. The adapter wraps this same instance, so getData's
     * clear and the handler's addAll appear after notifyDataSetChanged, and item clicks index
     * straight into it.
     */
    private List<YearData.DataInfo> list = new ArrayList<YearData.DataInfo>();
    private YearDataAdapter adapter;
    /**
     * isNet holds the last known network state. isNoFirst and isFirst make net() and connect() act
     * only on the first callback after each change, so repeated callbacks of the same kind do
     * nothing.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * 刷新listivew
     */
    private PullToRefreshLayout ptrl;
    private PullableListView listView;
    /**
     * Next page to request, counted from 1. Refresh, a filter pick and the year load reset it to
     * 1; only an accepted reply advances it.
     */
    private int ye = 1;
    private NetObsever obsever;
    /**
     * Creates the adapter on the first accepted page and only notifies it for later pages.
     */
    protected void showData() {
        if (adapter == null) {
            adapter = new YearDataAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * The tab tapped last: 1 for level, 2 for course, 3 for year. It decides what the popup lists,
     * which preference a pick writes, and which parameters getData and getJiBieData drop.
     */
    private int index = 1;
    private void init() {
        obsever = new NetObsever(this);
        // Network callbacks are routed to connect() and net(); onDestroy stops them.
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
        rel_Year = (RelativeLayout) findViewById(R.id.zhenti_rel_year);
        rel_Level = (RelativeLayout) findViewById(R.id.zhenti_rel_jibie);
        rel_Course = (RelativeLayout) findViewById(R.id.zhenti_rel_kemu);

        ll_Year = (LinearLayout) findViewById(R.id.zhenti_ll_year);
        ll_Level = (LinearLayout) findViewById(R.id.zhenti_ll_jibie);
        ll_Course = (LinearLayout) findViewById(R.id.zhenti_ll_kemu);

        tv_Year = (TextView) findViewById(R.id.zhenti_tv_year);
        tv_Level = (TextView) findViewById(R.id.zhenti_tv_jibie);
        tv_Course = (TextView) findViewById(R.id.zhenti_tv_kemu);

        iv_Year = (ImageView) findViewById(R.id.zhenti_iv_year);
        iv_Level = (ImageView) findViewById(R.id.zhenti_iv_jiebie);
        iv_Course = (ImageView) findViewById(R.id.zhenti_iv_kemu);
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);

        // 下拉刷新
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Runs 3 seconds after the pull. It checks isFinishing because this
                        // one-off Handler is not among those cleared in onDestroy.
                        if (isFinishing()) {
                            return;
                        }
                        // Resetting ye makes getData clear the list and fetch page 1. The
                        // indicator is closed as soon as the request starts, not when its reply
                        // arrives.
                        ye = 1;
                        getData();
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 3000);

            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Asks for page ye, the next page not yet loaded. The indicator is closed
                        // right after the request starts.
                        if (isFinishing()) {
                            return;
                        }
                        // 千万别忘了告诉控件加载完毕了哦！
                        getData();
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 3000);

            }
        });
        listView = (PullableListView) findViewById(R.id.last_test_list);
        Params.leiXing = 1;
    }
    /**
     * 0 from onStart until the user taps a tab or a paper, which sets it to 1. While it is 1,
     * connect() does not refetch the years.
     */
    private int type = 0;
    @Override
    protected void onStart() {
        super.onStart();
        // Each return to this screen allows a reload on reconnect again.
        type = 0;
    }

    protected void connect() {
        // Acts only when a disconnect was recorded and not yet answered. For example, net() sets
        // isNet to false; the first onConnect then refetches the years if type is 0 and sets
        // isFirst, so later onConnect calls do nothing until net() runs again.
        if (!isNet && !isFirst) {
            if(type == 0){
                getYearData();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    protected void net() {
        // Only the first disconnect callback after a reconnect changes the state.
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
        // Drops messages still queued, so replies already posted are not handled after destroy.
        handler_get.removeCallbacksAndMessages(null);
        handler_JiBie.removeCallbacksAndMessages(null);
        handler_year.removeCallbacksAndMessages(null);
    }

    private void setListener() {
        rel_Year.setOnClickListener(this);
        rel_Level.setOnClickListener(this);
        rel_Course.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                type = 1;
                // Without network, the tap opens WuNetActivity instead of the paper. Position arg2
                // indexes the shared list directly.
                if(!isNet){
                    startActivity(new Intent(MoNiTest.this, WuNetActivity.class));
                }else{
                    Intent intent = new Intent(MoNiTest.this, TestPaperDetail.class);
                    intent.putExtra("mnid", list.get(arg2).getId());
                    intent.putExtra("question", 2);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab sets index, highlights itself, dims the other two and then opens the popup.
        switch (v.getId()) {
            case R.id.zhenti_rel_year:
                type = 1;
                index = 3;
                rel_Year.setBackgroundResource(R.drawable.kjsp_line_03);
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);

                tv_Year.setTextColor(getResources().getColor(R.color.Font_Bl));
                tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
                tv_Course.setTextColor(getResources().getColor(R.color.Font_B));

                iv_Year.setImageResource(R.drawable.kjsp_ico_01);
                iv_Course.setImageResource(R.drawable.kjsp_ico_02);
                iv_Level.setImageResource(R.drawable.kjsp_ico_02);
                initPopuWindow(R.layout.pop_online_baoban);
                break;
            case R.id.zhenti_rel_jibie:
                index = 1;
                type = 1;
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
                iv_Level.setImageResource(R.drawable.kjsp_ico_01);
                tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
                rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Year.setBackgroundResource(R.drawable.kjsp_line_04);

                iv_Course.setImageResource(R.drawable.kjsp_ico_02);
                iv_Year.setImageResource(R.drawable.kjsp_ico_02);
                tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
                tv_Year.setTextColor(getResources().getColor(R.color.Font_B));
                initPopuWindow(R.layout.pop_online_baoban);
                break;
            case R.id.zhenti_rel_kemu:
                index = 2;
                type = 1;
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Year.setBackgroundResource(R.drawable.kjsp_line_04);

                iv_Level.setImageResource(R.drawable.kjsp_ico_02);
                iv_Year.setImageResource(R.drawable.kjsp_ico_02);
                tv_Year.setTextColor(getResources().getColor(R.color.Font_B));
                tv_Level.setTextColor(getResources().getColor(R.color.Font_B));

                rel_Course.setBackgroundResource(R.drawable.kjsp_line_01);
                iv_Course.setImageResource(R.drawable.kjsp_ico_01);
                tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
                initPopuWindow(R.layout.pop_online_baoban);
                break;
            default:
                break;
        }
    }




    private YearSelData year;
    /**
     * Fetches the year list on a worker thread into the field year, which showYearDada then reads
     * on the main thread. Only code "0" posts message 0. An empty reply posts 1, which
     * handler_year ignores, and exceptions are only printed, so in those cases no paper list is
     * loaded.
     */
    private void getYearData() {
        final Thread getI = new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Test.getYear");
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_year.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        JSONObject jo = new JSONObject(jsonStr);
                        year = gson.fromJson(jo.getJSONObject("data")
                                .toString(), YearSelData.class);
                        if (year.getCode().toString().equals("0")) {
                            handler_year.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = year.getMsg();
                            handler_year.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        };
        getI.start();
    }

    Handler handler_year = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showYearDada();
                    break;

                case 2:
                    PromptManager.showToast(MoNiTest.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Years behind the year popup and its pick handler; only showYearDada fills it.
     */
    private List<YearSelData.Year> list_Year = new ArrayList<YearSelData.Year>();

    /**
     * Copies the fetched years into list_Year, which backs the year popup and the click handler,
     * and lists the papers again from page 1.
     */
    protected void showYearDada() {

        if (year != null) {
            list_Year.clear();
            list_Year.addAll(year.getInfo());
        }
        // A saved yearid is kept across visits. Only when none exists is the first year from the
        // server made the default.
        if (TextUtils.isEmpty(PreferencesUtils.getString(MoNiTest.this, "yearid"))) {
            PreferencesUtils.putString(MoNiTest.this, "yearid", list_Year.get(0).getYear());
        }
        // Loads page 1 with the current filters.
        ye = 1;
        getData();

    }

    /**
     * The year tab shows the cached years without a request. A new adapter is made each time
     * because list_G is a new view for each popup.
     */
    private void showYear() {
        yAdapter = new YearAdapter(this, list_Year);
        list_G.setAdapter(yAdapter);
    }

    private void initPopuWindow(int resLauout) {

        // list_G is reassigned for each popup, and showGradeData fills whichever list is current
        // when its reply arrives.
        View view = LayoutInflater.from(this).inflate(resLauout, null);
        list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
        // Levels and courses are fetched each time the popup opens; years come from list_Year.
        if (index != 3) {
            getJiBieData();
        } else {
            showYear();
        }
        list_G.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // A pick dismisses the popup, saves the chosen value for the active tab and
                // reloads page 1. list_Line is the same list showGradeData gave the adapter, so
                // positions match. Level and course ids are parsed with Integer.valueOf.
                popupWindow.dismiss();
                ye = 1;
                if(index == 1){
                    PreferencesUtils.putInt(MoNiTest.this, "classgid", Integer.valueOf(list_Line.get(arg2).getId()));
                }else if(index == 2){
                    PreferencesUtils.putInt(MoNiTest.this, "classsid", Integer.valueOf(list_Line.get(arg2).getId()));
                }
                else if(index == 3){
                    PreferencesUtils.putString(MoNiTest.this, "yearid", list_Year.get(arg2).getYear());
                }
                getData();
            }
        });
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // A background drawable, even one with a null bitmap, lets the outside-touch and back-key
        // dismissal take effect on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored under the level tab, whichever tab was tapped.
        popupWindow.showAsDropDown(rel_Level);
        popupWindow.update();
    }

    /**
     * 年级科目
     */
    private ProgressDialog pd_JiBie;
    /**
     * Levels or courses fetched last, shared by the popup adapter and the pick handler.
     */
    private List<GradeData.GradeInfo> list_Line;
    private GradeData gradeData;
    /**
     * Message 0 fills the popup list. Message 2 shows a toast with either the server message or a
     * fixed failure text.
     */
    private Handler handler_JiBie = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showGradeData();
                    break;

                default:
                    break;
                case 2:
                    PromptManager.showToast(MoNiTest.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Builds a Test.GetSubject request from tid and a parent id pid, which is the picked level or
     * else the stored gid, then drops one of them. For the level tab, pid is removed so only tid
     * is sent; for the course tab, tid is removed so only pid is sent. An empty reply posts
     * message 1 to handler_get, which dismisses that handler's dialog and refreshes the paper
     * list, so the popup list stays empty. Exceptions show a failure toast through handler_JiBie.
     */
    private void getJiBieData() {
        final Thread getI = new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Test.GetSubject");
                    params.put("tid", Integer.valueOf(PreferencesUtils.getString(MoNiTest.this, "tid")));
                    if (PreferencesUtils.getInt(MoNiTest.this, "classgid") != 0) {
                        params.put("pid", PreferencesUtils.getInt(MoNiTest.this, "classgid"));
                    } else {
                        params.put("pid", Integer.valueOf(PreferencesUtils.getString(MoNiTest.this, "gid")));
                    }

                    if (index == 1 && params.containsKey("pid")) {
                        params.remove("pid");
                    }
                    if (index == 2 && params.containsKey("tid")) {
                        params.remove("tid");
                    }
                    Log.i("params", params + "");
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        JSONObject jo = new JSONObject(jsonStr);
                        gradeData = gson.fromJson(jo.getJSONObject("data")
                                .toString(), GradeData.class);
                        if (gradeData.getCode().toString().equals("0")) {
                            handler_JiBie.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = gradeData.getMsg();
                            handler_JiBie.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler_JiBie.obtainMessage(2, "获取数据失败").sendToTarget();
                }
            }
        };
        getI.start();
    }

    protected void showGradeData() {

        // Replaces list_Line with the fresh reply, binds it to the current popup list and passes
        // index on to GradeAdapter.
        list_Line = gradeData.getInfo();
        gradeAdapter = new GradeAdapter(MoNiTest.this, list_Line, index);
        list_G.setAdapter(gradeAdapter);
    }

    @Override
    public void On_Enter(View target) {
        switch (target.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }
}
