/*
 * Shows question records, requested with finish=1 for the stored id, tid and gid, as a paged,
 * pull-to-refresh list, and opens a question or paper screen when a row is tapped. onViewCreated
 * builds a NoHttp queue, getRecordTest tags each request with its page, and MyOnResponseListener
 * replaces or extends list_Q before showQData binds it. Rows with itemid "1" or "2" open a paper
 * detail directly. Any other row goes through orginListId, which fetches a record on a worker
 * thread, stores its data object in json and posts to handler_Orgin; showData then reads listid
 * from that json. Network loss and reconnect are tracked with the isNet, isFirst and isNOFirst
 * flags, which net(), connect() and onStart share.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.adapter.DoQRecordAdapter2;
import com.selnolin.domain.DoQRecord;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.ExceciseQuestion;
import com.selnolin.hongchengjiaoyu.views.MoNiQuestion;
import com.selnolin.hongchengjiaoyu.views.TestPaperDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTestFragment extends Fragment {
    private PullableListView list_record_test;
    private DoQRecordAdapter2 recordAdapter;
    /**
     * Never reassigned: replies clear or extend it in place, and item taps and orginListId index
     * into it by row position.
     */
    private List<DoQRecord.DoData> list_Q = new ArrayList<>();
    /**
     * Data object of the last parsed list reply, read only inside onSucceed.
     */
    private DoQRecord fromJson;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    /**
     * Page sent with the list request; a reply for page 1 replaces list_Q, and any later page
     * appends to it.
     */
    private int testye = 1;

    private PullToRefreshLayout ptrl;
    private static final int GET_DATA = 0;

    private TextView tv_wu_data;

    private ProgressDialog pd_do;
    private ProgressDialog pd_Orgin;
    /**
     * Data object of the last successful orginListId reply. The worker thread writes it before
     * posting message 0, and showData reads info.listid from it on the main thread.
     */
    private JSONObject json;

    private NetObsever netObsever;
    private boolean isNoFirst = false;
    /**
     * net() records an outage once (toast, isNet false, isFirst false), and the first of connect()
     * or onStart() after it refetches and sets both back to true; clearing isNOFirst lets the next
     * disconnect toast again.
     */
    private boolean isNet = true;
    private boolean isFirst = false;
    private boolean isNOFirst = false;
    /**
     * Checked by the delayed refresh and load-more handlers, which can fire up to 2 seconds after
     * onDestroy.
     */
    private boolean isDestroyed = false;
    private int index = 1;
    private int caoZuoType = 1;
    /**
     * checktype, and the value isNet has at that moment, are passed by value only when the adapter
     * is first built, so later changes to the fields do not reach it.
     */
    private int checktype = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_record_test, container, false);
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

        if (this.getView() != null) {
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(getActivity());
        init(view);
        getRecordTest();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isNet && !isFirst) {
            getRecordTest();
            isNet = true;
            isFirst = true;
            isNOFirst = false;
        }//说明刚打开或者连接的时候的网络返回
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging resets to page 1 only when the list is refetched here, which happens when
        // Params.index is 1 and no user id is stored.
        if (Params.index == 1) {
            if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                testye = 1;
                getRecordTest();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        netObsever.stopNetStateUpdate();
        handler_Orgin.removeCallbacksAndMessages(null);
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    /**
     * Runs on every view creation: an earlier network watcher is stopped before a new one is
     * registered, and an adapter kept from a previous view is attached to the new list, because
     * fragment fields outlive the view.
     */
    private void init(View view) {

        if (netObsever != null) {
            netObsever.stopNetStateUpdate();
        }
        netObsever = new NetObsever(getActivity());
        netObsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            @Override
            public void onConnect() {
                connect();
            }

            @Override
            public void netState() {
                net();
            }
        });

        list_record_test = (PullableListView) view.findViewById(R.id.pull_list_record_test);
        if (recordAdapter != null) {
            list_record_test.setAdapter(recordAdapter);
        }
        tv_wu_data = (TextView) view.findViewById(R.id.tv_wu_data);

        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {

                    @Override

                    public void handleMessage(Message msg) {

                        if (isDestroyed) return;
                        // 千万别忘了告诉控件刷新完毕了哦！
                        caoZuoType = 1;
                        testye = 1;
                        getRecordTest();

                        // The control is told the refresh is done right after the request is
                        // queued, not when the reply arrives.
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

                        if (isDestroyed) return;
                        // 千万别忘了告诉控件加载完毕了哦！
                        testye++;
                        // If this page fails, onFailed lowers testye again, so the next pull-up
                        // asks for the same page.
                        getRecordTest();
                        pullToRefreshLayout.loadmoreFinish(0);

                    }

                }.sendEmptyMessageDelayed(0, 2000);

            }

        });
    }

    /**
     * Called by NetObsever on a connection report; it refetches only after net() has recorded an
     * outage.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            getRecordTest();
            isNet = true;
            isFirst = true;
            isNOFirst = false;
        }
    }

    /**
     * Called by NetObsever on a disconnect report; the toast shows once per outage and arms
     * connect() and onStart() to refetch.
     */
    protected void net() {
        if (!isNOFirst) {
            Toast.makeText(getActivity(), "网络已断开请检查网络连接", Toast.LENGTH_SHORT).show();
            isNOFirst = true;
            isNet = false;
            isFirst = false;
        }
    }

    /**
     * tid is sent as type and gid as grade. The page is copied into the listener at send time,
     * because testye can change before the reply arrives; when the network request fails, the
     * cache mode falls back to the cached reply for this URL.
     */
    private void getRecordTest() {
        final String infourl = HttpIp.WIp_Base + "service=Question.getQuestionRecord&uid="
                + PreferencesUtils.getString(getActivity(), "id") + "&type="
                + PreferencesUtils.getString(getActivity(), "tid") + "&grade="
                + PreferencesUtils.getString(getActivity(), "gid") + "&finish=1&page="
                + testye;

        Request<String> inforequest = NoHttp.createStringRequest(infourl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        onResponseListener.page = testye;
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * The adapter is created on the first successful reply and only notified after that. A tapped
     * row with itemid "1" or "2" opens TestPaperDetail with its sectionid as mnid and its itemid
     * as an int. Every other itemid needs a listid from the server first, so it goes through
     * orginListId.
     */
    protected void showQData() {
        try {

            if (recordAdapter == null) {
                recordAdapter = new DoQRecordAdapter2(getActivity(), list_Q, checktype, isNet);
                list_record_test.setAdapter(recordAdapter);
            } else
                recordAdapter.notifyDataSetChanged();
            list_record_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (list_Q.get(position).getItemid().equals("1")
                            || list_Q.get(position).getItemid().equals("2")) {
                        Intent intent = new Intent(getActivity(), TestPaperDetail.class);
                        intent.putExtra("mnid", list_Q.get(position).getSectionid());//知识点或者章节ID
                        intent.putExtra("question", Integer.valueOf(list_Q.get(position).getItemid()));
                        startActivity(intent);
                    } else {
                        orginListId(position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs the blocking GET on a worker thread and reports back through handler_Orgin. what 0
     * means success with the row index in obj, 1 means an empty reply, and 2 means a server
     * message in obj. Any exception posts 1 so the loading dialog is dismissed.
     */
    protected void orginListId(final int index) {
        myDialog.show();
        new Thread() {

            @Override

            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Question.questionRecord");
                    // An empty or non-numeric stored id throws here; the catch then posts 1, which
                    // only closes the dialog.
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(getActivity(), "id")));
                    params.put("typeid", Integer.valueOf(list_Q.get(index).getItemid()));
                    // Example: a row with itemid "3", an empty sectionid and zid 12 sends testid
                    // 12. If the reply has code "0", showData starts MoNiQuestion with question 3
                    // and zid 12, and with no sectionid extra.
                    if (list_Q.get(index).getItemid().toString().equals("3")) {
                        if (!TextUtils.isEmpty(list_Q.get(index).getSectionid())) {
                            params.put("testid", Integer.valueOf(list_Q.get(index).getSectionid()));
                        } else
                            params.put("testid", list_Q.get(index).getZid());
                    } else {
                        params.put("testid", list_Q.get(index).getSectionid());
                    }
                    Log.i("params", "" + params);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Orgin.sendEmptyMessage(1);
                    } else {
                        // json is assigned before message 0 is posted, because showData reads
                        // info.listid from this field rather than from the message.
                        json = new JSONObject(jsonStr).getJSONObject("data");
                        if (json.getString("code").toString().equals("0")) {
                            Message nessage = Message.obtain();
                            nessage.what = 0;
                            nessage.obj = index;
                            handler_Orgin.sendMessage(nessage);

                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = json.getString("msg");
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
     * The loading dialog is closed for every message before the switch. Message 0 opens the
     * question screen for the row index in obj, message 2 shows the notice dialog, and message 1
     * needs nothing more.
     */
    private Handler handler_Orgin = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    int position = (int) msg.obj;
                    showData(position);
                    break;
                case 2:
                    showNullDialog();
                    break;
            }
        }
    };


    /**
     * itemid 4 opens ExceciseQuestion with the sectionid as studyid. Any other itemid opens
     * MoNiQuestion with the itemid as question, adding sectionid only when it is non-empty and zid
     * only when it is non-zero. Both carry info.listid from json. A non-numeric id, or a reply
     * without info.listid, is caught and printed, and then no screen opens.
     */
    protected void showData(int position) {
        try {
            if (Integer.valueOf(list_Q.get(position).getItemid()).intValue() == 4) {
                Intent intent = new Intent(getActivity(), ExceciseQuestion.class);
                intent.putExtra("studyid", Integer.valueOf(list_Q.get(position).getSectionid()));//知识点ID
                Log.i("studyid", "" + Integer.valueOf(list_Q.get(position).getSectionid()));
                intent.putExtra("listid", Integer.valueOf(json.getJSONObject("info").getString("listid")));//答案ID
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MoNiQuestion.class);
                intent.putExtra("question", Integer.valueOf(list_Q.get(position).getItemid()));//随机测试卷或者模拟测试卷类别ID
                if (!TextUtils.isEmpty(list_Q.get(position).getSectionid())) {
                    intent.putExtra("sectionid", Integer.valueOf(list_Q.get(position).getSectionid()));//知识点或者章节ID
                }
                if (list_Q.get(position).getZid() != 0) {
                    intent.putExtra("zid", list_Q.get(position).getZid());//知识点ID
                }
                intent.putExtra("listid", Integer.valueOf(json.getJSONObject("info").getString("listid")));//答案ID
                startActivity(intent);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The inflated layout is set on the dialog's window after show(). Touches outside do not close
     * the dialog; only the view with id sure dismisses it.
     */
    protected void showNullDialog() {
        View view = View.inflate(getActivity(), R.layout.setting_data_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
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
     * One instance per request; page holds the page that request asked for and is compared with
     * testye on failure.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        int page = 1;
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Shown for each list request and closed in onFinish.
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GET_DATA:
                    JSONObject json;
                    Gson gson = new Gson();
                    try {
                        json = new JSONObject(response.get());
                        fromJson = gson.fromJson(json.getJSONObject("data").toString(), DoQRecord.class);

                        if (fromJson.getCode().toString().equals("0")) {
                            if (page == 1) {
                                list_Q.clear();
                            }

                            list_Q.addAll(fromJson.getInfo());
                            showQData();
                        } else {
                            if (list_Q.size() > 0)
                                PromptManager.showToast(getActivity(), fromJson.getMsg());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (page > 1 && page == testye) {
                testye--;
                Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish(int what) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }

    }

}
