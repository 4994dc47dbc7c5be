/*
 * Shows a book shop screen with two lists that share one layout: a paged book list, filtered by a
 * level or province picker or sorted by sales, and a paged points-exchange list. Tab clicks in
 * onClick set the shared pid, type, sort and page fields, then call getData, getjbData or
 * getJfData. Those queue NoHttp requests tagged GET_DATA, GETJBDATA or GETJFDATA.
 * MyOnResponseListener routes each reply by that tag, parses it with Gson into Temp_List,
 * listjibie or jf_List, and refreshes the matching adapter. A network observer reloads the current
 * tab when the connection comes back.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.domain.BookListM;
import com.selnolin.domain.BookXqM;
import com.selnolin.domain.JFListM;
import com.selnolin.domain.VideoJBM;
import com.selnolin.domain.VideoM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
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
import me.maxwin.view.XListView;

public class BookShop extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {


    /**
     * Tab row views: each tab has a container, a label, and (for all but the exchange tab) an
     * arrow icon; forepart resets them all and onClick highlights one.
     */
    private LinearLayout ll_Level, ll_Course, ll_Sale, ll_IntegralEx;
    private TextView tv_Level, tv_Course, tv_Sale, tv_IntegralEx;
    private ImageView iv_Level, iv_Course, iv_Sale;
    private RelativeLayout rel_IntegralEx, rel_Level, rel_Sale, rel_Course;
    /**
     * Records which picker or tab was used last: 0 level picker, 1 province picker, 2 sales sort,
     * 3 exchange tab, 5 after a list item is tapped; getjbData and dialog branch on 0 and 1.
     */
    private int pid;
    private NetObsever obsever;
    /**
     * Category type sent with the province request; getjbData sets it to 3 before building that
     * URL.
     */
    private int typeid;
    private PullableListView activiy_tushu_list;
    private PullToRefreshLayout ptrl;
    /**
     * Next page to request, shared by the book list and the exchange list; it is reset to 1 on a
     * fresh load and incremented after each successful page.
     */
    int page = 1;
    /**
     * Filters sent with every book list request: gid starts from the stored preference and is
     * replaced by a level choice; province starts empty and is set by a province choice.
     */
    private String gid,sid="",province="";
    /**
     * Name of the last picked level or province; MyAdapter compares each row name with it to
     * highlight the current choice.
     */
    private String tv="";
    private ProgressDialog pd_get, pd_getjb, pd_getjf;
    /**
     * Sort order for the book list: 0 until the sales tab is clicked, then 1 from then on, since
     * no shown path sets it back.
     */
    int sort = 0;
    /**
     * Which list is showing: 0 for the book list, 1 for the exchange list; connect uses it to
     * decide which list to reload.
     */
    private int type = 0;
    private int type_ptrl1=0,type_ptrl2=1;
    /**
     * Network flags: isNet is false while offline; isFirst stops connect from reloading again
     * until net() clears it.
     */
    private boolean isNoFirst=false,isFirst=false,isNet=true;


    private RequestQueue requestQueue;

    /**
     * Request tags passed to the queue; onSucceed switches on them to decide how to parse each
     * reply.
     */
    private static final int GET_DATA = 0;
    private static final int GETJBDATA = 1;
    private static final int GETJFDATA = 2;


    private ImageView btn_imgcar;

    private BookListM BookListData;
    private VideoJBM VideoJBData;
    private JFListM JFListData;
    private Intent in;
    private Gson gson;

    private BaseAdapter adapterjibie;
    private NewLvAdapter adapter;
    private MysAdapter adapterjf;

    /**
     * Rows of the book list; NewLvAdapter keeps this same list object, so clearing or appending
     * here and then notifying updates the screen.
     */
    private List<BookListM.BookListData.BookListInfo> Temp_List = new ArrayList<BookListM.BookListData.BookListInfo>();
    /**
     * Entries shown in the level or province popup, refilled by showjibieData.
     */
    private List<VideoJBM.VideoJbInfo> listjibie = new ArrayList<VideoJBM.VideoJbInfo>();
    /**
     * Rows of the exchange list, read by MysAdapter and by the exchange item click handler.
     */
    private List<JFListM.JFListData.JFListInfo> jf_List = new ArrayList<JFListM.JFListData.JFListInfo>();


    private ListView list_popup;

    private PullToRefreshListView activity_jf_list;

    private TextView btn_IntegralEx;

    List<VideoM.VideoInfo> list;

    private PullToRefreshLayout jf_ptrl;

    private BookXqM.BookXqData.BookXqInfo info;

    private String fromdh;


    private String jf_id, jf_name, jf_integral;
    private MyDialog mdialog;
	private String stringgid;
    /**
     * Sets up the screen and its request queue before init. init can start a request right away,
     * and that request uses requestQueue and mdialog. The instance is then published in
     * Params.bookshop so other screens can reach it; onDestroy clears that reference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tushushangcheng);
        System.out.println("图书商城");
        changeTitle("图书商城");
        requestQueue = NoHttp.newRequestQueue();
        mdialog = new MyDialog(this);
        gson = new Gson();
        back();
        btn_imgcar = (ImageView) findViewById(R.id.btn_imgcar);
        btn_imgcar.setVisibility(View.VISIBLE);
        init();
        setListener();
		Params.bookshop = BookShop.this;

    }

    /**
     * Wires the network observer, both lists and the tab views. It then opens the book list by
     * default, or the exchange list when the launching intent carries a non-empty "fromdh" extra.
     */
    private void init() {
        obsever = new NetObsever(this);
        obsever = new NetObsever(this);
        // Losing the network calls net(), which marks the screen offline; regaining it calls
        // connect(), which reloads the current list once.
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

                                          @Override
                                          public void onConnect() {
                                              connect();
                                          }

                                          @Override
                                          public void netState() {
                                              net();
                                          }
                                      }
        );
        gid = PreferencesUtils.getString(this, "gid");

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());

        activiy_tushu_list = (PullableListView) findViewById(R.id.activity_tushu_list);
        tv_bookempy = (TextView) findViewById(R.id.tv_bookempy);


        // Opens book details for the tapped row, or the no-network screen while offline; the book
        // id, current price and picture are passed as extras.
        activiy_tushu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pid = 5;
                if(!isNet){
                    startActivity(new Intent(BookShop.this, WuNetActivity.class));
                }else {
                    Intent in = new Intent(BookShop.this, BookShopDetail.class);
                    in.putExtra("vid", Temp_List.get(position).getId());// 图书id
                    in.putExtra("price", Temp_List.get(position).getBook_current_price());
                    in.putExtra("picture", Temp_List.get(position).getBook_picture());

                    startActivity(in);
                }
            }
        });
        activity_jf_list = (PullToRefreshListView) findViewById(R.id.activity_jf_list);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        activity_jf_list.setMode(PullToRefreshBase.Mode.BOTH);

        activity_jf_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // The "last updated" label is formatted once, when this listener is created, so every
            // pull shows that same time.
            String label = DateUtils.formatDateTime(BookShop.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                page = 1;
                getJfData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout endLables = refreshView.getLoadingLayoutProxy();
                endLables.setLastUpdatedLabel(label);
                // Pull-up keeps the current page value, which onSucceed already advanced, so the
                // next page is appended.
                getJfData();
            }
        });
        activity_jf_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Exchanging needs a logged-in user: with no stored "id" the login screen opens
                // instead.
                if (TextUtils.isEmpty(PreferencesUtils.getString(BookShop.this, "id"))) {
                    startActivity(new Intent(BookShop.this,Login.class));
                }else {
                    pid = 5;
                    if(!isNet){
                        startActivity( new Intent(BookShop.this,WuNetActivity.class));
                    }else {
                        Intent in = new Intent(BookShop.this, BookJiFenDuiHuanActivity.class);
                         // The pull-to-refresh list puts a header row before the data rows, so the
                         // tapped position is one past the matching index in jf_List.
                         in.putExtra("jf_id", jf_List.get(position-1).getId());
                         in.putExtra("jf_name", jf_List.get(position-1).getName());
                         in.putExtra("jf_integral", jf_List.get(position-1).getIntegral());
                         in.putExtra("jf_picture", jf_List.get(position-1).getPicture());
                        startActivity(in);
                    }
                }


            }
        });

        ll_Level = (LinearLayout) findViewById(R.id.tushushangcheng_ll_jibie);
        ll_Course = (LinearLayout) findViewById(R.id.tushushangcheng_ll_kemusf);


        ll_Sale = (LinearLayout) findViewById(R.id.tushushangcheng_ll_xiaoliang);
        ll_IntegralEx = (LinearLayout) findViewById(R.id.tushushangcheng_ll_duihuan);

        tv_Level = (TextView) findViewById(R.id.tushushangcheng_tv_jibie);
        tv_Course = (TextView) findViewById(R.id.tushushangcheng_tv_kemu);
        tv_Sale = (TextView) findViewById(R.id.tushushangcheng_tv_xiaoliang);
        tv_IntegralEx = (TextView) findViewById(R.id.tushushangcheng_tv_duihuan);
        iv_Level = (ImageView) findViewById(R.id.tushushangcheng_iv_jibie);
        iv_Course = (ImageView) findViewById(R.id.tushushangcheng_iv_kemu);
        iv_Sale = (ImageView) findViewById(R.id.tushushangcheng_iv_xiaoliang);

        forepart();
        // Without the "fromdh" extra the level tab is highlighted and the book list loads; with it
        // the exchange tab is shown and its first page loads.
        if (TextUtils.isEmpty(getIntent().getStringExtra("fromdh"))) {
            ll_Level.setBackgroundResource(R.drawable.kjsp_line_03);
            tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
            iv_Level.setImageResource(R.drawable.kjsp_ico_01);
            activiy_tushu_list.setVisibility(View.VISIBLE);
            activity_jf_list.setVisibility(View.GONE);
            getData();
        } else {
            ll_IntegralEx.setBackgroundResource(R.drawable.kjsp_line_03);
            tv_IntegralEx.setTextColor(getResources().getColor(R.color.Font_Bl));
            activiy_tushu_list.setVisibility(View.GONE);
            activity_jf_list.setVisibility(View.VISIBLE);
            getJfData();
        }

    }

    TextView tv_bookempy;
    /**
     * Runs when the network returns. It acts only if the screen was offline, and reloads once per
     * outage: the exchange list when type is 1, otherwise the book list. It uses the current page
     * value, and isFirst blocks further reloads until net() clears it again.
     */
    protected void connect() {

        if(!isNet){
            isNet = true;
            //网络连接上
            if(!isFirst) {
                if(type==1){
                    getJfData();
                }else {
                    getData();
                }
                isFirst = true;
                isNoFirst = false;
            }
        }
    }

    /**
     * Marks the screen offline and clears isFirst so the next connect() reloads data; item taps go
     * to the no-network screen until then.
     */
    protected void net() {
        if(!isNoFirst){
            isNoFirst = true;
        }
        isFirst = false;
        isNet = false;
    }
    private void setListener() {
        ll_Level.setOnClickListener(this);
        ll_Course.setOnClickListener(this);

        ll_Sale.setOnClickListener(this);
        ll_IntegralEx.setOnClickListener(this);
    }

    /**
     * Every click first clears all tab highlights through forepart, then highlights the clicked
     * tab and starts its request.
     */
    @Override
    public void onClick(View v) {
        forepart();
        switch (v.getId()) {
            // The subject tab sets pid to 1, so getjbData fetches provinces and, on success, opens
            // the picker popup.
            case R.id.tushushangcheng_ll_kemusf:
                pid = 1;
                type =0;

                ll_Course.setBackgroundResource(R.drawable.kjsp_line_03);
                tv_Course.setTextColor(getResources().getColor(R.color.Font_Bl));
                iv_Course.setImageResource(R.drawable.kjsp_ico_01);
                activiy_tushu_list.setVisibility(View.VISIBLE);
                activity_jf_list.setVisibility(View.GONE);
                getjbData();
                break;

            // The level tab sets pid to 0, so getjbData fetches levels for the stored "tid".
            case R.id.tushushangcheng_ll_jibie:
                pid = 0;
                type =0;
                ll_Level.setBackgroundResource(R.drawable.kjsp_line_03);
                tv_Level.setTextColor(getResources().getColor(R.color.Font_Bl));
                iv_Level.setImageResource(R.drawable.kjsp_ico_01);
                activiy_tushu_list.setVisibility(View.VISIBLE);
                activity_jf_list.setVisibility(View.GONE);
                getjbData();
                break;

            // Sales tab: sort becomes 1 and the book list reloads from page 1 with the current gid
            // and province filters.
            case R.id.tushushangcheng_ll_xiaoliang:
                sort = 1;
                type =0;
                ll_Sale.setBackgroundResource(R.drawable.kjsp_line_03);
                tv_Sale.setTextColor(getResources().getColor(R.color.Font_Bl));
                iv_Sale.setImageResource(R.drawable.sp_ico_02);
                activiy_tushu_list.setVisibility(View.VISIBLE);
                activity_jf_list.setVisibility(View.GONE);
                page = 1;
                pid = 2;
                getData();
                break;

            // Exchange tab: type 1 makes connect() reload this list after an outage; page restarts
            // at 1 because page is shared with the book list.
            case R.id.tushushangcheng_ll_duihuan:
                ll_IntegralEx.setBackgroundResource(R.drawable.kjsp_line_03);
                tv_IntegralEx.setTextColor(getResources().getColor(R.color.Font_Bl));
                activiy_tushu_list.setVisibility(View.GONE);
                activity_jf_list.setVisibility(View.VISIBLE);
                type =1;
                pid = 3;
                page = 1;
                getJfData();
                break;
        }
    }

	/**
	 * Puts every tab back to its unselected background, text colour and arrow, so only the tab
	 * highlighted afterwards looks active.
	 */
	public void forepart() {
        ll_Level.setBackgroundResource(R.drawable.kjsp_line_04);
        ll_Course.setBackgroundResource(R.drawable.kjsp_line_04);

        ll_Sale.setBackgroundResource(R.drawable.kjsp_line_04);
        ll_IntegralEx.setBackgroundResource(R.drawable.kjsp_line_04);

        tv_Level.setTextColor(getResources().getColor(R.color.Font_B));
        tv_Course.setTextColor(getResources().getColor(R.color.Font_B));

        tv_Sale.setTextColor(getResources().getColor(R.color.Font_B));
        tv_IntegralEx.setTextColor(getResources().getColor(R.color.Font_B));

        iv_Level.setImageResource(R.drawable.kjsp_ico_02);
        iv_Course.setImageResource(R.drawable.kjsp_ico_02);

        iv_Sale.setImageResource(R.drawable.sp_ico_01);

    }

    /**
     * Binds book rows from the list it was given. That list is Temp_List, so it changes whenever
     * Temp_List does.
     */
    public class NewLvAdapter extends BaseAdapter {


        private List<BookListM.BookListData.BookListInfo> list;
        private Context context;
        private TextView tv_money;
        private TextView tv_free;
        private ImageView imv_video;
        private Button btu_startlearn;
        private String imc_url;
        private String name;
        private String auther;
        private String current_price;
        private String sales;
        private String level;
        private int price;
        private int stars;
        private LinearLayout li_tushu_star;
        private ImageView imv_tushu_pic;

        public NewLvAdapter(List<BookListM.BookListData.BookListInfo> list,Context context){
            this.list = list;
            this.context = context;
        }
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tushushangcheng, null);
            }
            ImageView s1 = (ImageView) convertView.findViewById(R.id.start_1);
            ImageView s2 = (ImageView) convertView.findViewById(R.id.start_2);
            ImageView s3 = (ImageView) convertView.findViewById(R.id.start_3);
            ImageView s4 = (ImageView) convertView.findViewById(R.id.start_4);
            ImageView s5 = (ImageView) convertView.findViewById(R.id.start_5);
            li_tushu_star = (LinearLayout) convertView.findViewById(R.id.li_tushu_star);
            TextView tv_tushu_title = (TextView) convertView.findViewById(R.id.tv_tushu_title);
            TextView tv_tushu_teacher = (TextView) convertView.findViewById(R.id.tv_tushu_teacher);
            TextView tv_tushu_price = (TextView) convertView.findViewById(R.id.tv_tushu_price);
            TextView tv_tushu_num = (TextView) convertView.findViewById(R.id.tv_tushu_num);
            TextView tv_tushu_points = (TextView) convertView.findViewById(R.id.tv_tushu_points);
            imv_tushu_pic = (ImageView) convertView.findViewById(R.id.imv_tushu_pic);
            name = list.get(position).getBook_name();
            tv_tushu_title.setText(name);

            auther = list.get(position).getAuthor();
            tv_tushu_teacher.setText(auther);

            // Glide shows the default cover while loading and on error; a failure inside this
            // block is only printed, so the row still renders.
            try {
            imc_url = list.get(position).getBook_picture();
                Glide.with(BookShop.this).load(HttpIp.ImgPath+imc_url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.book_moren).placeholder(R.drawable.book_moren).into(imv_tushu_pic);
            }catch (Exception e){
                e.printStackTrace();
            }

            current_price = list.get(position).getBook_current_price();
            tv_tushu_price.setText("￥"+current_price);

            sales = list.get(position).getBook_sales();
            tv_tushu_num.setText(sales+"人已付款");

            level = list.get(position).getLevel();
            tv_tushu_points.setText(level+"分");

            // show the rating as filled/empty stars
            stars = Integer.parseInt(level);
            switch (stars) {
                case 0:
                    s1.setBackgroundResource(R.drawable.star_02);
                    s2.setBackgroundResource(R.drawable.star_02);
                    s3.setBackgroundResource(R.drawable.star_02);
                    s4.setBackgroundResource(R.drawable.star_02);
                    s5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 1:
                    s1.setBackgroundResource(R.drawable.star_01);
                    s2.setBackgroundResource(R.drawable.star_02);
                    s3.setBackgroundResource(R.drawable.star_02);
                    s4.setBackgroundResource(R.drawable.star_02);
                    s5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 2:
                    s1.setBackgroundResource(R.drawable.star_01);
                    s2.setBackgroundResource(R.drawable.star_01);
                    s3.setBackgroundResource(R.drawable.star_02);
                    s4.setBackgroundResource(R.drawable.star_02);
                    s5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 3:
                    s1.setBackgroundResource(R.drawable.star_01);
                    s2.setBackgroundResource(R.drawable.star_01);
                    s3.setBackgroundResource(R.drawable.star_01);
                    s4.setBackgroundResource(R.drawable.star_02);
                    s5.setBackgroundResource(R.drawable.star_02);
                    break;

                case 4:
                    s1.setBackgroundResource(R.drawable.star_01);
                    s2.setBackgroundResource(R.drawable.star_01);
                    s3.setBackgroundResource(R.drawable.star_01);
                    s4.setBackgroundResource(R.drawable.star_01);
                    s5.setBackgroundResource(R.drawable.star_02);
                    break;
                case 5:
                    s1.setBackgroundResource(R.drawable.star_01);
                    s2.setBackgroundResource(R.drawable.star_01);
                    s3.setBackgroundResource(R.drawable.star_01);
                    s4.setBackgroundResource(R.drawable.star_01);
                    s5.setBackgroundResource(R.drawable.star_01);
                    break;

                default:
                    break;
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imv_video;
            public TextView tv_title;
            public TextView tv_teacher;
            public TextView tv_score;
        }
    }

    /**
     * Pull handlers for the book list. Each waits 2000 ms through a Handler, then requests data
     * and ends the pull animation right after queuing, without waiting for the reply.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
					// A refresh restarts at page 1, so onSucceed clears Temp_List before adding
					// the new rows.
					type_ptrl1 = 0;
                    page = 1;
                    getData();
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            new Handler() {
                @Override
                public void handleMessage(Message msg) {
					// Load-more keeps the current page, so the next page is appended to Temp_List.
					type_ptrl1=0;
                    getData();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);

        }

    }


    /**
     * Shows a full-screen popup under the level tab listing listjibie. It must run before
     * showjibieData, which attaches its adapter to the list_popup view created here.
     */
    public void dialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.video_popup, null);
        list_popup = (ListView) v.findViewById(R.id.list_popup);
        final PopupWindow pop = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pop.setFocusable(true);
        // A background drawable is set so that touches outside the popup can close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(ll_Level);
        list_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A pick replaces the book list. It stores the name in tv for highlighting. A
                // level pick (pid 0) sets gid and clears province; a province pick (pid 1) sets
                // province and keeps gid. The list then reloads from page 1.
                pop.dismiss();
				Temp_List.clear();
                tv = listjibie.get(position).getName();
                if (pid == 0) {//基础
                    gid = listjibie.get(position).getId();
					province = "";
                }

                if (pid == 1) {//省份
                    province = listjibie.get(position).getId();
                }

				page = 1;
                getData();
            }
        });

    }

    /**
     * 图书列表
     */
    private void getData() {
        // Builds the book list query from the current filters; for example gid "2", sort 1, page 3
        // and an empty province give "&gid=2&sort=1&page=3&recomment=0&province=".
        String infoUrl = HttpIp.GetTuShuList+"&gid=" + gid+"&sort="+sort+"&page="+page+"&recomment="+0+"&province="+province;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // This cache mode asks the network first and falls back to the cached reply when the
        // request fails.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * Creates and attaches the adapter on the first load; later loads only notify it, because it
     * already holds Temp_List. Any exception here is swallowed.
     */
    private void showData() {
        try {
            if (adapter == null) {
                adapter = new NewLvAdapter(Temp_List, this);

                activiy_tushu_list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){}
	}

    /**
     * 基础,省份
     */
    public class MyAdapter extends BaseAdapter {

        private TextView tv_item;
        private String jbparentid;
        private String name;
        private String parentid;

		@Override
		public int getCount() {
			return listjibie.size();
		}

		@Override
		public Object getItem(int position) {
			return listjibie.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(BookShop.this).inflate(R.layout.video_popup_item, null);
			}
			tv_item = (TextView)convertView.findViewById(R.id.tv_item);
			
			tv_item.setText(listjibie.get(position).getName());

            jbparentid = listjibie.get(position).getParentid();

            name = listjibie.get(position).getName();
            if(tv.equals(name)){
                tv_item.setTextColor(getResources().getColor(R.color.Font_Bl));
            }else {
                tv_item.setTextColor(getResources().getColor(R.color.Font_B));
            }
			return convertView;
		}
    	
    }


    /**
     * Fetches the popup entries: levels for pid 0 using the stored "tid", provinces for pid 1 with
     * typeid 3. Any other pid leaves the URL empty.
     */
    private void getjbData() {

        String infoUrl = "";
        if (pid == 0) {
            infoUrl = HttpIp.GetJiBie+"&tid=" + PreferencesUtils.getString(this, "tid");
        }

        if (pid == 1) {
            typeid = 3;
            infoUrl = HttpIp.GetSf + "&typeid=" + typeid;
        }

        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETJBDATA, inforequest, onResponseListener);
    }

    /**
     * Refills listjibie from the parsed reply and attaches a new MyAdapter to the popup list.
     * list_popup must already exist, which dialog() ensures since onSucceed calls it first; errors
     * are swallowed.
     */
    private void showjibieData() {
        try{
            listjibie.clear();
            if (VideoJBData != null) {
                listjibie.clear();
                listjibie.addAll(VideoJBData.getData().getInfo());
            }
            adapterjibie = new MyAdapter();
                list_popup.setAdapter(adapterjibie);

            adapterjibie.notifyDataSetChanged();
        }catch (Exception e){}
	}

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Shared listener for all three request tags: onStart shows the loading dialog, onSucceed
     * parses by tag, and onFinish hides the dialog.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            mdialog.show();


        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            switch (what) {
                case GET_DATA:
                    // A first-page reply replaces the list rather than extending it.
                    if (page == 1) {
                        Temp_List.clear();
                    }

                    BookListData = gson.fromJson(response.get(), BookListM.class);
                    // Code "0" means success. The page counter then advances, so after page 1
                    // returns, the next load-more asks for page 2. Any other code shows the server
                    // message and, if no rows remain, swaps the list for the empty-state text.
                    if ("0".equals(BookListData.getData().getCode())) {
                        tv_bookempy.setVisibility(View.GONE);
                        activiy_tushu_list.setVisibility(View.VISIBLE);
                        page++;
                        Temp_List.addAll(BookListData.getData().getInfo());
                        showData();
                    } else {
                        PromptManager.showToast(BookShop.this, BookListData.getData().getMsg());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (Temp_List.size()<=0){
                            tv_bookempy.setVisibility(View.VISIBLE);
                            activiy_tushu_list.setVisibility(View.GONE);
                        }
                    }
                    break;
                case GETJBDATA:
                    VideoJBData = gson.fromJson(response.get(), VideoJBM.class);
                    // On success the popup is created before showjibieData fills it, because that
                    // method sets its adapter on the popup's list view.
                    if (VideoJBData.getData().getCode().equals("0")) {
                        dialog();
                        showjibieData();
                    } else {
                        PromptManager.showToast(BookShop.this, VideoJBData.getData().getMsg());
                    }
                    break;
                case GETJFDATA:
                    // Same paging rules as the book list, applied to jf_List. It uses the same
                    // page counter and the same empty-state view.
                    if (page == 1) {
                        jf_List.clear();
                    }
                    JFListData = gson.fromJson(response.get(), JFListM.class);
                    if ("0".equals(JFListData.getData().getCode())) {
                        tv_bookempy.setVisibility(View.GONE);
                        activity_jf_list.setVisibility(View.VISIBLE);
                        page++;
                        jf_List.addAll(JFListData.getData().getInfo());
                        showjfData();
                    } else {
                        if (adapterjf != null) {
                            adapterjf.notifyDataSetChanged();
                        }
                        PromptManager.showToast(BookShop.this, JFListData.getData().getMsg());
						if (jf_List.size()<=0){
							tv_bookempy.setVisibility(View.VISIBLE);
							activity_jf_list.setVisibility(View.GONE);
						}
                    }
                    break;
            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
            if (what == GETJFDATA) {
                // Ends the exchange list's pull animation, whether the pull was down or up, once
                // its request is done.
                activity_jf_list.onRefreshComplete();
            }

        }

    }

    /**
     * Requests one page of the exchange list; the shared page value is the only parameter.
     */
    private void getJfData() {

        String infoUrl = "";

        infoUrl = HttpIp.GetJfList + "&page=" + page;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETJFDATA, inforequest, onResponseListener);
    }

    /**
     * Creates the exchange adapter on the first load and afterwards only notifies it, since it
     * reads jf_List directly; exceptions are swallowed.
     */
    private void showjfData() {
        try {

            if (adapterjf == null) {
                adapterjf = new MysAdapter();
                activity_jf_list.setAdapter(adapterjf);
            } else {
                adapterjf.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
	}

	/**
	 * 积分兑换
	 */
	public class MysAdapter extends BaseAdapter {
		private ImageView imv_duihuan_pic;
		private TextView tv_jf_title;
		private TextView tv_jf_jifen;
		private TextView tv_jf_num;
		private TextView view;
		private String url;
		
		@Override
		public int getCount() {
			return jf_List.size();
		}

		@Override
		public Object getItem(int position) {
			return jf_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(BookShop.this).inflate(R.layout.item_jifen_duihuan, null);
			}
			imv_duihuan_pic = (ImageView)convertView.findViewById(R.id.imv_duihuan_pic);
			tv_jf_title = (TextView)convertView.findViewById(R.id.tv_jf_title);
			tv_jf_jifen = (TextView)convertView.findViewById(R.id.tv_jf_jifen);
			tv_jf_num = (TextView)convertView.findViewById(R.id.tv_jf_num);
			view = (TextView)convertView.findViewById(R.id.tv_jf_duihuan);

            // Each bind copies the row's id, name and points into the activity fields, so after a
            // scroll they hold the values of the last row bound.
            jf_id = jf_List.get(position).getId();
            jf_name = jf_List.get(position).getName();
            jf_integral = jf_List.get(position).getIntegral();
            tv_jf_title.setText(jf_List.get(position).getName());
            tv_jf_jifen.setText("兑换价格：" + jf_List.get(position).getIntegral() + "积分");
            tv_jf_num.setText(jf_List.get(position).getSales() + "人已兑换");
            url = jf_List.get(position).getPicture();
            // The picture is loaded only when the URL is not null.
            if (url != null) {
                Glide.with(BookShop.this).load(HttpIp.ImgPath + url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.book_moren).placeholder(R.drawable.book_moren).into(imv_duihuan_pic);
            }
			return convertView;
		}

	}

    /**
     * Cancels and stops all queued requests. It clears Params.bookshop only if it still points to
     * this instance, so a reference set by another BookShop is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll();
        requestQueue.stop();
        if (Params.bookshop == BookShop.this) {
            Params.bookshop = null;
        }

    }

}
