/*
 * Shows one book's detail page: it fetches the book named by the "vid" extra and fills a square
 * image carousel with indicator dots, prices, rating stars, an HTML description, product facts and
 * a grid of related books, and it pages through reviews in a pull-to-refresh list. Every network
 * call goes through one NoHttp queue and a MyOnResponseListener that routes each reply by its
 * request constant and shows the loading dialog around it. Buy and add-to-cart open the same
 * popup, whose format checkboxes keep list_Type, type and the shown price in step, and FROM
 * decides whether confirm opens the order page or posts to the cart. Consult, share, collect, buy
 * and add-to-cart send logged-out users to the login page first. A network observer reloads the
 * details and the cart count once after connectivity returns.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.Toast;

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
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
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
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

/**
 * Implements three listener interfaces itself: the tab RadioGroup, the bottom-bar and add-to-cart
 * click targets, and the popup's two format checkboxes all call back into this activity.
 */
public class BookShopDetail extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // 请求标识
    private static final int GETSHARETITLE = 0;
    /**
     * Each constant is passed as the what argument of requestQueue.add and comes back to
     * MyOnResponseListener, which switches on it, so the values must stay distinct.
     */
    private static final int GETGWCNUM = 1;
    private static final int GETSHOUCANG = 2;
    private static final int GET_DATA = 3;
    private static final int GETDATAPJ = 4;
    private static final int GETGWCDATA = 5;

    private RadioGroup group;
    private LinearLayout ll_Refer;//咨询
    private LinearLayout ll_Share;//分享
    private LinearLayout ll_Select;//收藏
    private Button btu_buy;
    private Button btu_addcar;
    private TextView tv_Title, tv_Price, tv_Repertory, tv_Editor, tv_original_Price;
    private ImageView iv_Select;//收藏
    private WebView wb_xiangqing;
    /**
     * 1 when the user has collected this book, 0 otherwise; set from the details reply in showData
     * and flipped locally each time the collect button is pressed.
     */
    int iscoll = 0;
    private ImageView iv_Star01, iv_Star02, iv_Star03, iv_Star04, iv_Star05;
    private TextView tv_points, tv_Sale, tv_Carriage;
    private PullToRefreshScrollView scrollView;
    private CustomGridView gridview_tushu;
    private RadioButton rb_pj;
    /**
     * 1-based review page sent by getDatapj; a value of 1 also tells the reply handler to clear
     * pj_List before appending.
     */
    int pageNum = 1;

    private LinearLayout tushu_detaillay_xingqing, li_products, li_pingjia;
    private TextView tv_xq_producter, tv_isbn, tv_time, tv_kaiben, tv_pagenum;
    AsyncImageLoader asyncImageLoader;
    ImageLoader  mImageLoader;
    private RelativeLayout lay_pingjia;
    private TextView tv_CarNumber;//购物车数量
    private TextView tv_carnum;
    /**
     * Amount handed to the order page; showData seeds it with the paper price and suan replaces it
     * from the chosen formats and quantity.
     */
    String total_price;//总价格；

    private ChangeViewCallback changeViewCallback;

    /**
     * Registers the listener that MyListener notifies with the selected carousel page and, when a
     * swipe settles, the drag direction; null leaves the carousel working without callbacks.
     */
    public void setChangeViewCallback(ChangeViewCallback changeViewCallback) {
        this.changeViewCallback = changeViewCallback;
    }

    /**
     * Returns the flag onPageScrolled sets while the pixel offset shrinks;
     * onPageScrollStateChanged clears it once the page starts settling.
     */
    public boolean getMoveRight() {
        return right;
    }

    public boolean getMoveLeft() {
        return left;
    }

    ImageLoader imageLoader;
    private int style = 0; // 0表示按返回键直接关闭页面

    private Gson gson;
    private BookXqM BookXqData;
    private TuShuTotalM TuShuTotalData;
    private TuShuGWCM TuShuGWCData;
    private VideoPjListM VideoPjListData;
    private ProgressDialog pd_get, pd_gettotal, pd_getpj, pd_getgwc;
    private Activity context;
    private String code;
    private Intent intent;
    private int iuid;
    private String uid;

    private MyDialog loadingDialog;

    private String vid;

    private String title, Level;
    private String Repertory;
    private ImageView imv_add, imv_minus, imv_cancel;
    private TextView tv_butnum, tv_buy_price, tv_buy_kucun, tv_buy_selected;
    private CustomGridView gv_pj;
    private RequestQueue requestQueue;
    private NetObsever obsever;
    private int level;
    private Object logoString;
    private BookXqM.BookXqData.BookXqInfo info;
    private BaseAdapter adapter;
    private MyListView lv_pingjia;

    /**
     * Order matters: the request queue and loading dialog exist before any request, init binds the
     * views and the network observer before setListener attaches to them, and getData runs last so
     * its reply finds every view ready. The "vid" extra must be a decimal integer string, because
     * Integer.parseInt throws on null or on other text.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_tushudetail);
        context = this;
        requestQueue = NoHttp.newRequestQueue();
        loadingDialog = new MyDialog(context);
        changeTitle("图书商城");
        asyncImageLoader = AsyncImageLoader.getInstance(this);

        intent = getIntent();
        vid = intent.getStringExtra("vid");
        ivid = Integer.parseInt(vid);
        gson = new Gson();
        showTopCar();
        init();
        setListener();
        getData();
        getShareTitle();

        // The cart icon checks the stored user id rather than the isLogin flag: an empty or
        // missing id opens Login, anything else opens the shopping cart.
        findViewById(R.id.btn_imgcar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(PreferencesUtils.getString(BookShopDetail.this, "id"))) {
                    startActivity(new Intent(BookShopDetail.this, Login.class));
                } else {
                    Intent intent = new Intent(BookShopDetail.this, MineShopCar.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on every return to the page, so the cart badge is refreshed after the user comes back
     * from the cart or another book; logged-out users make no request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PreferencesUtils.getBoolean(context, "isLogin")) {
            getGWCNum();
        }
    }

    // 获取分享内容
    private void getShareTitle() {
        // REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to the cached
        // reply, so sharing can still use the last known title offline. The reply fills
        // sharetitle, sharecontent and sharelogo only when the server code is "0".
        String infoUrl = HttpIp.WIp_Base + "service=Glory" + ".share&type=3";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETSHARETITLE, inforequest, onResponseListener);
    }

    // 获取购买车数量
    private void getGWCNum() {
        // The count belongs to the stored user id; a reply of zero hides the badge in the response
        // handler instead of showing 0.
        String infoUrl = HttpIp.WIp_Base + "service=Order" + ".bookCartNum&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETGWCNUM, inforequest, onResponseListener);
    }

    /**
     * Called by the network observer on connect. The reload runs only when net() has marked the
     * connection lost and nothing has reloaded since, so repeated connect events after one outage
     * fetch the details and cart count once; setting isFirst and isNet afterwards blocks further
     * reloads until the next loss.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            getData();
            //重新请求数据
            if (PreferencesUtils.getBoolean(context, "isLogin")) {
                getGWCNum();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    private boolean isFirst = false;

    /**
     * Called on the observer's other state callback. Clearing isNet and isFirst arms connect() for
     * one reload, and until then taps on related books and direct purchase go to the no-network
     * page.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
        }
        isFirst = false;
        isNet = false;
    }

    private boolean isNet = true;
    private boolean isNoFirst = false;

    /**
     * Tears down what could call back into the finished activity: the network observer, any
     * pending okhandler message that would re-enable the popup button after 1.5 s, and the request
     * queue, which is stopped and has all outstanding requests cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();
        okhandler.removeCallbacksAndMessages(null);
        requestQueue.stop();
        requestQueue.cancelAll();
    }

    private void init() {
        // The observer's two callbacks drive connect() and net(); it is stopped again in
        // onDestroy.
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
        // The carousel is a square as wide as the screen, for example 1080 by 1080 pixels on a
        // 1080-pixel-wide display; showitem gives each page the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().widthPixels);
        pager.setLayoutParams(params);
        dotGroup = (ViewGroup) findViewById(R.id.vg_erinfo_viewgroup);

        tv_Title = (TextView) findViewById(R.id.tushu_detail_tv_shuming);
        tv_Price = (TextView) findViewById(R.id.tushu_detail_zhubie);
        tv_Repertory = (TextView) findViewById(R.id.tushu_detail_kucun);
        tv_Editor = (TextView) findViewById(R.id.tushu_detail_price);
        iv_Select = (ImageView) findViewById(R.id.tushu_detail_iv_shoucang);
        tv_original_Price = (TextView) findViewById(R.id.tushu_detail_original_price);
        wb_xiangqing = (WebView) findViewById(R.id.tushu_detailweb_content);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.tushu_detail_scroll);
        // Pull-to-refresh starts disabled and only the reviews tab switches it to BOTH, so the
        // refresh callbacks below only ever page through reviews.
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            // The label is formatted once when this listener is created, so every pull shows the
            // time the page opened rather than the time of the pull.
            String label = DateUtils.formatDateTime(
                    BookShopDetail.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // Pulling down restarts at page 1; the reply handler clears pj_List before adding, so
            // the list is replaced rather than extended.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ILoadingLayout startLables = refreshView
                        .getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                pageNum = 1;
                getDatapj();
            }

            // Pulling up asks for the next page, whose items are appended after those already in
            // pj_List; onFinish of the response ends the refresh animation.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ILoadingLayout startLables = refreshView
                        .getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                pageNum++;
                getDatapj();
            }
        });

        rb_pj = (RadioButton) findViewById(R.id.tushu_detail_rb03);
        lv_pingjia = (MyListView) findViewById(R.id.lv_pingjia);
        // Returns false so the list still handles every event itself; a down event lets the outer
        // scroll view intercept again, while a cancel asks it to stop intercepting.
        lv_pingjia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        lay_pingjia = (RelativeLayout) findViewById(R.id.lay_pingjia);
        lay_pingjia.setVisibility(View.GONE);

        frame_shopcar = (FrameLayout) findViewById(R.id.frame_shopcar);
        frame_shopcar.setVisibility(View.VISIBLE);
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

        tv_carnum = (TextView) findViewById(R.id.tv_carnum);
        btu_addcar = (Button) findViewById(R.id.tushu_detail_btn_addcar);
        btu_addcar.setOnClickListener(this);

        gridview_tushu = (CustomGridView) findViewById(R.id.gridview_tushu);
        gridview_tushu.setPadding(CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 5), CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 5));
        // Spacing splits what is left of the screen width after two 150-dp columns into three
        // equal gaps: a 360-dp screen gives round(360) - 300 = 60, integer-divided by 3 to 20 dp,
        // then converted back to pixels.
        gridview_tushu.setHorizontalSpacing(CommonUtil.dip2px(this, Math.round(CommonUtil.px2dip(this, getResources().getDisplayMetrics().widthPixels) - 150 * 2) / 3));
        gridview_tushu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String id;

            // The position indexes info.getOther(), the same list KeChengAdapter shows, so the
            // tapped cell maps directly to its book; info is only set once showData has run.
            // Offline taps open the no-network page instead.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (!isNet) {
                    startActivity(new Intent(BookShopDetail.this, WuNetActivity.class));
                } else {
                    Intent intent = new Intent(BookShopDetail.this, ItemDetail.class);
                    intent.putExtra("vid", info.getOther().get(arg2).getId());
                    intent.putExtra("price", info.getOther().get(arg2).getBook_current_price());
                    intent.putExtra("picture", info.getOther().get(arg2).getBook_picture());
                    startActivity(intent);
                }
            }
        });
        //详情
        tushu_detaillay_xingqing = (LinearLayout) findViewById(R.id.tushu_detaillay_xingqing);
        li_products = (LinearLayout) findViewById(R.id.li_products);
        li_pingjia = (LinearLayout) findViewById(R.id.li_pingjia);
        tv_xq_producter = (TextView) findViewById(R.id.tv_xq_producter);
        tv_isbn = (TextView) findViewById(R.id.tv_isbn);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_kaiben = (TextView) findViewById(R.id.tv_kaiben);
        tv_pagenum = (TextView) findViewById(R.id.tv_pagenum);

        // 评论
        lay_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 pairs with onActivityResult, which on RESULT_OK reloads reviews
                // from page 1; type "0" is the same value the review and collect requests send for
                // this book.
                Intent intent = new Intent(BookShopDetail.this, PublishCommand.class);
                intent.putExtra("Vodeoid", vid + "");
                intent.putExtra("type", "0");
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Must run after init, which binds these views; the add-to-cart button gets its listener in
     * init instead.
     */
    private void setListener() {
        group.setOnCheckedChangeListener(this);
        ll_Refer.setOnClickListener(this);
        ll_Share.setOnClickListener(this);
        ll_Select.setOnClickListener(this);
        btu_buy.setOnClickListener(this);
    }

    int type = 0;// 1表示纸质版，2表示电子版，3表示两者都选
    int a = 0, b = 0;

    /**
     * Switches the three panels: details, product facts and reviews. Every tab sets style to 1, so
     * the back key no longer takes the explicit finish path in onKeyDown. Only the reviews tab
     * sets clickType to 1, enables pulling both ways and reloads from page 1, so revisiting it
     * always shows fresh first-page reviews.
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
        // Before the details reply arrives BookXqData is null, so clicks from logged-in users are
        // ignored then, since every branch below reads its code. Logged-out users pass through,
        // and each branch sends them to Login before touching BookXqData.
        if (BookXqData == null && !TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
            return;
        }
        switch (v.getId()) {
            case R.id.tushu_detail_ll_zixun: // 咨询
                if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                    startActivity(new Intent(this, Login.class));
                } else {
                    // Code "1" in the details reply marks the book as off sale; each action in
                    // this switch shows the same toast instead of proceeding.
                    if (BookXqData.getData().getCode().equals("1")) {
                        Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(this, LoginActivity.class)
                                .putExtra("message_to", 1));
                    }
                }
                break;
            case R.id.tushu_detail_ll_fenxiang:
                // 分享
                if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                    startActivity(new Intent(this, Login.class));
                } else {
                    if (BookXqData.getData().getCode().equals("1")) {
                        Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        UMImage image;
                        // An empty share logo falls back to the bundled logo; otherwise the
                        // server-relative path is prefixed with HttpIp.Ip. The outcome arrives in
                        // umShareListener, and onActivityResult forwards results to UMShareAPI so
                        // it can deliver them.
                        if (TextUtils.isEmpty(sharelogo)) {
                            image = new UMImage(this, R.drawable.logo_white);
                        } else {
                            image = new UMImage(this, HttpIp.Ip + sharelogo);
                        }
                        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withText(sharecontent).withTitle(sharetitle).withMedia(image)
                                .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=bookDetails&id=" + getIntent().getStringExtra("vid"))
                                .setCallback(umShareListener).open();
                    }
                }
                break;
            case R.id.tushu_detail_ll_shoucang:
                uid = PreferencesUtils.getString(this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(this, com.selnolin.hongchengjiaoyu.views.Login.class);
                    startActivity(intent);
                } else {
                    if (BookXqData.getData().getCode().equals("1")) {
                        Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        // 收藏
                        if (iscoll == 1) {
                            iv_Select.setBackgroundResource(R.drawable.star_02);
                            iscoll = 0;
                        } else {
                            iv_Select.setBackgroundResource(R.drawable.star_01);
                            iscoll = 1;
                        }
                        getshoucang();
                    }
                }
                break;
            case R.id.tushu_detail_btn_addcar:
                uid = PreferencesUtils.getString(this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(this, com.selnolin.hongchengjiaoyu.views.Login.class);
                    startActivity(intent);
                } else {
                    // Add-to-cart starts with type 2, the e-book the popup shows ticked. Changing
                    // the format boxes in the dialog updates type before confirm sends it.
                    type = 2;
                    FROM = 2;
                    if (BookXqData.getData().getCode().equals("1")) {
                        Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        addcardialog();
                    }
                }
                break;
            case R.id.tushu_detail_btn_buy:
                //购买的时候
                uid = PreferencesUtils.getString(this, "id");
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(this, com.selnolin.hongchengjiaoyu.views.Login.class);
                    startActivity(intent);
                } else {
                    // FROM 1 makes the popup's confirm compute the total in suan and open the
                    // order page; FROM 2, set by add-to-cart, posts to the cart instead.
                    FROM = 1;
                    if (BookXqData.getData().getCode().equals("1")) {
                        Toast.makeText(this, "该书已下架", Toast.LENGTH_SHORT).show();
                    } else {
                        addcardialog();
                    }
                }
                break;
        }
    }

    /**
     * Numeric form of vid parsed in onCreate and used by the review request.
     */
    private int ivid;

    private void getshoucang() {
        // ONLY_REQUEST_NETWORK never serves this reply from cache, since the request changes
        // server state; the add-to-cart request uses the same mode.
        String infoUrl = HttpIp.VideoShouCang + "&sid=" + vid + "&type=0&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETSHOUCANG, inforequest, onResponseListener);
    }

    private void quxiao() {

    }

    private String[] imgurls;
    private String Carriage, ebook_price;
    private String publisher, isnb, publishtime, format, pages, bRepertory;
    private String pjnum;
    /**
     * Filled by the share-content reply; they start empty, so sharing before that reply arrives
     * sends empty text with the bundled logo.
     */
    private String sharetitle = "", sharecontent = "", sharelogo = "";
    private LinearLayout li_dianzi;
    private LinearLayout li_zhizhi;
    private LinearLayout li_sure;
    private CheckBox rb_zhizhi, rb_dianzi;

    /**
     * Builds a fresh popup on every call and rebinds the popup fields (price, stock, selected
     * text, checkboxes, quantity) to it, so the checkbox handler, suan and getGWCData always work
     * on the dialog currently shown. list_Type is reset to the e-book alone to match the initial
     * selected text.
     */
    public void addcardialog() {
        View v = LayoutInflater.from(this).inflate(
                R.layout.pop_tushu_buy, null);
        rb_dianzi = (CheckBox) v.findViewById(R.id.rb_dianzi);
        tv_buy_price = (TextView) v.findViewById(R.id.tv_buy_price);
        ImageView iv_picture = (ImageView) v.findViewById(R.id.imv_buy_pic);
        // The cover comes from the "picture" extra, not from the details reply; without that extra
        // the layout's own image stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("picture"))) {
            Glide.with(this)
                    .load(HttpIp.ImgPath + getIntent().getStringExtra("picture"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.book_detail)
                    .placeholder(R.drawable.book_detail)
                    .into(iv_picture);
        }
        tv_Price.getText().toString();
        tv_buy_price.setText("￥" + ebook_price);
        tv_buy_kucun = (TextView) v.findViewById(R.id.tv_buy_kucun);
        // Stock is read back from the text showData wrote, so it is the raw server string; the
        // confirm check compares it with "0" literally.
        bRepertory = tv_Repertory.getText().toString();
        tv_buy_kucun.setText("库存" + bRepertory + "本");
        tv_buy_selected = (TextView) v.findViewById(R.id.tv_buy_selected);
        tv_buy_selected.setText("已选：" + "电子版");
        li_sure = (LinearLayout) v.findViewById(R.id.li_sure);
        rb_zhizhi = (CheckBox) v.findViewById(R.id.rb_zhizhi);
        imv_minus = (ImageView) v.findViewById(R.id.imv_minus);
        imv_add = (ImageView) v.findViewById(R.id.imv_add);
        imv_cancel = (ImageView) v.findViewById(R.id.imv_cancel);
        tv_butnum = (TextView) v.findViewById(R.id.tv_butnum);
        tv_Carriage = (TextView) v.findViewById(R.id.tushu_detail_yunfei);
        tv_Sale = (TextView) v.findViewById(R.id.tushu_detail_xiaoliang);
        tv_Carriage.setText("运费：" + Carriage);
        tv_Sale.setText("销量" + sales + "本");
        // Carriage and stock rows start hidden because only the e-book is selected; the checkbox
        // handler shows them once the paper edition is chosen.
        tv_Carriage.setVisibility(View.GONE);
        tv_buy_kucun.setVisibility(View.GONE);
        final PopupWindow pop = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        // A background drawable is set so that focus and outside-touch dismissal take effect on
        // this popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAtLocation(btu_buy, Gravity.CENTER, 0, 0);
        list_Type.clear();
        list_Type.add("电子版");
        rb_dianzi.setOnCheckedChangeListener(this);
        rb_zhizhi.setOnCheckedChangeListener(this);
        imv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        imv_minus.setOnClickListener(new View.OnClickListener() {
            private String stringnum;

            @Override
            public void onClick(View v) {
                stringnum = tv_butnum.getText().toString();
                // The quantity never drops below 1: at 1 a toast is shown, above 1 it is
                // decremented. The text must hold an integer, or parseInt throws.
                int num = Integer.parseInt(stringnum);
                if (num == 1) {
                    PromptManager.showToast(BookShopDetail.this, "不能再减了");
                } else if (num > 1) {
                    tv_butnum.setText((num - 1) + "");
                }
            }
        });
        imv_add.setOnClickListener(new View.OnClickListener() {
            private String stringnum;

            @Override
            public void onClick(View v) {
                stringnum = tv_butnum.getText().toString();
                int num = Integer.parseInt(stringnum);
                // Caps the quantity at the stock from the details reply whatever format is chosen:
                // with Repertory "3" and 3 shown, 4 > 3 triggers the toast and the number stays 3.
                if (num + 1 > Integer.valueOf(Repertory)) {
                    Toast.makeText(BookShopDetail.this, "库存不足", Toast.LENGTH_SHORT).show();
                } else {
                    tv_butnum.setText((num + 1) + "");
                }
            }
        });
        // 确认：纸质版无库存时提示并暂时禁止点击；否则直接购买进入下单页面，或加入购物车
        li_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only prompts. Paper chosen with stock text "0" prompts,
                // disables the confirm row and queues okhandler to re-enable it 1500 ms later, so
                // it cannot be tapped again meanwhile. Otherwise the popup closes and FROM picks
                // the path.
                if (list_Type.size() == 0) {
                    PromptManager.showToast(BookShopDetail.this, "请选择分类");
                } else {
                    if (list_Type.contains("纸质版") && "0".equals(bRepertory)) {
                        //判断纸质版是否有库存
                        PromptManager.showToast(BookShopDetail.this, "纸质版暂无库存");
                        li_sure.setClickable(false);
                        okhandler.sendEmptyMessageDelayed(0, 1500);
                    } else {
                        pop.dismiss();
                        if (FROM == 1) {
                            //直接购买//跳转到订单详情去
                            suan();
                            if (!isNet) {
                                startActivity(new Intent(BookShopDetail.this, WuNetActivity.class));
                            } else {
                                Intent intent = new Intent(BookShopDetail.this, BookOrderCertain.class);
                                // The order page receives a one-item list of BookBean under "book"
                                // plus total_price; the bean carries both unit prices, the
                                // carriage, the quantity text and the chosen type.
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
                                intent.putExtra("total_price", total_price);//总金额
                                startActivity(intent);
                            }
                        } else {
                            //加入购物车
                            getGWCData();
                        }
                    }
                }
            }
        });
    }

    /**
     * The user id is sent so the reply's collect flag belongs to this user; logged out, the id is
     * empty. The cache fallback lets the page show the last loaded details when the network fails.
     */
    private void getData() {
        String infoUrl = HttpIp.GetTuShuXQ + "&bookid=" + vid + "&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * Fills every view from BookXqData and is only called after a reply with ret "200" and code
     * "0". The first block sits in a try whose catch swallows any exception, so a bad value such
     * as a non-numeric level stops that block, but the product facts after it are still filled
     * from info.
     */
    public void showData() {
        try {
            // showitem rebuilds the carousel first, reading the logo list from BookXqData itself.
            showitem();
            info = BookXqData.getData().getInfo();
            title = info.getBook_name();//书名
            tv_Title.setText(title);
            auther = info.getAuthor();//主编老师
            tv_Editor.setText("主编老师：" + auther);
            ArrayList<String> logoStrings = info.getLogos();//轮播图
            for (int i = 0; i < logoStrings.size(); i++) {
                String s = logoStrings.get(i);
            }
            current_price = info.getBook_current_price();//纸质版价格
            //总价格；
            total_price = current_price;
            original_price = info.getBook_original_price();//原价
            ebook_price = info.getEbook_price();//电子版价格
            // The headline price is the e-book price, matching the popup's default selection; the
            // paper price stays in current_price for the checkbox handler and suan.
            tv_Price.setText("￥" + ebook_price);
            tv_original_Price.setText("原价：￥" + original_price);
            tv_original_Price.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
            Carriage = info.getPostage();//邮费，做判断用一下
            sales = info.getBook_sales();//销量
            Repertory = info.getBook_stores();//库存
            tv_Repertory.setText(Repertory);
            Level = info.getLevel();//星星个数
            // Level is the server's 0–5 rating, drawn as filled (star_01) and empty (star_02)
            // stars, so 3 fills the first three. Any other number leaves the stars as they were,
            // while the score text below still shows it.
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
            tv_points.setText(level + "分");//提示
            // Only "0" and "1" change the collect state; any other value keeps iscoll and the icon
            // unchanged.
            if (info.getCollect().equals("0")) {
                iscoll = 0;
                iv_Select.setBackgroundResource(R.drawable.star_02);
            }

            if (info.getCollect().equals("1")) {
                iscoll = 1;
                iv_Select.setBackgroundResource(R.drawable.star_01);
            }

            gridview_tushu.setAdapter(new KeChengAdapter(info.getOther()));//精品课程推荐

            //****商品详情
            xingqing = info.getBook_description();
            // The description is server HTML, rendered directly as a UTF-8 document with no base
            // URL.
            wb_xiangqing.loadDataWithBaseURL(null, xingqing, "text/html", "utf-8", null);
        } catch (Exception e) {

        }
        //*******产品详情
        publisher = info.getPublisher();//出版社
        tv_xq_producter.setText(publisher);

        isnb = info.getBook_isbn();//isbn
        tv_isbn.setText(isnb);

        publishtime = info.getPublish_time();//发布时间
        tv_time.setText(publishtime);

        format = info.getFormat();//开本
        tv_kaiben.setText(format);

        pages = info.getPage();//页码
        tv_pagenum.setText(pages);
        // The review tab title shows the server's total comment count, e.g. 评价(12), however many
        // review pages have been loaded.
        pjnum = info.getCommentCount();
        rb_pj.setText("评价(" + pjnum + ")");
    }

    int clickType = 0;// 0表示点击的是详情或产品 1表示点击的是评价

    public void getDatapj() {
        // Uses the numeric ivid, the same id as vid, with type 0 and the current pageNum; callers
        // set pageNum first, to 1 to restart or incremented to append.
        String infoUrl = HttpIp.GetPingjiaList + "&sid=" + ivid + "&type=0&page=" + pageNum;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETDATAPJ, inforequest, onResponseListener);
    }

    private void showPingJiaData() {
        // The adapter reads pj_List directly, so it is created once and later replies only need
        // notifyDataSetChanged after pj_List has been updated.
        if (adapter == null) {
            adapter = new PingJiaAdapter();//评价适配器
            lv_pingjia.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getGWCData() {
        // Sends the format type chosen in the popup and the quantity text; on success the reply
        // handler refreshes the cart badge.
        String infoUrl = HttpIp.AddTuShuToCar + "&uid=" + PreferencesUtils.getString(this, "id")
                + "&bookid=" + getIntent().getStringExtra("vid") + "&type=" + type + "&num=" + tv_butnum.getText().toString();
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETGWCDATA, inforequest, onResponseListener);
    }


    /**
     * A new instance is made per request, but all of them share one loading dialog and switch on
     * the request constant. Every request shows the dialog in onStart, and onFinish dismisses it
     * and ends any pull-to-refresh, so with overlapping requests the dialog closes when the first
     * one finishes.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            loadingDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case GETSHARETITLE:
                    // 图书获取分享内容
                    try {
                        // Every reply wraps its payload in a data object whose code "0" means
                        // success; here a failure just leaves the share strings as they were.
                        JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                        if ("0".equals(job.getString("code").toString())) {
                            sharetitle = job.getJSONObject("info").getString("share_title");
                            sharecontent = job.getJSONObject("info").getString("share_desc");
                            sharelogo = job.getJSONObject("info").getString("share_logo");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case GETGWCNUM:
                    // 获取购物车数量
                    try {
                        JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                        if ("0".equals(job.getString("code").toString())) {
                            // A count of 0 clears and hides the badge; any other count is shown as
                            // the server sent it. A non-zero code shows the server's message.
                            if (Integer.valueOf(job.getJSONObject("info").getString("num").toString()) == 0) {
                                tv_CarNumber.setText("");
                                tv_CarNumber.setVisibility(View.GONE);
                            } else {
                                tv_CarNumber.setVisibility(View.VISIBLE);
                                tv_CarNumber.setText(job.getJSONObject("info").getString("num").toString());
                            }
                        } else {
                            PromptManager.showToast(BookShopDetail.this, job.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case GETSHOUCANG:
                    // 收藏和取消收藏
                    try {
                        JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                        // Success and failure both just show the server's message; iscoll was
                        // already flipped before the request went out.
                        if ("0".equals(job.getString("code").toString())) {
                            PromptManager.showToast(BookShopDetail.this, job.getString("msg"));
                        } else {
                            PromptManager.showToast(BookShopDetail.this, job.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                case GET_DATA:
                    // 页面详情数据
                    BookXqData = gson.fromJson(response.get(),
                            BookXqM.class);
                    if (BookXqData.getRet().equals("200")) {
                        if (BookXqData.getData().getCode().equals("0")) {
                            showData();
                        } else {
                            PromptManager.showToast(BookShopDetail.this, BookXqData.getData().getMsg());
                        }
                    }
                    break;


                case GETDATAPJ:
                    // 评价
                    if (pageNum == 1) {
                        pj_List.clear();
                    }
                    VideoPjListData = gson.fromJson(response.get(), VideoPjListM.class);
                    if (VideoPjListData.getRet().equals("200")) {
                        if (VideoPjListData.getData().getCode().equals("0")) {
                            pj_List.addAll(VideoPjListData.getData().getInfo());
                            showPingJiaData();
                        } else {
                            PromptManager.showToast(context, VideoPjListData.getData().getMsg());
                        }
                    }
                    break;


                case GETGWCDATA:
                    try {
                        JSONObject jsonObject = new JSONObject(response.get()).getJSONObject("data");
                        // After a successful add the badge is requested again rather than
                        // incremented locally, so it matches the server's count.
                        if (jsonObject.getString("code").toString().equals("0")) {
                            getGWCNum();
                            PromptManager.showToast(BookShopDetail.this, "加入购物车成功");
                        } else {
                            PromptManager.showToast(BookShopDetail.this, "加入购物车失败请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {
            if (loadingDialog.isShowing() && loadingDialog != null) {
                loadingDialog.dismiss();
            }
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Keeps the indicator dots in step with the carousel and reports the page and drag direction
     * to changeViewCallback.
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        // 覆写该方法实现轮播效果的改变
        public void onPageSelected(int position) {
            // The selected dot gets banner_d1 and all others banner_d2; with 3 pages and position
            // 1 the dots become d2, d1, d2.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.banner_d1);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_d2);
                }
            }
            if (changeViewCallback != null) {
                //将当前位置传给回调
                changeViewCallback.getCurrentPageIndex(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // state == 1 的时刻表示 开始滑动
            // state == 2 的时刻表示 手指抬起,但还是可以看到图片在滑动
            // state == 0 的时候表示 图片滑动完毕
            if (state == 1) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }


            // Direction is reported once, when the finger lifts and the page settles, and both
            // flags are then reset so the next drag starts clean.
            if (state == 2) {
                if (null != changeViewCallback) {
                    //向左 向右滑动 的boolean 传给回调
                    changeViewCallback.changeView(left, right);
                }
                left = right = false;
            }
        }

        /**
         * arg2 is the page offset in pixels. While dragging, a smaller offset than last time sets
         * right and a larger one sets left, so 120 followed by 80 means right. lastValue is
         * updated on every call, even when not dragging, so the first comparison of a drag uses
         * the last offset seen.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (isScrolling) {
                if (lastValue > arg2) {
                    //向右边滑动
                    right = true;
                    left = false;
                } else if (lastValue < arg2) {
                    //向左边滑动
                    right = false;
                    left = true;
                } else if (lastValue == arg2) {
                    left = right = false;
                }
            }
            Log.i("meityitianViewPager", "meityitianViewPager onPageScrolled  last :arg2  ," + lastValue + ":" + arg2);
            lastValue = arg2;
        }
    }

    /**
     * Drag direction flags written by onPageScrolled and cleared when the page settles; exposed
     * through getMoveLeft and getMoveRight.
     */
    private boolean left = false;
    private boolean right = false;
    /**
     * True only in state 1 (dragging), so onPageScrolled updates the direction only during a drag.
     */
    private boolean isScrolling = false;
    /**
     * Starts at -1, so the first offset of 0 or more compares as larger.
     */
    private int lastValue = -1;// 上次滑动的数值

    private FrameLayout frame_shopcar;

    //轮播代码 ******开始

    private ViewPager pager;

    ViewGroup dotGroup;

    /**
     * One indicator dot per carousel page, in the same order as listpage.
     */
    ImageView[] imageViews;

    ArrayList<View> listpage;

    /**
     * Rebuilds the carousel pages and dots from the logo list on each details reply; dotGroup is
     * emptied first so a reload does not add a second set of dots. Each page shows shuoye_lunbo
     * until its image loads, then the bitmap, or moren if loading gives null or throws. The first
     * dot starts selected, and a new adapter and page listener are attached at the end.
     */
    private void showitem() {
        try {
            listpage = new ArrayList<View>();
            dotGroup.removeAllViews();
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().widthPixels);
            // 创建指示点图片数组，每张轮播图对应一个
            imageViews = new ImageView[BookXqData.getData().getInfo().getLogos().size()];
            // 轮播图地址数组
            imgurls = new String[BookXqData.getData().getInfo().getLogos().size()];
            for (int i = 0; i < BookXqData.getData().getInfo().getLogos().size(); i++) {
                // 初始化imageview数组
                final ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(R.drawable.shuoye_lunbo);
                imgurls[i] = BookXqData.getData().getInfo().getLogos().get(i);
                asyncImageLoader.downloadImage(HttpIp.ImgPath
                        + imgurls[i], true, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap,
                                              String imageUrl) {
                        try {
                            if (bitmap != null) {
                                BitmapDrawable bd = new BitmapDrawable(
                                        getResources(), bitmap);
                                iv.setImageDrawable(bd);
                            } else {
                                iv.setImageResource(R.drawable.moren);
                            }
                        } catch (Exception e) {
                            iv.setImageResource(R.drawable.moren);
                        }
                    }
                });
                iv.setLayoutParams(layoutParams);
                // 将需要显示的view放在数组内，丢到ViewPager里面显示
                listpage.add(iv);
                // 初始化imageViews数组的大小
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParamsdian = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // These dot margins are raw pixels, not dp.
                layoutParamsdian.setMargins(4, 4, 4, 0);
                imageView.setLayoutParams(layoutParamsdian);
                // 创建数组对应的点点，并将对应的数组设置为灰色
                imageViews[i] = imageView;

                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_d1);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.banner_d2);
                }
                // 将点点放在挂件布局里面
                dotGroup.addView(imageViews[i]);
            }
            MyPageAdapter adapter = new MyPageAdapter();
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new MyListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Serves the prebuilt views in listpage; instantiateItem returns the view itself as the key,
     * which is why isViewFromObject compares by identity.
     */
    class MyPageAdapter extends PagerAdapter {


        public int getCount() {
            return listpage.size();
        }

        public void destroyItem(ViewGroup container, int position,
                                Object object) {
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

        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }


    }


    /**
     * changeView receives left first and right second; getCurrentPageIndex receives the newly
     * selected page.
     */
    public interface ChangeViewCallback {
        void changeView(boolean b, boolean c);

        void getCurrentPageIndex(int index);
    }

    /*************************
     * 课程适配器
     ****************/
    public class KeChengAdapter extends BaseAdapter {
        /**
         * Holds the related-book list from the details reply; the constructor stores the caller's
         * list itself, so the grid follows any later change to it.
         */
        private List<BookXqM.BookXqData.BookXqInfo.BookXQOther> list = new ArrayList<>();
        private LayoutInflater mlayoutInflater;
        private Context context;
        private String url;
        //两个控件
        private ImageView imv_tushupic;
        private TextView tv_couser;
        private TextView tv_seenum;
        private TextView tv_tushuprice;

        public KeChengAdapter(List<BookXqM.BookXqData.BookXqInfo.BookXQOther> xq) {
            list = xq;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated for every position and the recycled view is ignored; each
            // cell shows the cover via Glide, with grid_moren while loading or on error, and the
            // current price.
            View v = LayoutInflater.from(BookShopDetail.this).inflate(R.layout.gridview_course_layout, null);
            imv_tushupic = (ImageView) v.findViewById(R.id.imv_tushupic);
            tv_tushuprice = (TextView) v.findViewById(R.id.tv_tushuprice);
            url = list.get(i).getBook_picture();
            Glide.with(BookShopDetail.this)
                    .load(HttpIp.ImgPath + url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.grid_moren)
                    .placeholder(R.drawable.grid_moren)
                    .into(imv_tushupic);
            tv_tushuprice.setText("￥" + list.get(i).getBook_current_price());
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getWidth();

            return v;
        }
    }


    // 纸质版无库存提示后恢复确认按钮可点击
    private Handler okhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message re-enables the confirm row of the popup last built by addcardialog;
            // onDestroy removes pending messages.
            li_sure.setClickable(true);
        }
    };

    private String current_price;
    private String auther;
    private String xingqing;
    private String sales;
    private String original_price;
    /**
     * Accumulates reviews across pages; cleared on page 1 and after a review is posted, and read
     * directly by PingJiaAdapter.
     */
    private List<VideoPjListM.VideoPjListData.VideoPjListInfo> pj_List = new ArrayList<>();

    /**
     * Binds one review per row using the ViewHolder stored as the row's tag, so recycled rows skip
     * the view lookups but have every field rewritten.
     */
    public class PingJiaAdapter extends BaseAdapter {
        ViewHolder holder = null;
        private String time;

        @Override
        public int getCount() {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BookShopDetail.this).inflate(
                        R.layout.item_fragment_pingjia, null);
                holder.imv_star1 = (ImageView) convertView.findViewById(R.id.imv_star1);
                holder.imv_star2 = (ImageView) convertView.findViewById(R.id.imv_star2);
                holder.imv_star3 = (ImageView) convertView.findViewById(R.id.imv_star3);
                holder.imv_star4 = (ImageView) convertView.findViewById(R.id.imv_star4);
                holder.imv_star5 = (ImageView) convertView.findViewById(R.id.imv_star5);

                holder.item_fragment_pingjia_name = (TextView) convertView
                        .findViewById(R.id.item_fragment_pingjia_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.img = (CircularImage) convertView.findViewById(R.id.item_message_photo);


                holder.lay_Tu = (LinearLayout) convertView.findViewById(R.id.pingjia_lay_tu);
                holder.lay_Tu.setVisibility(View.VISIBLE);

                holder.iv_1 = (ImageView) convertView.findViewById(R.id.pingjia_iv_1);
                holder.iv_2 = (ImageView) convertView.findViewById(R.id.pingjia_iv_2);
                holder.iv_3 = (ImageView) convertView.findViewById(R.id.pingjia_iv_3);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.item_fragment_pingjia_name.setText(pj_List.get(position).getNickname());
            // Keeps only the first ten characters of addtime; a shorter string would throw
            // StringIndexOutOfBoundsException.
            time = pj_List.get(position).getAddtime().toString().substring(0, 10);
            holder.tv_time.setText(time);
            holder.tv_content.setText(pj_List.get(position).getContent());

            // At most three review pictures are shown; with more than three only the first three
            // appear, while the tap handlers below pass the full list.
            if (pj_List.get(position).getLogos().size() == 0) {
                holder.iv_1.setVisibility(View.GONE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_3.setVisibility(View.GONE);
            } else if (pj_List.get(position).getLogos().size() == 1) {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_3.setVisibility(View.GONE);
                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);
            } else if (pj_List.get(position).getLogos().size() == 2) {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.GONE);

                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);
                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_2);
            } else {
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.VISIBLE);
                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_1);
                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_2);
                Glide.with(BookShopDetail.this)
                        .load(HttpIp.Ip + pj_List.get(position).getLogos().get(2))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.moren_2)
                        .placeholder(R.drawable.moren_2)
                        .into(holder.iv_3);
            }

            holder.iv_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the image pager with every picture of this review as a full URL and
                    // starts at index 0; the handlers for iv_2 and iv_3 do the same with 1 and 2.
                    Intent intent = new Intent(BookShopDetail.this, ImagePagerActivity.class);
                    List<String> img_list = new ArrayList<>();
                    for (String string : pj_List.get(position).getLogos()) {
                        img_list.add(HttpIp.Ip + string);
                    }
                    intent.putExtra("image_urls", img_list.toArray(new String[img_list.size()]));
                    // 点击哪一张图片
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            });

            holder.iv_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookShopDetail.this, ImagePagerActivity.class);
                    List<String> img_list = new ArrayList<>();
                    for (String string : pj_List.get(position).getLogos()) {
                        img_list.add(HttpIp.Ip + string);
                    }
                    intent.putExtra("image_urls", img_list.toArray(new String[img_list.size()]));
                    // 点击哪一张图片
                    intent.putExtra("image_index", 1);
                    startActivity(intent);
                }
            });

            holder.iv_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookShopDetail.this, ImagePagerActivity.class);
                    List<String> img_list = new ArrayList<>();
                    for (String string : pj_List.get(position).getLogos()) {
                        img_list.add(HttpIp.Ip + string);
                    }
                    intent.putExtra("image_urls", img_list.toArray(new String[img_list.size()]));
                    // 点击哪一张图片
                    intent.putExtra("image_index", 2);
                    startActivity(intent);
                }
            });
            String Logo = pj_List.get(position).getLogo();
            String url;
            if (Logo != null && Logo.contains("http://")) {
                url = Logo;
            } else {
                url = HttpIp.ImgPath + Logo;
            }
            Glide.with(BookShopDetail.this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.moren_2)
                    .placeholder(R.drawable.moren_2)
                    .into(holder.img);
            String level = pj_List.get(position).getLevel();
            // Same 0–5 star mapping as the page rating; parseInt throws on a non-numeric level,
            // and any other number changes no star.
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

            }

            return convertView;
        }
    }

    /**
     * Caches one review row's views for PingJiaAdapter.
     */
    class ViewHolder {
        private ImageView imv_star1, imv_star2, imv_star3, imv_star4, imv_star5;
        CircularImage img;
        public TextView item_fragment_pingjia_name;
        TextView tv_neirong, tv_date, tv_team;
        public TextView tv_time, tv_content;
        public LinearLayout lay_Tu;
        ImageView iv_1, iv_2, iv_3;
    }

    /**
     * Keeps list_Type in step with the two format checkboxes, then derives type, the shown price
     * and the carriage and stock rows from it: one entry gives type 2 (e-book) or 1 (paper), two
     * give type 3 and the summed price, and none shows ￥0.00. The paper rows are visible whenever
     * paper is in the list.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_zhizhi:
                if (rb_zhizhi.isChecked()) {
                    list_Type.add("纸质版");
                    tv_Carriage.setVisibility(View.VISIBLE);
                    tv_buy_kucun.setVisibility(View.VISIBLE);
                } else {
                    if (list_Type.contains("纸质版")) {
                        tv_Carriage.setVisibility(View.GONE);
                        tv_buy_kucun.setVisibility(View.GONE);
                        list_Type.remove("纸质版");
                    }
                }
                if (list_Type.size() == 1) {
                    //如果只选择电子版
                    if (list_Type.get(0).equals("电子版")) {
                        type = 2;
                        tv_buy_price.setText("￥" + ebook_price);
                        tv_buy_selected.setText("已选择“电子版”");
                        tv_Carriage.setVisibility(View.GONE);
                        tv_buy_kucun.setVisibility(View.GONE);
                    } else {
                        tv_Carriage.setVisibility(View.VISIBLE);
                        tv_buy_kucun.setVisibility(View.VISIBLE);
                        type = 1;
                        tv_buy_price.setText("￥" + current_price);
                        tv_buy_selected.setText("已选择“纸质版”");
                    }
                } else if (list_Type.size() == 2) {
                    tv_Carriage.setVisibility(View.VISIBLE);
                    tv_buy_kucun.setVisibility(View.VISIBLE);
                    type = 3;
                    tv_buy_selected.setText("已选择“纸质版和电子版”");
                    // Both formats show the two unit prices summed to two decimals, so e-book 10
                    // and paper 25.5 give ￥35.50; parseDouble throws if either price is missing.
                    tv_buy_price.setText(String.format("￥%.2f", Double.parseDouble(ebook_price) + Double.parseDouble(current_price)));
                } else {
                    tv_Carriage.setVisibility(View.GONE);
                    tv_buy_kucun.setVisibility(View.GONE);
                    tv_buy_selected.setText("还没有选择类型");
                    tv_buy_price.setText("￥0.00");
                }
                break;
            case R.id.rb_dianzi:
                if (rb_dianzi.isChecked()) {
                    list_Type.add("电子版");
                    tv_Carriage.setVisibility(View.GONE);
                    tv_buy_kucun.setVisibility(View.GONE);
                } else {
                    if (list_Type.contains("电子版")) {
                        list_Type.remove("电子版");
                    }
                }
                if (list_Type.size() == 1) {
                    //如果只选择电子版
                    if (list_Type.get(0).equals("电子版")) {
                        tv_Carriage.setVisibility(View.GONE);
                        tv_buy_kucun.setVisibility(View.GONE);
                        type = 2;
                        tv_buy_price.setText("￥" + ebook_price);
                        tv_buy_selected.setText("已选择“电子版”");
                    } else {
                        tv_Carriage.setVisibility(View.VISIBLE);
                        tv_buy_kucun.setVisibility(View.VISIBLE);
                        type = 1;
                        tv_buy_price.setText("￥" + current_price);
                        tv_buy_selected.setText("已选择“纸质版”");
                    }
                } else if (list_Type.size() == 2) {
                    tv_Carriage.setVisibility(View.VISIBLE);
                    tv_buy_kucun.setVisibility(View.VISIBLE);
                    type = 3;
                    tv_buy_selected.setText("已选择“纸质版和电子版”");
                    tv_buy_price.setText("￥" + String.format("%.2f", Double.parseDouble(ebook_price) + Double.parseDouble(current_price)));
                } else {
                    tv_Carriage.setVisibility(View.GONE);
                    tv_buy_kucun.setVisibility(View.GONE);
                    tv_buy_selected.setText("还没有选择类型");
                    tv_buy_price.setText("￥0.00");
                }
                break;
        }
    }

    /**
     * Selected formats as their labels, 电子版 for the e-book and 纸质版 for paper; the checkbox
     * handler, the confirm check and suan all read it.
     */
    List<String> list_Type = new ArrayList<>();

    int FROM;//1表示直接购买 2表示点击了购物车

    /**
     * Acts only for direct purchase (FROM 1) and recomputes type and total_price from list_Type
     * and the quantity. The e-book alone uses its price once whatever the quantity; paper alone
     * gives price times quantity, e.g. 25.00 × 3 = 75.00; both give e-book price plus paper price
     * times quantity, e.g. 10 + 25 × 2 = 60.00. An empty list changes nothing, but confirm never
     * calls it then.
     */
    public void suan() {
        if (FROM == 1) {
            if (list_Type.size() == 1) {
                //如果只选择电子版
                if (list_Type.get(0).equals("电子版")) {
                    type = 2;
                    tv_buy_price.setText("￥" + ebook_price);
                    tv_buy_selected.setText("已选择“电子版”");
                    total_price = ebook_price;
                } else {
                    type = 1;
                    tv_buy_price.setText(current_price);
                    tv_buy_selected.setText("已选择“纸质版”");
                    total_price = String.format("%.2f", Double.parseDouble(current_price) * Integer.valueOf(tv_butnum.getText().toString()));
                }
            } else if (list_Type.size() == 2) {
                type = 3;
                tv_buy_selected.setText("已选择“纸质版和电子版”");
                tv_buy_price.setText("￥" + String.format("%.2f", Double.parseDouble(ebook_price) + Double.parseDouble(current_price)));
                total_price = String.format("%.2f", Double.parseDouble(ebook_price) + Double.parseDouble(current_price) * Integer.valueOf(tv_butnum.getText().toString()));
            }
        }
    }

    /**
     * While style is 0 (no tab chosen yet) back calls finish explicitly; super.onKeyDown then runs
     * in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && style == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * UMShareAPI gets every result first so share callbacks reach umShareListener. A RESULT_OK for
     * request 0, the review page, empties pj_List and reloads page 1 so the new review can appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                default:
                    break;
            }
        }
    }

    /**
     * Reports the outcome of the share panel opened from the share button as a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(BookShopDetail.this, " 分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(BookShopDetail.this, " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(BookShopDetail.this, " 取消分享");
        }
    };
}
