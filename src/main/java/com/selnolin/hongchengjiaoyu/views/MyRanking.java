/*
 * Shows a leaderboard for the user whose id is stored in preferences, fetched over HTTP. onStart,
 * pull-to-refresh and load-more all call getData, which queues a NoHttp string request.
 * MyOnResponseListener parses the reply with Gson and, when data.code is 0, replaces ranklist and
 * calls showRank. showRank fills the user's own rank and a top-three header from entries 0 to 2,
 * and ListViewAdapter lists the entries from index 3 on. A network observer toggles flags so that
 * a connection regained after a loss triggers one refetch, and onDestroy stops the observer and
 * the request queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.RankBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.whh.view.CircularImage;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

/**
 * 排行榜
 */
public class MyRanking extends BaseActivity {

    /**
     * Tag passed to requestQueue.add and matched in onSucceed; replies carrying any other tag are
     * ignored by its switch.
     */
    private static final int GET_DATA = 0;
    private Activity context;
    private PullableListView lv_Ranking;
    private ListViewAdapter adapter;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    /**
     * Shared by showRank and ListViewAdapter. Each successful reply clears and refills this same
     * instance, so notifyDataSetChanged is enough for the adapter to see new data.
     */
    private ArrayList<RankBean.RankData.RankInfo.Glory> ranklist = new ArrayList<>();
    private PullToRefreshLayout ptrl;
    private TextView tv_myrank;
    /**
     * Last successfully parsed reply; showRank reads the user's own rank from rank.data.info.rank.
     */
    private RankBean rank;
    private CircularImage head_iv_photo1, head_iv_photo2, head_iv_photo3;
    private TextView tv_firstname, tv_secondname, tv_thirdname, tv_firstjf, tv_secondjf, tv_thirdjf;
    private TextView tv_secondcz;
    private TextView tv_thirdcz;
    private TextView first_chengz;
    private RelativeLayout headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        context = this;
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(context);
        changeTitle("排行榜");

        initView();
    }

    /**
     * Fetches on every start, including a return from another screen, so each visit shows fresh
     * data.
     */
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void initView() {
        obsever = new NetObsever(this);
        // 开始监听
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

        lv_Ranking = (PullableListView) findViewById(R.id.activity_paihang_list);
        headView = (RelativeLayout) View.inflate(context, R.layout.head_rank, null);
        // The header scrolls with the list, which is why the adapter's rows begin after the first
        // three entries.
        lv_Ranking.addHeaderView(headView);
        tv_myrank = (TextView) findViewById(R.id.tv_myrank);
        head_iv_photo1 = (CircularImage) findViewById(R.id.head_iv_photo1);
        head_iv_photo2 = (CircularImage) findViewById(R.id.head_iv_photo2);
        head_iv_photo3 = (CircularImage) findViewById(R.id.head_iv_photo3);
        tv_firstname = (TextView) findViewById(R.id.tv_firstname);
        tv_secondname = (TextView) findViewById(R.id.tv_secondname);
        tv_thirdname = (TextView) findViewById(R.id.tv_thirdname);
        tv_firstjf = (TextView) findViewById(R.id.tv_firstjf);
        tv_secondjf = (TextView) findViewById(R.id.tv_secondjf);
        tv_thirdjf = (TextView) findViewById(R.id.tv_thirdjf);

        first_chengz = (TextView) findViewById(R.id.first_chengz);
        tv_secondcz = (TextView) findViewById(R.id.tv_secondcz);
        tv_thirdcz = (TextView) findViewById(R.id.tv_thirdcz);

        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Both gestures wait 2000 ms on a main-thread Handler, then queue the request and report
        // the gesture finished at once, before the reply arrives. Load-more sends the same request
        // as refresh, with no paging parameter, so it reloads the whole list.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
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
                        getData();
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    /**
     * Flags for network state. isNet is false after a loss, isNoFirst makes net() act once per
     * loss, and isFirst makes connect() refetch once per reconnect.
     */
    private boolean isNet = true;
    private NetObsever obsever;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    protected void connect() {

        // Trace: isNet starts true, so a connect right after start does nothing and does not
        // duplicate onStart's fetch. After net() sets isNet false, the next connect refetches and
        // sets isNet true, so further connects are ignored until another loss.
        if (!isNet && !isFirst) {
            getData();
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    protected void net() {

        // Only the first loss notification after a connect changes state; repeated ones are
        // ignored until connect() clears isNoFirst.
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;

        }
    }

    /**
     * 联网请求排行榜数据
     */
    private void getData() {
        // The uid is read from preferences on each call, so the request always uses the currently
        // stored id. A new listener is created per request, and all results come back through the
        // GET_DATA tag.
        String infoUrl = HttpIp.WIp_Base + "service=Glory.userGlory&uid=" + PreferencesUtils.getString(context, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);// 优先请求网络数据，当网络请求失败的时候，请求缓存数据。
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    private class ListViewAdapter extends BaseAdapter {

        /**
         * The first three entries go to the header, so rows = size - 3, floored at zero. For
         * example, 10 entries give 7 rows, and 2 entries give 0 rows instead of a negative count.
         */
        @Override
        public int getCount() {

            return Math.max(0, ranklist.size() - 3);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Every field and both colour branches are set
            // below, so a reused row never keeps text or highlight from its previous entry.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.rank_list_item, null);
            }

            CircularImage list_iv_photo = (CircularImage) convertView.findViewById(R.id.list_iv_photo);
            TextView tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            TextView list_tv_jf = (TextView) convertView.findViewById(R.id.list_tv_jf);
            TextView list_tv_name = (TextView) convertView.findViewById(R.id.list_tv_name);
            TextView tv_chengz = (TextView) convertView.findViewById(R.id.tv_chengz);

            // Row position p shows ranklist entry p + 3. Position 0 is the fourth entry.
            tv_level.setText(ranklist.get(position + 3).ranknum);

            Glide.with(context).load(HttpIp.ImgPath + ranklist.get(position + 3).logo).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.center_zl_img).placeholder(R.drawable.center_zl_img).into(list_iv_photo);
            list_tv_jf.setText(ranklist.get(position + 3).integral);
            list_tv_name.setText(ranklist.get(position + 3).nickname);
            // An entry with isself equal to 1 is the current user and is drawn in red. Every other
            // entry uses the normal font colour.
            if (ranklist.get(position + 3).isself == 1) {
                list_tv_name.setTextColor(context.getResources().getColor(R.color.Font_red));
                list_tv_jf.setTextColor(context.getResources().getColor(R.color.Font_red));
                tv_chengz.setTextColor(context.getResources().getColor(R.color.Font_red));
                tv_level.setTextColor(context.getResources().getColor(R.color.Font_red));
            } else {
                list_tv_name.setTextColor(context.getResources().getColor(R.color.Font_1));
                list_tv_jf.setTextColor(context.getResources().getColor(R.color.Font_1));
                tv_chengz.setTextColor(context.getResources().getColor(R.color.Font_1));
                tv_level.setTextColor(context.getResources().getColor(R.color.Font_1));
            }


            return convertView;
        }
    }

    /**
     * Fills the user's own rank and the top-three header, then refreshes the list. Header slots
     * without a matching entry are left unfilled.
     */
    private void showRank() {
        // The unranked marker is shown as it is. Any other value gets a prefix, so rank "5" is
        // displayed as "NO.5".
        if ("未上榜".equals(rank.data.info.rank)) {
            tv_myrank.setText(rank.data.info.rank);
        } else {
            tv_myrank.setText("NO." + rank.data.info.rank);
        }

        if (ranklist.size() > 0) {
            Glide.with(context).load(HttpIp.ImgPath + ranklist.get(0).logo).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.center_zl_img).placeholder(R.drawable.center_zl_img).into(head_iv_photo1);
            tv_firstname.setText(ranklist.get(0).nickname);
            tv_firstjf.setText(ranklist.get(0).integral);
        }
        if (ranklist.size() > 1) {
            Glide.with(context).load(HttpIp.ImgPath + ranklist.get(1).logo).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.center_zl_img).placeholder(R.drawable.center_zl_img).into(head_iv_photo2);
            tv_secondname.setText(ranklist.get(1).nickname);
            tv_secondjf.setText(ranklist.get(1).integral);
        }
        if (ranklist.size() > 2) {
            Glide.with(context).load(HttpIp.ImgPath + ranklist.get(2).logo).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.center_zl_img).placeholder(R.drawable.center_zl_img).into(head_iv_photo3);
            tv_thirdname.setText(ranklist.get(2).nickname);
            tv_thirdjf.setText(ranklist.get(2).integral);
        }
        // The adapter is created on the first successful reply, so the list has no adapter until
        // data arrives. Later replies only notify it.
        if (adapter == null) {
            adapter = new ListViewAdapter();
            lv_Ranking.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Each header slot is reset to white when it is not the user. The header views persist
        // across refreshes, so without the reset a red highlight from an earlier reply would
        // remain.
        if (ranklist.size() > 0 && ranklist.get(0).isself == 1) {
            tv_firstname.setTextColor(context.getResources().getColor(R.color.Font_red));
            first_chengz.setTextColor(context.getResources().getColor(R.color.Font_red));
            tv_firstjf.setTextColor(context.getResources().getColor(R.color.Font_red));
        } else {
            tv_firstname.setTextColor(context.getResources().getColor(R.color.White));
            first_chengz.setTextColor(context.getResources().getColor(R.color.White));
            tv_firstjf.setTextColor(context.getResources().getColor(R.color.White));
        }
        if (ranklist.size() > 1 && ranklist.get(1).isself == 1) {
            tv_secondname.setTextColor(context.getResources().getColor(R.color.Font_red));
            tv_secondcz.setTextColor(context.getResources().getColor(R.color.Font_red));
            tv_secondjf.setTextColor(context.getResources().getColor(R.color.Font_red));
        } else {
            tv_secondname.setTextColor(context.getResources().getColor(R.color.White));
            tv_secondcz.setTextColor(context.getResources().getColor(R.color.White));
            tv_secondjf.setTextColor(context.getResources().getColor(R.color.White));
        }
        if (ranklist.size() > 2 && ranklist.get(2).isself == 1) {
            tv_thirdname.setTextColor(context.getResources().getColor(R.color.Font_red));
            tv_thirdcz.setTextColor(context.getResources().getColor(R.color.Font_red));
            tv_thirdjf.setTextColor(context.getResources().getColor(R.color.Font_red));
        } else {
            tv_thirdname.setTextColor(context.getResources().getColor(R.color.White));
            tv_thirdcz.setTextColor(context.getResources().getColor(R.color.White));
            tv_thirdjf.setTextColor(context.getResources().getColor(R.color.White));
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and stopping the queue keeps pending replies from reaching the listener after
        // the activity is destroyed.
        obsever.stopNetStateUpdate();
        // 取消这个队列中的所有请求。
        requestQueue.cancelAll();
        // 退出app时停止所有请求。
        requestQueue.stop();
    }

    //NoHttp请求的回调方法
    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // The loading dialog appears for every request, including the delayed ones started by
            // refresh gestures.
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
                    rank = gson.fromJson(response.get(), RankBean.class);
                    // When code is not 0, ranklist, rank and the views keep their previous
                    // content.
                    if (rank.data.code == 0) {
                        ranklist.clear();
                        ranklist.addAll(rank.data.info.glory);
                        showRank();
                    }
                    break;

            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failure changes nothing on screen. Because of the cache mode, a cached reply is
            // tried before this point.
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            // onFinish runs after both success and failure, so the dialog opened in onStart is
            // closed either way.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }
    }

}
