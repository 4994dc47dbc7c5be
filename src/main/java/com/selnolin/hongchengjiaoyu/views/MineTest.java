/*
 * Shows a paged list of test rows fetched from the server and lets the user open or cancel any
 * row. getData queues a string request for page ye on the fragment's NoHttp queue. A fresh
 * MyOnResponseListener handles each reply by the request's what code: GET_DATA replies replace or
 * extend list, and CANCLE_SHOUCANG replies drop the row held in cancelItem. showData binds list to
 * TestAdapter, whose cancel button calls cancleShouCang with that row's position. Network-state
 * callbacks flip isNet, which decides whether a row tap opens the detail screen or WuNetActivity.
 */
package com.selnolin.hongchengjiaoyu.views;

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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.TestBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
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

public class MineTest extends Fragment {


    private PullableListView lv_Book;
    private PullToRefreshLayout ptrl;
    private TextView tv_Wu;

    private MyDialog myDialog;

    private TestAdapter adapter;
    /**
     * Rows shown by TestAdapter, in server order. Page 1 replaces them and later pages append, so
     * a row's index here is the position that clicks and cancels use.
     */
    private List<TestBean.TestData.TestInfo> list = new ArrayList<>();
    private boolean isFirstIn = true;
    /**
     * ye is the page the list request asks for. It also decides whether a list response replaces
     * the list (ye == 1) or is appended (any larger value).
     */
    private int ye = 1;

    private NetObsever obsever;
    /**
     * Starts true, is cleared by net() and is set again by connect(). Row taps read it to choose
     * the screen to open.
     */
    private boolean isNet = true;
    /**
     * isNoFirst and isFirst make each transition run once. net() acts only while isNoFirst is
     * false and connect() only while isFirst is false, and each resets the other's flag, so
     * repeated calls of one kind are ignored until the other runs.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    /**
     * Never changed from 0 in this class, so net() reloads page 1 whenever its guard lets it run.
     */
    private int checktype = 0;
    private RequestQueue requestQueue;
    private TextView item_shoucang_book_btn;
    private TestBean testBean;
    private TextView tv_type;
    private TextView tv_test_name;
    /**
     * Request what codes. MyOnResponseListener.onSucceed switches on them to choose how to read
     * the reply.
     */
    private static final int GET_DATA = 0x00;
    private static final int CANCLE_SHOUCANG = 0x01;
    private ProgressDialog pd_get;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_mine_message, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myDialog = new MyDialog(getActivity());

        // One queue per fragment. Every request goes through it, and onDestroy cancels and stops
        // it.
        requestQueue = NoHttp.newRequestQueue();

        init(view);
        getData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, including the first resume right after onViewCreated.
        // Because each page-1 reply clears list before adding, the extra request does not double
        // the rows.
        ye = 1;
        getData();
    }


    /**
     * Only restores the online flags after an offline spell. It does not fetch, so the list stays
     * as it was until a refresh, a resume or the next net() call.
     */
    protected void connect() {
        if (!isNet) {
            if (!isFirst) {
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }
        }
    }

    /**
     * On its first call since connect() (or ever), reloads page 1 and marks the fragment offline,
     * so row taps open WuNetActivity until connect() runs.
     */
    protected void net() {
        if (!isNoFirst) {
            if (checktype == 0) {
                ye = 1;
                getData();
            }
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Network callbacks are stopped first, so connect() and net() cannot queue new requests.
        // Then pending requests are cancelled and the queue is stopped.
        obsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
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

        lv_Book = (PullableListView) view.findViewById(R.id.activity_mine_message_list);
        tv_Wu = (TextView) view.findViewById(R.id.tv_dingdan_wu);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The reload runs 2000 ms after the pull. This check skips it if the
                        // fragment was detached in the meantime.
                        if (getActivity() == null) {
                            return;
                        }
                        ye = 1;
                        getData();
                        // Called right after queuing, so the spinner closes before the reply
                        // arrives. The reply still updates the list through showData.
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
                        // ye is raised before the request, and since it is then above 1 the reply
                        // is appended. For example, after page 1, load more sends page=2 and adds
                        // its rows after the first page.
                        ye++;
                        getData();
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });

        lv_Book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isNet) {
                    startActivity(new Intent(getActivity(), WuNetActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TestPaperDetail.class);
                    // Rows are read by position from list, which matches the adapter's order. Type
                    // "3" sends question 1, "4" sends question 2, and any other type sends no
                    // question extra.
                    intent.putExtra("mnid", list.get(position).c_id);
                    if (list.get(position).type.equals("3")) {
                        intent.putExtra("question", 1);
                    }
                    if (list.get(position).type.equals("4")) {
                        intent.putExtra("question", 2);
                    }
                    startActivity(intent);
                }

            }
        });
    }


    private void getData() {

        // Built from the base, the list service, the stored user id, type=3 and page=ye. For
        // example, ye=2 asks for the second page.
        String infoUrl = HttpIp.WIp_Base + "service=Collect.CollectList&uid=" + PreferencesUtils.getString(getActivity(), "id") + "&type=3&page=" + ye;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // If the network fails, a cached reply for this URL is used instead, so an offline load
        // can show earlier data.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // A new listener per request keeps each reply's handling separate. For GET_DATA its
        // cancelItem stays null.
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);

    }


    protected void showData() {
        // The adapter is created on the first successful load. Later loads only notify it, because
        // it reads list directly.
        if (adapter == null) {
            adapter = new TestAdapter();
            lv_Book.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {
        /**
         * Row that a cancel request was sent for, removed when it succeeds.
         */
        TestBean.TestData.TestInfo cancelItem;

        @Override
        public void onStart(int what) {
            // One dialog object is shown for every request, list or cancel, and onFinish closes
            // it.
            super.onStart(what);
            if (myDialog != null) {
                myDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_DATA:
                    Gson gson = new Gson();
                    testBean = gson.fromJson(response.get(), TestBean.class);
                    // A non-zero code leaves list and the adapter as they were.
                    if (testBean.data.code == 0) {
                        // ye is read when the reply arrives, not taken from the request. The
                        // clear-or-append choice therefore follows the current page value.
                        if (ye == 1) {
                            list.clear();
                        }
                        list.addAll(testBean.data.info);
                        showData();
                    }
                    break;

                case CANCLE_SHOUCANG:
                    try {
                        JSONObject js = new JSONObject(response.get());
                        JSONObject jsonObject = js.getJSONObject("data");
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // Removes the row this request was sent for. A parse error is
                            // printed and leaves the list unchanged.
                            list.remove(cancelItem);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failure changes no data. The list keeps its rows, and only the dialog is closed in
            // onFinish.
            super.onFailed(what, response);
        }


        @Override
        public void onFinish(int what) {
            super.onFinish(what);

            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }

    public void cancleShouCang(int position) {
        // Called from a row's cancel button with the position that row currently shows.
        String infoUrl = HttpIp.WIp_Base + "service=Collect.collectCancel&id=" + list.get(position).id;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Network only, so a cached reply is never taken as the result of a cancel.
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        // The row object is stored on the listener before queuing, so the success branch removes
        // that object rather than an index.
        onResponseListener.cancelItem = list.get(position);
        requestQueue.add(CANCLE_SHOUCANG, inforequest, onResponseListener);

    }

    private class TestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used here. The click handler reads list by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View conview, ViewGroup parent) {
            // Recycled rows keep their view. Child views are looked up again on every bind and
            // stored in fragment fields, so those fields refer to the last bound row.
            if (conview == null) {
                conview = View.inflate(getActivity(), R.layout.test_shoucang, null);
            }

            tv_test_name = (TextView) conview.findViewById(R.id.tv_test_name);
            tv_type = (TextView) conview.findViewById(R.id.tv_type);
            item_shoucang_book_btn = (TextView) conview.findViewById(R.id.item_shoucang_book_btn);

            tv_test_name.setText(list.get(position).name);

            if (list.get(position).type.equals("3")) {
                tv_type.setText("历年真题");
            } else if (list.get(position).type.equals("4")) {
                tv_type.setText("模拟试题");
            }

            // A new listener is set on every bind, so the button cancels the position this view
            // currently shows.
            item_shoucang_book_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cancleShouCang(position);
                }
            });

            return conview;
        }

    }
}
