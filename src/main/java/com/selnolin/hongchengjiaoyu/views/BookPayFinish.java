/*
 * Shows the success screen after a book purchase. Amount and points labels come from the launching
 * intent, and when the intent's "type" extra is 1 the purchased books are listed from a serialized
 * list. A missing "type" instead marks a single purchase whose "title" extra names the item. A
 * background thread fetches share text from the server and posts it to a main-thread handler,
 * which fills the fields the share button reads; until that arrives, the button shares an empty
 * title and text with the bundled logo. onCreate reads the extras before init, and init runs
 * before showData, because each step uses fields the earlier one sets.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.domain.OrderM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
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

public class BookPayFinish extends BaseActivity {

    /**
     * Backing rows for BookInfoAdapter, which reads this field directly; showData refills it in
     * place so a notify is enough to show new rows.
     */
    private List<OrderM.OrderInfo.BookInfo> list = new ArrayList<>();

    private Intent in;
    /**
     * Raw string extras from the intent; vid and bookname are assigned only when no "type" extra
     * is present, so for type 1 they stay null.
     */
    private String price, integraluser, vid, bookname;
    private TextView tv_BookName, tv_BooKPay, tv_GetIn, tv_buyname, tv_paymoney, tv_getjifen;
    private LinearLayout ll_Pay, li_duihuanma;
    private ImageView iv_Integral;
    private ListView lv_Book;
    private Button btu_go, btu_back;
    private BookInfoAdapter adapter;

    private ImageView imv_share;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_zhifu_finish);
        changeTitle("支付成功");

        imv_share = (ImageView) findViewById(R.id.imv_share);
        imv_share.setVisibility(View.VISIBLE);

        imv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image;

                // An empty path, including the initial "" before the share request has answered,
                // falls back to the bundled white logo; otherwise the server-relative path is
                // appended to the base address.
                if (TextUtils.isEmpty(sharelogo))
                    image = new UMImage(BookPayFinish.this, R.drawable.logo_white);
                else
                    image = new UMImage(BookPayFinish.this, HttpIp.Ip + sharelogo);

                // The panel offers four platforms, and title and text are whatever handler_Share
                // last stored. The outcome of the chosen platform comes back through
                // umShareListener.
                new ShareAction(BookPayFinish.this)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText(sharecontent)
                        .withTitle(sharetitle)
                        .withMedia(image)
                        .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=index")
                        .setCallback(umShareListener)
                        .open();
            }
        });

        // Started before the intent is read and not awaited, so a tap on the share icon can happen
        // before the share fields are filled.
        getShareTitle();

        back();

        in = getIntent();
        integraluser = in.getStringExtra("integral");
        price = in.getStringExtra("price");
        // A "type" of -1, the default when the extra is absent, is a single-item purchase; 1 is a
        // multi-book order whose titles come from the "list" extra; any other value takes neither
        // branch here or below.
        if (getIntent().getIntExtra("type", -1) == -1) {
            bookname = in.getStringExtra("title");
            vid = in.getStringExtra("vid");
        }
        // init needs bookname for its purchase label and sets lv_Book, which showData uses, so it
        // must sit between the extraction above and showData.
        init();
        if (getIntent().getIntExtra("type", -1) == 1)
            showData();
    }

    //分享内容
    private String sharetitle = "", sharecontent = "", sharelogo = "";

    //接收分享信息
    private Handler handler_Share = new Handler() {
        // The handler is built as a field initializer while the activity is created on the UI
        // thread, so these assignments run on the main thread. Only message 0 carries data;
        // messages 1 (empty response) and 2 (non-zero code) match no case and leave the ""
        // defaults in place.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject arr = (JSONObject) msg.obj;

                        // If a key is missing, getString throws partway, so fields assigned before
                        // the failure keep their new values and later ones keep their old ones.
                        sharetitle = arr.getString("share_title");
                        sharecontent = arr.getString("share_desc");
                        sharelogo = arr.getString("share_logo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the "Glory.share" service for share settings of type 3 on a worker thread, because
     * Android rejects network calls made on the main thread.
     */
    private void getShareTitle() {
        new Thread() {
            public void run() {
                // Any exception from the request or the JSON parsing is caught and dropped, so no
                // message is posted and the share fields keep their defaults.
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Glory.share");
                    params.put("type", 3);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Share.sendEmptyMessage(1);
                    } else {
                        // Expects a body shaped like {"data":{"code":"0","info":{...}}}; only a
                        // "0" code forwards the "info" object, as message 0.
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
     * Each callback only shows a toast naming the platform; nothing else on the screen depends on
     * the share result.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(BookPayFinish.this, platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(BookPayFinish.this, platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(BookPayFinish.this, platform + " 分享取消了");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share library can complete a share that went through a
        // platform's own screen and then call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires the intent to carry a serializable List of book entries under "list". The list is
     * cleared and refilled in place; the adapter is created on the first call and only notified on
     * later calls.
     */
    private void showData() {
        if (list != null) list.clear();
        list.addAll((List<OrderM.OrderInfo.BookInfo>) getIntent().getSerializableExtra("list"));
        if (adapter == null) {
            adapter = new BookInfoAdapter();
            lv_Book.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Hides the points icon, the separate pay layout and the redemption-code row, then relabels
     * the two buttons and fills the amount and points lines.
     */
    private void init() {
        tv_BookName = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_name);
        tv_BooKPay = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_price);
        tv_GetIn = (TextView) findViewById(R.id.zhifu_finish_gongyong_tv_jifen);
        lv_Book = (ListView) findViewById(R.id.payfinish_lv_book);
        iv_Integral = (ImageView) findViewById(R.id.zhifu_finish_iv_jifen);
        iv_Integral.setVisibility(View.GONE);
        ll_Pay = (LinearLayout) findViewById(R.id.zhifu_finish_book_shipin_lay);
        ll_Pay.setVisibility(View.GONE);
        li_duihuanma = (LinearLayout) findViewById(R.id.li_duihuanma);
        li_duihuanma.setVisibility(View.GONE);
        tv_buyname = (TextView) findViewById(R.id.tv_buyname);
        // Only single-item purchases get a name line; for type 1 the names appear in the list view
        // instead.
        if (getIntent().getIntExtra("type", -1) == -1)
            tv_buyname.setText("购买名称：" + bookname);

        btu_go = (Button) findViewById(R.id.btu_go);
        btu_go.setText("继续购买");
        btu_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookPayFinish.this, BookShop.class);
                startActivity(intent);
            }
        });

        btu_back = (Button) findViewById(R.id.btu_back);
        btu_back.setText("查看订单");
        btu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookPayFinish.this, MineOrder.class);
                startActivity(intent);
            }
        });

        tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
        // Wraps the price in a currency symbol and unit, so a "price" of "25.00" shows as
        // "￥25.00元"; an absent extra is concatenated as the text "null".
        tv_paymoney.setText("￥" + price + "元");

        tv_getjifen = (TextView) findViewById(R.id.tv_getjifen);
        tv_getjifen.setText(integraluser + "分");
    }


    /**
     * An inner class, so it reads the activity's list field directly; each row shows only the book
     * name.
     */
    public class BookInfoAdapter extends BaseAdapter {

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
            // A row is inflated only when no recycled view is supplied; a recycled row is simply
            // relabelled below.
            if (convertView == null) {
                convertView = LayoutInflater.from(BookPayFinish.this).inflate(R.layout.item_baoban_finish, null);
            }
            TextView tv_Title = (TextView) convertView.findViewById(R.id.item_finish_tv_title);
            tv_Title.setText(list.get(position).getBook_name());

            return convertView;
        }
    }
}
