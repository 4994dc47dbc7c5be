/*
 * Shows how many users the current user has invited and lists each invitee's phone and time.
 * onCreate binds the views, creates a NoHttp request queue and enqueues one GET for
 * User.userYaoqing; MyResponseListener parses the reply with Gson, sets the count text and appends
 * the people to list, which MyAdapter11 renders. The NetObsever callbacks here only toggle flags
 * and start no request.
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
import com.selnolin.domain.MyYaoQingBean;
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

public class YaoQingNum extends Activity implements View.OnClickListener {
    private TextView tv_yaoqing_ren;
    RequestQueue requestQueue;
    private ListView lv_yaoqing;
    private MyResponseListener responseListener = new MyResponseListener();
    private static final int GET_YAOQING = 0;
    private Gson gson;
    private ArrayList<MyYaoQingBean.BeanData.BeanInfo.BeanPeople> list = new ArrayList<MyYaoQingBean.BeanData.BeanInfo.BeanPeople>();
    public MyAdapter11 adapter;
    private String[] titles;
    private Button btn_back;
    private NetObsever obsever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yao_qing_num);
        initView();
        requestQueue = NoHttp.newRequestQueue();
        getdata();
        adapter = new MyAdapter11();
        lv_yaoqing.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the request queue that getdata filled before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    private void getdata() {
        // The uid is taken straight from preferences; if getString returns null, string
        // concatenation writes "null" into the URL.
        String url = HttpIp.WIp_Base + "service=User.userYaoqing&uid="
                + PreferencesUtils.getString(this, "id");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        // GET_YAOQING is the what code that identifies this request to the listener.
        requestQueue.add(GET_YAOQING, stringRequest, responseListener);
    }

    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onSucceed(int what, Response<String> response) {
            System.out.println("56546565"+response.get());
            Gson gson = new Gson();
            MyYaoQingBean yaoQingBean = gson.fromJson(response.get(),
                    MyYaoQingBean.class);
            // A missing level anywhere in data.info.people ends handling silently, leaving the
            // count text and the list unchanged.
            if (yaoQingBean == null || yaoQingBean.data == null || yaoQingBean.data.info == null || yaoQingBean.data.info.people == null) return;
            tv_yaoqing_ren.setText(yaoQingBean.data.info.count+"");
            // Records are appended rather than replaced; getdata runs once per onCreate, so each
            // new instance fills its own empty list once.
            list.addAll(yaoQingBean.data.info.people);
            adapter.notifyDataSetChanged();
        }
    }
    private boolean isNet = true, isNoFirst = false, isFirst = false;

    /**
     * Same flag pairing as net(), but a reconnect here only resets the flags and triggers no
     * reload.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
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
    private void initView() {
        obsever = new NetObsever(YaoQingNum.this);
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
        lv_yaoqing = (ListView) findViewById(R.id.lv_yaoqing);
        tv_yaoqing_ren = (TextView) findViewById(R.id.tv_yaoqing_ren);
        btn_back = (Button) findViewById(R.id.btn_back_fenxiao);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_fenxiao:
                finish();

                break;

            default:
                break;
        }
    }

    /**
     * Adapter over the activity's list; each row shows a row number, the phone and the time.
     */
    public class MyAdapter11 extends BaseAdapter {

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
            // Views are inflated and looked up only when no recycled row is given; otherwise the
            // holder stored in the row's tag is reused.
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(YaoQingNum.this, R.layout.titeee_item, null);
                vh = new ViewHolder();
                vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                vh.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_tel.setText(list.get(position).tel);
            // The row number is position plus one, so the first invitee shows "1".
            vh.tv_id.setText((position + 1) + "");
            vh.tv_date.setText(list.get(position).time);
            return convertView;
        }

        class ViewHolder {
            TextView tv_tel, tv_jindu, tv_jiangli, tv_id,tv_date;
        }
    }
}
