/*
 * Shows the user's reward total and its order records, loaded once from the server when the screen
 * opens. onCreate binds the views, creates the queue and sends one request keyed by the stored
 * "id". MyResponseListener parses the JSON, writes the total into the header text and appends the
 * orders to list, which MyAdapter1 renders. A network observer toggles the same online/offline
 * latches as GouTi, and the back button finishes the activity.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.MyjiangliBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;

public class JiangliActivity extends Activity implements View.OnClickListener {

    private Button btn_back;
    private ListView lv_yaoqing;
    private TextView tv_yaoqing_ren;
    private Gson gson;
    private static final int GET_YAOQING = 0;
    RequestQueue requestQueue;
    private String[] titles;
    public MyAdapter1 adapter;
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private NetObsever obsever;
    /**
     * Created at field initialisation, so it exists before getdata enqueues the request in
     * onCreate.
     */
    private MyResponseListener responseListener = new MyResponseListener();
    private ArrayList<MyjiangliBean.DataBean.InfoBean.OrderBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiang_li);
        initView();
        requestQueue = NoHttp.newRequestQueue();
        getdata();
        // The adapter is assigned after the request is queued; onSucceed uses it when the result
        // arrives later on the main thread.
        adapter = new MyAdapter1();
        lv_yaoqing.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped before the superclass tear-down; the null check covers a queue that
        // was never created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void getdata() {
        // uid comes from the "id" preference; no cache mode is set, so the library's default
        // applies.
        String url = HttpIp.WIp_Base + "service=User.userJiangli&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        requestQueue.add(GET_YAOQING, stringRequest, responseListener);
    }

    // Network came back after having been lost
    protected void connect() {
        // Example: net() sets isNet false; the next onConnect sets isNet and isFirst true; later
        // onConnect calls are ignored until net() runs again.
        if (!isNet) {
            if (isFirst == false) {
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }
        }
    }

    // Network was lost
    protected void net() {
        // Latches the loss, so repeated netState callbacks are ignored until connect() resets
        // isNoFirst.
        if (isNoFirst == false) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    private void initView() {
        obsever = new NetObsever(this);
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
        lv_yaoqing = (ListView) findViewById(R.id.lv_jiangli);
        tv_yaoqing_ren = (TextView) findViewById(R.id.tv_yaoqing_money);
        btn_back = (Button) findViewById(R.id.btn_back_jiangli);
        btn_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_jiangli:
                finish();
                break;

            default:
                break;
        }
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onSucceed(int what, Response<String> response) {
            System.out.println("56546565" + response.get());
            Gson gson = new Gson();
            MyjiangliBean jiangliBean = gson.fromJson(response.get(), MyjiangliBean.class);
            // A null body, or missing data or info, leaves both the total and the list untouched.
            if (jiangliBean == null || jiangliBean.data == null || jiangliBean.data.info == null) {
                return;
            }
            // Concatenating with "" turns jiangli into a String for setText, whatever its declared
            // type.
            tv_yaoqing_ren.setText(jiangliBean.data.info.jiangli + "");
            // Orders may be absent while the total is present; the list is then not extended, but
            // the adapter is still refreshed.
            if (jiangliBean.data.info.order != null) {
                list.addAll(jiangliBean.data.info.order);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public class MyAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                // Each new row hides its tv_id view, yet the row number is still written into it
                // on every bind.
                convertView = View.inflate(JiangliActivity.this, R.layout.titeee_item, null);
                vh = new ViewHolder();
                vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                vh.tv_id.setVisibility(View.GONE);
                vh.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                vh.tv_xiao_fei = (TextView) convertView.findViewById(R.id.tv_xiao_fei);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
                // The view named tv_tel displays the order's orderid.
                vh.tv_tel.setText(list.get(position).orderid);
                // position + 1 gives a 1-based row number, so the first order shows "1".
                vh.tv_id.setText((position + 1) + "");
                vh.tv_date.setText(list.get(position).time);
                vh.tv_xiao_fei.setText(list.get(position).pay);
            return convertView;
        }

        class ViewHolder {
            TextView tv_jindu;
            TextView tv_date;
            TextView tv_xiao_fei;
            TextView tv_jiangli;
            TextView tv_id;
            TextView tv_tel;
        }
    }
}
