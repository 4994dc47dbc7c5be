/*
 * Shows the user's saved items from the Collect service as a paged list inside a fragment, and
 * lets each row be removed from the saved list. getData and cancleShouCang both queue requests on
 * one RequestQueue, each with its own MyOnResponseListener. The what code, GET_DATA or
 * CANCLE_SHOUCANG, picks the branch in onSucceed. A page reply fills the shared list that
 * ZixunAdapter reads by position, a cancel reply removes the matching row, and tapping a row opens
 * FreeZiLiaoDetail. Page 1 is reloaded on creation, on every resume, on pull-down and on the first
 * reported network loss, while pull-up appends the next page.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.ZixunBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.roundedimageview.RoundedImageView;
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

public class MineZixun extends Fragment {
    private static final int GET_DATA = 0x00;
    private static final int CANCLE_SHOUCANG = 0x01;
    private ProgressDialog pd_get;
    private TextView tv_Wu;
    private TextView tv_test_name;
    private PullableListView lv_Book;
    private ZixunBean testBean;
    private ZixunAdapter adapter;
    private boolean isFirstIn = true;
    private PullToRefreshLayout ptrl;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    /**
     * Page number sent to the server; 1 means the reply replaces list, higher values append to it.
     */
    private int ye = 1;
    private NetObsever obsever;
    /**
     * isNet turns false once net() reports a loss; isNoFirst and isFirst make net() and connect()
     * act only once per loss and once per recovery.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    /**
     * Not assigned anywhere else in this class, so net() reloads whenever its guard passes.
     */
    private int checktype = 0;
    private TextView tv_type;

    /**
     * Shared with ZixunAdapter and with each cancel listener's cancelItem, so it is changed in
     * place and never reassigned.
     */
    private List<ZixunBean.DataBean.InfoBean> list = new ArrayList<ZixunBean.DataBean.InfoBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog and queue must exist before getData runs, because getData and the listeners
        // use both.
        myDialog = new MyDialog(getActivity());
        requestQueue = NoHttp.newRequestQueue();
        init(view);
        getData();
    }

    /**
     * Fetches page 1 again on every resume. Together with onViewCreated, the first display sends
     * two list requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        ye = 1;
        getData();
    }

    protected void connect() {
        // Unlike net(), a reconnect here only resets the flags and reloads nothing.
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    protected void net() {
        if (!isNoFirst) {
            // On the first loss report, page 1 is requested again; with the cache mode set in
            // getData, that reply can come from the cache.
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
        // Stops the observer and the queue so no callback reaches the fragment after it is
        // destroyed.
        obsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    private void init(View view) {
        obsever = new NetObsever(getActivity());
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            public void onConnect() {
                connect();
            }

            public void netState() {
                net();
            }
        });
        lv_Book = (PullableListView) view.findViewById(R.id.activity_mine_message_list);
        tv_Wu = (TextView) view.findViewById(R.id.tv_dingdan_wu);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());

        lv_Book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // While offline the tap opens WuNetActivity; otherwise the row's c_id goes to the
                // detail page, whereas cancleShouCang sends the row's id.
                if (!isNet) {
                    startActivity(new Intent(getActivity(), WuNetActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FreeZiLiaoDetail.class);
                    intent.putExtra("dataId", list.get(arg2).c_id);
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
                    // After the 2000 ms delay the fragment may already be detached; getActivity()
                    // is then null and getData needs it for the user id, so the handler stops
                    // here.
                    if (getActivity() == null) {
                        return;
                    }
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
                    if (getActivity() == null) {
                        return;
                    }
                    // For example, page 2 becomes 3 before the request, and it stays raised even
                    // if the request fails.
                    ye = ye + 1;
                    getData();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(GET_DATA, 2000);
        }

    }

    private void getData() {
        // ye is the page asked for. In onSucceed it also decides whether the result replaces list
        // or is appended to it.
        String infoUrl = HttpIp.WIp_Base + "service=Collect.CollectList&uid="
                + PreferencesUtils
                .getString(getActivity(), "id") + "&type=6&page=" + ye;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // 添加到请求队列
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {
        /**
         * Row that a cancel request was sent for, removed in case 1.
         */
        ZixunBean.DataBean.InfoBean cancelItem;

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
                case 0:
                    Gson gson = new Gson();
                    try {
                        // Unlike the cancel branch, the whole body is mapped to ZixunBean; a parse
                        // error sets testBean to null, so the check below skips the update.
                        testBean = gson.fromJson(response.get(), ZixunBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        testBean = null;
                    }
                    // A null at any level or a non-zero code leaves list unchanged.
                    if (testBean != null && testBean.data != null && testBean.data.info != null
                            && testBean.data.code == 0) {
                        if (ye == 1) {
                            list.clear();
                        }
                        list.addAll(testBean.data.info);
                        showData();
                    }
                    break;
                case 1:
                    // On code 0 the row sent with this request is removed locally without
                    // reloading.
                    try {
                        if (new JSONObject(response.get()).getJSONObject("data")
                                .getInt("code") == 0) {
                            // List.remove(Object) removes the first element equal to cancelItem;
                            // adapter already exists here because cancel buttons appear only on
                            // rows it has drawn.
                            list.remove(cancelItem);
                            adapter.notifyDataSetChanged();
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
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            // Closes the dialog opened in onStart after either success or failure.
            if (myDialog != null && myDialog.isShowing())
                myDialog.dismiss();
        }
    }

    protected void showData() {
        // The first successful page creates the adapter over list; later pages only notify it.
        if(adapter==null){
            adapter = new ZixunAdapter();
            lv_Book.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

    }

    // 取消收藏
    public void cancleShouCang(int position) {
        // Reads the row's id at send time; position comes from the clicked row, so it is in range
        // when the click happens.
        String infoUrl = HttpIp.WIp_Base + "service=Collect.collectCancel&id="
                + list.get(position).id;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // 添加到请求队列
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        // Storing the row itself, not its position, means the later removal still finds this row
        // even if list is reloaded or shifted before the reply.
        onResponseListener.cancelItem = list.get(position);
        requestQueue.add(CANCLE_SHOUCANG, inforequest, onResponseListener);
    }

    private class ZixunAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows are read straight from list by position; getItem and getItemId return fixed
            // values.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View conview,
                            ViewGroup parent) {
            // A recycled row view is reused, and its child views are looked up again on each call.
            if (conview == null) {
                conview = View
                        .inflate(getActivity(), R.layout.item_zixun_shoucang, null);
            }
            final TextView tv_Title = (TextView) conview
                    .findViewById(R.id.free_data_tv_title1);
            final TextView tv_Time = (TextView) conview
                    .findViewById(R.id.free_data_tv_date1);
            final TextView item_shoucang_book_btn = (TextView) conview.findViewById(R.id.item_shoucang_book_btn1);
            final RoundedImageView iv = (RoundedImageView) conview.findViewById(R.id.free_data_iv1);
            tv_Title.setText(list.get(position).name);
            tv_Time.setText(list.get(position).c_time);
            // The listener is replaced on every bind, so a recycled row cancels the row it now
            // shows.
            item_shoucang_book_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cancleShouCang(position);
                }
            });
            // The image URL is ImgPath plus the row's img; moren_1 is shown while loading and on
            // error.
            Glide.with(getActivity())
                    .load(HttpIp.ImgPath + list.get(position).img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.moren_1)
                    .placeholder(R.drawable.moren_1)
                    .into(iv);
            return conview;
        }

    }
}
