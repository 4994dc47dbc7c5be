/*
 * Builds the home screen: a looping image banner, a vertical ticker of news titles, and
 * recommended videos, books and exam papers, each shown in both a list and a grid. Every server
 * call is a string request on one NoHttp queue, and all responses go through MyOnResponseListener,
 * which branches on the what codes 0 to 3. onViewCreated looks up the views and starts network
 * watching; onStart then requests the banner, news and recommendations again on every start. The
 * news request reads the stored tea_aid, which the GET_AID response rewrites before it asks for
 * news again. Most taps check the isNet flag and open WuNetActivity while the device is offline.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cry.loopviews.LoopViewPager;
import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.easemob.helpdeskdemo.widget.PopupListWindow;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnolin.adapter.TuiJianBookAdapter;
import com.selnolin.adapter.TuiJianExamAdapter;
import com.selnolin.adapter.TuiJianVideoAdapter;
import com.selnolin.domain.IndexM;
import com.selnolin.domain.TuiJianData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.AudioPlayActivity;
import com.selnolin.hongchengjiaoyu.views.BookShop;
import com.selnolin.hongchengjiaoyu.views.BookShopDetail;
import com.selnolin.hongchengjiaoyu.views.ChouJiangActivity;
import com.selnolin.hongchengjiaoyu.views.FreeZiLiaoDetail;
import com.selnolin.hongchengjiaoyu.views.GouTi;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.OnlineBaoBanDetail;
import com.selnolin.hongchengjiaoyu.views.QuestionBank;
import com.selnolin.hongchengjiaoyu.views.SelectProvince;
import com.selnolin.hongchengjiaoyu.views.StudyOnline;
import com.selnolin.hongchengjiaoyu.views.TeacherTestInfo;
import com.selnolin.hongchengjiaoyu.views.TestPaperDetail;
import com.selnolin.hongchengjiaoyu.views.VideoCourse;
import com.selnolin.hongchengjiaoyu.views.VideoXQActivity;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.ImageLoader;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.ImageCycleView;
import com.whh.view.MyListView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页
public class HomeFragment extends Fragment {

    private Activity activity;
    private String area;
    private String city;
    private ImageView iv_Video;
    private ImageView iv_Study;
    private ImageView iv_Question_Bank;
    private ImageView iv_Book_Shop;
    private ImageView iv_ErWeiMa;
    private ImageView iv_sliding;
    private LinearLayout lay_City;
    private TextView tv_City;
    private ImageCycleView lunbo;
    private LinearLayout lay_Search;
    private ImageView iv_Search;
    private TextView tv_Search;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    boolean isFirstLoc = true;// 是否首次定位
    BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    LocationClient mLocClient;
    private RelativeLayout lay_Kejian;
    private RelativeLayout lay_Online;
    private RelativeLayout lay_TiKu;
    private RelativeLayout lay_BookShop;
    private TextView tv_Test_Paper;
    private TextView tv_Number_Paper;
    private RequestQueue requestQueue;
    private AsyncImageLoader asyncImageLoader;
    private AsyncImageLoader imageloader;
    DisplayImageOptions options;
    private LinearLayout lay_TestInfo;
    private PopupListWindow mPopupListWindow;
    private ListView lv_Exam;
    private MyListView lv_Video;
    private ListView lv_Book;
    private TuiJianExamAdapter examAdapter;
    private TuiJianVideoAdapter videoAdapter;
    private TuiJianBookAdapter bookAdapter;
    private TextView tv_Book_Title;
    private TextView tv_Price;
    private TextView tv_PricePoint;
    private TextView tv_Book_Assess;
    private TuiJianData data;
    private LoopViewPager loopViewPager;
    private ViewPager vp;
    private ViewPager vp_lunbo;
    private LinearLayout ll_indicator;
    private int index=0;
    private int positionm;
    /**
     * Each message moves the banner one page forward, clears any other messages pending on this
     * handler, and schedules the next tick 4000 ms later. Once setData posts the first message,
     * the banner keeps advancing every four seconds until onDestroy clears the handler.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

                vp_fragment_shouye_lunbo.setCurrentItem(vp_fragment_shouye_lunbo.getCurrentItem()+1);
                // If setData runs more than once, each call queues a tick. Clearing the queue here
                // merges those ticks into a single four-second cycle the next time a tick is
                // handled.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, 4000);

        }
    };
    private Runnable thread;
    private boolean isAlive=true;
    /**
     * These three lists back both the list and the grid adapters of each section. They are
     * refilled in place by showTuiJianData, and the item click listeners index them by the tapped
     * position.
     */
    private List<TuiJianData.TuiJianInfo.TuiJianVideo> list_Video=new ArrayList<>();
    private List<TuiJianData.TuiJianInfo.TuiJianExam> list_Exam=new ArrayList<>();
    private List<TuiJianData.TuiJianInfo.TuiJianBook> list_Book=new ArrayList<>();
    /**
     * Registered in onViewCreated through registerMessageReceiver and unregistered in
     * onDestroyView, so each created view holds exactly one registration.
     */
    private WpsBroadCastReceiver myreceiver;
    private ImageView iv_Book_Photo;
    private ImageView iv_Video_Photo;
    private TextView tv_Teacher;
    private TextView tv_Number;
    private TextView tv_Vidio_Tetle;
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;

    private ImageView image;
    /**
     * Set and cleared only by WpsBroadCastReceiver from the start and stop actions. It decides
     * whether tapping iv_Message opens AudioPlayActivity or shows a toast.
     */
    boolean isBofang=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_shouye, container, false);

        return root;
    }

    /**
     * Factory with no arguments, so the fragment needs no Bundle to start.
     */
    public static HomeFragment instantiation() {

        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gson=new Gson();
        // Overwrites the shared Params latitude and longitude strings with fixed values each time
        // this view is created.
        Params.Temp_Lat="34.792042";
        Params.Temp_Long="113.68787";

        tv_Net = (TextView)view.findViewById(R.id.tv_net);
        // A new queue is made for each view creation. onDestroy cancels and stops it.
        requestQueue= NoHttp.newRequestQueue();
        registerMessageReceiver();
        myDialog=new MyDialog(getActivity());

        init(view);
        setListener();

        // 首次定位: nothing starts mLocClient, so the located city is Params.CityName; the dialog
        // offers it and its area id (tea_aid) is fetched for the news list.
        if (PreferencesUtils.getBoolean(getActivity(), "isFirstLoc", true)) {
            // The flag is saved as false before the dialog opens, so the dialog and the aid lookup
            // run only while the stored flag is still true. onStart reads the same key to decide
            // whether to write Params.CityName into the city label.
            PreferencesUtils.putBoolean(getActivity(), "isFirstLoc", false);
            showDingWei();
            getAid(Params.CityName);
        }
    }

    /**
     * Builds the recommendation query from the stored user id, tid and gid preferences. The
     * request is queued under TUIJIAN, and onSucceed parses that response into TuiJianData.
     */
    private void getTuiJian(){

        String infoUrl=HttpIp.WIp_Base+"service=Question.hotExamList&uid="+ PreferencesUtils.getString(getActivity(),"id")
                +"&type="+PreferencesUtils.getString(getActivity(),"tid")+"&grade="+PreferencesUtils.getString(getActivity(),"gid");
        System.out.println("5654654"+infoUrl);
        Request<String> inforequest=NoHttp.createStringRequest(infoUrl);
        // This cache mode tries the network first and falls back to the cached response only when
        // the network request fails. The screen can therefore fill from the last good reply while
        // offline.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener=new MyOnResponseListener();
        requestQueue.add(TUIJIAN,inforequest,onResponseListener);
    }

    /**
     * The video list feeds lv_Video and gridView1, the exam list feeds lv_Exam and gridView3, and
     * the book list feeds lv_Book and gridView2. Each view gets its own new adapter over the same
     * list. For example, 3 videos in the reply give 3 rows and 3 grid cells, and both views
     * resolve taps through list_Video.
     */
    protected void showTuiJianData(){

        // When data is still null, because no TUIJIAN reply has arrived, the lists keep their old
        // contents and the adapters are rebuilt over them. The lists are cleared and refilled
        // rather than replaced, so the click listeners read the new items.
        if (data!=null){
        list_Video.clear();
        list_Video.addAll(data.info.video);
        list_Exam.clear();
        list_Exam.addAll(data.info.exam);
        list_Book.clear();
        list_Book.addAll(data.info.book);

        }
        Log.i("video",""+list_Video);
        // The adapter field is assigned twice, so after this block it refers to the grid's
        // adapter, not the list's. The same holds for the exam and book fields below.
        videoAdapter=new TuiJianVideoAdapter(getActivity(),list_Video);
        lv_Video.setAdapter(videoAdapter);
        videoAdapter=new TuiJianVideoAdapter(getActivity(),list_Video);
        gridView1.setAdapter(videoAdapter);

        examAdapter=new TuiJianExamAdapter(getActivity(),list_Exam);
        lv_Exam.setAdapter(examAdapter);
        examAdapter=new TuiJianExamAdapter(getActivity(),list_Exam);
        gridView3.setAdapter(examAdapter);

        bookAdapter=new TuiJianBookAdapter(getActivity(),list_Book);
        lv_Book.setAdapter(bookAdapter);
        bookAdapter=new TuiJianBookAdapter(getActivity(),list_Book);
        gridView2.setAdapter(bookAdapter);

    }


    @Override
    public void onStart() {
        super.onStart();

        getData();

        getList();

        getTuiJian();

        // Once the first-run flag has been cleared, the label is set to Params.CityName on every
        // start. This replaces any city written earlier by onActivityResult or by the homecity
        // extra.
        if (!PreferencesUtils.getBoolean(getActivity(),"isFirstLoc",true)){
            tv_City.setText(Params.CityName);
        }

        // A stored logo path is appended to HttpIp.ImgPath and loaded with full disk caching.
        // moren_2 is shown while it loads and if the load fails. Without a logo, center_zl_img is
        // used.
        if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "logo"))){

            Glide.with(getActivity()).load(HttpIp.ImgPath+PreferencesUtils.getString(getActivity(), "logo"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(iv_sliding);
        }else {
            iv_sliding.setImageResource(R.drawable.center_zl_img);
        }

        // tid values "1" to "3" label the exam button as teacher-exam info, and "4" labels it as
        // tour-guide info. Any other tid leaves the title that init or an earlier start set, such
        // as "首页".
        String tid = PreferencesUtils.getString(getActivity(), "tid");

        if (tid.equals("1")){
            tv_biaoti.setText("教师资格证");
            btn_Exam_Info.setText("教师考试信息");
        }else if (tid.equals("2")){
            tv_biaoti.setText("招教");
            btn_Exam_Info.setText("教师考试信息");
        }else if (tid.equals("3")){
            tv_biaoti.setText("特岗");
            btn_Exam_Info.setText("教师考试信息");
        }else if (tid.equals("4")){
            tv_biaoti.setText("导游");
            btn_Exam_Info.setText("导游考试信息");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null){
            if (resultCode==Activity.RESULT_OK){
                if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
                    Bundle result = data.getExtras();
                    Intent intent = new Intent(getActivity(), ChouJiangActivity.class);
                    intent.putExtra("type",3);
                // "&uid=" plus the stored id is appended only when the user is logged in and the
                // link points at one of the HttpIp hosts. For example, with id 42 a link ending in
                // "?a=1" becomes "?a=1&uid=42". Links to other hosts are passed on unchanged,
                // without the id.
                if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id")) && isServerLink(result.getString("result"))){
                    intent.putExtra("link", result.getString("result") + "&uid=" + PreferencesUtils.getString(getActivity(), "id"));
                }else {
                    intent.putExtra("link", result.getString("result"));
                }
                    Log.i("link", result.getString("result") + "");
                    startActivity(intent);
            }}else if (requestCode==100&&resultCode==101){
                tv_City.setText(data.getStringExtra("city"));
            }
        }

    }

    /**
     * Returns true only for an http or https link whose host equals the host of HttpIp.Ip or
     * HttpIp.WIp_Base. The scheme and host comparisons ignore case. A null link returns false, and
     * so does a value with no host, such as a relative path.
     */
    private boolean isServerLink(String link) {
        if (link == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A relative link or one with another scheme yields false before any host comparison. This
        // keeps the call to equalsIgnoreCase on a non-null host.
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(HttpIp.Ip).getHost())
                || host.equalsIgnoreCase(Uri.parse(HttpIp.WIp_Base).getHost());
    }

    /**
     * Called by NetObsever on connection. It acts only after net() has run, which leaves isNet and
     * isFirst false. Trace: from the initial flags (isNet true), onConnect does nothing. After a
     * netState call, one onConnect reloads all three sections and sets isNet back to true, so
     * further onConnect calls do nothing until the next disconnect.
     */
    protected void connect() {

        if (isNet==false&&isFirst==false){
            PromptManager.showToast(getActivity(), "网络已经连接");
            tv_Net.setVisibility(View.GONE);
            getData();
            getList();
            getTuiJian();
            isFirst=true;
            isNoFirst=false;
            isNet=true;
        }
    }

    private boolean isNoFirst;
    private boolean isFirst;
    private boolean isNet=true;

    /**
     * Shows the toast and the offline banner once per disconnect. isNoFirst blocks repeated
     * netState calls, and only connect() resets it. Setting isNet to false is what sends the click
     * handlers to WuNetActivity.
     */
    protected void net() {

        if (isNoFirst==false){
            PromptManager.showToast(getActivity(),"网络已断开请检查网络连接");
            tv_Net.setVisibility(View.VISIBLE);
            isNoFirst=true;
            isFirst=false;
            isNet=false;
        }
    }


    private TextView tv_Net;
    private ImageView iv_Message;
    private ImageView shuoye_iv_kefu;
    private NetObsever obsever;
    /**
     * Starts the network observer before anything else, so its callbacks drive connect() and net()
     * for as long as the view lives. Views are then looked up, and the click handlers that depend
     * on the lists are attached.
     */
    private void init(View view){
        obsever = new NetObsever(getActivity());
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
        WindowManager windowManager=getActivity().getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        // Sized to the full display width and two fifths of it in height. For example, a 1080 px
        // wide display gives 1080 by 432 px.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(display.getWidth(),display.getWidth()*2/5);
        iv_Video= (ImageView) view.findViewById(R.id.home_iv_01);
        iv_Study= (ImageView) view.findViewById(R.id.home_iv_02);
        iv_Question_Bank= (ImageView) view.findViewById(R.id.home_iv_03);
        iv_Book_Shop= (ImageView) view.findViewById(R.id.home_iv_04);

        btn_Exam_Info = (TextView)view.findViewById(R.id.shuoye_jiaoshikaoshi_xinxi);

        lay_City= (LinearLayout) view.findViewById(R.id.shuoye_ll_city);
        tv_City= (TextView) view.findViewById(R.id.index_tv_city);
        iv_Message  = (ImageView) view.findViewById(R.id.shuoye_iv_message1);
        shuoye_iv_kefu = (ImageView)view.findViewById(R.id.shuoye_iv_kefu);
        // Offline taps open WuNetActivity. With no stored user id the tap opens Login. Otherwise
        // it opens LoginActivity with message_to set to 1.
        shuoye_iv_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                        startActivity(new Intent(getActivity(), Login.class));
                    } else {
                        //调用环信到客服界面
                        startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("message_to", 1));
                    }
                }
            }
        });

        tv_biaoti = (TextView)view.findViewById(R.id.tv_biaoti);
        // This is only the default title. onStart replaces it when tid matches one of its four
        // values.
        tv_biaoti.setText("首页");
        // Beyond the network and login checks, the tap depends on isBofang. It opens
        // AudioPlayActivity with isShouye only while the receiver has seen a start action without
        // a later stop.
        iv_Message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                        startActivity(new Intent(getActivity(), Login.class));
                    } else {
                        if (isBofang==false) {
                            Toast.makeText(getActivity(), "当前无播放内容", Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent=new Intent(getActivity(),AudioPlayActivity.class);
                            intent.putExtra("isShouye",true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        iv_sliding = (ImageView)view.findViewById(R.id.iv_sliding);

        // A city passed by the hosting activity in the homecity extra is shown first. The
        // first-run dialog or onStart may overwrite it later.
        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("homecity"))) {
            tv_City.setText(getActivity().getIntent().getStringExtra("homecity"));
        }

        lv_Exam= (ListView) view.findViewById(R.id.shuoye_list_exam);
        gridView3 = (GridView)view.findViewById(R.id.gridView3);
        lv_Video= (MyListView) view.findViewById(R.id.shuoye_list_video);
        gridView1 = (GridView)view.findViewById(R.id.gridView1);
        lv_Book= (ListView) view.findViewById(R.id.shuoye_list_book);
        gridView2 = (GridView)view.findViewById(R.id.gridView2);

        // Request code 100 is the one onActivityResult matches, together with result code 101, to
        // read back the chosen city.
        lay_City.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent = new Intent(getActivity(), SelectProvince.class);
                    intent.putExtra("home",1);
                    startActivityForResult(intent, 100);
                }
            }
        });
        // arg2 indexes list_Book directly, which depends on the adapter showing list_Book in the
        // same order. The detail screen receives the book id as "vid", along with its current
        // price and picture.
        lv_Book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), BookShopDetail.class);
                    intent.putExtra("vid",list_Book.get(arg2).id);
                    intent.putExtra("price",list_Book.get(arg2).book_current_price);
                    intent.putExtra("picture",list_Book.get(arg2).book_picture);
                    startActivity(intent);
                }
            }
        });

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), BookShopDetail.class);
                    intent.putExtra("vid",list_Book.get(arg2).id);
                    intent.putExtra("price",list_Book.get(arg2).book_current_price);
                    intent.putExtra("picture",list_Book.get(arg2).book_picture);
                    startActivity(intent);
                }
            }
        });

        // The video's buy value is parsed to an Integer and sent only when a user id is stored.
        // Logged-out users reach VideoXQActivity with just the id and price.
        lv_Video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), VideoXQActivity.class);
                    intent.putExtra("vid",list_Video.get(arg2).id);
                    intent.putExtra("price",list_Video.get(arg2).price);
                    if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))){
                        intent.putExtra("buy",Integer.valueOf(list_Video.get(arg2).buy));
                    }
                    startActivity(intent);
                }
            }
        });
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), VideoXQActivity.class);
                    intent.putExtra("vid",list_Video.get(arg2).id);
                    intent.putExtra("price",list_Video.get(arg2).price);
                    if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))){
                        intent.putExtra("buy",Integer.valueOf(list_Video.get(arg2).buy));
                    }
                    startActivity(intent);
                }
            }
        });

        // The list opens TestPaperDetail for one paper, passing its id as mnid and its type parsed
        // as the question extra.
        lv_Exam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //进入试卷详情
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), TestPaperDetail.class);
                    intent.putExtra("mnid",list_Exam.get(arg2).id);
                    intent.putExtra("question",Integer.valueOf(list_Exam.get(arg2).type));
                    startActivity(intent);
                }
            }
        });

        // Unlike the exam list, the grid opens GouTi and passes only the paper's type, not its id.
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent intent=new Intent(getActivity(), GouTi.class);
                    intent.putExtra("question",list_Exam.get(arg2).type);
                    startActivity(intent);
                }

            }
        });

        tv_Test_Paper= (TextView) view.findViewById(R.id.home_tv_testpaper);
        tv_Number_Paper= (TextView) view.findViewById(R.id.home_tv_number);
        // Shared singleton loader for this activity's context.
        asyncImageLoader=AsyncImageLoader.getInstance(getActivity());
        lay_Kejian= (RelativeLayout) view.findViewById(R.id.shuoye_lay_kejian);
        lay_Online= (RelativeLayout) view.findViewById(R.id.shuoye_lay_onlinexuexi);
        lay_TiKu= (RelativeLayout) view.findViewById(R.id.shuoye_lay_hongpengtiku);
        lay_BookShop= (RelativeLayout) view.findViewById(R.id.shuoye_lay_bookshop);
        lay_TestInfo= (LinearLayout) view.findViewById(R.id.shuoye_lay_jiaoshikaoshi);
        // Tapping the ticker container opens TeacherTestInfo. showTeaInfoData also sets the same
        // target on each page's text.
        loopViewPager= (LoopViewPager) view.findViewById(R.id.shuoye_loopViewPager);
        loopViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TeacherTestInfo.class));
            }
        });

        ll_fragment_shouye_indicator = (LinearLayout) view.findViewById(R.id.ll_fragment_shouye_indicator);
        vp_fragment_shouye_lunbo = (ViewPager) view.findViewById(R.id.vp_fragment_shouye_lunbo);
    }

    /**
     * Rebuilds one 20 by 20 px dot per banner entry. Because every child is removed first, the
     * count check never finds children and the loop always runs. For example, 3 entries give 3
     * dots: the first is enabled, and the other two are disabled with a 20 px left margin.
     * MyPagerOnPageChangeListener moves the enabled state as pages change.
     */
    private void addViewPagerPoint() {
        ll_fragment_shouye_indicator.removeAllViews();
        if (ll_fragment_shouye_indicator.getChildCount()>0){

        }else {
            for (int i = 0; i < list.size(); i++) {
                ImageView point = new ImageView(getActivity());
                point.setBackgroundResource(R.drawable.home_point_selector);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                    params.leftMargin = 20;
                }
                point.setLayoutParams(params);

                ll_fragment_shouye_indicator.addView(point);

            }

        }

    }

    /**
     * The ticker query uses the stored tid and tea_aid. Until a GET_AID reply stores tea_aid, the
     * request carries whatever the preference currently holds.
     */
    private void getList(){
        String infoUrl=HttpIp.WIp_Base+"service="+"News.newsList&type="+PreferencesUtils.getString(getActivity(),"tid")
                +"&aid="+PreferencesUtils.getString(getActivity(),"tea_aid");
        Request<String> inforequest=NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener=new MyOnResponseListener();
        requestQueue.add(NEWS_LIST,inforequest,onResponseListener);
    }

    private boolean isHr=false;
    /**
     * Each title becomes one single-line page whose text is cut with an ellipsis at the end. A
     * JSONException on any entry skips the whole update, so the ticker keeps its previous pages.
     */
    protected void showTeaInfoData(JSONArray arr) {

        List<View> list_Text=new ArrayList<>();
        Log.i("arr",""+arr);
        try {
            for (int i = 0; i < arr.length(); i++) {
                View v=View.inflate(getActivity(),R.layout.item_pager,null);
                TextView tv=(TextView)v.findViewById(R.id.textView);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tv.setText(arr.getJSONObject(i).getString("title"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), TeacherTestInfo.class));
                    }
                });
                Log.i("title", arr.getJSONObject(i).getString("title"));
                list_Text.add(v);
            }


            Log.i("list_Text",""+list_Text);

            // With isHr false, auto-change is on and the ticker scrolls vertically. Flipping isHr
            // would give a manual, horizontal pager instead.
            loopViewPager.setAutoChangeTime(1000);
            loopViewPager.setViewList(list_Text);
            loopViewPager.setAutoChange(!isHr);
            loopViewPager.setHorizontal(isHr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The what codes 0 to 3, GET_LUNBOTU, NEWS_LIST, TUIJIAN and GET_AID, route each reply in
     * MyOnResponseListener.onSucceed, so they must stay distinct.
     */
    private static final int NEWS_LIST = 1;

    //首页轮播图
    private void getData(){

        String url=HttpIp.WIp_Base+"service="+"Carousel.Slider&tid="+PreferencesUtils.getString(getActivity(),"tid");
        Request<String> zhangrequest= NoHttp.createStringRequest(url);
        zhangrequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener=new MyOnResponseListener();
        requestQueue.add(GET_LUNBOTU,zhangrequest,onResponseListener);
    }

    private static final int TUIJIAN = 2;
    private Gson gson;
    private static final int GET_LUNBOTU = 0;
    private IndexM indexData;
    /**
     * what 200 shows the banner and rebuilds it through setData. what 500 hides it. Any other
     * value is ignored.
     */
    Handler handler_lunbo=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 200:
                    vp_fragment_shouye_lunbo.setVisibility(View.VISIBLE);
                    setData();
                    break;
                case 500:
                    vp_fragment_shouye_lunbo.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private boolean isClick=false;
    /**
     * id is the entry index already reduced modulo the list size, and the view's tag holds the
     * entry type set in instantiateItem. The types run from 1 to 5: 1 opens book detail, 2 video
     * detail, 3 free material, 4 a link page that needs login, and 5 course detail. Other types do
     * nothing.
     */
    class MyImageListener implements View.OnClickListener{
        public int id;
        public MyImageListener(int position){
            this.id=position;
        }

        @Override
        public void onClick(View v) {
            // The tag is an Integer boxed in instantiateItem, so the cast unboxes it.
            int type=(int)v.getTag();
            isClick=true;
            if (type==1){
                //实物点击事件
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent book = new Intent(getActivity(), BookShopDetail.class);
                    book.putExtra("vid", list.get(id).shopid);
                    book.putExtra("price", list.get(id).price);
                    startActivity(book);
                }
            }else if (type==2){
                //视频点击事件
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent video = new Intent(getActivity(), VideoXQActivity.class);
                    video.putExtra("vid", list.get(id).shopid);
                    video.putExtra("price", list.get(id).price);
                    startActivity(video);
                }
            }else if (type==3){
                //资料点击事件
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent free = new Intent(getActivity(), FreeZiLiaoDetail.class);
                    free.putExtra("dataId", list.get(id).shopid);
                    startActivity(free);
                }
            }else if (type==4){
                // Type 4 needs both a connection and a stored user id, because the link sent on
                // carries the uid.
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                        startActivity(new Intent(getActivity(), Login.class));
                    } else {
                        Intent intent2=new Intent(getActivity(),ChouJiangActivity.class);
                        // The stored user id is appended to the entry's value, and link_yuan keeps
                        // the value untouched. For example, a value ending in "?id=7" with uid 42
                        // becomes "?id=7&uid=42".
                        intent2.putExtra("link",list.get(id).value+"&uid="+PreferencesUtils.getString(getActivity(),"id"));
                        intent2.putExtra("link_yuan",(String) list.get(id).value);
                        intent2.putExtra("type",1);
                        startActivity(intent2);
                    }
                }
            }else if (type==5){
                //课程点击事件
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    Intent free = new Intent(getActivity(), OnlineBaoBanDetail.class);
                    free.putExtra("classId", list.get(id).shopid);
                    startActivity(free);
                }
            }
        }
    }
    /**
     * Banner entries shared by the pager adapter, the click listener and the dot indicator.
     * setData and setView rebuild it in place.
     */
    private List<ImageCycleView.ImageInfo> list=new ArrayList<>();
    private String lat_str="";
    private String long_str="";

    private ViewPager vp_fragment_shouye_lunbo;
    private LinearLayout ll_fragment_shouye_indicator;
    private ImageView[] indicator_imgs;
    private int currentPosition;
    private View item;
    private TextView tv_biaoti;
    private TextView btn_Exam_Info;
    private ProgressDialog pd_lunbo;
    private MyDialog myDialog;


    /**
     * Reports 1000 pages and maps each position to position modulo the entry count. Started near
     * the middle by setData, this lets users swipe in either direction for about 500 pages. The
     * list must not be empty, since every position is reduced modulo its size.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView=new ImageView(getActivity());
            // This local shadows the positionm field. Only the reduced index is used for the tag,
            // the click target and the image.
            int positionm=position%list.size();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(list.get(positionm).type);
            imageView.setOnClickListener(new MyImageListener(positionm));


                 ImageLoader.showImage(HttpIp.Ip+list.get(positionm).image,imageView,R.drawable.shuoye_lunbo);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page view when the pager drops a position keeps the container from
            // growing as the 1000 virtual pages scroll past.
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            // Paired with the starting item in setData, a fixed count this large keeps the virtual
            // position far from either end in normal use.
            return 1000;
        }
    }
    /**
     * Disables the previous dot, enables the dot for the new page, and keeps the reduced index.
     * With 3 entries, moving from page 498 to 499 disables dot 0, enables dot 1 and stores 1.
     */
    class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The stored index is reduced again, so it stays in range if the list has shrunk. For
            // example, an index of 4 left from 5 entries maps to dot 1 once there are 3 entries.
            ll_fragment_shouye_indicator.getChildAt(currentPosition % list.size()).setEnabled(false);
            ll_fragment_shouye_indicator.getChildAt(position % list.size()).setEnabled(true);
            currentPosition = position%list.size();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * A new listener is made per request, but every instance shares the fragment's single myDialog
     * and its fields. Each reply is handled according to its what code.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // One dialog serves all requests. The first request to finish hides it, even if others
            // started by onStart are still running.
            if (myDialog!=null){
                myDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what){
                // The "data" object is parsed into indexData and the banner is rebuilt. Any
                // exception during parsing or the rebuild is only printed, which leaves the banner
                // as it was.
                case GET_LUNBOTU:
                    try {
                        JSONObject job_lunbo = new JSONObject(response.get());
                        JSONObject job=job_lunbo.getJSONObject("data");
                        indexData = gson.fromJson(job.toString(), IndexM.class);
                    setData();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case NEWS_LIST:
                    try {
                        JSONObject job_success = new JSONObject(response.get());
                        JSONObject job = job_success.getJSONObject("data");
                        // The ticker is updated only when the data object's code is "0". Other
                        // codes leave the current pages.
                        if(job.getString("code").toString().equals("0")) {
                            JSONArray arr = job.getJSONArray("info");
                            showTeaInfoData(arr);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case TUIJIAN:
                    try {
                        JSONObject job;
                        JSONObject obj = new JSONObject(response.get());
                        job = obj.getJSONObject("data");
                        // data is replaced before its code is checked, so a reply with a non-zero
                        // code still overwrites it. The lists refresh only when the code is "0".
                        data = gson.fromJson(job.toString(), TuiJianData.class);
                        if (data.code.equals("0")){
                            showTuiJianData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // On code "0" the returned aid is saved as tea_aid and the news list is requested
                // again, so the ticker follows the looked-up city. Only JSONException is caught in
                // this branch.
                case GET_AID:
                    try {
                        JSONObject job = new JSONObject(response.get());
                        job=job.getJSONObject("data");
                        if(job.getString("code").toString().equals("0")) {
                            PreferencesUtils.putString(getActivity(),"tea_aid",job.getJSONObject("info").getString("aid"));
                            getList();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (myDialog != null&&myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }

        @Override
        public void onFinish(int what) {
            // Also hides the dialog here, so success paths close it too.
            if (myDialog != null&&myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
    }

    private static final int GET_AID = 3;

    /**
     * Each IndexM entry becomes an ImageInfo holding the logo, an empty title, the link, price,
     * shop id and the type parsed to an int. The pager, adapter and dots are then reset, and the
     * four-second tick is queued.
     */
    protected void setData() {
        list.clear();
        for (int i = 0; i < indexData.getInfo().size(); i++) {
            // Integer.valueOf on the entry's type means a non-numeric type ends the rebuild with
            // an exception, which the GET_LUNBOTU branch catches and prints.
            list.add(new ImageCycleView.ImageInfo(indexData.getInfo().get(i).getLogo(), "", indexData.getInfo().get(i).getLink(), indexData.getInfo().get(i).getPrice(), indexData.getInfo().get(i).getShopid(), Integer.valueOf(indexData.getInfo().get(i).getType())));
        }
        vp_fragment_shouye_lunbo.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        vp_fragment_shouye_lunbo.setAdapter(new MyViewPagerAdapter());
        // The dots must exist before setCurrentItem, whose onPageSelected updates them.
        addViewPagerPoint();
        // Starts on a multiple of the entry count so that entry 0 and dot 0 line up. With 3
        // entries, 500 % 3 is 2, so the pager starts at 498, and 498 % 3 is 0.
        vp_fragment_shouye_lunbo.setCurrentItem(500 - 500 % list.size());
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Performs the same conversion into list as setData but leaves the pager, the dots and the
     * tick untouched.
     */
    protected void setView() {
        list.clear();
        for (int i = 0; i < indexData.getInfo().size(); i++) {
            list.add(new ImageCycleView.ImageInfo(indexData.getInfo().get(i).getLogo(), "", indexData.getInfo().get(i).getLink(), indexData.getInfo().get(i).getPrice(), indexData.getInfo().get(i).getShopid(), Integer.valueOf(indexData.getInfo().get(i).getType())));
        }
    }


    @Override
    public void onDestroy() {
        isAlive=false;
        super.onDestroy();
        // Cancelling before stopping drops requests still waiting in the queue as well as ones in
        // flight.
        requestQueue.cancelAll();
        requestQueue.stop();
        handler.removeCallbacksAndMessages(null);
        handler_lunbo.removeCallbacksAndMessages(null);
        PreferencesUtils.putBoolean(getActivity(),"isBo",false);

    }

    /**
     * Attaches the handlers for the section shortcuts. Most of them send offline taps to
     * WuNetActivity.
     */
    private void setListener() {
        lay_TestInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), TeacherTestInfo.class));
                }
            }
        });

        lay_Kejian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), VideoCourse.class));
                }
            }
        });
        lay_Online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    // This shortcut checks the stored isLogin flag rather than the user id that
                    // the other handlers check.
                    if (PreferencesUtils.getBoolean(getActivity(), "isLogin") == false) {
                        startActivity(new Intent(getActivity(), Login.class));
                    } else {
                        // Resets the stored class grade and subject selections to 0 before opening
                        // StudyOnline, so it opens with no earlier selection.
                        PreferencesUtils.putInt(getActivity(), "classgid", 0);
                        PreferencesUtils.putInt(getActivity(), "classsid", 0);
                        startActivity(new Intent(getActivity(), StudyOnline.class));
                    }
                }
            }
        });
        // This shortcut has no network check and always opens QuestionBank.
        lay_TiKu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QuestionBank.class));
            }
        });
        lay_BookShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet==false){
                    startActivity(new Intent(getActivity(),WuNetActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), BookShop.class));
                }
            }
        });

    }

    /**
     * Offers the located city in a dialog that a tap outside cannot dismiss. Confirming writes the
     * city into the label. Cancelling opens SelectProvince with the same request code 100 as the
     * city row, so onActivityResult handles its reply.
     */
    public void showDingWei() {
        View view = View.inflate(getActivity(), R.layout.shuoye_dingwei_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The custom layout is set after show(), which replaces the content the AlertDialog
        // installs when it is first shown.
        dialog.getWindow().setContentView(view);
        TextView tv_Ding = (TextView) view.findViewById(R.id.shuoye_dingwei_city);
        tv_Ding.setText(Params.CityName);
        // Both buttons come from the inflated custom view, so they must be looked up on view, not
        // on the dialog.
        TextView tv_Cancel = (TextView) view.findViewById(R.id.cancle);
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SelectProvince.class);
                intent.putExtra("home",1);
                startActivityForResult(intent, 100);
            }
        });
        TextView tv_Ok = (TextView) view.findViewById(R.id.sure);
        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_City.setText(Params.CityName);
            }
        });

    }



    /**
     * Requests the area id for a city name and queues it under GET_AID. The response stores
     * tea_aid and then refreshes the news list.
     */
    public void getAid(String area) {
        // The name is appended to the query as given, without encoding.
        String infoUrl=HttpIp.WIp_Base+"service=Location.provincialCapital&aname="+area;
        Request<String> inforequest=NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener=new MyOnResponseListener();
        requestQueue.add(GET_AID,inforequest,onResponseListener);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here prevents connect() or net() from running against views that no longer
        // exist.
        obsever.stopNetStateUpdate();
        getActivity().unregisterReceiver(myreceiver);
        // 地图和定位未初始化时跳过释放
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
    }

    /**
     * Listens for the music start and stop actions so the message icon and isBofang follow
     * playback. The priority of 1000 affects only ordered broadcasts of these actions.
     */
    public void registerMessageReceiver() {
        myreceiver=new WpsBroadCastReceiver();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // For ordered broadcasts, this priority lets the fragment receive the actions ahead of
        // lower-priority receivers.
        filter.setPriority(1000);
        filter.addAction("com.hongpengjiaoyu.music.start");
        filter.addAction("com.hongpengjiaoyu.music.stop");
        getActivity().registerReceiver(myreceiver, filter);
    }

    /**
     * A start action sets isBofang, switches the icon to yinbiao and makes it visible. A stop
     * action clears isBofang and switches the icon to donghua_1. Other actions are ignored.
     */
    class WpsBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if ("com.hongpengjiaoyu.music.start".equals(action)){
                isBofang=true;
                iv_Message.setImageResource(R.drawable.yinbiao);
                iv_Message.setVisibility(View.VISIBLE);
            }else if ("com.hongpengjiaoyu.music.stop".equals(action)){
                iv_Message.setImageResource(R.drawable.donghua_1);
                isBofang=false;
            }
        }
    }
}
