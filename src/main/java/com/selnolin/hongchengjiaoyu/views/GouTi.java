/*
 * Lists questions fetched from the server for the stored tid and gid. The "question" intent extra
 * chooses between two kinds: "1" shows one title and loads type 1, and anything else loads type 2.
 * onCreate sets the title, wires the network observer and the row click, then queues one NoHttp
 * string request whose what code (GOUTI or GOUTIMONI) tells the shared listener which field to
 * parse into. The listener shows the dialog while loading, parses the JSON with Gson, appends the
 * items to the shared list and refreshes GouTiAdapter, which renders that list. Tapping a row
 * opens GoutiJianjie with the kind and the item id.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selnolin.domain.GoutiData;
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
import java.util.List;

public class GouTi extends BaseActivity {

    private ListView lv_gouti;
    private MyDialog myDialog;
    /**
     * What codes for the two requests; the response listener and the handler both switch on them,
     * so they must stay distinct from each other and from the literal 2 the handler also handles.
     */
    private static final int GOUTI = 0;
    private static final int GOUTIMONI = 1;
    private RequestQueue requestQueue;
    private GoutiData data;
    private GoutiData data1;
    private GouTiAdapter adapter;
    /**
     * isNet starts true and is cleared only by net(); connect() does nothing unless it is false.
     */
    private boolean isNet = true;
    private NetObsever obsever;
    /**
     * isNoFirst and isFirst latch the lost and restored events, so repeated callbacks of one kind
     * change state only once until the opposite event arrives.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouti);
        // Only the exact string "1" selects the first kind; a missing extra (null) or any other
        // value falls to the mock kind, since "1".equals(null) is false.
        type = getIntent().getStringExtra("question");
        if ("1".equals(type)) {
            changeTitle("历年真题");
        } else {
            changeTitle("模拟试题");
        }
        init();
        // The queue must exist before getData or getData1 enqueue into it.
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);
        if ("1".equals(type)) {
            getData();
        } else {
            getData1();
        }
        // The adapter is attached after the request is queued; onSucceed calls
        // adapter.notifyDataSetChanged, which relies on NoHttp delivering results later on the
        // main thread, after this assignment.
        adapter = new GouTiAdapter();
        lv_gouti.setAdapter(adapter);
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
        lv_gouti = (ListView) findViewById(R.id.lv_gouti);
        lv_gouti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(GouTi.this, GoutiJianjie.class);
                intent.putExtra("type", type);
                // position indexes list directly, which holds because the adapter reports
                // list.size() rows from that same list.
                intent.putExtra("vid", list.get(position).id);
                startActivity(intent);
            }

        });
    }

    // Network came back after having been lost
    protected void connect() {
        // Example: after net() has set isNet and isFirst false, the first onConnect sets both
        // true; a second onConnect then fails the isNet check and changes nothing.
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
        // A repeated netState callback finds isNoFirst already true and is ignored until connect()
        // clears it.
        if (isNoFirst == false) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message before its code is handled.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
            switch (msg.what) {
                // GOUTI appends the items already parsed into data without refreshing the adapter;
                // GOUTIMONI only refreshes; code 2 refreshes and shows msg.obj as a toast, so it
                // must carry a String.
                case GOUTI:
                    list.addAll(data.data.info);
                    break;

                case GOUTIMONI:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    PromptManager.showToast(GouTi.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Network callbacks are stopped first, then pending requests are cancelled before the
        // queue itself is stopped.
        obsever.stopNetStateUpdate();
        handler_get.removeCallbacks(null);
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    private void getData() {
        // The query adds tid and gid read from preferences plus the extra's type value, which is
        // "1" whenever this method is reached.
        String infoUrl = HttpIp.WIp_Base + "service=Question.questionList" + "&tid="
                + PreferencesUtils.getString(this, "tid") + "&gid="
                + PreferencesUtils.getString(this, "gid") + "&type=" + type;
        System.out.println("9898" + infoUrl);
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // With this cache mode NoHttp tries the network first and falls back to a cached response
        // when the network request fails, so a list loaded earlier can appear offline.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        requestQueue.add(GOUTI, inforequest, onResponseListener);
    }

    /**
     * Same request as getData with type fixed to "2", tagged GOUTIMONI so the listener stores the
     * result in data1.
     */
    private void getData1() {
        String infoUrl = HttpIp.WIp_Base + "service=Question.questionList" + "&tid="
                + PreferencesUtils.getString(this, "tid") + "&gid="
                + PreferencesUtils.getString(this, "gid") + "&type=" + "2";
        System.out.println("9898" + infoUrl);
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        requestQueue.add(GOUTIMONI, inforequest, onResponseListener);
    }

    /**
     * One listener instance serves both requests; the what argument of each callback tells them
     * apart.
     */
    MyOnResponseListener onResponseListener = new MyOnResponseListener();

    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // onFinish dismisses this dialog again after the request succeeds or fails.
            if (myDialog != null) {
                myDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GOUTI:
                    // A JSON syntax error or a missing data or info field throws inside this block
                    // and is caught, leaving list unchanged and only printing the trace.
                    try {
                        Gson gson = new Gson();
                        data = gson.fromJson(response.get(), GoutiData.class);
                        // Items are appended, not replaced, so another successful response for the
                        // same code would add its items after the existing ones.
                        list.addAll(data.data.info);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case GOUTIMONI:
                    try {
                        Gson gson = new Gson();
                        data1 = gson.fromJson(response.get(), GoutiData.class);
                        list.addAll(data1.data.info);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            // The toast appears for either request code and the list is left as it was.
            PromptManager.showToast(GouTi.this, "加载失败");
        }

        @Override
        public void onFinish(int what) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }

    /**
     * Single backing list shared by both request paths, the adapter and the click handler.
     */
    private List<GoutiData.DataBean.InfoBean> list = new ArrayList<>();

    public class GouTiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are inflated once and reused; the ViewHolder tag keeps the four view lookups,
            // so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(GouTi.this, R.layout.item_gou_ti, null);
                vh = new ViewHolder();
                vh.tv_gouti_name = (TextView) convertView.findViewById(R.id.tv_gouti_name);
                vh.v_gouti_price = (TextView) convertView.findViewById(R.id.v_gouti_price);
                vh.tv_gouti_people = (TextView) convertView.findViewById(R.id.tv_gouti_people);
                vh.im_gouti = (ImageView) convertView.findViewById(R.id.im_gouti);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_gouti_name.setText(list.get(position).title);
            // The price is shown with a leading yuan sign.
            vh.v_gouti_price.setText("￥" + list.get(position).price);
            vh.tv_gouti_people.setText(list.get(position).amount);
            // Glide fetches the logo from ImgPath plus v_logo, caches both source and resized
            // image on disk, crops to fill, and shows video_moren while loading or when the load
            // fails.
            Glide.with(GouTi.this).
                    load(HttpIp.ImgPath + list.get(position).v_logo).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    centerCrop().
                    error(R.drawable.video_moren).
                    placeholder(R.drawable.video_moren).
                    into(vh.im_gouti);
            return convertView;
        }

        class ViewHolder {
            TextView tv_gouti_name;
            TextView v_gouti_price;
            TextView tv_gouti_people;
            ImageView im_gouti;
        }
    }
}
