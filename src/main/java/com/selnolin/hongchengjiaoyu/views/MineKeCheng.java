/*
 * Shows the signed-in user's own video and audio courses as two swipeable list pages, switched by
 * a radio-button tab bar. onCreate builds the views in init, then creates the NoHttp queue and
 * Gson and queues two list requests tagged GET_VIDEO and GET_AUDIO. One listener handles both
 * requests: it shows the dialog when each starts and dismisses it when each finishes. On success
 * it parses the JSON into items1 or items2 and attaches a new adapter to the matching ListView.
 * Tapping a row opens a detail screen for that course, passing its vid and price.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.Audiobean;
import com.selnolin.domain.Videobean;
import com.selnolin.hongchengjiaoyu.R;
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

public class MineKeCheng extends BaseActivity {

    /**
     * These two values are the "what" tags given to requestQueue.add; the listener gets the same
     * value back and uses it to pick which bean to parse and which list to fill.
     */
    private static final int GET_VIDEO = 0;
    private static final int GET_AUDIO = 1;

    RadioGroup tab_menu;
    RadioButton rb_shipin;
    RadioButton rb_yinpin;
    private ViewPager vp_main;
    private ArrayList<ListView> basePagers;
    private ListView listView1;
    private ListView listView2;
    private RequestQueue requestQueue;
    /**
     * A single listener instance serves both requests and tells them apart only by the what tag.
     */
    MyOnResponseListener onResponseListener = new MyOnResponseListener();
    private Gson gson;
    /**
     * Both lists stay null until their own request succeeds; the adapters and row-click handlers
     * read them, and the adapters are only created right after the list is assigned.
     */
    private List<Videobean.DataBean.InfoBean> items1;
    private List<Audiobean.DataBean.InfoBean> items2;
    private MyDialog myDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_kecheng);
        changeTitle("我的课程");
        // The dialog is created before any request is queued so that onStart can find it non-null.
        myDialog = new MyDialog(MineKeCheng.this);
        // init has to run before the requests, because onSucceed sets adapters on listView1 and
        // listView2, which are created there.
        init();

        System.out.println("56546565");
        // The queue must exist before getVideoList and getAudioList, since both add to it.
        requestQueue = NoHttp.newRequestQueue();
        gson = new Gson();
        getVideoList();
        getAudioList();
        // The pager adapter is set after init has filled basePagers; page 0 holds the video list
        // and page 1 the audio list, matching the tab indices.
        vp_main.setAdapter(new MyMainAdapter());
    }

    @Override
    protected void onDestroy() {
        // cancelAll drops pending callbacks so the listener does not touch views or the dialog
        // after the activity is gone; stop then shuts the queue down.
        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        tab_menu= (RadioGroup) findViewById(R.id.tab_menu1);
        rb_shipin= (RadioButton)findViewById(R.id.rb_shipin);
        rb_yinpin= (RadioButton)findViewById(R.id.rb_yinpin);
        vp_main= (ViewPager) findViewById(R.id.vp_main);

        // The listener is registered before check, so the default check below already runs
        // onCheckedChanged and applies the selected and unselected text colours.
        tab_menu.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        tab_menu.check(R.id.rb_shipin);//默认第一个

        // Both lists are built in code rather than inflated, and their order in basePagers is the
        // page order used by the tab switch.
        listView1 = new ListView(this);
        listView1.setDividerHeight(5);
        listView2 = new ListView(this);
        listView2.setDividerHeight(5);

        basePagers = new ArrayList<ListView>();
        basePagers.add(listView1);
        basePagers.add(listView2);

        // The position indexes items1 directly, because getItem returns null; rows only exist once
        // items1 has been assigned and its adapter set.
        listView1 .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MineKeCheng.this, VideoXQActivity.class);
                intent.putExtra("vid", items1.get(position).getVid());
                intent.putExtra("price", items1.get(position).getPrice());
                startActivity(intent);
            }
        });

        listView2 .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MineKeCheng.this, AudioDetilActivity.class);
                intent.putExtra("vid", items2.get(position).getVid());
                intent.putExtra("price", items2.get(position).getPrice());
                startActivity(intent);
            }
        });

    }

    ///我的课程 –视频列表接口
    private void getVideoList() {
        // The user id is read from preferences under "id" and appended as uid; an empty or missing
        // id still sends the request.
        String infoUrl = HttpIp.WIp_Base + "service=Videos.myvideoList&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // With this mode the request goes to the network first and falls back to the cached
        // response only when the network call fails.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        requestQueue.add(GET_VIDEO, inforequest, onResponseListener);
    }
    ///我的课程 –音频列表接口
    private void getAudioList() {
        String infoUrl = HttpIp.WIp_Base + "service=Videos.myaudioList&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        requestQueue.add(GET_AUDIO, inforequest, onResponseListener);
    }


    /**
     * Pages over the two prebuilt ListViews, so getCount is always 2 and no page view is ever
     * recreated.
     */
    private class MyMainAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return basePagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view ==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ListView instance is reused each time; destroyItem removes it from the
            // container, so it can be added again later without already having a parent.
            ListView view = basePagers.get(position);
            View rootView = view.getRootView();
            container.addView(view);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to a page: video gives page 0 and audio gives page 1. The
            // selected button gets colour Font_Bl and the other gets Font_2.
            switch (checkedId) {
                case R.id.rb_shipin:
                    // Passing false jumps to the page without the smooth-scroll animation.
                    vp_main.setCurrentItem(0,false);
                    rb_shipin.setTextColor(getResources().getColor(R.color.Font_Bl));
                    rb_yinpin.setTextColor(getResources().getColor(R.color.Font_2));
                    break;
                case R.id.rb_yinpin://音频
                    vp_main.setCurrentItem(1,false);
                    rb_shipin.setTextColor(getResources().getColor(R.color.Font_2));
                    rb_yinpin.setTextColor(getResources().getColor(R.color.Font_Bl));
                    break;
                default:
                    break;
            }
        }
    }

    //    我平台课程适配器,视频
    private class MyVideoAdapter11 extends BaseAdapter {
        /**
         * The row count follows items1, which onSucceed assigns just before creating this adapter.
         */
        @Override
        public int getCount() {
            return items1.size();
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
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(MineKeCheng.this, R.layout.item_video_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tm_bg = (ImageView) convertView.findViewById(R.id.tm_bg);
                viewHolder.tv_sp_name = (TextView) convertView.findViewById(R.id.tv_sp_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_sp_name.setText(items1.get(position).getTitle());
            // Video logos are relative paths joined to HttpIp.ImgPath; the same default drawable
            // serves as placeholder and error image.
            Glide.with(MineKeCheng.this)
                    .load( HttpIp.ImgPath + items1.get(position).getV_logo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存
                    .centerCrop()
                    .error(R.drawable.moren_2)
                    .placeholder(R.drawable.moren_2)
                    .into(viewHolder.tm_bg);
            return convertView;
        }
    }


    //    我平台课程适配器,音频
    private class MyAudioAdapter11 extends BaseAdapter {
        @Override
        public int getCount() {
            return items2.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // Audio rows reuse the video row layout and the same holder class, so only the
                // data source differs from MyVideoAdapter11.
                convertView = View.inflate(MineKeCheng.this, R.layout.item_video_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tm_bg = (ImageView) convertView.findViewById(R.id.tm_bg);
                viewHolder.tv_sp_name = (TextView) convertView.findViewById(R.id.tv_sp_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_sp_name.setText(items2.get(position).getTitle());
            // Unlike the video adapter, the audio logo value is loaded as given, with no ImgPath
            // prefix.
            Glide.with(MineKeCheng.this)
                    .load( items2.get(position).getV_logo())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存
                    .centerCrop()
                    .error(R.drawable.moren_2)
                    .placeholder(R.drawable.moren_2)
                    .into(viewHolder.tm_bg);
            return convertView;
        }
    }

    /**
     * Shared by both adapters; only tm_bg and tv_sp_name are filled.
     */
    class ViewHolder {
        ImageView tm_bg;
        TextView tv_sp_name;
        ProgressBar pb_tm;
        TextView tv_jindu;
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Called once per request, so with both lists loading the dialog is asked to show
            // twice.
            if (myDialog != null) {
                myDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_VIDEO ://视频
                {
                    // response.get() is the raw JSON body; its data.info array becomes the row
                    // list for the video page.
                    Videobean videoListBean = gson.fromJson(response.get(), Videobean.class);
                    items1 = videoListBean.getData().getInfo();
                    // A new adapter replaces any earlier one, so a later response for the same tag
                    // fully replaces the rows shown.
                    listView1.setAdapter(new MyVideoAdapter11());
                    break;
                }
                case GET_AUDIO ://音频
                {
                    Audiobean audioListBean = gson.fromJson(response.get(), Audiobean.class);
                    items2 = audioListBean.getData().getInfo();
                    listView2.setAdapter(new MyAudioAdapter11());
                    break;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            // Runs after each request ends, whether it succeeded or failed; the first request to
            // finish closes the dialog even if the other one is still loading.
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }
    }

}
