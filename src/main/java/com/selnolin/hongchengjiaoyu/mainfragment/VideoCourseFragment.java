/*
 * A fragment that loads a paged list of video courses from the server and shows it in a
 * pull-to-refresh list, where tapping a row opens a detail screen. onViewCreated builds the
 * request queue, init wires the network observer and the pull gestures, and both then call
 * lookVideo, which queues a GET for the page in videoye. Each response goes to its own
 * MyOnResponseListener, which merges the parsed rows into list_Video and calls showVideoData to
 * bind or refresh the adapter. The flags isNet, isFirst and isNoFirst are shared by net, connect
 * and onStart, so that a lost connection shows one toast and the next connection or start triggers
 * one reload.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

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
import com.selnolin.adapter.LookVideoAdapter2;
import com.selnolin.domain.LookVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.VideoXQActivity;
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

public class VideoCourseFragment extends Fragment {

    /**
     * The "what" code given to the queue with every request and matched in onSucceed.
     */
    private static final int GET_DATA = 0;

    private MyDialog myDialog;
    private RequestQueue requestQueue;

    private PullToRefreshLayout ptrl;

    private TextView tv_wu_data;
    private PullableListView pull_list_video;
    /**
     * Rows behind the list: a page-1 response clears it, each successful response appends to it,
     * and item clicks read from it by position.
     */
    private List<LookVideoData.LookVideoInfo> list_Video = new ArrayList<>();
    private LookVideoAdapter2 videoAdapter;
    /**
     * The most recently parsed response, overwritten by each successful parse.
     */
    private LookVideoData fromJson;
    /**
     * Page number sent as "page". A successful response to a request sent with page 1 replaces
     * the list instead of appending to it.
     */
    private int videoye = 1;
    private int index = 1;
    /**
     * Set in onDestroy so that delayed refresh or load-more handlers still pending do nothing.
     */
    private boolean isDestroyed = false;


    private NetObsever netObsever;
    /**
     * After net() reports a disconnect, isNet is false and isFirst is false, which lets the next
     * connect() or onStart reload once and set both back to true. isNoFirst stays true until then,
     * so repeated disconnect events show only one toast.
     */
    private boolean isNet = true;
    private boolean isFirst = false;
    private boolean isNoFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_video, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the root view while the fragment is not the visible menu page and shows it when it
        // is. Before the view exists, only the super call has any effect.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
        if(this.getView() != null){
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh queue is created for each view. The previous view's queue is cancelled and
        // stopped here, and onDestroy cancels everything in the last one and stops it.
        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(getActivity());

        init(view);
        // videoye is not reset here, so a recreated view asks for the page that was last reached.
        lookVideo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same rule as connect(): if a disconnect was reported and no reload has happened since,
        // reload now and clear the disconnect state.
        if (!isNet&&!isFirst) {
            lookVideo();
            isNet=true;
            isFirst=true;
            isNoFirst=false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // Relies on onViewCreated having run, since both netObsever and requestQueue are created
        // there.
        super.onDestroy();
        isDestroyed = true;
        netObsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();

    }
    private void init(View view) {
        // An observer from an earlier view is stopped before a new one is registered.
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
        pull_list_video = (PullableListView) view.findViewById(R.id.pull_list_video);
        // On a recreated view the existing adapter is attached again, so rows already in
        // list_Video appear before any new response.
        if (videoAdapter != null) {
            pull_list_video.setAdapter(videoAdapter);
        }
        tv_wu_data = (TextView)view.findViewById(R.id.tv_wu_data ) ;
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isDestroyed) return;
                        // 千万别忘了告诉控件刷新完毕了哦！
                        videoye = 1;
                        lookVideo();
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isDestroyed) return;
                        // Incremented before the request, so a request that returns nothing still
                        // leaves the counter on the new page; a failed one steps it back.
                        videoye++;
                        lookVideo();
                        pullToRefreshLayout
                                .loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    protected void connect() {
        // Reloads only when a disconnect toast has been shown and no reload has happened since.
        if (!isNet&&!isFirst) {
            lookVideo();
            isNet=true;
            isFirst=true;
            isNoFirst=false;
        }
    }

    protected void net() {
        // Only the first disconnect event since the last reload shows the toast and marks the
        // fragment as offline.
        if (!isNoFirst) {
            Toast.makeText(getActivity(), "网络已断开请检查网络连接",Toast.LENGTH_SHORT).show();
            isNoFirst=true;
            isNet=false;
            isFirst=false;
        }
    }
    /**
     * 视频课程请求
     */
    private void lookVideo() {
        // The GET URL is the base address plus the service name, the stored id, tid and gid, and
        // the current videoye.
        String infoUrl = new StringBuilder().append(HttpIp.WIp_Base)
                .append("service=Videos.videoTask")
                .append("&uid=")
                .append(PreferencesUtils.getString(getActivity(), "id"))
                .append("&tid=")
                .append(PreferencesUtils.getString(getActivity(), "tid"))
                .append("&gid=")
                .append(PreferencesUtils.getString(getActivity(), "gid"))
                .append("&page=")
                .append(videoye)
                .toString();
        System.out.println("请求连接== " + infoUrl);
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Goes to the network first and falls back to a cached response when the network request
        // fails.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener=new MyOnResponseListener();
        // The listener keeps the page this request was sent for, so its response is judged against
        // that page even if videoye has changed in the meantime.
        onResponseListener.page = videoye;
        requestQueue.add(GET_DATA, inforequest,onResponseListener);
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {
        int page = 1;
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Shown when each request starts and dismissed in onFinish.
            myDialog.show();
        }
        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GET_DATA: {
                    Gson gson = new Gson();
                    try {
                        // Only the "data" object of the reply is mapped to LookVideoData.
                        // Malformed JSON or a missing key lands in the catch and leaves the list
                        // unchanged.
                        fromJson = gson.fromJson(
                                new JSONObject(response.get()).getJSONObject("data").toString(),
                                LookVideoData.class);
                        // Code "0" means rows were returned. Any other code keeps the current
                        // rows, and its message is shown only when rows are already on screen.
                        if (fromJson.getCode().toString().equals("0")) {
                            if (page == 1) {
                                list_Video.clear();
                            }
                            list_Video.addAll(fromJson.getInfo());
                            showVideoData();
                        } else {
                            if (videoAdapter != null) {
                                videoAdapter.notifyDataSetChanged();
                            }
                            if (list_Video.size() > 0) {
                                PromptManager.showToast(getActivity(),fromJson.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Steps back only when the failed request is for the latest page beyond 1. For
            // example, with videoye 3 a failed page-3 request sets it to 2, so the next load-more
            // asks for page 3 again. A page-2 failure that arrives after a refresh has reset
            // videoye to 1 leaves the counter alone.
            if (page > 1 && page == videoye) {
                videoye--;
                Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onFinish(int what) {
            if (myDialog.isShowing() && myDialog !=null) {
                myDialog.dismiss();
            }
        }
    }

    protected void showVideoData() {
        try {
            // The adapter is created once, on the first successful response. Later calls only
            // notify it of changes to list_Video.
            if (videoAdapter == null) {
                videoAdapter = new LookVideoAdapter2(getActivity(),list_Video);
                pull_list_video.setAdapter(videoAdapter);
            } else {
                videoAdapter.notifyDataSetChanged();
            }
            pull_list_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(),VideoXQActivity.class);
                    intent.putExtra("vid", list_Video.get(position).getVid());
                    intent.putExtra("price", list_Video.get(position).getPrice());
                    // The detail activity receives vid, price, and buy converted to an Integer.
                    intent.putExtra("buy", Integer.valueOf(list_Video.get(position).getBuy()));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
        }
    }

}
