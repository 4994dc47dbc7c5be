/*
 * Shows study records for the id, tid and gid values kept in preferences as a paged,
 * pull-to-refresh list, and opens a record's detail screen on tap. onViewCreated builds a fresh
 * NoHttp queue and loading dialog, wires listeners in init and requests the current page.
 * getRecordLearn tags each request with the page it asked for, and MyOnResponseListener replaces
 * or extends list_study from that page before showStudyData binds it. Pull-down resets the page to
 * 1, pull-up advances it, and a failed later page rolls the counter back. A network watcher toasts
 * once on loss and refetches on the first reconnect, sharing the isNet, isFirst and isNoFirst
 * flags with onStart.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.adapter.RecordStudyAdapter2;
import com.selnolin.domain.StudyData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.StudyOnlineDetail;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class RecordLearnFragment extends Fragment {
    private PullableListView list_record_learn;
    private RecordStudyAdapter2 studyAdapter;
    /**
     * Page number sent as the page parameter. A successful reply to a request sent with page 1
     * replaces the list, and any other page appends to it.
     */
    private int learnye = 1;
    /**
     * Never reassigned: each reply clears or extends this list in place before the adapter is
     * notified, and item taps index into it.
     */
    private List<StudyData.StudyInfo> list_study = new ArrayList<>();
    /**
     * Data object of the last parsed reply, read only inside onSucceed.
     */
    private StudyData fromJson;

    private RequestQueue requestQueue;
    private MyDialog myDialog;
    private ProgressDialog pd_study;

    private PullToRefreshLayout ptrl;
    private static final int GETRECORDLEARN = 0;

    private TextView tv_wu_data;

    private NetObsever netObsever;
    /**
     * net() marks an outage once (toast, isNet false, isFirst false), and the first of connect()
     * or onStart() after it refetches and sets isNet and isFirst back to true; clearing isNoFirst
     * then lets the next disconnect toast again.
     */
    private boolean isNet = true;
    private boolean isFirst = false;
    private boolean isNoFirst = false;
    /**
     * Checked by the delayed refresh and load-more handlers, which can still fire up to 2 seconds
     * after onDestroy.
     */
    private boolean isDestroyed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_record_learn, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
        if (this.getView() != null) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The queue must exist before getRecordLearn() runs, because that method adds to it. The
        // previous view's queue is cancelled and stopped first.
        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(getActivity());
        init(view);
        getRecordLearn();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isNet && !isFirst) {
            getRecordLearn();
            isNet = true;
            isFirst = true;
            isNoFirst = false;
        }//说明刚打开或者连接的时候的网络返回
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        netObsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    /**
     * Runs on every view creation: an earlier network watcher is stopped so callbacks do not pile
     * up, and an adapter kept from a previous view is attached to the new list, because fragment
     * fields outlive the view.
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
        list_record_learn = (PullableListView) view.findViewById(R.id.pull_list_record_learn);
        if (studyAdapter != null) {
            list_record_learn.setAdapter(studyAdapter);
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
                        learnye = 1;
                        getRecordLearn();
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
                        learnye++;
                        // If this page fails, onFailed lowers learnye again, so the next pull-up
                        // asks for the same page.
                        getRecordLearn();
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
            getRecordLearn();
            isNet = true;
            isFirst = true;
            isNoFirst = false;
        }
    }

    /**
     * Called by NetObsever on a disconnect report; the toast shows once per outage and arms
     * connect() and onStart() to refetch.
     */
    protected void net() {
        if (!isNoFirst) {
            Toast.makeText(getActivity(), "网络已断开请检查网络连接", Toast.LENGTH_SHORT).show();
            isNoFirst = true;
            isNet = false;
            isFirst = false;
        }
    }
    /**
     * The page is copied into the listener when the request is sent, because learnye can change
     * through pull-down or pull-up before the reply arrives; the cache mode falls back to the
     * cached reply for this URL when the network request fails.
     */
    private void getRecordLearn() {
        String infoUrl = HttpIp.WIp_Base + "service=Study.userStudyRecord&uid="
                + PreferencesUtils.getString(getActivity(), "id") + "&tid="
                + PreferencesUtils.getString(getActivity(), "tid") + "&gid="
                + PreferencesUtils.getString(getActivity(), "gid") + "&page=" + learnye;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        onResponseListener.page = learnye;
        // Every request uses the what code GETRECORDLEARN, so onSucceed handles all replies in the
        // same branch.
        requestQueue.add(GETRECORDLEARN, inforequest, onResponseListener);
    }

    /**
     * The adapter is created on the first successful reply and only notified after that; the click
     * listener is set again each time and uses the tapped position directly as an index into
     * list_study.
     */
    protected void showStudyData() {
        try {

            if (studyAdapter == null) {
                studyAdapter = new RecordStudyAdapter2(getActivity(), list_study);
                list_record_learn.setAdapter(studyAdapter);
            } else
                studyAdapter.notifyDataSetChanged();
            list_record_learn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(getActivity(),
                            StudyOnlineDetail.class);
                    intent.putExtra("id", list_study.get(position).getStudyid());
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per request; page holds the page that request asked for and is compared with
     * learnye on failure.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        int page = 1;
        @Override
        public void onStart(int what) {
            super.onStart(what);
            if (myDialog != null)
                myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GETRECORDLEARN:
                    JSONObject json;
                    Gson gson = new Gson();
                    try {
                        json = new JSONObject(response.get());
                        fromJson = gson.fromJson(json.getJSONObject("data").toString(), StudyData.class);

                        if (fromJson.getCode().toString().equals("0")) {
                            if (page == 1) {
                                list_study.clear();
                            }

                            list_study.addAll(fromJson.getInfo());
                            showStudyData();
                        } else {
                            if (studyAdapter != null) {
                                studyAdapter.notifyDataSetChanged();
                            }
                            if (list_study.size() > 0)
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
            if (page > 1 && page == learnye) {
                learnye--;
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
