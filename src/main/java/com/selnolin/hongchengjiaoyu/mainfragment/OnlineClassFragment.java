/*
 * Shows a pageable list of online classes, filtered by a level, a subject and a class type whose
 * chosen ids are kept in shared preferences. When the view is created, the class types are fetched
 * through a NoHttp queue. Each successful fetch, like onStart and every filter choice, ends in
 * getData, which queries the class list on a plain thread and hands the JSON to handler_get on the
 * main thread. Pages are appended to list_Ban behind one BaoBanAdapter; ye holds the next page and
 * loadSeq drops replies from superseded page-1 loads. Two popups, anchored under the filter tabs,
 * pick the level or subject from a grade-list request and the class type from list_Class.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.BaoBanAdapter;
import com.selnolin.adapter.ClassCiAdapter;
import com.selnolin.adapter.GradeAdapter;
import com.selnolin.domain.BanCiBean;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever.NetStateListener;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MineBaoBanRecord;
import com.selnolin.hongchengjiaoyu.views.OnlineBaoBanDetail;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the three filter tabs itself; the other views get anonymous listeners.
 */
public class OnlineClassFragment extends Fragment implements OnClickListener {


    /**
     * Reports connectivity changes to connect() and net(); it is replaced in init and stopped in
     * onDestroy.
     */
    private NetObsever obsever;
    private PopupWindow popupWindow;
    /**
     * Stays 0 in this class, so connect() always refetches class types; it is also handed to
     * BaoBanAdapter.
     */
    private int checktype = 0;
    private TextView tv_BaoBan, tv_Classes, tv_Course, tv_Level, tv_list;
    private RelativeLayout rel_Level, rel_Classes, rel_Course;
    private ImageView iv_Level, iv_Classes, iv_Course;
    private CheckBox box;
    private Button btn_JieSuan;
    private PullableListView lv_Class;
    private ListView list_G, list_C;
    /**
     * Entries of the level or subject popup, set from gradeData in showGradeData and read by
     * position in that popup's item clicks.
     */
    private List<GradeData.GradeInfo> list_Line;
    private String subjectId;

    private ClassCiAdapter cAdapter;
    private BaoBanAdapter adapter;
    private GradeAdapter gradeAdapter;
    /**
     * All rows shown so far; the adapter is bound to this same list, so it is cleared and appended
     * but never reassigned.
     */
    private List<ItemBan> list_Ban = new ArrayList<ItemBan>();
    /**
     * Rows of the latest page only, rebuilt by showData before being appended to list_Ban.
     */
    private List<ItemBan> list_Midu = new ArrayList<ItemBan>();
    /**
     * Class types from the last successful GetClassType reply, shown by the class-type popup.
     */
    private List<BanCiBean.BanCiData.BanCiInfo> list_Class = new ArrayList<>();
    private MyDialog myDialog;
    /**
     * Next page number to request. It is reset to 1 for a fresh load and advanced by one for each
     * accepted page, e.g. 1, then the reply is accepted, then 2, so a load-more asks for page 2.
     */
    private int ye = 1;
    /**
     * Counts page-1 loads; a page reply from an earlier load is ignored.
     */
    private int loadSeq;
    private PullToRefreshLayout ptrl;
    //判断网络是否连接
    private boolean isNet = true;
    /**
     * isNoFirst and isFirst make net() and connect() act once per disconnect and reconnect cycle.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private ProgressDialog pd_JiBie;
    /**
     * Written by the getJiBieData thread before it posts to handler_JiBie, and read on the main
     * thread in showGradeData.
     */
    private GradeData gradeData;
    /**
     * Grade id sent with the class-list query; it is loaded from the gid preference in onStart and
     * replaced by the clicked entry in the level or subject popup.
     */
    private String grade;
    /**
     * Created in onViewCreated and stopped in onDestroyView, so requests are tied to the view's
     * lifetime.
     */
    private RequestQueue requestQueue;
    private static final int GET_BANCI = 0;
    private Gson gson;
    /**
     * Which filter tab was opened last: 1 is level, 2 is subject, 3 is class type. It decides
     * which parameters getData and getJiBieData drop.
     */
    private int index = 1;
    /**
     * Level id picked in the level popup; it is saved to the classgid preference only once a class
     * type is then chosen.
     */
    private int classgid;
    private boolean isFirstIn = true;

    /**
     * Runs when the observer reports a connection. Only if a disconnect was seen and not yet
     * handled does it refetch class types, which then reloads the list, and flip the flags back.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            //连接网络后刷新
            if (checktype == 0) {
                getBanCi();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Runs on the observer's netState callback; the isNoFirst guard makes repeated reports count
     * as one disconnect, which arms connect() again.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the network callbacks registered in init so they no longer reach this fragment.
        obsever.stopNetStateUpdate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue so pending class-type replies are not delivered to a destroyed view.
        requestQueue.stop();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_online_baoban, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        changeTitle("在线报班", view);
        myDialog = new MyDialog(getActivity());

        // The queue and Gson must exist before getBanCi queues its request and its listener parses
        // the reply.
        requestQueue = NoHttp.newRequestQueue();
        gson = new Gson();

        ((TextView) view.findViewById(R.id.online_baobanjilu)).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.btn_back)).setVisibility(View.GONE);
        // init binds the views that getBanCi's success path and setListener use, so it runs first.
        init(view);
        getBanCi();

        setListener();

    }

    public void changeTitle(String title, View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
    }


    @Override
    public void onStart() {
        // Each time the fragment becomes visible, the list restarts at page 1 with the grade saved
        // under gid.
        ye = 1;
        grade = PreferencesUtils.getString(getActivity(), "gid");
        getData();
        super.onStart();
    }


    /**
     * Queries one page of classes from Class.GetClassList on a new thread and posts the outcome to
     * handler_get. It sends what 0 with the info array and the load's sequence number, 1 on an
     * empty reply or any exception, and 2 with the server's msg when code is not 0.
     */
    private void getData() {
        // A page-1 load clears the results; list_Class is filled only by getBanCi.
        if (ye == 1) {
            myDialog.show();
            list_Ban.clear();
            // Bumped before the thread starts, so a page-1 request already in flight now carries
            // an older number.
            loadSeq++;
        }
        // Captured so the thread reports which load it belongs to; a load-more keeps the current
        // number and is accepted unless a page-1 load starts meanwhile.
        final int seq = loadSeq;
        new Thread() {

            public void run() {
                JSONObject job;
                try {
                    // The filters are read from preferences on the worker thread at send time, not
                    // when getData was called.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Class.GetClassList");
                    params.put("type", PreferencesUtils.getString(getActivity(), "tid"));//老师id
                    params.put("grade", grade);//年级id
                    params.put("subject", PreferencesUtils.getInt(getActivity(), "classsid"));//科目id
                    Log.i("classsid", PreferencesUtils.getInt(getActivity(), "classsid") + "");
                    params.put("class", PreferencesUtils.getInt(getActivity(), "classcid"));//班次id
                    params.put("page", ye);//页数

                    //如果科目选的是全部，就把subject=0这一项删除
                    if (index == 1) {
                        params.remove("subject");
                    } else if (index == 2) {
                        //当班次选择的是全部的时候--ok
                        if (PreferencesUtils.getInt(getActivity(), "classcid") == 0) {
                            // Since class was put above, this removes it when classcid is 0, so
                            // the query is not narrowed by class type.
                            if (params.containsKey("class")) {
                                params.remove("class");
                            } else {
                                params.put("class", PreferencesUtils.getInt(getActivity(), "classcid"));
                            }
                        }
                    } else if (index == 3) {
                        // For the class-type tab, a saved subject id of 0 leaves subject out of
                        // the query; any other id is sent.
                        if (PreferencesUtils.getInt(getActivity(), "classsid") == 0) {
                            if (params.containsKey("subject")) {
                                params.remove("subject");
                            }
                        }
                    }

                    Log.i("Params", "" + params);
                    // Blocking GET on this worker thread against HttpIp.Ip_Base, with the map as
                    // query parameters.
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    System.out.println("班 - --- " + jsonStr.toString());
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        // The payload sits under data, whose code string decides between the
                        // success message and the error message.
                        job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.arg1 = seq;
                            message.obj = job.getJSONArray("info");
                            handler_get.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or network failures get the same message as an empty reply, which only
                    // dismisses the dialog and redraws the adapter.
                    handler_get.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread. Every message first dismisses the loading dialog; then what 0
     * appends a page, 1 redraws the current rows, and 2 also toasts the server message.
     */
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    JSONArray arr = (JSONArray) msg.obj;
                    // A reply whose sequence number is older than loadSeq is dropped without
                    // advancing ye. For example, onStart starts load 1 and a getBanCi reply starts
                    // load 2, so load 1's reply arriving late is discarded.
                    if (msg.arg1 != loadSeq) {
                        break;
                    }
                    // Advanced before showing, so the next load-more asks for the following page.
                    ye = ye + 1;
                    showData(arr);
                    break;
                case 1:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    PromptManager.showToast(getActivity(), (String) msg.obj);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Turns each info entry into an ItemBan with id, m_title, teacher, price and picture, and
     * checked set to 0. If any entry fails to parse, nothing from this page is appended, because
     * setBanListener is skipped.
     */
    protected void showData(JSONArray arr) {
        try {
            list_Midu.clear();
            for (int i = 0; i < arr.length(); i++) {
                ItemBan item = new ItemBan();
                item.setId(arr.getJSONObject(i).getString("id").toString());
                item.setM_title(arr.getJSONObject(i).getString("m_title").toString());
                item.setTeacher(arr.getJSONObject(i).getString("teacher").toString());
                item.setPrice(arr.getJSONObject(i).getString("price").toString());
                item.setPicture(arr.getJSONObject(i).getString("picture").toString());
                item.setChecked(0);
                list_Midu.add(item);
            }
            setBanListener();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the page to list_Ban. The adapter is built once with the list, the select-all box,
     * the checkout button and checktype; later pages only notify it.
     */
    private void setBanListener() {
        list_Ban.addAll(list_Midu);

        if (adapter == null) {
            adapter = new BaoBanAdapter(getActivity(), list_Ban, box, btn_JieSuan, checktype);
            lv_Class.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Reset on every page, but it always opens the detail screen with the tapped row's id.
        lv_Class.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        OnlineBaoBanDetail.class);
                intent.putExtra("classId", list_Ban.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Binds views and listeners; any previous observer is stopped first, so a recreated view does
     * not leave two registered.
     */
    private void init(View view) {
        if (obsever != null) {
            obsever.stopNetStateUpdate();
        }
        obsever = new NetObsever(getActivity());
        obsever.requestNetStateUpdate(new NetStateListener() {

            @Override
            public void onConnect() {
                connect();
            }

            @Override
            public void netState() {
                net();
            }
        });
        if (PreferencesUtils.getString(getActivity(), "sid") != null) {
            subjectId = PreferencesUtils.getString(getActivity(), "sid");
        }

        tv_BaoBan = (TextView) view.findViewById(R.id.online_baobanjilu);
        tv_BaoBan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stored user id, the record tab leads to Login instead of the
                // enrollment record screen.
                if (TextUtils.isEmpty(PreferencesUtils.getString(
                        getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(),
                            Login.class));
                } else {
                    startActivity(new Intent(getActivity(),
                            MineBaoBanRecord.class));
                }
            }
        });

        rel_Level = (RelativeLayout) view
                .findViewById(R.id.online_baoban_rel_jibie);
        rel_Classes = (RelativeLayout) view
                .findViewById(R.id.online_baoban_rel_banci);
        rel_Course = (RelativeLayout) view
                .findViewById(R.id.online_baoban_rel_kimu);
        tv_Level = (TextView) view.findViewById(R.id.online_baoban_tv_jibie);
        tv_Course = (TextView) view.findViewById(R.id.online_baoban_tv_kemu);
        tv_Classes = (TextView) view.findViewById(R.id.online_baoban_tv_banci);
        iv_Level = (ImageView) view.findViewById(R.id.online_baoban_iv_jibie);
        iv_Classes = (ImageView) view.findViewById(R.id.online_baoban_iv_banci);
        iv_Course = (ImageView) view.findViewById(R.id.online_baoban_iv_kemu);
        box = (CheckBox) view.findViewById(R.id.online_baoban_box);
        btn_JieSuan = (Button) view
                .findViewById(R.id.online_baoban_btn_jiesuan);
        lv_Class = (PullableListView) view
                .findViewById(R.id.lv_onlineclass_list);

        tv_list = (TextView) view.findViewById(R.id.tv_kejianshipin);

        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        // Pull-down and pull-up gestures are handled by MyListener.
        ptrl.setOnRefreshListener(new MyListener());

    }

    private void setListener() {
        rel_Level.setOnClickListener(this);
        rel_Classes.setOnClickListener(this);
        rel_Course.setOnClickListener(this);
    }

    /**
     * The level and subject tabs highlight their tab and open the grade-list popup. The class-type
     * tab refetches types and opens the class-type popup, which sets its own highlight and index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_baoban_rel_jibie:
                // Choosing the level tab clears the saved subject, so the next list query has no
                // subject filter.
                index = 1;
                PreferencesUtils.putInt(getActivity(), "classsid", 0);
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_03);
                rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
                tv_Level.setTextColor(getResources()
                        .getColor(R.color.Font_Bl));
                tv_Classes.setTextColor(getResources().getColor(
                        R.color.Font_B));
                tv_Course.setTextColor(getResources().getColor(
                        R.color.Font_B));
                iv_Level.setImageResource(R.drawable.kjsp_ico_01);
                iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
                iv_Course.setImageResource(R.drawable.kjsp_ico_02);
                // index is set before this call because getJiBieData reads it on its thread to
                // pick the query parameters.
                initPopuWindow(R.layout.pop_online_baoban);

                break;
            case R.id.online_baoban_rel_banci:
                // The popup's adapter is bound to list_Class, which this request fills
                // asynchronously.
                getBanCi();
                initCPopuWindow(R.layout.pop_online_baoban);
                break;
            case R.id.online_baoban_rel_kimu:
                index = 2;
                rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Classes.setBackgroundResource(R.drawable.kjsp_line_04);
                rel_Course.setBackgroundResource(R.drawable.kjsp_line_03);
                tv_Level.setTextColor(getResources().getColor(
                        R.color.Font_B));
                tv_Classes.setTextColor(getResources().getColor(
                        R.color.Font_B));
                tv_Course.setTextColor(getResources().getColor(
                        R.color.Font_Bl));
                iv_Level.setImageResource(R.drawable.kjsp_ico_02);
                iv_Classes.setImageResource(R.drawable.kjsp_ico_02);
                iv_Course.setImageResource(R.drawable.kjsp_ico_01);
                initPopuWindow(R.layout.pop_online_baoban);


                break;

            default:
                break;
        }
    }

    /**
     * Builds the class-type popup over list_Class; picking a row saves the chosen level and class
     * type to preferences and reloads from page 1.
     */
    private void initCPopuWindow(int resId) {
        View view = LayoutInflater.from(getActivity()).inflate(resId, null);
        list_C = (ListView) view.findViewById(R.id.pop_online_baoban_list);

        // index 3 also affects getData's subject handling for the reloads this popup triggers.
        index = 3;
        rel_Level.setBackgroundResource(R.drawable.kjsp_line_04);
        rel_Classes.setBackgroundResource(R.drawable.kjsp_line_03);
        rel_Course.setBackgroundResource(R.drawable.kjsp_line_04);
        tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
        tv_Classes.setTextColor(getResources().getColor(R.color.Font_Bl));
        tv_Course.setTextColor(getResources().getColor(R.color.Font_B));
        iv_Level.setImageResource(R.drawable.kjsp_ico_02);
        iv_Classes.setImageResource(R.drawable.kjsp_ico_01);
        iv_Course.setImageResource(R.drawable.kjsp_ico_02);
        showClassData();

        list_C.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();
                ye = 1;
                // classgid holds the level picked just before in the level popup. When the popup
                // was opened from its own tab, it is whatever was picked last, or 0.
                PreferencesUtils.putInt(getActivity(), "classgid", classgid);
                // The server ids are strings and are parsed to int for the preference.
                PreferencesUtils.putInt(getActivity(), "classcid", Integer.valueOf(list_Class.get(position).id));
                getData();
            }
        });

        // Full-screen and focusable, so the popup takes input until it is dismissed.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // A background drawable is set so outside touches and back presses can dismiss the popup
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Both popups drop down below the level tab, whichever tab opened them.
        popupWindow.showAsDropDown(rel_Level);
        popupWindow.update();
    }


    /**
     * Queues the class-type request; the reply is read from cache when the network request fails,
     * and success is handled in MyOnResponseListener.
     */
    private void getBanCi() {
        System.out.println("获取班次信息-------");
        String infoUrl = HttpIp.WIp_Base + "service"
                + "=Class.GetClassType";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_BANCI, inforequest, onResponseListener);
    }

    /**
     * If no class type is saved yet, the first entry becomes the default before the list is
     * reloaded.
     */
    protected void showBanCiData() {
        if (PreferencesUtils.getInt(getActivity(), "classcid", 0) == 0) {
            PreferencesUtils.putInt(getActivity(), "classcid", Integer.valueOf(list_Class.get(0).id));
        }

        // getData uses the current ye, so it clears and restarts only when ye is 1; otherwise it
        // requests the next page.
        getData();
    }

    /**
     * A new adapter is made each time the popup opens, bound to the shared list_Class.
     */
    private void showClassData() {
        cAdapter = new ClassCiAdapter(getActivity(), list_Class);
        list_C.setAdapter(cAdapter);
    }

    /**
     * Builds the level or subject popup. Its entries arrive later from getJiBieData; a level pick
     * chains into the class-type popup, while a subject pick saves the subject and reloads.
     */
    private void initPopuWindow(int resId) {
        View view = LayoutInflater.from(getActivity()).inflate(resId, null);
        list_G = (ListView) view.findViewById(R.id.pop_online_baoban_list);
        getJiBieData();

        list_G.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();
                ye = 1;
                grade = list_Line.get(position).getId();
                if (index == 1) {
                    // The level is kept in a field and only saved when a class type is picked.
                    classgid = Integer.valueOf(list_Line.get(position).getId());
                    initCPopuWindow(R.layout.pop_online_baoban);
                } else {
                    PreferencesUtils.putInt(getActivity(), "classsid", Integer.valueOf(list_Line.get(position).getId()));
                    getData();
                }
            }
        });

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(rel_Level);
        popupWindow.update();
    }

    /**
     * Fetches Test.GetSubject on a new thread. tid and pid are parsed from preferences, then the
     * level tab drops pid and the subject tab drops tid; the Gson-parsed reply goes to
     * handler_JiBie.
     */
    private void getJiBieData() {
        new Thread() {
            public void run() {
                String jsonStr = null;
                JSONObject job;
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Test.GetSubject");
                    params.put("tid", Integer.valueOf(PreferencesUtils.getString(getActivity(), "tid")));//获取老师id
                    // A saved level from the class-type popup takes precedence over the gid
                    // preference as the parent id.
                    if (PreferencesUtils.getInt(getActivity(), "classgid") == 0) {
                        params.put("pid", Integer.valueOf(PreferencesUtils.getString(getActivity(), "gid")));//年级级别id
                    } else {
                        params.put("pid", PreferencesUtils.getInt(getActivity(), "classgid"));//年级级别id
                    }


                    if (index == 1) {
                        if (params.containsKey("pid")) {
                            params.remove("pid");
                        }
                    }

                    if (index == 2) {
                        if (params.containsKey("tid")) {
                            params.remove("tid");
                        }
                    }

                    Log.i("params", "" + params);

                    jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        // An empty reply goes to handler_get, which only dismisses the dialog and
                        // redraws the class list; the popup stays empty.
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        job = new JSONObject(jsonStr).getJSONObject("data");

                        gradeData = gson.fromJson(job.toString(),
                                GradeData.class);
                        if (gradeData.getCode().toString().equals("0")) {
                            handler_JiBie.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = gradeData.getMsg();
                            handler_JiBie.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {// json解析报错
                }
            }
        }.start();
    }

    /**
     * Shows the entries on success or toasts the server message.
     */
    private Handler handler_JiBie = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showGradeData();
                    break;
                case 2:
                    PromptManager.showToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    protected void showGradeData() {

        // list_Line is replaced before item clicks read it by position; index is passed to the
        // adapter with the entries.
        list_Line = gradeData.getInfo();
        gradeAdapter = new GradeAdapter(getActivity(), list_Line, index);
        list_G.setAdapter(gradeAdapter);
    }


    /**
     * Drives the loading dialog around the NoHttp request and fills list_Class from a successful
     * class-type reply.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            if (myDialog != null) {
                myDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_BANCI:
                    BanCiBean banCiBean = gson.fromJson(response.get(), BanCiBean.class);
                    // Replaced on every successful fetch, so list_Class holds only the latest
                    // entries.
                    list_Class.clear();
                    list_Class.addAll(banCiBean.data.info);
                    showBanCiData();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures only end in onFinish, which dismisses the dialog; list_Class keeps its
            // previous entries.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }
    }

    //顶部、底部刷新
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        /**
         * After a 2-second delay, restarts at page 1; the refresh indicator is closed right away,
         * before the reply arrives.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The fragment may have been detached during the delay.
                    if (getActivity() == null) {
                        return;
                    }
                    ye = 1;
                    getData();
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Requests page ye, the page after the last accepted one, and keeps the
                    // current sequence number.
                    getData();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
