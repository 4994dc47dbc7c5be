/*
 * Shows the signed-in user's book cart one server page at a time and lets them open a book or
 * check out the checked items. onStart resets page to 1 and calls getData, which queues a NoHttp
 * request. MyOnResponseListener parses the reply into list, advances page, switches fl_gouwuche
 * between the filled and empty layouts, and calls showData. showData binds list to a single
 * ShopCarAdapter. That adapter also receives handler_Num, which reloads the cart on message 102.
 * NetObsever callbacks drive connect and net, whose isNet flag sends navigation to WuNetActivity
 * while offline.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.adapter.ShopCarAdapter;
import com.selnolin.domain.BookBean;
import com.selnolin.domain.ShopCarData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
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

import me.maxwin.view.PullToRefreshLayout;
import me.maxwin.view.PullableListView;

import org.json.JSONObject;

public class MineShopCar extends BaseActivity {

    private TextView tv_Total;
    private CheckBox box;
    private LinearLayout ll_Shop;
    private Button btn_Jie;
    private RequestQueue requestQueue;
    private PullableListView lv_Car;
    private ShopCarAdapter adapter;
    private static final int GET_DATA = 0;
    private ShopCarData data;
    private TextView tv_Delete;
    private LinearLayout kong;
    private LinearLayout gou_you;
    private FrameLayout fl_gouwuche;
    private boolean isFirstIn = true;
    private Button btn_golook;
    /**
     * Item count for checkout, written only as a side effect of suan(); On_Enter calls suan()
     * before reading it.
     */
    private int totalShu;
    /**
     * 刷新列表，删除成功后重新加载购物车
     */
    private Handler handler_Num = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    adapter.notifyDataSetChanged();
                    break;
                // Setting page back to 1 makes the next successful response clear list instead of
                // appending the same items again.
                case 102:
                    page = 1;
                    getData();
                    PromptManager.showToast(MineShopCar.this, "已删除成功");
                    box.setChecked(false);
                    tv_Total.setVisibility(View.GONE);
                    ll_Shop.setVisibility(View.VISIBLE);
                    break;
                case 101:
                case 103:
                    PromptManager.showToast(MineShopCar.this, "删除失败请重试");
                    break;
                default:
                    break;
            }
        }
    };
    private TextView tv_Wu;
    private boolean isNet = true; //是否有网络
    private boolean isNoFirst = false; //是否第一次无连接
    private LinearLayout ll_kong;
    private boolean isFirst = false; // 是否第一次有网连接
    /**
     * 需要进行检测的网络状态
     */
    private NetObsever obsever;
    private ProgressDialog pd_get;
    private MyDialog myDialog;
    private PullToRefreshLayout ptrl;
    private int page = 1;
    private List<ShopCarData.ShopCarInfo> list = new ArrayList<>();
    /**
     * 判断有无网络的监听
     */
    protected void connect(){
        // Fetches only on the first connect after net() marked the app offline. Trace: net() sets
        // isNet=false and isFirst=false; connect() then fetches and sets isNet=true, so repeated
        // connects do nothing.
        if (!isNet && !isFirst) {
            getData();
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }
    /**
     * 判断有无网络的监听
     */
    protected void net(){
        // isNoFirst makes repeated offline callbacks no-ops until connect() clears it again.
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }



    @Override
    protected void onStart() {
            super.onStart();
            // Runs on every return to the screen, for example after checkout, so the cart is
            // always reloaded from the first page.
            page = 1;
            getData();
            /** 当页面进入的时候要进行的数据初始化***/
            box.setChecked(false);
            tv_Total.setVisibility(View.GONE);
            ll_Shop.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);
        changeTitle("我的购物车");
        // The queue must exist before onStart calls getData; onDestroy cancels and stops it.
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);
        showDelete();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the observer and cancelling queued requests keeps listeners from touching this
        // activity after it is destroyed.
        obsever.stopNetStateUpdate();
            requestQueue.cancelAll();
            requestQueue.stop();

    }
    private void init() {
        fl_gouwuche = (FrameLayout) findViewById(R.id.fl_gouwuche);
        gou_you = (LinearLayout) View.inflate(this, R.layout.shopcar_you, null);
        kong = (LinearLayout) View.inflate(this, R.layout.shopcar_kong, null);
        // fl_gouwuche holds exactly one of gou_you (the list) or kong (empty cart);
        // MyOnResponseListener swaps them. gou_you is attached first, so findViewById below can
        // also reach views inside its layout.
        fl_gouwuche.removeAllViews();
        fl_gouwuche.addView(gou_you);
        btn_golook = (Button) kong.findViewById(R.id.btn_golook);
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
        tv_Total = (TextView) findViewById(R.id.shopcar_tv_total);
        box = (CheckBox) findViewById(R.id.shopcar_ck);
        ll_Shop = (LinearLayout) findViewById(R.id.shopcar_ll_shop);
        btn_Jie = (Button) findViewById(R.id.shopcar_jiesuan);
        lv_Car = (PullableListView) findViewById(R.id.shopcar_list);
        tv_Delete = (TextView) findViewById(R.id.mine_shopcar_tv_delete);
        tv_Wu = (TextView) findViewById(R.id.tv_dingdan_wu);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A pull-down restarts at page 1, while load-more reuses page, which the
                        // last success already advanced.
                        page = 1;
                        getData();
                        pullToRefreshLayout
                                .refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getData();
                        pullToRefreshLayout
                                .loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });
        /**** 点击去逛逛按钮  ***/
        btn_golook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNet) {
                    startActivity(new Intent(MineShopCar.this, WuNetActivity.class));
                } else {
                    startActivity(new Intent(MineShopCar.this, BookShop.class));
                }
            }
        });
        lv_Car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status "1" is treated as off the shelf, and such items cannot be opened.
                // position indexes list directly, which is also the adapter's data.
                if (list.get(position).getStatus().equals("1")){
                    Toast.makeText(MineShopCar.this, "该图书已下架", Toast.LENGTH_SHORT).show();
                }else{
                    if (!isNet){
                        startActivity(new Intent(MineShopCar.this, WuNetActivity.class));
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(MineShopCar.this, BookShopDetail.class);
                        intent.putExtra("vid", list.get(position).getBookid());
                        intent.putExtra("price", list.get(position).getReal_price());
                        intent.putExtra("picture", list.get(position).getBook_picture());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /***
     * 获取网络数据
     * **/
    private void getData() {
        // uid comes from the stored "id" preference and page selects which page to fetch. With
        // REQUEST_NETWORK_FAILED_READ_CACHE, a failed network call falls back to a cached reply.
        String infoUrl = HttpIp.WIp_Base + "service=Order.bookCartList&uid=" + PreferencesUtils.getString(this, "id") + "&page=" +  page;
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }


    @Override
    public void On_Enter(View v) {
        switch (v.getId()) {

            case R.id.btn_back:

                finish();
                break;
            case R.id.shopcar_jiesuan:
                // An empty cart and a cart with nothing checked get different messages; only
                // checked items (isCheck == 1) are copied into BookBean objects.
                if (list.size() == 0) {
                    PromptManager.showToast(this, "你的购物车内暂无商品");
                } else {
                    ArrayList<BookBean> list_Book = new ArrayList<>();
                    int shu = 0;
                    for (int i = 0;i < list.size();i ++){
                        if (list.get(i).getIsCheck() == 1){
                            BookBean bean = new BookBean();
                            bean.setBook_current_price(list.get(i).getReal_price());
                            bean.setBookname(list.get(i).getBook_name());
                            bean.setCarriage(list.get(i).getCost());
                            bean.setNum(list.get(i).getNum());
                            bean.setType(list.get(i).getType());
                            bean.setVid(list.get(i).getBookid());
                            bean.setPicture(list.get(i).getBook_picture());
                            list_Book.add(bean);
                            shu ++;
                        }
                    }
                    if (shu == 0){
                        PromptManager.showToast(this, "您还没选中任何商品");
                    }else{
                        // Checkout data is still built while offline, but the user is sent to
                        // WuNetActivity instead of the order screen.
                        if (!isNet){
                            startActivity(new Intent(MineShopCar.this, WuNetActivity.class));
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(MineShopCar.this, BookCarOrder.class);
                            Bundle bundle = new Bundle();
                            // The BookBean list goes in as one Serializable extra under "book";
                            // total_price is the formatted string from suan().
                            bundle.putSerializable("book", list_Book);
                            intent.putExtras(bundle);
                            intent.putExtra("total_price", suan());
                            intent.putExtra("total_shu", totalShu);
                            startActivity(intent);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
    /************计算总价***********/
    public String suan(){
        double price = 0.00;
        totalShu = 0;
        for (int i = 0;i < list.size();i ++){
            if (list.get(i).getIsCheck() == 1) {
                // Paper copies cost book_price times num and count num times.
                if (list.get(i).getType().equals("1")) {//纸质
                    totalShu += Integer.valueOf(list.get(i).getNum());
                    double price1 = Double.parseDouble(list.get(i).getBook_price());
                    price = price + price1 * Integer.valueOf(list.get(i).getNum());
                }else if (list.get(i).getType().equals("2")){//电子
                    totalShu += 1;
                    double price1 = Double.parseDouble(list.get(i).getEbook_price());
                    price = price + price1;
                }else if (list.get(i).getType().equals("3")){//都有
                    totalShu += 1 + Integer.valueOf(list.get(i).getNum());
                    double price1 = Double.parseDouble(list.get(i).getEbook_price());
                    double price2 = Double.parseDouble(list.get(i).getBook_price());
                    price = price + (price2 * Integer.valueOf(list.get(i).getNum()) + price1);
                }
            }
        }
        // Returns the total rounded to two decimals as a string, e.g. "70.00".
        return String.format("%.2f", price);
    }
    /**
     * onStart shows the loading dialog and onFinish hides it, so one dialog brackets each request.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            if (!TextUtils.isEmpty(response.get())) {
                Gson gson = new Gson();
                try {
                    // Only the nested "data" object is mapped to ShopCarData; a code other than
                    // "0" shows the server message and leaves list and page untouched.
                    data = gson.fromJson(new JSONObject(response.get()).getJSONObject("data").toString(), ShopCarData.class);
                    if (data.getCode().toString().equals("0")) {
                        if (page == 1) {
                            list.clear();
                        }
                        // page advances only after a successful parse, so the next load-more asks
                        // for the following page.
                        page++;
                        list.addAll(data.getInfo());
                        if (list.size() == 0) {
                            fl_gouwuche.removeAllViews();
                            fl_gouwuche.addView(kong);
                        } else {
                            fl_gouwuche.removeAllViews();
                            fl_gouwuche.addView(gou_you);
                        }
                        showData();
                    } else {
                        PromptManager.showToast(MineShopCar.this, data.getMsg());
                    }
                } catch (Exception e) {
                    // Any parse failure is swallowed here, leaving the previous list and views as
                    // they were.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {
            if (myDialog != null && myDialog.isShowing()){
                myDialog.dismiss();
            }
        }
    }

    /***
     * 显示数据
     **/

    protected void showData() {
        try {
            if (list.size() == 0){
                tv_Delete.setVisibility(View.GONE);
            }else{
                tv_Delete.setVisibility(View.VISIBLE);
            }
            // The adapter is built once and keeps a reference to list, so later changes to list
            // show up through notifyDataSetChanged. It also receives the header checkbox, delete
            // and total views, and handler_Num.
            if (adapter == null) {
                adapter = new ShopCarAdapter(this, list, box, handler_Num, tv_Delete, tv_Total, ll_Shop);
                lv_Car.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }
}
