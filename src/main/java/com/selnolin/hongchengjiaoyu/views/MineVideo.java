/*
 * Shows a paged list of video rows loaded on a background thread and lets the user open a row or
 * cancel it through the adapter. getData posts the page number it asked for, along with the parsed
 * rows, to handler_get. handler_get accepts the reply only if that number still equals ye, then
 * advances ye and appends the rows. ye is therefore the next page to fetch: a pull refresh resets
 * it to 1, and getData clears list for page 1, while load more just calls getData again.
 * handler_Cancle, given to ShouCangVideoAdapter, removes a row by position on message 0 and shows
 * toasts for other codes.
 */
package com.selnolin.hongchengjiaoyu.views;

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

import com.google.gson.Gson;
import com.selnolin.adapter.ShouCangVideoAdapter;
import com.selnolin.domain.ShouCangVideoData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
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

public class MineVideo extends Fragment {


    private PullableListView lv_Video;
    private PullToRefreshLayout ptrl;
    private TextView tv_Wu;

    private MyDialog myDialog;

    private ShouCangVideoAdapter adapter;

    private ShouCangVideoData data;
    private List<ShouCangVideoData.VideoDataInfo> list = new ArrayList<>();
    private int checktype = 0;
    private boolean isFirstIn = true;
    /**
     * Message 0 carries an Integer position in obj; that row is removed and a confirmation is
     * shown, so obj 2 removes the third row. Message 1 reports failure, and message 2 shows the
     * text in obj.
     */
    private Handler handler_Cancle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int position = (int) msg.obj;
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    PromptManager.showToast(getActivity(), "取消成功");
                    break;
                case 1:
                    PromptManager.showToast(getActivity(), "取消失败");
                    break;
                case 2:
                    PromptManager.showToast(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };

    private NetObsever obsever;
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    /**
     * Next page to request, starting at 1. handler_get raises it by one for each accepted page.
     */
    private int ye = 1;
    private Handler handler_get = new Handler() {
        public void handleMessage(Message msg) {
            // Every reply closes the dialog, even a stale page that case 0 then drops.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Stale pages are dropped. For example, a refresh sets ye to 1 while page 2 is
                    // in flight, so the page-2 reply has arg1 2 and is ignored. Two load-mores for
                    // the same page behave the same way: the second reply finds ye already raised.
                    if (msg.arg1 != ye) {
                        break;
                    }
                    // ye rises only here, tied to data actually received, so a failed load leaves
                    // it on the same page for the next try.
                    ye++;
                    list.addAll((List<ShouCangVideoData.VideoDataInfo>) msg.obj);
                    showData();
                    break;
                // Message 1 means an empty response and leaves the rows as they are. For page 1
                // they were already cleared in getData.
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
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_mine_message, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        getData();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start. A row tap sets checktype to 1, so connect() skips refetching between
        // that tap and the next onStart.
        checktype = 0;
    }


    /**
     * After an offline spell, reloads only when checktype is 0, then restores the online flags.
     * getData uses the current ye, so unless ye is still 1 this appends the next page instead of
     * starting over.
     */
    protected void connect() {
        if (!isNet) {
            if (!isFirst) {
                if (checktype == 0) {
                    getData();
                }
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }
        }
    }

    /**
     * Only marks the fragment offline and fetches nothing. isNoFirst makes repeated calls do
     * nothing until connect() runs.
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
        // Stops network callbacks, so connect() cannot start a load after destruction.
        obsever.stopNetStateUpdate();
    }

    private void init(View view) {

        obsever = new NetObsever(getActivity());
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

        lv_Video = (PullableListView) view.findViewById(R.id.activity_mine_message_list);
        tv_Wu = (TextView) view.findViewById(R.id.tv_dingdan_wu);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (getActivity() == null) {
                            return;
                        }
                        ye = 1;
                        getData();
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
                        getData();
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });

        lv_Video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before any branch, so even a tap on an unavailable row stops connect() from
                // reloading until the next onStart.
                checktype = 1;
                // Rows with status "1" are not opened. Other rows open VideoXQActivity with c_id
                // and price, or WuNetActivity when isNet is false.
                if (list.get(position).status.equals("1")) {
                    PromptManager.showToast(getActivity(), "该视频已下架");
                } else {
                    if (!isNet) {
                        startActivity(new Intent(getActivity(), WuNetActivity.class));
                    } else {
                        Intent intent = new Intent(getActivity(), VideoXQActivity.class);
                        intent.putExtra("vid", list.get(position).c_id);
                        intent.putExtra("price", list.get(position).price);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void getData() {
        // Page 1 starts a fresh load: a new dialog is shown and list is emptied at once, before
        // the request, so the screen stays blank until the reply.
        if (ye == 1) {
            myDialog = new MyDialog(getActivity());
            myDialog.show();
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Captured before the thread starts, so the reply reports the page it actually asked for
        // even if ye changes in the meantime.
        final int page = ye;
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Collect.CollectList");
                    params.put("uid", PreferencesUtils.getString(getActivity(), "id"));
                    params.put("type", "1");
                    params.put("page", page);
                    String requestUrl = HttpIp.Ip_Base;
                    // Blocking GET on this worker thread, with service, user id, type 1 and the
                    // page as parameters.
                    String jsonStr = NetUtils.sendByGet(requestUrl, params);
                    Log.i("Get", jsonStr);
                    // An empty body sends message 1, which only refreshes the adapter and leaves
                    // ye unchanged.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        // Only the "data" object is mapped. The page's rows and number are
                        // handed to handler_get with message 0.
                        ShouCangVideoData pageData = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), ShouCangVideoData.class);
                        if (pageData.code.toString().equals("0")) {
                            handler_get.sendMessage(handler_get.obtainMessage(0, page, 0, pageData.info));
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = pageData.msg;
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, whether from the network or from the JSON, becomes message 2
                    // with a fixed failure text. ye stays the same, so the next load asks for the
                    // same page.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "加载失败";
                    handler_get.sendMessage(msg);
                }
            }
        }.start();
    }


    protected void showData() {
        if (adapter == null) {
            // checktype is an int passed by value when the adapter is first made, so later changes
            // to it here do not reach the adapter.
            adapter = new ShouCangVideoAdapter(getActivity(), list, handler_Cancle, checktype);
            lv_Video.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
