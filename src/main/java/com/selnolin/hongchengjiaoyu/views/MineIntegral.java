/*
 * Shows the signed-in user's points balance and a paged history of point records, fetched over
 * HTTP through a shared NoHttp queue. onCreate wires up the views, then sends two requests, one
 * for the balance and one for page 1 of the history; a single response listener routes each reply
 * by its request code. History rows collect in one list that the adapter reads directly, and the
 * page counter decides whether a reply replaces that list or adds to it. Network-state callbacks
 * toggle flags that block the link buttons while offline and reload both requests when the
 * connection returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.domain.MyIntegral;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.roundedimageview.RoundedImageView;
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

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 --积分
 */
public class MineIntegral extends BaseActivity {

    /**
     * Request codes passed to requestQueue.add; MyOnResponseListener switches on them to tell a
     * balance reply from a history reply.
     */
    private static final int GETINTEGRAL = 0;
    private static final int GET_DATA = 1;
    private NetObsever obsever;
    private RelativeLayout rel_title;

    private TextView tv_Integral, tv_Wu, tv_Win, tv_Gift;
    private LinearLayout ll_jifen_guize, ll_jifen_win;
    private PullToRefreshLayout ptrl;
    private PullableListView lv_Integral;

    private MyAdapter adapter;

    /**
     * type is set to 1 by every click handler but is not read anywhere in this class.
     */
    private int type = 0, checktype = 0;
    /**
     * isNet is false between a netState callback and the next connect; isNoFirst and isFirst make
     * each of those two callbacks act only once until the other one has run.
     */
    private boolean isFirstIn = true, isNet = true, isNoFirst = false, isFirst = false;
    /**
     * History page to request next, starting at 1; a page 1 reply clears the list before the new
     * rows are added.
     */
    private int ye = 1;

    /**
     * list holds every row loaded so far and is what MyAdapter reads; list_Ce holds only the rows
     * parsed from the latest reply.
     */
    private List<MyIntegral> list = new ArrayList<>();
    private List<MyIntegral> list_Ce = new ArrayList<>();

    private RequestQueue requestQueue;
    private MyDialog myDialog;
    JSONObject job_In;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mine_jifen);
        changeTitle("我的积分");
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);
        // init runs before the two requests so that the views their replies write into are already
        // bound.
        showGiftExchange();
        init();

        getData();

        getIntegral();

    }

    // 获取积分
    private void getIntegral() {
        // The user id comes from preferences saved earlier; on a network failure the cache mode
        // returns the cached reply instead.
        String infoUrl = HttpIp.WIp_Base + "service=User.userCurrentIntegral&" +
                "uid=" + PreferencesUtils.getString(this, "id");

        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETINTEGRAL, inforequest, onResponseListener);
    }

    /**
     * Fills the balance view from the "integral" key of the info object; if the key is missing the
     * error is only logged and the old text stays.
     */
    protected void showData(JSONObject arr) {
        try {
            tv_Integral.setText(arr.getString("integral") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads both requests after an offline spell. Trace: net() sets isNet false and isFirst
     * false, so the next connect passes the check, sends both requests and sets isFirst true,
     * which ignores further connects until net() runs again.
     */
    protected void connect() {
        // The reload asks for the current page ye, not page 1.
        if (!isNet && !isFirst) {
            getData();
            getIntegral();
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * The isNoFirst guard makes repeated netState callbacks change nothing until connect has run.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops network-state updates and cancels queued requests, so their listeners no longer
        // run for this activity.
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
        // Each link view below opens the same screen with extra "3" when online, and the
        // no-network screen when isNet is false.
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        tv_Integral = (TextView) findViewById(R.id.mine_jifen_tv_jifen);
        lv_Integral = (PullableListView) findViewById(R.id.activity_mine_jifen_list);
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
        tv_Win = (TextView) findViewById(R.id.mine_jifen_zhuanqu);
        ll_jifen_guize = (LinearLayout) findViewById(R.id.ll_jifen_guize);
        ll_jifen_win = (LinearLayout) findViewById(R.id.ll_jifen_win);

        tv_Win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNet) {
                    startActivity(new Intent(MineIntegral.this, WuNetActivity.class));
                    return;
                } else {
                    type = 1;
                    Intent intent = new Intent(MineIntegral.this, CompanyInfo.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
            }
        });

        ll_jifen_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNet) {
                    startActivity(new Intent(MineIntegral.this, WuNetActivity.class));
                    return;
                } else {
                    type = 1;
                    Intent intent = new Intent(MineIntegral.this, CompanyInfo.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
            }
        });

        ll_jifen_win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNet) {
                    startActivity(new Intent(MineIntegral.this, WuNetActivity.class));
                    return;
                } else {
                    type = 1;
                    Intent intent = new Intent(MineIntegral.this, CompanyInfo.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
            }
        });

        tv_Gift = (TextView) findViewById(R.id.lipin_duihuan_tv);
        // The gift-record button is hidden, so its click handler cannot fire unless something
        // makes it visible again.
        tv_Gift.setVisibility(View.GONE);
        tv_Gift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNet) {
                    startActivity(new Intent(MineIntegral.this, WuNetActivity.class));
                    return;
                } else {
                    type = 1;
                    startActivity(new Intent(MineIntegral.this, GiftExchangeRecord.class));
                }

            }
        });

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ye = 1;

                        getData();

                        // 千万别忘了告诉控件刷新完毕了哦！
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
                        // The page number advances before the request is sent. It is rolled back
                        // if the request fails, but not if it returns no rows.
                        ye++;

                        getData();

                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    private void getData() {
        // The page parameter is read when the URL is built, so ye must already hold the wanted
        // page.
        String infoUrl = HttpIp.WIp_Base + "service=User.IntegralDetails&" +
                "uid=" + PreferencesUtils.getString(this, "id") + "&" +
                "page=" + ye;

        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);

    }

    protected void showData(JSONArray arr) {
        try {
            // list_Ce is refilled for each reply, and the rows are added to list only after the
            // whole loop has run.
            list_Ce.clear();
            for (int i = 0; i < arr.length(); i++) {
                MyIntegral myIntegral = new MyIntegral();
                // If any row lacks one of these keys, getString throws and the page's rows are
                // dropped, since the add at the end of the loop is skipped.
                myIntegral.setUid(arr.getJSONObject(i).getString("uid"));
                myIntegral.setName(arr.getJSONObject(i).getString("name").toString());
                myIntegral.setScore(arr.getJSONObject(i).getString("score").toString());
                myIntegral.setType(arr.getJSONObject(i).getString("type").toString());
                myIntegral.setTime(arr.getJSONObject(i).getString("time").toString());
                myIntegral.setLogo(arr.getJSONObject(i).getString("logo").toString());
                list_Ce.add(myIntegral);
            }
            list.addAll(list_Ce);
            // The adapter is created on the first reply that parses; after that, each reply only
            // notifies it of the change.
            if (adapter == null) {
                adapter = new MyAdapter();
                lv_Integral.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void On_Enter(View view) {
        // Only the back button is handled here; it closes the activity.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the outer list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {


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
            // The row id is the position, because the rows carry no unique key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: the child views are looked up once per inflated row and kept in its
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MineIntegral.this).inflate(R.layout.item_mine_jifen, null);
                holder.tv_Name = (TextView) convertView.findViewById(R.id.mine_jifen_leixing);
                holder.tv_Integral = (TextView) convertView.findViewById(R.id.mine_jifen_count);
                holder.tv_Time = (TextView) convertView.findViewById(R.id.jifen_time);
                holder.iv_Name = (RoundedImageView) convertView.findViewById(R.id.mine_jifen_photo);

                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            // The logo is loaded from ImgPath plus the row's logo path; the default image shows
            // while it loads and if the load fails.
            Glide.with(MineIntegral.this)
                    .load(HttpIp.ImgPath + list.get(position).getLogo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.moren_2)
                    .placeholder(R.drawable.moren_2)
                    .into(holder.iv_Name);
            Log.i("path", HttpIp.ImgPath + list.get(position).getLogo());
            holder.tv_Name.setText(list.get(position).getName());
            holder.tv_Integral.setText(list.get(position).getScore());
            holder.tv_Time.setText(list.get(position).getTime());

            return convertView;
        }


    }


    /**
     * HTTP响应监听
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            myDialog.show();

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // An empty body is ignored before the switch, so on page 1 the old rows are not
            // cleared either.
            if (TextUtils.isEmpty(response.get())) {
                return;
            }

            switch (what) {
                case GETINTEGRAL:
                    try {
                        // Both replies have the shape data.code, data.info and data.msg, where
                        // code "0" means success and any other code shows msg in a toast.
                        job_In = new JSONObject(response.get()).getJSONObject("data");
                        if (job_In.getString("code").toString().equals("0")) {
                            showData(job_In.getJSONObject("info"));
                        } else {
                            PromptManager.showToast(MineIntegral.this, job_In.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_DATA:
                    // The list is cleared on page 1 so that a refresh replaces the rows. The
                    // adapter is notified straight away so the list view does not read a count
                    // that no longer matches the list.
                    if (ye == 1) {
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    try {
                        JSONObject json = new JSONObject(response.get());
                        JSONObject job = json.getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            showData(job.getJSONArray("info"));
                        } else {
                            PromptManager.showToast(MineIntegral.this, job.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Only failed history requests change ye, and it never goes below 1. Example: ye is 3,
            // a load-more sets it to 4, the request fails, and ye goes back to 3. A failed balance
            // request changes nothing.
            if (what == GET_DATA && ye > 1) {
                ye--;
            }
        }

        @Override
        public void onFinish(int what) {
            // Called once per request; the first request to finish dismisses the shared dialog.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }


    /**
     * Holds the four child views of one history row, bound once when the row is inflated.
     */
    class ViewHolder {
        TextView tv_Name;
        TextView tv_Integral;
        RoundedImageView iv_Name;
        TextView tv_Time;
    }
}
