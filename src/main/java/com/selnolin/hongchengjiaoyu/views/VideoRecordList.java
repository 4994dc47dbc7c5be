/*
 * Shows the signed-in user's video viewing records in a pull-to-refresh list, fetched page by page
 * on a background thread and handed to the UI through handler_get. getData requests page ye, and
 * handler_get appends the result to the shared list, advances ye and calls showData, which marks
 * the first record of each date label and creates or refreshes the adapter. Deletions made through
 * the adapter come back via handler_Delete, which removes the records and marks the labels again.
 * A NetObsever callback pair refetches once after the connection returns, and tapping a row opens
 * VideoXQActivity unless the record has no price.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selnolin.adapter.VideoRecordAdapter;
import com.selnolin.domain.VideoRecordListM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.DateUtils;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class VideoRecordList extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout ll_Bottom;
    private ImageView iv_Delete;
    private CheckBox box;
    private Button btn_Delete;
    private PullableListView lv_VideoR;
    private PullToRefreshLayout ptrl;
    private VideoRecordAdapter adapter;
    private MyDialog myDialog;
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_shipin_jilu);
        changeTitle("视频记录");

        myDialog = new MyDialog(VideoRecordList.this);
        showRDelete();

        // init binds the views before getData runs, because showData later hands them to the
        // adapter.
        init();
        getData();
    }

    private NetObsever obsever;

    /**
     * Called on the observer's onConnect; it refetches only when net() has cleared isNet and
     * isFirst since the last reconnect, then sets isFirst so further onConnect calls do nothing.
     * ye is kept, so the refetch asks for the next page not yet loaded rather than restarting at
     * page 1.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            getData();
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Runs on the observer's netState callback; isNoFirst lets only the first such callback after
     * a reconnect reset the flags, which arms connect() for the next onConnect.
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
        // Stops network callbacks and drops messages already queued on both handlers so they are
        // not handled after the activity is gone.
        obsever.stopNetStateUpdate();
        handler_Delete.removeCallbacksAndMessages(null);
        handler_get.removeCallbacksAndMessages(null);
    }

    private void init() {
        obsever = new NetObsever(VideoRecordList.this);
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

        ll_Bottom = (LinearLayout) findViewById(R.id.shipin_jilu_ll_bottom);
        iv_Delete = (ImageView) findViewById(R.id.iv_delete);

        box = (CheckBox) findViewById(R.id.shipin_jilu_cb_all);

        btn_Delete = (Button) findViewById(R.id.shipin_jilu_btn_delete);
        lv_VideoR = (PullableListView) findViewById(R.id.shipin_jilu_lv_video);
        lv_VideoR.setOnItemClickListener(this);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new PullToRefreshListener());

        // Set after setOnItemClickListener(this), so this listener replaces the activity as the
        // list's click handler and is the one that runs on a tap.
        lv_VideoR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty price is treated as a video taken off sale: a toast is shown instead of
                // opening the detail screen.
                if(TextUtils.isEmpty(list.get(position).getPrice())){
                    PromptManager.showToast(VideoRecordList.this,"该视频已下架");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(VideoRecordList.this, VideoXQActivity.class);
                    intent.putExtra("vid", list.get(position).getVid());
                    intent.putExtra("price", list.get(position).getPrice());
                    intent.putExtra("buy", Integer.valueOf(list.get(position).getBuy()));
                    startActivity(intent);
                }

            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Handler given to the adapter for delete results: what 0 carries the removed records, 1 a
     * plain failure and 2 a server message to show.
     */
    private Handler handler_Delete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<VideoRecordListM.RecordData> list_I = (List<VideoRecordListM.RecordData>) msg.obj;
                    // After removal, the first remaining record for each label that
                    // DateUtils.getTime returns ("今天", "一周内", "更早") gets setIsFirst(1) again,
                    // because the record that held the mark may be among those removed.
                    list.removeAll(list_I);
                    for (int i = 0; i < list.size(); i++) {
                        if ("今天".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                            list.get(i).setIsFirst(1);
                            break;
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if ("一周内".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                            list.get(i).setIsFirst(1);
                            break;
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if ("更早".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                            list.get(i).setIsFirst(1);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    PromptManager.showToast(VideoRecordList.this, "删除成功");
                    break;
                case 1:
                    PromptManager.showToast(VideoRecordList.this, "删除失败");
                    break;
                case 2:
                    PromptManager.showToast(VideoRecordList.this, (String) msg.obj);
                    break;
            }
        }
    };

    int flag = 0;
    private boolean isNet = true, isNoFirst = false, isFirst = false;

    /**
     * Handles fetch results on the main thread: what 0 carries a page of records with its page
     * number in arg1, 1 an empty reply and 2 an error text. The loading dialog is dismissed first,
     * whatever the outcome.
     */
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myDialog.isShowing()) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
            switch (msg.what) {
                case 0:
                    // Replies whose page no longer matches ye are dropped; for example a page 1
                    // reply arriving after ye has already moved to 2 is ignored, so a stale or
                    // repeated request cannot append the same page twice.
                    if (msg.arg1 != ye) {
                        break;
                    }
                    // ye advances only on success, so the next load asks for the following page
                    // and a failed page is requested again.
                    ye = ye + 1;
                    list.addAll(((VideoRecordListM) msg.obj).getInfo());
                    showData();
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
                    PromptManager.showToast(VideoRecordList.this, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Shared by both handlers, showData and the adapter; ye is the next page to request, starting
     * at 1.
     */
    private List<VideoRecordListM.RecordData> list = new ArrayList<>();
    private int ye = 1;

    /**
     * Page 1 means a fresh load, so the dialog is shown and old records are cleared first. The
     * page is copied into a final local so the thread and its reply carry the page requested even
     * if ye changes meanwhile.
     */
    private void getData() {
        if (ye == 1) {
            myDialog.show();
            list.clear();
        }
        final int page = ye;
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Videos.RecordList");
                    // Integer.valueOf throws if the stored id or tid is missing or not numeric;
                    // the catch turns that, and any network or JSON error, into a "加载失败" message.
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(VideoRecordList.this, "id")));
                    params.put("tid", Integer.valueOf(PreferencesUtils.getString(VideoRecordList.this, "tid")));
                    params.put("page", page);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        // Only the reply's "data" object is mapped to VideoRecordListM; a code of
                        // "0" means success, and any other code posts its msg as text.
                        VideoRecordListM result = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(),  VideoRecordListM.class);
                        if (result.getCode().toString().equals("0")) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = page;
                            msg.obj = result;
                            handler_get.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = result.getMsg();
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "加载失败";
                    handler_get.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Marks the first record for each date label with setIsFirst(1), sets yuan to 0 on every
     * record, then builds the adapter on first use or notifies it otherwise. The adapter is given
     * the bottom bar, check box, delete views and handler_Delete, so it can drive those views and
     * post delete results back.
     */
    protected void showData() {

        for (int i = 0; i < list.size(); i++) {
            if ("今天".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                list.get(i).setIsFirst(1);
                break;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if ("一周内".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                list.get(i).setIsFirst(1);
                break;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if ("更早".equals(DateUtils.getTime(list.get(i).getUpdate_time()))) {
                list.get(i).setIsFirst(1);
                break;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setYuan(0);
        }
        try {
            if (adapter == null) {
                adapter = new VideoRecordAdapter(VideoRecordList.this, list, iv_Delete, box, ll_Bottom, btn_Delete, handler_Delete);
                lv_VideoR.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 刷新加载
    private class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Waits 2 seconds, then restarts at page 1 and refetches; refreshFinish is called as soon
         * as the request thread starts, not when its data arrives. The isFinishing check skips the
         * delayed work if the activity is closing.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isFinishing()) {
                        return;
                    }
                    // 千万别忘了告诉控件刷新完毕了哦！
                    ye = 1;
                    getData();
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        /**
         * Same 2-second delay, but ye is kept, so getData fetches the page after the last
         * successful one and the result is appended to the list.
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isFinishing()) {
                        return;
                    }
                    // 千万别忘了告诉控件加载完毕了哦！
                    getData();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }


}
