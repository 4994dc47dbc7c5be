/*
 * Lists the question banks the signed-in user owns and gives entry points to the practice-record
 * and wrong-answer screens. onCreate calls init, which registers a network-state observer, binds
 * the views and sets the row-click handler. It then creates the request queue, queues one list
 * request and attaches an adapter over the shared list. A successful response is parsed and
 * appended to list, and the adapter is refreshed. The isNet flag, switched by the observer's
 * callbacks, decides whether a row tap opens a no-network screen or the bank's detail screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.MyTikuBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;

//我的题库

public class MineQBank extends BaseActivity implements View.OnClickListener {


    private ListView lv_tiku;
    private LinearLayout lay_Record;
    private LinearLayout lay_Error;

    private int ye = 1;
    /**
     * Starts true; net() clears it and connect() sets it again. The row-click handler reads it to
     * choose the target screen.
     */
    private boolean isNet = true;
    /**
     * isNoFirst and isFirst keep repeated callbacks for the same network state from running the
     * state change again.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private NetObsever obsever;
    RequestQueue requestQueue;
    public MyAdapter12 adapter;
    private MyResponseListener responseListener = new MyResponseListener();
    private static final int GET_YAOQING = 0;

    /**
     * Starts empty, so the list shows no rows until a response arrives; each successful response
     * appends with addAll rather than replacing the list.
     */
    private ArrayList<MyTikuBean.DataBean.InfoBean> list = new ArrayList<>();
    public String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_tiku);
        changeTitle("题库");
        init();
        requestQueue = NoHttp.newRequestQueue();
        getdata();
        // getdata only enqueues the request. onSucceed calls adapter.notifyDataSetChanged, so
        // adapter has to be assigned before any response is handled.
        adapter = new MyAdapter12();
        lv_tiku.setAdapter(adapter);
        setListener();
    }

    private void setListener() {
        lay_Record.setOnClickListener(this);
        lay_Error.setOnClickListener(this);
    }

    /**
     * Acts only after net() has cleared isNet. Trace: net() leaves isFirst false, so the first
     * connect() sets isFirst, resets isNoFirst and restores isNet; further connect() calls return
     * early until net() runs again.
     */
    protected void connect() {
        if (!isNet) {
            if (isFirst) {
                isFirst = true;
                return;
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

        /**
         * 定义无网络时执行代码
         */
    protected void net() {
        // The first call after start or after a connect() marks the network as down; repeat calls
        // return at once until connect() clears isNoFirst.
        if (isNoFirst) {
            return;
        }
        isNoFirst = true;
        isFirst = false;
        isNet = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the observer callbacks, then cancels pending requests and shuts the queue so no
        // response reaches the adapter after destroy.
        obsever.stopNetStateUpdate();
        requestQueue.cancelAll();
        requestQueue.stop();
    }
    private void init() {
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
        lay_Record = (LinearLayout) this.findViewById(R.id.mine_tiku_ll_jilu);
        lay_Error = (LinearLayout) this.findViewById(R.id.mine_tiku_ll_cuoti);
        lv_tiku = (ListView) findViewById(R.id.lv_tiku);
        lv_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isNet) {
                    startActivity(new Intent(MineQBank.this, WuNetActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MineQBank.this, GoutiJianjie.class);
                    // The position indexes list directly, and only the bank's vid is passed to the
                    // detail screen.
                    intent.putExtra("vid", list.get(position).getVid());
                    startActivity(intent);
                }
            }
        });

    }

    private void getdata() {
        // Sends the user id stored under "id" as uid; no cache mode is set on this request.
        String url = HttpIp.WIp_Base + "service=Videos.myquestionList&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> stringRequest = NoHttp.createStringRequest(url);
        requestQueue.add(GET_YAOQING, stringRequest, responseListener);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_tiku_ll_jilu:
                // Both entries store classgid as 0 in preferences before starting their screen.
                PreferencesUtils.putInt(this, "classgid", 0);
                startActivity(new Intent(this, DoRecord.class));
                break;
            case R.id.mine_tiku_ll_cuoti:
                PreferencesUtils.putInt(this, "classgid", 0);
                startActivity(new Intent(this, ErrorQu.class));
                break;
            default:
                break;
        }
    }
    public class MyAdapter12 extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item; the click handler reads list directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(MineQBank.this, R.layout.tiku_item, null);
                vh = new ViewHolder();
                vh.im_tiku_my = (ImageView) convertView.findViewById(R.id.im_tiku_my);
                vh.tv_tiku_title = (TextView) convertView.findViewById(R.id.tv_tiku_title);
                vh.tv_tiku_peo = (TextView) convertView.findViewById(R.id.tv_tiku_peo);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // type is overwritten each time a row is bound, so it holds the type of the last row
            // drawn, not of any selected row.
            type = list.get(position).getType();
            vh.tv_tiku_title.setText(list.get(position).getTitle());
            // The price is shown after a ¥ sign exactly as the server sent it.
            vh.tv_tiku_peo.setText("¥" + list.get(position).getPrice());
            Glide.with(MineQBank.this)
                    .load(HttpIp.ImgPath + list.get(position).getV_logo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存
                    .centerCrop()
                    .error(R.drawable.video_moren)
                    .placeholder(R.drawable.video_moren)
                    .into(vh.im_tiku_my);
            System.out.println("56546565");
            return convertView;
        }

        class ViewHolder {
            ImageView im_tiku_my;
            TextView tv_tiku_title;
            TextView tv_tiku_peo;
        }
    }


    private class MyResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onSucceed(int what, Response<String> response) {

            System.out.println("56546565"+response.get());
            Gson gson = new Gson();
            // Parses the body into MyTikuBean and appends its data.info entries; the adapter set
            // in onCreate is then told to redraw.
            MyTikuBean tikuBean = gson.fromJson(response.get(), MyTikuBean.class);
            list.addAll(tikuBean.getData().getInfo());
            adapter.notifyDataSetChanged();
        }
    }
}
