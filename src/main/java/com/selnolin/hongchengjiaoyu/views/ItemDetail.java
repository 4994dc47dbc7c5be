/*
 * Runs a book detail screen. onCreate reads the book id from the "vid" extra and builds the views.
 * getData fetches the detail on a worker thread, and handler_get then calls showData to fill the
 * title, prices, star rating, image carousel, related-book grid and HTML description. Every other
 * request also runs on a new Thread and posts a Message back to its own main-thread Handler, with
 * what 0 used for success. The buy and add-to-cart popup keeps the chosen editions in list_Type,
 * and from that list it derives type and the shown price. FROM decides whether confirming opens
 * order confirmation or posts to the cart, and a network observer reloads the page when
 * connectivity returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.domain.BookBean;
import com.selnolin.domain.BookXqM;
import com.selnolin.domain.TuShuGWCM;
import com.selnolin.domain.TuShuTotalM;
import com.selnolin.domain.VideoPjListM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.whh.view.CircularImage;
import com.whh.view.CustomGridView;
import com.whh.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

/**
 * 图书详情页
 */
public class ItemDetail extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView tv_Title, tv_Editor, tv_Carriage, tv_Sale, tv_Repertory, tv_Price, tv_points, tv_CarNumber;
    private RadioGroup group;
    private LinearLayout ll_Refer, ll_Share, ll_Select;
    private ImageView iv_Select, iv_Star01, iv_Star02, iv_Star03, iv_Star04, iv_Star05;
    private RadioButton rb_pj;
    private Button btu_addcar, btu_buy;
    private int iuid;
    /**
     * vid is the book id exactly as the launching intent passed it, and it is sent as "bookid" or
     * "sid" in several requests. book_current_price is only filled from the purchase-total
     * response in handler_gettotal.
     */
    private String vid, book_current_price;
    private WebView wb_xiangqing;
    private TextView tv_original_Price, tv_PricePoint, tv_xiangqing;
    private String uid;
    /**
     * Integer form of vid, parsed once in onCreate and sent as "sid" when review pages are
     * requested.
     */
    private int ivid;
    private Activity context;
    /**
     * Set by showData from the latest detail response. The related-book grid click and the
     * publisher and ISBN lines read it, so it stays null until a detail load succeeds.
     */
    private BookXqM.BookXqData.BookXqInfo info;
    /**
     * Row that holds the carousel indicator dots. showitem empties it and refills it with one dot
     * per logo.
     */
    ViewGroup dotGroup;
    private Intent intent;
    private LinearLayout tushu_detaillay_xingqing, li_products, li_pingjia;
    private MyListView lv_pingjia;
    private RelativeLayout lay_pingjia;
    private String xingqing;
    /**
     * Written by the getData worker thread and read on the main thread only after handler_get
     * receives what 0. Each reload replaces the whole object.
     */
    private BookXqM BookXqData;
    /**
     * Latest review page parsed by the getDatapj worker. handler_getpj appends its info list to
     * pj_List on success.
     */
    private VideoPjListM VideoPjListData;
    private ImageLoader imageLoader;
    private ImageLoader mImageLoader;
    private String publisher, isnb, publishtime, format, pages, pjnum;
    private TextView tv_xq_producter, tv_isbn, tv_time, tv_kaiben, tv_pagenum;
    /**
     * String copies of detail fields. current_price and ebook_price feed the edition price sums in
     * the popup and in suan, Carriage goes into the order bean, and Repertory is copied into the
     * popup's stock line.
     */
    private String title, auther, current_price, original_price, Carriage, sales, Repertory, Level, ebook_price;
    private int level;
    private TuShuGWCM TuShuGWCData;
    private TuShuTotalM TuShuTotalData;
    /**
     * Equals 1 while the book is in the user's favorites and 0 otherwise. showData seeds it from
     * the response's collect flag, and the favorite button flips it before calling getshoucang.
     */
    int iscoll = 0;
    private CustomGridView gridview_tushu, gv_pj;
    private PullToRefreshScrollView scrollView;
    private FrameLayout frame_shopcar;
    private TextView tv_carnum;

    // 数量
    private TextView tv_butnum;
    private ImageView imv_add, imv_cancel, imv_minus;
    private BaseAdapter adapter;
    /**
     * Next review page to request. It is reset to 1 to start the list over and is incremented only
     * after a page arrives with code "0", so a failed request retries the same page.
     */
    int pageNum = 1;
    /**
     * Order total handed to BookOrderCertain. showData sets it to the single paper unit price, and
     * suan recomputes it from edition and quantity before the buy path reads it.
     */
    String total_price;
    private int type = 0; // 图书类型 0默认 1纸质版 2电子版 3两种都要
    private String buynum;
    private int ibuynum;
    private int spareCounterA = 0;
    private int spareCounterB = 0;
    /**
     * Set to 1 while the review tab is checked and to 0 by the other two tabs.
     */
    private int clickType = 0;
    private String code;
    private LinearLayout li_sure;
    private TextView tv_buy_price,
            tv_buy_kucun,
            tv_buy_selected;
   private CheckBox rb_zhizhi,rb_dianzi ;
    private int FROM;// 进入方式 1立即购买 2加入购物车
    private LinearLayout li_dianzi, li_zhizhi;
    private TextView tv_dianzi, tv_zhizhi;
    /**
     * Share text and logo path, filled by handler_Share. Until then they stay empty, and the share
     * button falls back to the bundled logo image.
     */
    private String sharetitle = "", sharecontent = "", sharelogo = "";
    
    
    /**图片轮播的数据*/
    ImageView[] imageViews;
    ViewPager pager;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Relative logo paths from the detail response. HttpIp.ImgPath is put in front of each one
     * when its image is downloaded.
     */
    private String[] imgurls;
    /**
     * Prebuilt carousel pages, one ImageView per logo. MyPageAdapter adds and removes these exact
     * views rather than inflating new ones.
     */
    ArrayList<View> listpage;


    /**
     * The steps run in a fixed order. vid must be parsed before any request uses it, init must
     * find the views before setListener attaches to them, and init must finish before getData's
     * handler can fill them. Integer.parseInt needs the "vid" extra to be a decimal integer
     * string, and a missing extra makes it throw here.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        context = ItemDetail.this;
        setContentView(R.layout.activity_tushudetail);
        changeTitle("详情");
        asyncImageLoader = AsyncImageLoader.getInstance(ItemDetail.this);
        intent = getIntent();
        vid = intent.getStringExtra("vid");
        ivid = Integer.parseInt(vid);
        showTopCar();
        init();
        setListener();
        
        getData();
        getShareTitle();

        // The top cart button treats an empty or absent stored "id" preference as logged out and
        // sends the user to Login instead of the cart.
        findViewById(R.id.btn_imgcar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(PreferencesUtils.getString(ItemDetail.this, "id"))) {
                    startActivity(new Intent(ItemDetail.this, Login.class));
                } else {
                    Intent intent = new Intent(ItemDetail.this, MineShopCar.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Refreshes the cart badge each time the screen becomes visible, for example on return from
     * the cart, but only when the stored "isLogin" flag is true.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PreferencesUtils.getBoolean(context, "isLogin")) {
            getGWCNum();
        }
    }

    /**
     * On what 0 the message carries the "info" JSON object, and the three share fields are read
     * from it in order. A JSONException keeps the fields parsed before the failing key. Codes 1
     * and 2 are ignored, so the share strings keep their earlier values.
     */
    private Handler handler_Share = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject arr = (JSONObject) msg.obj;
                        sharetitle = arr.getString("share_title");
                        sharecontent = arr.getString("share_desc");
                        sharelogo = arr.getString("share_logo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分享
     */
    private void getShareTitle() {

        // Sends a GET with service "Glory.share" and type 3 to the base address. Only a data.code
        // of "0" forwards the "info" object. Any exception is swallowed without a message, so a
        // network or parse failure leaves the share text empty.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Glory.share");
                    params.put("type", 3);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Share.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Share.sendMessage(message);
                        } else {
                            handler_Share.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * A "num" of 0 hides the badge and clears its text. Any other number is shown as is, for
     * example "3". A non-numeric "num" raises NumberFormatException, which is caught, and the
     * badge keeps its previous state. what 2 toasts the server's msg, and what 1 does nothing.
     */
    private Handler handler_Num = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject arr = (JSONObject) msg.obj;
                        if (Integer.valueOf(arr.getString("num").toString()) == 0) {
                            tv_CarNumber.setText("");
                            tv_CarNumber.setVisibility(View.GONE);
                        } else {
                            tv_CarNumber.setVisibility(View.VISIBLE);
                            tv_CarNumber.setText(arr.getString("num").toString());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    PromptManager.showToast(ItemDetail.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获得购物车的数量
     */
    private void getGWCNum() {
        // Asks the "Order.bookCartNum" service for the user's cart count. The stored id is parsed
        // with Integer.valueOf inside the try, so a missing or non-numeric id ends the thread
        // silently and no message is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Order.bookCartNum");
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(
                            ItemDetail.this, "id")));
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Num.sendEmptyMessage(1);
                    } else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Num.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = job.getString("msg");
                            handler_Num.sendMessage(message);
                        }
                    }
                } catch (Exception e) {

                }
            }

        }.start();
    }


    /**
     * Created and registered in init and stopped in onDestroy. Its listener forwards connectivity
     * changes to connect and net.
     */
    private NetObsever obsever;

    /**
     * net() sets isNet to false and connect() sets it back to true. While it is false, the related-book grid and
     * the buy confirmation open WuNetActivity instead of proceeding.
     */
    private boolean isNet = true;
    /**
     * isFirst makes sure connect reloads only once per disconnect and reconnect cycle, and net
     * clears it again. Example: net sets isNet false and isFirst false. The next onConnect reloads
     * and sets both true, and a repeated onConnect without a net call in between then does
     * nothing.
     */
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * Runs only after a disconnect. While isNet is still true, as it is at startup, it does
     * nothing. Otherwise it reloads the detail, refreshes the badge if logged in, and marks the
     * network as back.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            getData();
            if (PreferencesUtils.getBoolean(context, "isLogin")) {
                getGWCNum();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * Marks the network as down and re-arms connect for the next reconnection.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
        }
        isFirst = false;
        isNet = false;

    }

    /**
     * Unregisters the listener that init registered. obsever is non-null here only because
     * onCreate always calls init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();

    }

    /**
     * Registers the network listener, then sizes the carousel as a square as wide as the screen.
     * For example, a screen 1080 pixels wide gives a 1080 by 1080 pager.
     */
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

        pager = (ViewPager) findViewById(R.id.vp_erinfo_viewpger);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().widthPixels);
        pager.setLayoutParams(params);
        dotGroup = (ViewGroup) findViewById(R.id.vg_erinfo_viewgroup);  // 轮播图

        tv_Title = (TextView) findViewById(R.id.tushu_detail_tv_shuming);
        tv_Editor = (TextView) findViewById(R.id.tushu_detail_zhubie);
        tv_Carriage = (TextView) findViewById(R.id.tushu_detail_yunfei);
        tv_Sale = (TextView) findViewById(R.id.tushu_detail_xiaoliang);
        tv_Repertory = (TextView) findViewById(R.id.tushu_detail_kucun);
        tv_Price = (TextView) findViewById(R.id.tushu_detail_price);
        iv_Select = (ImageView) findViewById(R.id.tushu_detail_iv_shoucang);
        wb_xiangqing = (WebView) findViewById(R.id.tushu_detailweb_content);

        // Pull-to-refresh starts disabled, and only the review tab switches it to BOTH in
        // onCheckedChanged.
        scrollView = (PullToRefreshScrollView) findViewById(R.id.tushu_detail_scroll);
        // 设置模式
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 事件监听
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // 显示现在时间
            String label = DateUtils.formatDateTime(ItemDetail.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 显示最后一次的展现状态
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                // Pulling down restarts the reviews. getDatapj clears pj_List when pageNum is 1,
                // so the list is rebuilt from the first page.
                pageNum = 1;
                getDatapj();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 显示最后一次的展现状态
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                // Pulling up keeps pageNum as handler_getpj left it, so the next page is requested
                // and appended to the ones already shown.
                getDatapj();

            }
        });

        /**
         * 评价部分
         */
        rb_pj  =(RadioButton) findViewById(R.id.tushu_detail_rb03);
        lv_pingjia = (MyListView) findViewById(R.id.lv_pingjia);
        // Clears the disallow-intercept flag on scrollView at ACTION_DOWN and sets it at
        // ACTION_CANCEL. Returning false leaves every event to the list's own handling.
        lv_pingjia.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        break;
                    case MotionEvent.ACTION_UP: // 松开
                        break;
                    case MotionEvent.ACTION_CANCEL: // 事件取消
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
        lay_pingjia = (RelativeLayout) findViewById(R.id.lay_pingjia);
        // The write-review row starts hidden, and its click handler further down runs only while
        // something makes it visible.
        lay_pingjia.setVisibility(View.GONE);
        frame_shopcar = (FrameLayout) findViewById(R.id.frame_shopcar);
        frame_shopcar.setVisibility(View.VISIBLE);
        // tv_CarNumber and tv_carnum below are found by the same id, so both refer to one badge
        // view, and handler_Num updates it through tv_CarNumber.
        tv_CarNumber = (TextView) findViewById(R.id.tv_carnum);

        iv_Star01 = (ImageView) findViewById(R.id.tushu_detail_iv_star01);
        iv_Star02 = (ImageView) findViewById(R.id.tushu_detail_iv_star02);
        iv_Star03 = (ImageView) findViewById(R.id.tushu_detail_iv_star03);
        iv_Star04 = (ImageView) findViewById(R.id.tushu_detail_iv_star04);
        iv_Star05 = (ImageView) findViewById(R.id.tushu_detail_iv_star05);
        tv_points = (TextView) findViewById(R.id.tushu_detail_pinfen);
        group = (RadioGroup) findViewById(R.id.tushu_detail_group);
        ll_Refer = (LinearLayout) findViewById(R.id.tushu_detail_ll_zixun);
        ll_Share = (LinearLayout) findViewById(R.id.tushu_detail_ll_fenxiang);
        ll_Select = (LinearLayout) findViewById(R.id.tushu_detail_ll_shoucang);
        btu_buy = (Button) findViewById(R.id.tushu_detail_btn_buy);
        tv_carnum = (TextView) findViewById(R.id.tv_carnum); // 购物车右上角数字
        btu_addcar = (Button) findViewById(R.id.tushu_detail_btn_addcar);
        btu_addcar.setOnClickListener(this);

        gridview_tushu = (CustomGridView) findViewById(R.id.gridview_tushu);
        gridview_tushu.setPadding(CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 5));
        // The horizontal spacing is the screen width in dp minus 300, divided by 3 in integer
        // math, then converted back to pixels. Example: a width of 360 dp gives 360 − 300 = 60,
        // and 60 / 3 = 20 dp.
        gridview_tushu.setHorizontalSpacing(CommonUtil.dip2px(this, Math.round(CommonUtil.px2dip(this, getResources().getDisplayMetrics().widthPixels) - 300) / 3));
        gridview_tushu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String id;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // While offline it opens WuNetActivity. Otherwise arg2 indexes info.getOther(),
                // the same list KeChengAdapter shows, and that book's id, price and picture are
                // passed to BookShopDetail.
                if (!isNet) {
                    startActivity(new Intent(ItemDetail.this,
                            WuNetActivity.class));

                } else {
                    Intent intent = new Intent(ItemDetail.this,
                            BookShopDetail.class);
                    intent.putExtra("vid", info.getOther().get(arg2).getId());
                    intent.putExtra("price", info.getOther().get(arg2)
                            .getBook_current_price());
                    intent.putExtra("picture", info.getOther().get(arg2)
                            .getBook_picture());
                    startActivity(intent);
                }
            }

        });

        tushu_detaillay_xingqing = (LinearLayout) findViewById(R.id.tushu_detaillay_xingqing);
        li_products = (LinearLayout) findViewById(R.id.li_products);
        li_pingjia = (LinearLayout) findViewById(R.id.li_pingjia);

        tv_xq_producter = (TextView) findViewById(R.id.tv_xq_producter);
        tv_isbn = (TextView) findViewById(R.id.tv_isbn);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_kaiben = (TextView) findViewById(R.id.tv_kaiben);
        tv_pagenum = (TextView) findViewById(R.id.tv_pagenum);
        

        // Opens PublishCommand with request code 0 and review type "0". onActivityResult reloads
        // the reviews from page 1 when that screen returns RESULT_OK.
        lay_pingjia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemDetail.this,
                        PublishCommand.class);
                intent.putExtra("Vodeoid", vid + "");
                intent.putExtra("type", "0");
                startActivityForResult(intent, 0);
            }
        });

    }

    /**
     * Has to run after init, because these fields are only assigned there. The add-to-cart button
     * already got its listener in init.
     */
    private void setListener() {
        group.setOnCheckedChangeListener(this);
        ll_Refer.setOnClickListener(this);
        ll_Share.setOnClickListener(this);
        ll_Select.setOnClickListener(this);
        btu_buy.setOnClickListener(this);
    }

    /**
     * Starts at 0, and any tab change sets it to 1. onKeyDown calls finish directly only while it
     * is still 0.
     */
    private int style = 0;

    /**
     * Shows one of the three panels, detail, related books or reviews. Only the review tab turns
     * on pulling in both directions, and it reloads reviews from page 1 each time it is selected.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tushu_detail_rb01:
                clickType = 0;
                tushu_detaillay_xingqing.setVisibility(View.VISIBLE);
                li_products.setVisibility(View.GONE);
                li_pingjia.setVisibility(View.GONE);
                style = 1;
                scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case R.id.tushu_detail_rb02:
                clickType = 0;
                style = 1;
                tushu_detaillay_xingqing.setVisibility(View.GONE);
                li_products.setVisibility(View.VISIBLE);
                li_pingjia.setVisibility(View.GONE);
                scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case R.id.tushu_detail_rb03:
                clickType = 1;
                style = 1;
                tushu_detaillay_xingqing.setVisibility(View.GONE);
                li_products.setVisibility(View.GONE);
                li_pingjia.setVisibility(View.VISIBLE);
                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                pageNum = 1;
                getDatapj();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every branch except sharing gates on the stored "id" preference. Consulting opens
            // LoginActivity with "message_to" set to 1 for logged-in users.
            case R.id.tushu_detail_ll_zixun:
                if (TextUtils.isEmpty(PreferencesUtils.getString(ItemDetail.this, "id"))) {
                    startActivity(new Intent(ItemDetail.this, Login.class));
                } else {
                    startActivity(new Intent(ItemDetail.this, LoginActivity.class).putExtra("message_to", 1));
                }
                break;
            case R.id.tushu_detail_ll_fenxiang:
                if (TextUtils.isEmpty(PreferencesUtils.getString(ItemDetail.this, "id"))) {
                    startActivity(new Intent(ItemDetail.this, Login.class));
                } else {
                    // Without a share logo path the bundled logo is shared. Otherwise the path is
                    // appended to HttpIp.Ip, and the target link uses the vid extra as the book
                    // id.
                    UMImage image;
                    if (TextUtils.isEmpty(sharelogo)) {
                        image = new UMImage(ItemDetail.this, R.drawable.logo_white);
                    } else {
                        image = new UMImage(ItemDetail.this, HttpIp.Ip + sharelogo);
                    }

                    new ShareAction(ItemDetail.this).setDisplayList(SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(sharetitle)
                            .withMedia(image)
                            .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=bookDetails&id=" + getIntent().getStringExtra("vid"))
                            .setCallback(umShareListener).open();
                }
                break;
            case R.id.tushu_detail_ll_shoucang:
                uid = PreferencesUtils.getString(ItemDetail.this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(ItemDetail.this, Login.class);
                    startActivity(intent);
                    return;
                }
                // The icon and iscoll flip at once, before the server replies. getshoucang's reply
                // only produces a toast.
                if (iscoll == 1) {
                    iv_Select.setBackgroundResource(R.drawable.star_02);
                    iscoll = 0;
                } else {
                    iv_Select.setBackgroundResource(R.drawable.star_01);
                    iscoll = 1;

                }
                getshoucang();
                break;
            case R.id.tushu_detail_btn_addcar:
                uid = PreferencesUtils.getString(ItemDetail.this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(ItemDetail.this, Login.class);
                    startActivity(intent);
                    return;
                }
                // Adding to the cart starts as a paper-only purchase, which matches the popup's
                // initial selection. The checkbox listeners overwrite type if the user changes
                // editions.
                type =1;
                FROM = 2;
                addcardialog();
                break;
            case R.id.tushu_detail_btn_buy:
                uid = PreferencesUtils.getString(ItemDetail.this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(ItemDetail.this, Login.class);
                    startActivity(intent);
                    return;
                }
                // type is not set here. suan recomputes it from list_Type when the purchase is
                // confirmed.
                FROM = 1;
                addcardialog();
                break;
        }
    }

    /**
     * Posts the book id as "sid", type 0 and the numeric user id to the favorite endpoint. Both
     * outcomes hand the server's msg to handler_Shou for a toast.
     */
    private void getshoucang() {

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sid", vid);
                    params.put("type", 0);
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(
                            ItemDetail.this, "id")));
                    Log.i("params", params + "");
                    String jsonStr = NetUtils.sendByClientPost(HttpIp.VideoShouCang,
                            params);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Shou.sendEmptyMessage(1);
                    }
                    JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                    if (job.getString("code").toString().equals("0")) {
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = job.getString("msg");
                        handler_Shou.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = job.getString("msg");
                        handler_Shou.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Codes 0 and 2 both toast the server's message. Code 1 produces no toast.
     */
    private Handler handler_Shou = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PromptManager.showToast(ItemDetail.this, (String) msg.obj);
                    break;
                case 2:
                    PromptManager.showToast(ItemDetail.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    private void quxiao() {

    }

    /**
     * Each call inflates a new popup and rebinds the popup fields, such as rb_dianzi, tv_buy_price
     * and tv_butnum, so onCheckedChanged, suan and getGWCData always act on the most recently
     * opened popup.
     */
    public void addcardialog() {
        // 添加购物车/立即购买弹框
        View v = LayoutInflater.from(ItemDetail.this).inflate(
                R.layout.pop_tushu_buy, null);
        rb_dianzi = (CheckBox) v.findViewById(R.id.rb_dianzi);
        tv_buy_price = (TextView) v.findViewById(R.id.tv_buy_price);
        ImageView iv_picture = (ImageView) v.findViewById(R.id.imv_buy_pic);
        // The cover comes from the "picture" extra of the launching intent, not from the detail
        // response. Without that extra the layout's own image stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("picture"))) {
            Glide.with(this).load(HttpIp.ImgPath
                    + getIntent().getStringExtra("picture"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.book_detail)
                    .placeholder(R.drawable.book_detail)
                    .into(iv_picture);
        }
        // Copies the header price text, which showData prefixed with "￥". Later checkbox changes
        // write bare numbers into the same view.
        String pric = tv_Price.getText().toString();
        tv_buy_price.setText(pric);

        tv_buy_kucun = (TextView) v.findViewById(R.id.tv_buy_kucun);
        String Repertory = tv_Repertory.getText().toString();
        tv_buy_kucun.setText("库存" + Repertory + "本");
        tv_buy_selected = (TextView) v.findViewById(R.id.tv_buy_selected);
        tv_buy_selected.setText("已选：" + "纸质版");

        li_sure = (LinearLayout) v.findViewById(R.id.li_sure);
        rb_zhizhi = (CheckBox) v.findViewById(R.id.rb_zhizhi);
        imv_minus = (ImageView) v.findViewById(R.id.imv_minus);
        imv_add = (ImageView) v.findViewById(R.id.imv_add);
        imv_cancel = (ImageView) v.findViewById(R.id.imv_cancel);
        tv_butnum = (TextView) v.findViewById(R.id.tv_butnum);
        // The popup fills the screen and is focusable, so it takes key input while it is shown.
        final PopupWindow pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);// 获取焦点
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);

        pop.showAtLocation(btu_buy, Gravity.CENTER, 0, 0);

        // list_Type and the boxes must start out matching the label set above, paper only (the
        // layout ticks the e-book). The checkbox listeners are attached after this, so these
        // checked states do not fire them.
        list_Type.clear();
        list_Type.add("纸质版");
        rb_zhizhi.setChecked(true);
        rb_dianzi.setChecked(false);
        rb_dianzi.setOnCheckedChangeListener(this);
        rb_zhizhi.setOnCheckedChangeListener(this);

        imv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Decrements the quantity but never below 1. At 1 it shows a toast instead of changing the
        // text.
        imv_minus.setOnClickListener(new View.OnClickListener() {
            private String stringnum;

            @Override
            public void onClick(View v) {
                stringnum = tv_butnum.getText().toString();
                int num = Integer.parseInt(stringnum);
                if (num == 1) {
                    PromptManager.showToast(ItemDetail.this, "不能再减了");
                } else if (num > 1) {
                    tv_butnum.setText((num - 1) + "");
                }
            }
        });
        // Adds one per tap. The value here is not compared with the stock figure shown in the
        // popup.
        imv_add.setOnClickListener(new View.OnClickListener() {
            private String stringnum;

            @Override
            public void onClick(View v) {
                stringnum = tv_butnum.getText().toString();
                int num = Integer.parseInt(stringnum);
                tv_butnum.setText((num + 1) + "");
            }
        });
        // With no edition ticked it toasts and leaves the popup open. Otherwise it closes the
        // popup. A purchase (FROM 1) runs suan first so that type and total_price match the
        // selection, then passes one BookBean under "book" with total_price. An add to cart calls
        // getGWCData with the current type and quantity.
        li_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list_Type.size() == 0) {
                    PromptManager.showToast(ItemDetail.this, "请选择分类");
                } else {
                    pop.dismiss();
                    if (FROM == 1) {
                        suan();
                        if (!isNet) {
                            startActivity(new Intent(ItemDetail.this,
                                    WuNetActivity.class));

                        } else {
                            Intent intent = new Intent(ItemDetail.this,
                                    BookOrderCertain.class);
                            ArrayList<BookBean> list = new ArrayList<BookBean>();
                            BookBean bean = new BookBean();
                            bean.setBook_current_price(current_price);
                            bean.setBookname(tv_Title.getText().toString());
                            bean.setBuy_price(tv_buy_price.getText().toString());
                            bean.setEbook_price(ebook_price);
                            bean.setCarriage(Carriage);
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("picture"))) {
                                bean.setPicture(getIntent().getStringExtra("picture"));
                            }
                            bean.setNum(tv_butnum.getText().toString());
                            bean.setType(type + "");
                            bean.setVid(vid);
                            list.add(bean);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("book", list);
                            intent.putExtras(bundle);
                            intent.putExtra("total_price", total_price);
                            startActivity(intent);

                        }
                    } else {
                        getGWCData();
                    }
                }
            }
        });

    }  // 添加购物车/立即购买弹框

    /**
     * Progress dialog for the detail load, created anew by each getData call and dismissed by
     * handler_get for any message.
     */
    private ProgressDialog pd_get;

    /**
     * 获取图书详情
     */
    private void getData() {
        // The dialog cannot be dismissed by an outside touch, so it stays up until handler_get
        // receives a result.
        pd_get = new ProgressDialog(this);
        pd_get.setMessage("获取数据中...");
        pd_get.setCanceledOnTouchOutside(false);
        pd_get.show();

        new Thread() {
            private int gid;
            private int sid;

            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("bookid", vid);

                    // The user id is sent only when one is stored, so a logged-out user still gets
                    // the detail.
                    uid = PreferencesUtils.getString(ItemDetail.this, "id");
                    if (!TextUtils.isEmpty(uid)) {
                        params.put("uid", Integer.valueOf(PreferencesUtils.getString(
                                ItemDetail.this, "id")));
                    }

                    String jsonStr = NetUtils.sendByClientPost(HttpIp.GetTuShuXQ, params);
                    Log.i("params", params + "");
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        // Success needs ret "200" and data.code "0". A non-"0" code sends the
                        // server message as what 2, and an empty body, another ret or any
                        // exception sends what 1, which only closes the dialog.
                        BookXqData = gson.fromJson(jsonStr, BookXqM.class);
                        if (BookXqData.getRet().equals("200")) {
                            if (BookXqData.getData().getCode().equals("0")) {
                                handler_get.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = BookXqData.getData().getMsg();
                                handler_get.sendMessage(msg);
                            }
                        } else {
                            handler_get.sendEmptyMessage(1);
                        }

                    }
                } catch (Exception e) {
                    handler_get.sendEmptyMessage(1);
                }
            }

        }.start();
    }

    /**
     * The dialog is always dismissed first. what 0 fills the page, what 2 toasts, and what 1 just
     * ends the wait.
     */
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_get.isShowing()) {
                pd_get.dismiss();
            }
            switch (msg.what) {
                case 0:
                    showData();
                    break;
                case 2:
                    PromptManager.showToast(ItemDetail.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 图书详情数据填充
     */
    public void showData() {
        try {
            showitem();
            info = BookXqData.getData().getInfo();
            title = info.getBook_name();
            tv_Title.setText(title);
            auther = info.getAuthor();
            tv_Editor.setText("主编老师：" + auther);

            ArrayList<String> logoStrings = info.getLogos();
            for (int i = 0; i < logoStrings.size(); i++) {
                String s = logoStrings
                        .get(i);
            }

            current_price = info.getBook_current_price();
            // Until suan runs, the total equals one paper copy.
            total_price = current_price;
            tv_Price.setText("￥" + current_price);

            original_price = info.getBook_original_price();
            ebook_price = info.getEbook_price();
            Carriage = info.getPostage();
            tv_Carriage.setText("运费：" + Carriage);
            sales = info.getBook_sales();
            tv_Sale.setText("销量" + sales + "本");

            Repertory = info.getBook_stores();
            tv_Repertory.setText(Repertory);

            Level = info.getLevel();
            // level is parsed to an int. Values 0 to 5 turn that many stars on from the left with
            // star_01 and set the rest to star_02, so 3 gives three filled and two empty. Any
            // other value leaves the stars unchanged.
            level = Integer.parseInt(Level);
            switch (level) {
                case 0:
                    iv_Star01.setBackgroundResource(R.drawable.star_02);
                    iv_Star02.setBackgroundResource(R.drawable.star_02);
                    iv_Star03.setBackgroundResource(R.drawable.star_02);
                    iv_Star04.setBackgroundResource(R.drawable.star_02);
                    iv_Star05.setBackgroundResource(R.drawable.star_02);
                    break;
                case 1:
                    iv_Star01.setBackgroundResource(R.drawable.star_01);
                    iv_Star02.setBackgroundResource(R.drawable.star_02);
                    iv_Star03.setBackgroundResource(R.drawable.star_02);
                    iv_Star04.setBackgroundResource(R.drawable.star_02);
                    iv_Star05.setBackgroundResource(R.drawable.star_02);
                    break;
                case 2:
                    iv_Star01.setBackgroundResource(R.drawable.star_01);
                    iv_Star02.setBackgroundResource(R.drawable.star_01);
                    iv_Star03.setBackgroundResource(R.drawable.star_02);
                    iv_Star04.setBackgroundResource(R.drawable.star_02);
                    iv_Star05.setBackgroundResource(R.drawable.star_02);
                    break;
                case 3:
                    iv_Star01.setBackgroundResource(R.drawable.star_01);
                    iv_Star02.setBackgroundResource(R.drawable.star_01);
                    iv_Star03.setBackgroundResource(R.drawable.star_01);
                    iv_Star04.setBackgroundResource(R.drawable.star_02);
                    iv_Star05.setBackgroundResource(R.drawable.star_02);
                    break;
                case 4:
                    iv_Star01.setBackgroundResource(R.drawable.star_01);
                    iv_Star02.setBackgroundResource(R.drawable.star_01);
                    iv_Star03.setBackgroundResource(R.drawable.star_01);
                    iv_Star04.setBackgroundResource(R.drawable.star_01);
                    iv_Star05.setBackgroundResource(R.drawable.star_02);
                    break;
                case 5:
                    iv_Star01.setBackgroundResource(R.drawable.star_01);
                    iv_Star02.setBackgroundResource(R.drawable.star_01);
                    iv_Star03.setBackgroundResource(R.drawable.star_01);
                    iv_Star04.setBackgroundResource(R.drawable.star_01);
                    iv_Star05.setBackgroundResource(R.drawable.star_01);
                    break;
            }

            // Shows the parsed whole-number level, for example "3分".
            tv_points.setText(level + "分");
            // The collect flag sets iscoll and the favorite icon only for "0" or "1". Any other
            // value leaves both as they were.
            if (info.getCollect().equals("0")) {
                iscoll = 0;
                iv_Select.setBackgroundResource(R.drawable.star_02);
            }
            if (info.getCollect().equals("1")) {
                iscoll = 1;
                iv_Select.setBackgroundResource(R.drawable.star_01);
            }

            // A new adapter is built from the related-book list on every load.
            gridview_tushu.setAdapter(new KeChengAdapter(info.getOther()));

            xingqing = info.getBook_description();
            // The description is an HTML string from the server, rendered in the WebView with a
            // null base URL.
            wb_xiangqing.loadDataWithBaseURL(null, xingqing, "text/html",
                    "utf-8", null);
        } catch (Exception e) {

        }
        // This part runs even when the try above failed. It needs info to be non-null, so a
        // failure before info was assigned throws here.
        publisher = info.getPublisher();
        tv_xq_producter.setText(publisher);
        isnb = info.getBook_isbn();
        tv_isbn.setText(isnb);
        publishtime = info.getPublish_time();
        tv_time.setText(publishtime);
        format = info.getFormat();
        tv_kaiben.setText(format);
        pages = info.getPage();
        tv_pagenum.setText(pages);
        pjnum = info.getCommentCount();
        // The review tab label carries the server's comment count, for example "评价(12)".
        rb_pj.setText("评价(" + pjnum + ")");

    }

    /**
     * 相关图书数据填充
     */
    public class KeChengAdapter extends BaseAdapter {
        /**
         * Backing list for the related-book grid. The constructor replaces this initial empty list
         * with the one it is given.
         */
        private List<BookXqM.BookXqData.BookXqInfo.BookXQOther> list = new ArrayList<BookXqM.BookXqData.BookXqInfo.BookXQOther>();
        private LayoutInflater mlayoutInflater;

        public KeChengAdapter(List<BookXqM.BookXqData.BookXqInfo.BookXQOther> list) {
            this.list = list;
        }

        private ImageView imv_tushupic, imv_coursepic;
        private TextView tv_tushuprice, tv_couser, tv_seenum;
        private Context context;
        private String url;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Inflates a new cell for every position. Each cell gets the cover from HttpIp.ImgPath
            // plus the book's picture path and the price with a "￥" prefix.
            View view = LayoutInflater.from(ItemDetail.this).inflate(R.layout.gridview_course_layout,
                    null);
            imv_tushupic = (ImageView) view.findViewById(R.id.imv_tushupic);
            tv_tushuprice = (TextView) view.findViewById(R.id.tv_tushuprice);

            url = list.get(arg0).getBook_picture();
            Glide.with(ItemDetail.this).load(HttpIp.ImgPath + url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.grid_moren).placeholder(R.drawable.grid_moren)
                    .into(imv_tushupic);
            tv_tushuprice.setText("￥" + list.get(arg0).getBook_current_price());
            WindowManager wm = (WindowManager) ItemDetail.this
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getWidth();
            return view;
        }

    }

    /**
     * Page 1 clears pj_List and shows a progress dialog. Later pages only fetch and append. The
     * review tab and onActivityResult always start at page 1, so pd_getpj exists before
     * handler_getpj reads it.
     */
    public void getDatapj() {
        if (pageNum == 1) {
            pj_List.clear();
            pd_getpj = new ProgressDialog(this);
            pd_getpj.setMessage("获取数据中...");
            pd_getpj.show();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // Requests reviews for this book as "sid", with type 0 and the current
                    // pageNum.
                    params.put("sid", ivid);
                    params.put("type", 0);
                    params.put("page", pageNum);
                    String jsonStr = NetUtils.sendByClientPost(HttpIp.GetPingjiaList, params);

                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_getpj.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        VideoPjListData = gson.fromJson(jsonStr, VideoPjListM.class);
                        Message msg = Message.obtain();

                        msg.arg1 = 1;
                        if (VideoPjListData.getRet().equals("200")) {
                            if (VideoPjListData.getData().getCode().equals("0")) {
                                msg.what = 0;
                                handler_getpj.sendMessage(msg);
                            } else {
                                msg.what = 2;
                                msg.obj = VideoPjListData.getData().getMsg();
                                handler_getpj.sendMessage(msg);
                            }
                        } else {
                            handler_getpj.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    handler_getpj.sendEmptyMessage(1);
                }
            }

        }.start();
    }

    private ProgressDialog pd_getpj;
    /**
     * Each reply closes the dialog and ends the pull animation. On success the page is appended
     * and pageNum advances: after page 1 arrives it becomes 2, so the next pull-up asks for page
     * 2. A failure keeps pageNum, so the next pull asks for the same page again.
     */
    private Handler handler_getpj = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_getpj.isShowing()) {
                pd_getpj.dismiss();
            }
            scrollView.onRefreshComplete();
            switch (msg.what) {
                case 0:
                    pj_List.addAll(VideoPjListData.getData().getInfo());
                    pageNum++;
                    showPingJiaData();
                    break;
                case 1:
                    PromptManager.showToast(context, "请求失败");
                    break;
                case 2:
                    PromptManager.showToast(context, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Accumulated reviews across pages. It is changed only on the main thread, by clear in
     * getDatapj or onActivityResult and by addAll in handler_getpj, and PingJiaAdapter reads it
     * directly.
     */
    private List<VideoPjListM.VideoPjListData.VideoPjListInfo> pj_List = new ArrayList<VideoPjListM.VideoPjListData.VideoPjListInfo>();

    /**
     * 评价LIST
     */
    public class PingJiaAdapter extends BaseAdapter {
        private String time;

        @Override
        public int getCount() {
            // Reads pj_List live, so notifyDataSetChanged after an append shows the new rows
            // without a new adapter.
            return pj_List.size();
        }

        @Override
        public Object getItem(int arg0) {
            return pj_List.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Holds the holder of the row being bound. Each getView reads it back from the row's tag,
         * so it is only valid during that call.
         */
        ViewHolder holder = null;

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A row is inflated once and its child views are cached in the tag. Reused rows then
            // skip findViewById, so every field is set again below for each position.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(ItemDetail.this).inflate(
                        R.layout.item_fragment_pingjia, null);
                holder.imv_star1 = (ImageView) arg1.findViewById(R.id.imv_star1);
                holder.imv_star2 = (ImageView) arg1.findViewById(R.id.imv_star2);
                holder.imv_star3 = (ImageView) arg1.findViewById(R.id.imv_star3);
                holder.imv_star4 = (ImageView) arg1.findViewById(R.id.imv_star4);
                holder.imv_star5 = (ImageView) arg1.findViewById(R.id.imv_star5);
                holder.item_fragment_pingjia_name = (TextView) arg1.findViewById(R.id.item_fragment_pingjia_name);
                holder.tv_content = (TextView) arg1.findViewById(R.id.tv_content);
                holder.tv_time = (TextView) arg1.findViewById(R.id.tv_time);
                holder.img = (CircularImage) arg1.findViewById(R.id.item_message_photo);
                holder.lay_Tu = (LinearLayout) arg1.findViewById(R.id.pingjia_lay_tu);
                holder.lay_Tu.setVisibility(View.VISIBLE);
                holder.iv_1 = (ImageView) arg1.findViewById(R.id.pingjia_iv_1);
                holder.iv_2 = (ImageView) arg1.findViewById(R.id.pingjia_iv_2);
                holder.iv_3 = (ImageView) arg1.findViewById(R.id.pingjia_iv_3);
                arg1.setTag(holder);
            }
            holder = (ViewHolder) arg1.getTag();

            holder.item_fragment_pingjia_name.setText(pj_List.get(position)
                    .getNickname());
            // Keeps the first ten characters of addtime. A shorter value makes substring throw.
            time = pj_List.get(position).getAddtime().toString()
                    .substring(0, 10);
            holder.tv_time.setText(time);
            holder.tv_content.setText(pj_List.get(position).getContent());
            // Shows as many thumbnails as there are review images, up to three, and hides the
            // rest. With more than three images only the first three appear. These paths are
            // prefixed with HttpIp.Ip, while avatars use HttpIp.ImgPath.
            if (pj_List.get(position).getLogos().size() == 0) {
                holder.iv_1.setVisibility(View.GONE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_3.setVisibility(View.GONE);
            } else if (pj_List.get(position).getLogos().size() == 1) {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_3.setVisibility(View.GONE);
                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);

            } else if (pj_List.get(position).getLogos().size() == 2) {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.GONE);

                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);

                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_2);
            } else {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.VISIBLE);
                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);

                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_2);
                Glide.with(ItemDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(2))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                        .into(holder.iv_3);
            }

            // 图1按钮的点击事件

            holder.iv_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ItemDetail.this,
                            ImagePagerActivity.class);
                    // 放大显示的图片集合
                    List<String> imageUrls = new ArrayList<String>();
                    for (String string : pj_List.get(position).getLogos()) {
                        String str = HttpIp.Ip + string;
                        imageUrls.add(str);
                    }
                    intent.putExtra("image_urls", (String[]) imageUrls
                            .toArray(new String[imageUrls.size()]));
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            });

            // 图2按钮的点击事件

            holder.iv_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ItemDetail.this,
                            ImagePagerActivity.class);
                    // 放大显示的图片集合
                    List<String> imageUrls = new ArrayList<String>();
                    for (String string : pj_List.get(position).getLogos()) {
                        String str = HttpIp.Ip + string;
                        imageUrls.add(str);
                    }
                    intent.putExtra("image_urls", (String[]) imageUrls
                            .toArray(new String[imageUrls.size()]));
                    intent.putExtra("image_index", 1);
                    startActivity(intent);
                }
            });

            // 图3按钮的点击事件

            holder.iv_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ItemDetail.this, ImagePagerActivity.class);
                    // 放大显示的图片集合
                    List<String> imageUrls = new ArrayList<String>();
                    for (String string : pj_List.get(position).getLogos()) {
                        String str = HttpIp.Ip + string;
                        imageUrls.add(str);
                    }
                    intent.putExtra("image_urls", (String[]) imageUrls
                            .toArray(new String[imageUrls.size()]));
                    intent.putExtra("image_index", 2);
                    startActivity(intent);
                }
            });

            String Logo = pj_List.get(position).getLogo();
            String url;
            // 头像可能是完整地址
            if (Logo != null && Logo.contains("http://")) {
                url = Logo;
            } else {
                url = HttpIp.ImgPath + Logo;
            }
            Glide.with(ItemDetail.this).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
                    .into(holder.img);

            // Uses the same 0 to 5 star rule as the header rating. Other values leave the row's
            // star images as they were.
            String level = pj_List.get(position).getLevel();
            int stars = Integer.parseInt(level);
            switch (stars) {
                case 0:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 1:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 2:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 3:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_02);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 4:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 5:
                    holder.imv_star1.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star2.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star3.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star4.setBackgroundResource(R.drawable.star_01);
                    holder.imv_star5.setBackgroundResource(R.drawable.star_01);
                    break;

                default:
                    break;

            }
            return arg1;
        }
    }

    class ViewHolder {
        /**
         * Child views of one review row, filled once when the row is inflated and kept in its tag.
         */
        private ImageView imv_star1;
        private ImageView imv_star2;
        private ImageView imv_star3;
        private ImageView imv_star4;
        private ImageView imv_star5;
        public TextView item_fragment_pingjia_name;
        public LinearLayout lay_Tu;
        public TextView tv_content;
        public TextView tv_time;
        CircularImage img;
        ImageView iv_1, iv_2, iv_3;
        TextView tv_team;
        TextView tv_neirong;
        TextView tv_date;
    }

    /**
     * The first page creates the adapter and attaches it. Later pages only notify the existing
     * adapter, which keeps reading the same pj_List.
     */
    private void showPingJiaData() {
        if (adapter == null) {
            adapter = new PingJiaAdapter();
            lv_pingjia.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 轮播图填充
     */
    private void showitem() {
        // Rebuilds the carousel from the current response, with one square page and one indicator
        // dot per logo and the first dot marked active. Clearing dotGroup first keeps a reload from
        // stacking extra dots. Any exception is printed and leaves the carousel as far as it got.
        try {
            listpage = new ArrayList<View>();
            dotGroup.removeAllViews();
            // Every page is a square as wide as the screen, matching the pager size set in init.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().widthPixels);
            // Both arrays are sized by the logo count, so an empty logo list gives no pages and no
            // dots.
            imageViews = new ImageView[BookXqData.getData().getInfo().getLogos().size()];
            imgurls = new String[BookXqData.getData().getInfo().getLogos().size()];
            for (int i = 0; i < BookXqData.getData().getInfo().getLogos().size(); i++) {
                final ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The placeholder shows until the asynchronous download calls back.
                iv.setImageResource(R.drawable.shuoye_lunbo);
                imgurls[i] = BookXqData.getData().getInfo().getLogos().get(i);
                asyncImageLoader.downloadImage(HttpIp.ImgPath + imgurls[i], true,
                        new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                try {
                                    // A null bitmap, or an exception while setting it, shows the
                                    // fallback drawable instead.
                                    if (bitmap != null) {
                                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                        iv.setImageDrawable(bd);
                                    } else {
                                        iv.setImageResource(R.drawable.item);
                                    }
                                } catch (Exception e1) {
                                    iv.setImageResource(R.drawable.item);
                                }
                            }
                        });
                iv.setLayoutParams(layoutParams);
                listpage.add(iv);
                // 指示点
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp.
                layoutParams1.setMargins(4, 4, 4, 0);
                imageView.setLayoutParams(layoutParams1);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_d1);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.banner_d2);
                }
                dotGroup.addView(imageViews[i]);
            }
            // A new adapter and page listener replace the old ones on every rebuild, so the pager
            // shows the latest logos.
            MyPageAdapter adapter = new MyPageAdapter();
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new MyListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object logoString;

    /**
     * Forwards the result to the share SDK first so its callbacks fire. Request code 0 comes from
     * the write-review screen, and RESULT_OK from it reloads reviews from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    data.getStringExtra("contentb");

                    pageNum = 1;
                    pj_List.clear();
                    getDatapj();
                    break;
            }
        }

    }

    /**
     * Keeps exactly one dot highlighted.
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Marks the selected dot active and every other dot inactive. With three dots, selecting
         * page 1 gives dot 1 banner_d1 and dots 0 and 2 banner_d2.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {

                imageViews[position].setBackgroundResource(R.drawable.banner_d1);

                //给非当前页指定背景色
                if (position != i) {

                    imageViews[i].setBackgroundResource(R.drawable.banner_d2);

                }
            }
        }
    }

    /**
     * Serves the prebuilt views in listpage. instantiateItem adds the view for a position,
     * destroyItem removes the same one, and views are matched to keys by identity.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listpage.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listpage.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listpage.get(position));
            View view = listpage.get(position);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return listpage.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Adds or removes the edition's label in list_Type, then derives type and the one-copy price
     * from what is left. A single entry gives type 1 with the paper price or type 2 with the
     * e-book price. Two entries give type 3 and the sum to two decimals, for example 10.5 + 30
     * gives "40.50". An empty list shows "0.00".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_zhizhi:
                if (rb_zhizhi.isChecked()) {
                    list_Type.add("纸质版");
                } else if (list_Type.contains("纸质版")) {
                    list_Type.remove("纸质版");
                }

                if (list_Type.size() == 1) {
                    if (list_Type.get(0).equals("电子版")) {
                        type = 2;
                        tv_buy_price.setText(ebook_price);
                        tv_buy_selected.setText("已选择“电子版”");
                    } else {
                        type = 1;
                        tv_buy_price.setText(current_price);
                        tv_buy_selected.setText("已选择“纸质版”");
                    }
                } else if (list_Type.size() == 2) {
                    type = 3;
                    tv_buy_selected.setText("已选择“纸质版和电子版”");
                    tv_buy_price.setText(String.format("%.2f",
                            Double.parseDouble(ebook_price)
                                    + Double.parseDouble(current_price))
                            + "");
                } else {
                    tv_buy_selected.setText("还没有选择类型");
                    tv_buy_price.setText("0.00");
                }

                break;

            // Same derivation as the paper box. Here the sum is formatted without an extra empty
            // string appended.
            case R.id.rb_dianzi:
                if (rb_dianzi.isChecked()) {
                    list_Type.add("电子版");
                } else if (list_Type.contains("电子版")) {
                    list_Type.remove("电子版");
                }

                if (list_Type.size() == 1) {
                    if (list_Type.get(0).equals("电子版")) {
                        type = 2;
                        tv_buy_price.setText(ebook_price);
                        tv_buy_selected.setText("已选择“电子版”");
                    } else {
                        type = 1;
                        tv_buy_price.setText(current_price);
                        tv_buy_selected.setText("已选择“纸质版”");
                    }
                } else if (list_Type.size() == 2) {
                    type = 3;
                    tv_buy_selected.setText("已选择“纸质版和电子版”");
                    tv_buy_price.setText(String.format("%.2f",
                            Double.parseDouble(ebook_price)
                                    + Double.parseDouble(current_price)));
                } else {
                    tv_buy_selected.setText("还没有选择类型");
                    tv_buy_price.setText("0.00");
                }

                break;
        }
    }


    /**
     * Receives the result of the share sheet and toasts the platform name with success, failure or
     * cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            PromptManager.showToast(ItemDetail.this, platform + " 分享成功啦");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(ItemDetail.this, platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            PromptManager.showToast(ItemDetail.this, platform + " 分享取消了");
        }
    };

    /**
     * Acts only on the purchase path. E-book alone: the total is the e-book price whatever the
     * quantity. Paper alone: the price times the quantity, so 30 × 2 gives "60.00". Both: Java
     * precedence multiplies only the paper price, so e-book 10.5 with paper 30 × 2 gives 10.5 + 60
     * = "70.50". An empty list changes nothing, and li_sure blocks that case anyway.
     */
    public void suan() {
        if (FROM == 1) {
            if (list_Type.size() == 1) {
                if (list_Type.get(0).equals("电子版")) {
                    type = 2;
                    tv_buy_price.setText(ebook_price);
                    tv_buy_selected.setText("已选择“电子版”");
                    total_price = ebook_price;
                } else {
                    type = 1;
                    tv_buy_price.setText(current_price);
                    tv_buy_selected.setText("已选择“纸质版”");
                    total_price = String.format("%.2f",
                            Double.parseDouble(current_price)
                                    * Integer.valueOf(tv_butnum.getText()
                                    .toString()));
                }
            } else if (list_Type.size() == 2) {
                type = 3;
                tv_buy_selected.setText("已选择“纸质版和电子版”");
                tv_buy_price.setText(String.format("%.2f",
                        Double.parseDouble(ebook_price)
                                + Double.parseDouble(current_price)) + "");
                total_price = String.format(
                        "%.2f",
                        Double.parseDouble(ebook_price)
                                + Double.parseDouble(current_price)
                                * Integer.valueOf(tv_butnum.getText()
                                .toString()));
            }

        }

    }

    /**
     * Finishes directly only while style is still 0, meaning no tab has been selected. The key is
     * passed to the superclass either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && style == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the book id, buynum and type to the purchase-total endpoint. On code "0"
     * handler_gettotal continues to checkout or to the cart, depending on FROM.
     */
    private void getTotalData() {
        pd_gettotal = new ProgressDialog(this);
        pd_gettotal.setMessage("获取数据中...");
        pd_gettotal.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("bookid", vid);
                    // 图书数量
                    params.put("num", buynum);
                    // 图书类型
                    params.put("type", type);

                    String jsonStr = NetUtils.sendByClientPost(HttpIp.GetTuShuBuyTotal, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_gettotal.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        TuShuTotalData = gson.fromJson(jsonStr, TuShuTotalM.class);
                        if (TuShuTotalData.getRet().equals("200")) {
                            if (TuShuTotalData.getData().getCode().equals("0")) {
                                handler_gettotal.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = TuShuTotalData.getData().getMsg();
                                handler_gettotal.sendMessage(msg);
                            }
                        }

                    }
                } catch (Exception e) {
                    handler_gettotal.sendEmptyMessage(1);
                }
            }

        }.start();
    }

    private ProgressDialog pd_gettotal;
    /**
     * On success it stores the server's current price. The purchase path builds a BookBean with
     * that price and buynum and starts BookOrderCertain, and the other path adds the book to the
     * cart. what 2 toasts the server message.
     */
    private Handler handler_gettotal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_gettotal.isShowing()) {
                pd_gettotal.dismiss(); // 关闭提示框
            }
            switch (msg.what) {
                case 0:
                    book_current_price = TuShuTotalData.getData().getInfo().getBook_current_price();
                    if (FROM == 1) {
                        Intent intent = new Intent(ItemDetail.this, BookOrderCertain.class);
                        ArrayList<BookBean> list = new ArrayList<BookBean>();
                        BookBean bean = new BookBean();
                        bean.setBook_current_price(book_current_price);
                        bean.setBookname(tv_Title.getText().toString());
                        bean.setCarriage(Carriage);
                        bean.setNum(buynum);
                        bean.setType(type + "");
                        bean.setVid(vid);
                        list.add(bean);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("book", list);
                        intent.putExtras(bundle);
                        intent.putExtra("total_price", total_price);
                        startActivity(intent);
                        startActivity(intent);

                    } else {
                        getGWCData();
                    }
                    break;
                case 2:
                    PromptManager.showToast(ItemDetail.this, (String) msg.obj);
                    break;
            }
        }

    };

    /**
     * 添加购物车
     */

    private void getGWCData() {
        // Adds the book to the user's cart with the selected type and quantity. The user id comes
        // from preferences and the book id from the vid extra.
        pd_getgwc = new ProgressDialog(this);
        pd_getgwc.setMessage("获取数据中...");
        pd_getgwc.show();
        new Thread() {
            private int ivid;

            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // uid 用户id
                    params.put("uid", Integer.valueOf(PreferencesUtils.getString(ItemDetail.this, "id")));
                    // bookid 图书id
                    params.put("bookid", Integer.valueOf(getIntent().getStringExtra("vid")));
                    // type 1为纸质版,2为电子版,3为纸质版与电子版
                    params.put("type", type);
                    // num 图书数量
                    ibuynum = Integer.parseInt(tv_butnum.getText().toString());
                    params.put("num", ibuynum);

                    Log.i("params", params + "");
                    String jsonStr = NetUtils.sendByClientPost(HttpIp.AddTuShuToCar, params);
                    Log.i("str", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_getgwc.sendEmptyMessage(1);
                    } else {
                        // Only data.code "0" counts as success. Any other code, or an empty body,
                        // is reported with the same failure toast.
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        if (job.getString("code").toString().equals("0")) {
                            handler_getgwc.sendEmptyMessage(0);
                        } else {
                            handler_getgwc.sendEmptyMessage(2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler_getgwc.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Success refreshes the cart badge through getGWCNum and confirms with a toast. Codes 1 and 2
     * show the same retry message.
     */
    private Handler handler_getgwc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_getgwc.isShowing()) {
                pd_getgwc.dismiss();
            }
            switch (msg.what) {
                case 0:
                    getGWCNum();
                    PromptManager.showToast(ItemDetail.this, "加入购物车成功");
                    break;
                case 1:
                    PromptManager.showToast(ItemDetail.this, "加入购物车失败请重试");

                    break;
                case 2:
                    PromptManager.showToast(ItemDetail.this, "加入购物车失败请重试");
                    break;
            }
        }
    };
    private ProgressDialog pd_getgwc;
    /**
     * Holds the ticked editions as label strings, between zero and two entries. Each box adds its
     * label only when it becomes checked and removes it only when unchecked, so no label appears
     * twice.
     */
    List<String> list_Type = new ArrayList<String>();

}
