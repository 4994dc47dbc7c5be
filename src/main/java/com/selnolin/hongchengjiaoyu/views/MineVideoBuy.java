/*
 * Shows the signed-in user's purchased videos as a paged pull-to-refresh list inside an activity.
 * onCreate wires the views and a network-state observer, then getData queues a request for the
 * page held in ye. MyOnResponseListener parses the reply into the shared list, and showData binds
 * or refreshes BuyVideoAdapter over that same list. Pulling down resets ye to 1 so the page
 * replaces the list, and pulling up raises ye so the page is appended. The isNet, isFirst and
 * isNoFirst flags follow NetObsever callbacks, so connect can reload once after a loss and item
 * taps go to an offline screen while offline.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.BuyVideoAdapter;
import com.selnolin.domain.BuyVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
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

public class MineVideoBuy extends BaseActivity {
    private static final int GET_DATA = 0x00;
    private BuyVideoAdapter adapter;
    private TextView tv_Wu;
    private BuyVideoData data;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    private ProgressDialog pd_get;
    private PullableListView lv_Video;
    private PullToRefreshLayout ptrl;
    /**
     * Set to 1 by an item tap and back to 0 in onStart; while it is 1, a reconnect does not reload
     * the list.
     */
    private int checktype = 0;
    private boolean isFirstIn = true;
    /**
     * Page number sent to the server, starting at 1; onSucceed clears list only when it is 1.
     */
    private int ye = 1;
    private NetObsever obsever;
    /**
     * isNet turns false once net() reports a loss; isNoFirst and isFirst make net() and connect()
     * act only once per loss and once per recovery, even if the observer repeats a callback.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * The same list instance is handed to BuyVideoAdapter, so it is changed in place and never
     * reassigned; otherwise the adapter would keep showing the old rows.
     */
    private List<BuyVideoData.BuyVideoInfo> list = new ArrayList<BuyVideoData.BuyVideoInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pullto_list);
        changeTitle("我的视频");
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(MineVideoBuy.this);
        init();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the detail page runs this, so a later reconnect may reload again.
        checktype = 0;

    }

    protected void connect() {
        // Acts only after net() has marked the page offline, and only on the first connect since
        // then; the reload keeps the current ye, so after reaching page 3 it asks for page 3 again
        // and appends it.
        if (!isNet && !isFirst) {
            if (checktype == 0) {
                getData();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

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
        // Stopping the observer and cancelling queued requests keeps their callbacks from reaching
        // this activity after it is gone.
        obsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
    }
    private void init() {

        obsever = new NetObsever(MineVideoBuy.this);
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            public void onConnect() {
                connect();
            }

            public void netState() {
                net();
            }
        });
        lv_Video = (PullableListView) findViewById(R.id.common_pullti_list);
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
        lv_Video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                checktype = 1;
                // While offline the tap opens WuNetActivity; otherwise arg2 indexes list, and that
                // row's vid and price are sent to VideoXQActivity along with buy=1.
                if (!isNet) {
                    startActivity(new Intent(MineVideoBuy.this,
                            WuNetActivity.class));
                } else {
                    Intent intent = new Intent(MineVideoBuy.this,
                            VideoXQActivity.class);
                    intent.putExtra("vid", list.get(arg2).getVid());
                    intent.putExtra("price", list.get(arg2).getPrice());
                    intent.putExtra("buy", 1);
                    startActivity(intent);
                }
            }
        });
    }
    // ===========下拉刷新、上拉加载Listener
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Runs 2000 ms after the pull; refreshFinish is called as soon as the request
                    // is queued, before any reply arrives.
                    ye = 1;
                    getData();
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(GET_DATA, 2000);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // ye goes up before the request, for example from 1 to 2, and stays up even if
                    // that request fails.
                    ye = ye + 1;
                    getData();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(GET_DATA, 2000);
        }

    }

    private void getData() {
        String infoUrl = HttpIp.WIp_Base + "service=Videos.userVideoList&uid="
                + PreferencesUtils.getString(MineVideoBuy.this, "id")
                + "&tid="
                + PreferencesUtils.getString(MineVideoBuy.this, "tid")
                + "&page=" + ye;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // 添加到请求队列
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        // The what value GET_DATA (0) is what selects case 0 in onSucceed.
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // An empty body leaves list and adapter untouched.
            if (TextUtils.isEmpty(response.get()))
                return;

            switch (what) {
                case 0:
                    Gson gson = new Gson();
                    try {
                        // Only the "data" object is mapped to BuyVideoData; a missing key or
                        // malformed JSON throws, and the exception is only logged.
                        data = gson.fromJson(
                                new JSONObject(response.get()).getJSONObject(
                                        "data").toString(), BuyVideoData.class);
                        if (data.getCode().toString().equals("0")) {
                            // For example, page 1 with 10 items leaves 10 rows, and page 2 with 10
                            // more leaves 20.
                            if (ye == 1) {
                                list.clear();
                            }
                            list.addAll(data.getInfo());
                            showData();
                        } else {
                            // On a non-zero code the list is kept and the server's msg is shown as
                            // a toast.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            PromptManager.showToast(MineVideoBuy.this, data.getMsg());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
            // Closes the dialog opened in onStart after either success or failure.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }
    }

    protected void showData() {
        try {
            // The first successful load creates the adapter and later ones only notify it; any
            // exception in here is swallowed.
            if (adapter == null) {
                adapter = new BuyVideoAdapter(MineVideoBuy.this, list);
                lv_Video.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

}
