/*
 * Shows the current user's messages as a paged list. Pages are fetched on a background thread and
 * handed to handler_get on the main thread. getData builds a GET request from the stored user id
 * and the page counter ye. onStart and pull-to-refresh start over at page 1, which clears list,
 * while load-more keeps ye so the next page is appended. Each successful page is added to list,
 * which the adapter shares, and showData creates or refreshes that adapter. The network observer
 * keeps isNet current, and isNet decides whether a tapped item opens its target or the no-network
 * screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.MessageCenterAdapter;
import com.selnolin.domain.MessageCenterData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class MessageCenter extends BaseActivity implements AdapterView.OnItemClickListener {

    private NetObsever obsever;

    private TextView tv_Wu;

    private ProgressDialog pd_get;

    /**
     * Reconnect refetches only while this is 0; onStart sets it to 0 after starting its load.
     */
    private int checktype = 0;

    private boolean isFirstIn = true;
    /**
     * isNet is the connectivity reported by the observer. isNoFirst and isFirst make net() and
     * connect() act once per drop and once per return, so repeated callbacks of the same kind are
     * ignored.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false, isFirst = false;

    /**
     * Page number sent to the server, starting at 1. It becomes 2 when the first page arrives, so
     * a load-more then asks for page 2, and after that page 3.
     */
    private int ye = 1;
    /**
     * Incremented by every getData call and carried in arg1 of a success message. For example, a
     * load-more started as 3 is ignored if a refresh started as 4 before it returned.
     */
    private int loadSeq = 0;
    private PullableListView lv_Message;
    private PullToRefreshLayout ptrl;
    MessageCenterAdapter adapter;
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // pd_get is created only by a page-1 load. onStart resets ye to 1 before its first
            // getData, so a dialog exists before any message arrives.
            if (pd_get.isShowing())
                pd_get.dismiss();

            switch (msg.what) {
                case 0:
                    // ye advances only after a successful page, so a later load-more asks for the
                    // next page, and a failed one asks for the same page again.
                    // A page from a load that a newer getData call has replaced is dropped.
                    if (msg.arg1 != loadSeq)
                        break;
                    ye++;
                    list.addAll(((MessageCenterData) msg.obj).getInfo());
                    showData();
                    break;
                // Empty response or any exception in the worker: nothing is shown beyond closing
                // the dialog.
                case 1:
                    break;
                // The server answered with a non-zero code. A page-1 load may already have cleared
                // the list, so the adapter is refreshed before the server's message is shown.
                case 2:
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    PromptManager.showToast(MessageCenter.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        changeTitle("消息中心");
        showTitle();

        init();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Every return to the screen reloads from page 1, replacing what was listed.
        ye=1;
        getData();
        checktype = 0;
    }

    protected void connect() {
        // Acts only on the first connect after net() marked the connection lost. getData is called
        // without resetting ye, so if a page has already loaded it fetches the next page rather
        // than page 1.
        if (!isNet)
            if (!isFirst) {
                if (checktype == 0)
                    getData();
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }
    }

    protected void net() {
        // Marks the connection lost only once, until connect() clears isNoFirst.
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the network callbacks registered in init, so connect() and net() stop being driven
        // once the screen is gone.
        obsever.stopNetStateUpdate();

    }

    private void init() {

        obsever = new NetObsever(this);
        obsever.requestNetStateUpdate(
                new NetObsever.NetStateListener() {
                    public void onConnect() {
                        connect();
                    }

                    public void netState() {
                        net();
                    }
                });
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);


        lv_Message = (PullableListView) findViewById(R.id.activity_message_center_list);
        ptrl = ((PullToRefreshLayout) this.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Skips the delayed work if the activity started closing during the delay.
                        if (isFinishing()) {
                            return;
                        }
                        // Runs after a 2000 ms delay and restarts at page 1. refreshFinish is
                        // called as soon as the request starts, not when its data arrives.
                        ye=1;
                        getData();
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isFinishing()) {
                            return;
                        }
                        // ye is left as is, so this asks for the page after the last one that
                        // loaded.
                        getData();
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });

        lv_Message.setOnItemClickListener(this);

    }

    /**
     * Shared with the adapter. Page-1 loads clear it and successful pages append to it, both on
     * the main thread.
     */
    private List<MessageCenterData.MessageCenterInfo> list =new ArrayList<>();
    private void getData() {
        /**
         * 第一页时显示对话框并清空列表，加载更多时不显示对话框
         */
        if (ye==1){
            pd_get = new ProgressDialog(MessageCenter.this);
            pd_get.setMessage("获取数据中...");
            pd_get.show();
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        // Taken on the calling thread so the worker's result can be matched against the newest
        // load.
        final int seq = ++loadSeq;
        new Thread() {
            public void run() {

                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "User.Message");
                    // If the stored id is missing or not a number, this throws. The catch
                    // below then only closes the dialog.
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(MessageCenter.this, "id")));
                    // ye is read when the worker runs, not at the moment getData was called.
                    params.put("page", ye);

                    Log.i("params", "" + params);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

                    Log.i("Get", jsonStr);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                        return;
                    }

                    Gson gson = new Gson();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Only the "data" object is mapped. The result is passed to handler case 0
                    // in the message.
                    final MessageCenterData data = gson.fromJson(jsonObj.getJSONObject("data").toString(), MessageCenterData.class);

                    // Code "0" means success. Any other code sends the server's msg text to
                    // handler case 2.
                    if (data.getCode().toString().equals("0")) {
                        Message ok = handler_get.obtainMessage(0, seq, 0, data);
                        handler_get.sendMessage(ok);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = data.getMsg();
                        handler_get.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler_get.sendEmptyMessage(1);
                }
            }
        }.start();

    }

    protected void showData() {

        try {
            // The adapter is built once around list itself, so later adds and clears only need
            // notifyDataSetChanged.
            if (adapter==null){
                adapter=new MessageCenterAdapter(MessageCenter.this,list);
                lv_Message.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While offline, a tap opens the no-network screen instead of the message.
        if (!isNet){
            startActivity(new Intent(MessageCenter.this,WuNetActivity.class));
        }else{
            // Type "5" opens ChouJiangActivity with type 5 and the item's vote URL with the user
            // id appended as a uid parameter. Every other type opens the detail screen by message
            // id.
            if (list.get(position).getType().toString().equals("5")){
                Intent intent =new Intent(MessageCenter.this,ChouJiangActivity.class);
                intent.putExtra("type",5);
                intent.putExtra("link",list.get(position).getVoteurl()+"&uid="
                        +PreferencesUtils.getString(MessageCenter.this,"id"));
                startActivity(intent);
            }else {
                Intent intent =new Intent();
                intent.setClass(MessageCenter.this,MessageCenterDetail.class);
                intent.putExtra("id",list.get(position).getId());
                startActivity(intent);
            }
        }
    }
}
