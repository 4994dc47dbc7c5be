/*
 * Shows a list of exam types loaded from the server and saves the one the user taps as the current
 * choice. getData queues a NoHttp string request. MyOnResponseListener shows the dialog, parses
 * the JSON with Gson and, when data.code is 0, refills listType and calls showData, which builds
 * or refreshes ChooseTypeAdapter. Tapping a row writes its title, gid and tid to preferences,
 * resets the dependent selection indices and finishes. A NetObsever listener shows a toast on
 * disconnect and reloads the list when the network returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.ChooseBean;
import com.selnolin.hongchengjiaoyu.R;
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

public class ChooseType extends BaseActivity {

    private Activity context;
    private ListView lv_choose_type_exam;
    private NetObsever obsever;
    /**
     * State for connect and net: isNet is false after a disconnect, isNoFirst stops repeated
     * disconnect toasts, and isFirst stops repeated reconnect reloads.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    private boolean isShowFlag = false;
    private ArrayList<ChooseBean.Data.Info> listType;
    private MyDialog mdialog;

    private ChooseBean chooseBean;
    private RequestQueue requestQueue;
    /**
     * The what code sent with the request and matched in onSucceed.
     */
    private static final int GET_DATA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        listType = new ArrayList<>();
        requestQueue = NoHttp.newRequestQueue();
        mdialog = new MyDialog(context);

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
        setContentView(R.layout.choose_type_exam_remind_layout);
        changeTitle("宏鹏教育");
        init();
        getData();
    }

    protected void connect() {
        // Trace: at start isNet is true, so connect does nothing; after net sets isNet false, the
        // first connect shows a toast, reloads the list and clears isNoFirst so the next
        // disconnect shows a toast again.
        if (!isNet && !isFirst) {
            PromptManager.showToast(this, "网络已经连接");
            getData();
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    protected void net() {
        // Only the first disconnect after a connect shows a toast; later net calls change nothing
        // until connect clears isNoFirst.
        if (!isNoFirst) {
            PromptManager.showToast(this, "网络已断开请检查网络连接");
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    private void init() {

        lv_choose_type_exam = (ListView) findViewById(R.id.lv_choose_type_exam);
        lv_choose_type_exam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty tid means no type was chosen before, so MainActivity is started;
                // otherwise the activity just closes and returns to the previous screen.
                if (TextUtils.isEmpty(PreferencesUtils.getString(context, "tid"))) {
                    startActivity(new Intent(ChooseType.this, MainActivity.class));
                }
                PreferencesUtils.putString(ChooseType.this, "tName", listType.get(position).title);
                PreferencesUtils.putString(ChooseType.this, "gid", listType.get(position).gid);
                PreferencesUtils.putString(ChooseType.this, "tid", listType.get(position).tid);
                // A new type makes the index-based choices stored under these keys meaningless, so
                // each is reset to -1, and chooseOk is set to 1.
                PreferencesUtils.putInt(context, "kemunum", -1);
                PreferencesUtils.putInt(context, "jibienum", -1);
                PreferencesUtils.putInt(context, "bancinum", -1);
                PreferencesUtils.putInt(context, "chooseOk", 1);
                finish();
            }
        });

    }

    private void getData() {
        String infoUrl = HttpIp.WIp_Base + "service=Test.getTypeSubject";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // 设置缓存模式(请求网络失败时读取缓存)
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    protected void showData() {
        // The adapter reads listType directly, so the list is refilled in place and the adapter is
        // only notified after the first load.
        if (adapter == null) {
            adapter = new ChooseTypeAdapter();
            lv_choose_type_exam.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private ChooseTypeAdapter adapter;

    public class ChooseTypeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return listType.size();
        }

        @Override
        public Object getItem(int position) {
            return listType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, but looks up its child views again on
            // each call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.choose_type_exam_item_layout, null);
            }
            ImageView iv_choose_type_icon = (ImageView) convertView.findViewById(R.id.iv_choose_type_icon);
            TextView tv_choose_type_exam_current = (TextView) convertView.findViewById(R.id.tv_choose_type_exam_current);
            tv_choose_type_exam_current.setText(listType.get(position).title);

            // The same drawable serves as placeholder and error image, and DiskCacheStrategy.ALL
            // keeps both the source and the resized image on disk.
            Glide.with((Activity) context).load(listType.get(position).t_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(iv_choose_type_icon);

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();
        //取消队列中所有请求
        requestQueue.cancelAll();
        //停止队列
        requestQueue.stop();
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            mdialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GET_DATA: {

                    Gson gson = new Gson();
                    chooseBean = gson.fromJson(response.get(), ChooseBean.class);
                    // Any code other than 0 leaves the current list and adapter unchanged.
                    if (chooseBean.data.code == 0) {
                        listType.clear();
                        listType.addAll(chooseBean.data.info);
                        showData();
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
            // Runs after the request completes whether it succeeded or failed, so the dialog shown
            // in onStart is closed either way.
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
        }
    }


}
