/*
 * Shows the details of one campus, whose id comes from the "schoolId" intent extra. onCreate binds
 * the views, then getData fetches the campus record on a worker thread and hands it to handler_get
 * on the UI thread. From there showData fills the text fields, the HTML description and the Baidu
 * map marker, and setViewPager builds an image carousel that advances itself every 3 seconds. The
 * share button opens the Umeng share panel, or the login screen when no "id" preference is stored.
 * The lifecycle methods forward to the MapView and stop the carousel and the network listener.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校区详情
 */
public class QueryHongPengDetail extends BaseActivity {

    private TextView tv_SchoolName, tv_Phone, tv_Address;
    private WebView tv_JianJie;
    private ViewPager vp_lunbo;
    private LinearLayout ll_indicator;
    private ScrollView scroll;
    private MapView mMapview;
    private BaiduMap mBaiduMap;
    private ImageView iv_Share;
    private NetObsever obsever;
    /**
     * isAlive gates the carousel Runnable held in thread, which reposts itself every 3 s;
     * onDestroy clears isAlive and removes the pending post so no page change runs after the
     * screen is gone.
     */
    private boolean isAlive = true;
    private Runnable thread;

    private ImageView image;
    private View item;

    private ImageView[] indicator_imgs;

    private LayoutInflater inflater;
    /**
     * mList holds one ImageView per carousel page and is the same list the adapter reads; index is
     * the current page, written by the page-change listener and read by the auto-advance Runnable.
     */
    private List<View> mList = new ArrayList<View>();
    private int index = 0;

    private boolean useDefaultIcon;

    /**
     * These three flags track network transitions so that connect and net each act once per change
     * rather than on every repeated callback.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    private ProgressDialog pd_get;
    private JSONObject job;
    private String[] urls;
    private String[] weburls;
    private String[] imgurls;
    private AsyncImageLoader asyncImageLoader;

    /**
     * Reports the outcome of a share as a toast: success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(QueryHongPengDetail.this, " 分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(QueryHongPengDetail.this, " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(QueryHongPengDetail.this, " 取消分享");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu_query_detail);
        changeTitle("详情");
        showShare();
        // init must run before getData, because the handler's showData uses the views and
        // asyncImageLoader that init assigns.
        init();
        getData();
    }

    /**
     * Acts only when the last recorded state was disconnected and no connect has been seen since.
     * For example, net() leaves isNet=false and isNoFirst=true; a connect() then sets isNet=true,
     * isFirst=true and isNoFirst=false, so a second connect() does nothing until net() runs again.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Acts only on the first disconnect after a connect; clearing isFirst lets the next connect()
     * fire again.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    private void init() {
        // The listener registered here is unregistered in onDestroy via stopNetStateUpdate.
        obsever = new NetObsever(this);
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() { // 添加实时监测网络变化
            @Override
            public void onConnect() {
                connect();

            }

            @Override
            public void netState() {
                net();
            }
        });
        mMapview = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapview.getMap();
        tv_SchoolName = (TextView) findViewById(R.id.xiaoqu_tv_ming);
        tv_Phone = (TextView) findViewById(R.id.xiaoqu_tv_phone);
        tv_Address = (TextView) findViewById(R.id.xiaoqu_tv_dizhi);
        tv_JianJie = (WebView) findViewById(R.id.xiaoqu_tv_jianjie);
        scroll = (ScrollView) findViewById(R.id.xiaoqu_chaxun_scroll);
        mMapview = (MapView) findViewById(R.id.bmapView);
        iv_Share = (ImageView) findViewById(R.id.imv_share);
        iv_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored "id" preference is treated as not logged in, so sharing goes to
                // the login screen instead.
                if (TextUtils.isEmpty(PreferencesUtils.getString(QueryHongPengDetail.this, "id"))) {
                    startActivity(new Intent(QueryHongPengDetail.this, Login.class));
                } else {
                    UMImage image = new UMImage(QueryHongPengDetail.this, R.drawable.logo_white);//资源文件
                    // The shared link is the server base HttpIp.Ip plus a campus share page keyed
                    // by the same "schoolId" extra used to load the data.
                    new ShareAction(QueryHongPengDetail.this)
                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText("校区分享")
                            .withTitle("示例学堂")
                            .withMedia(image)
                            .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=campus&id=" + getIntent().getStringExtra("schoolId"))
                            .setCallback(umShareListener)
                            .open();
                }
            }
        });
        vp_lunbo = (ViewPager) findViewById(R.id.vp_xiaoqu_lunbo);
        // The carousel spans the full screen width at a 5:2 ratio; for a 1080 px wide screen the
        // height is 1080 * 2 / 5 = 432 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels * 2 / 5);
        vp_lunbo.setLayoutParams(params);
        ll_indicator = (LinearLayout) findViewById(R.id.ll_xiaoqu_indicator);

        asyncImageLoader=AsyncImageLoader.getInstance(QueryHongPengDetail.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK gets the result returned by QQ
        // or WeChat and can call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Places a draggable marker with the icon_gcoding image at the given point, then invalidates
     * the map view so it redraws.
     */
    private void addPoint(LatLng point) {
        BitmapDescriptor bitmapdescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmapdescriptor)
                .draggable(true);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);

        mMapview.invalidate();
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomView(MapView mapView) {
        // 获取缩放图标 -ZoomControl，遍历MapView获取zoomControler对象
        //百度地图隐藏放大按钮和缩小按钮
        int count = mapView.getChildCount();
        // Scans the MapView's direct children, stops at the first ZoomControls and hides it.
        ZoomControls zoom = null;
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = (ZoomControls) child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The dialog cannot be dismissed by touching outside it; handler_get dismisses it on the
        // first message, whatever its code.
        pd_get = new ProgressDialog(this);
        pd_get.setMessage("获取数据中...");
        pd_get.setCanceledOnTouchOutside(false);
        pd_get.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("service", "Campus.CampusInfo");
                    // A missing or non-numeric schoolId makes Integer.valueOf throw
                    // NumberFormatException, which the catch below turns into message 2 with the
                    // generic failure text.
                    params.put("id", Integer.valueOf(getIntent().getStringExtra("schoolId")));
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

                    Log.i("Get", jsonStr);
                    // An empty response sends code 1, which the handler matches to no case, so it
                    // only dismisses the progress dialog.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        // The response is expected to hold a "data" object whose "code" is "0" on
                        // success, with the record in "info"; any other code carries its error
                        // text in "msg".
                        job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_get.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = "获取数据失败";
                    handler_get.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. Codes: 0 carries the info JSONObject, 2 carries a String to toast, 1 carries
     * nothing.
     */
    private Handler handler_get = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pd_get.isShowing()) {
                pd_get.dismiss();
            }
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showData(arr);
                    break;

                case 2:
                    PromptManager.showToast(QueryHongPengDetail.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Parse failures are caught inside the try, so the carousel is still built by setViewPager
     * even when a field is missing or the coordinates are malformed.
     */
    protected void showData(final JSONObject arr) {
        try {
            tv_SchoolName.setText(arr.getString("name"));
            tv_Phone.setText("热线电话：" + arr.getString("tel"));
            // JavaScript is enabled before the description HTML loads. HttpIp.Ip as the base URL
            // makes relative links and images in the HTML resolve against the server.
            tv_JianJie.getSettings().setJavaScriptEnabled(true);
            tv_JianJie.loadDataWithBaseURL(HttpIp.Ip, arr.getString("desc"), "text/html", "utf-8", "");
            tv_Address.setText("学校地址：" + arr.getString("address"));

            /**设置中心点*/
            if (TextUtils.isEmpty(arr.getString("lng")) || TextUtils.isEmpty(arr.getString("lat"))) {
                //经纬度为空
            } else {
                // Both values arrive as strings, and LatLng takes latitude first; the map animates
                // to the point before the marker is added.
                LatLng ll = new LatLng(Double.valueOf(arr.getString("lat")), Double.valueOf(arr.getString("lng")));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                addPoint(ll);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setViewPager(arr);
    }

    /**
     * 设置ViewPager
     */
    private void setViewPager(JSONObject arr) {
        // Clearing the list first keeps repeated calls from adding pages twice.
        mList.clear();

        try {
            // Each logo is a path relative to HttpIp.ImgPath. The page shows the shuoye_lunbo
            // placeholder until the async loader returns a non-null bitmap, which then replaces
            // the background. An exception inside the loop leaves only the pages built so far.
            for (int i = 0; i < arr.getJSONArray("logos").length(); i++) {

                final ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setBackgroundResource(R.drawable.shuoye_lunbo);
                asyncImageLoader.downloadImage(HttpIp.ImgPath+arr.getJSONArray("logos").getString(i).toString(), true, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            //使用BitmapDrawable方法将Bitmap转换成Drawable
                            BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
                            iv.setBackground(bd);
                        }
                    }
                });
                mList.add(iv);
            }
        } catch (Exception e) {

        }

        // The adapter gets the mList instance itself, so its page count is mList.size().
        vp_lunbo.setAdapter(new ViewPagerAdapter(mList));
        initIndicator(index);
        vp_lunbo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(final int pos) {
                // Storing the swiped-to page lets the next auto-advance continue from where the
                // user left off.
                index = pos;
                initIndicator(pos);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        thread = new Runnable() {//设置循环读取

            @Override
            public void run() {
                if (isAlive && mList.size() > 0) {
                    // Wraps around: with 3 pages and index 2, (2 + 1) % 3 = 0 returns to the first
                    // page. When the list is empty the Runnable stops without reposting.
                    vp_lunbo.setCurrentItem((index + 1) % mList.size());
                    vp_lunbo.postDelayed(thread, 3000);
                }
            }
        };
        // First automatic advance happens 3 s after the carousel is built.
        vp_lunbo.postDelayed(thread, 3000);
    }

    /**
     * Serves prebuilt views: instantiateItem adds the page's view to the pager and returns that
     * same view as its key, isViewFromObject matches by identity, and destroyItem removes the view
     * again.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> list;

        public ViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {


            ((ViewPager) view).addView(list.get(position), 0);

            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }
    }

    /**
     * Rebuilds the dot row from scratch on every call: one 15×15 px dot with 7/10 px margins per
     * page, drawn with banner_d2 for the selected page and banner_d1 for the rest.
     */
    private void initIndicator(int index) {
        ll_indicator.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            ImageView imgView = new ImageView(QueryHongPengDetail.this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            if (i == index) {
                imgView.setBackgroundResource(R.drawable.banner_d2);
            } else {
                imgView.setBackgroundResource(R.drawable.banner_d1);
            }

            ll_indicator.addView(imgView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapview. onResume ()
        mMapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapview. onPause ()
        mMapview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapview.onDestroy()
        obsever.stopNetStateUpdate();
        // The flag is cleared and the pending Runnable removed before the map is destroyed, so a
        // queued tick cannot change pages during teardown.
        isAlive = false;
        if (thread != null) {
            vp_lunbo.removeCallbacks(thread);
        }
        mMapview.onDestroy();
        mMapview = null;
        // The description WebView is destroyed here as well, after its drawing cache is released.
        if (tv_JianJie != null) {
            tv_JianJie.destroyDrawingCache();
            tv_JianJie.destroy();
        }
    }
}
