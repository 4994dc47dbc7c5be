/*
 * Shows the completion screen after paying for a cart of books. The amount, the points and the
 * list of purchased books all come from the launching intent, and the list is drawn by an external
 * adapter. A worker thread fetches share text and posts it to a main-thread handler, and the share
 * button uses whatever values have arrived. Clicks are dispatched by view id to close the screen,
 * go to the shopping cart, or open the paid order's detail.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.adapter.CarBookFinishAdapter;
import com.selnolin.domain.BookBean;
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

public class CarBookFinish extends BaseActivity
{
    private ListView lv_Info;
    private TextView tv_Money, tv_JiFen;
    /**
     * Passed to the adapter by reference, so showData can clear and refill it and then just
     * notify.
     */
    private List<BookBean> list = new ArrayList<>();
    private CarBookFinishAdapter adapter;

    private ImageView imv_share;

    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView(R.layout.activity_car_zhifu_finish);
        changeTitle("支付完成");

        imv_share = (ImageView) findViewById(R.id.imv_share);
        imv_share.setVisibility(View.VISIBLE);

        imv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image;

                // sharelogo stays "" until the share request succeeds, so early taps use the
                // bundled logo.
                if (TextUtils.isEmpty(sharelogo))
                    image = new UMImage(CarBookFinish.this, R.drawable.logo_white);
                else
                    image = new UMImage(CarBookFinish.this, HttpIp.Ip + sharelogo);

                // Title and text are the handler's last values, empty before the response arrives;
                // results come back through umShareListener as toasts.
                new ShareAction(CarBookFinish.this)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText(sharecontent)
                        .withTitle(sharetitle)
                        .withMedia(image)
                        .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=index")
                        .setCallback(umShareListener)
                        .open();
            }
        });

        // Runs alongside the setup below; its result arrives later through handler_Share.
        getShareTitle();

        // init binds the views that showData writes to, so it must run first.
        init();
        showData();
    }

    /**
     * Expects "money" and "integral" as string extras, shown exactly as given with no currency or
     * unit added, and a serializable List of BookBean under "list".
     */
    private void showData()
    {
        tv_Money.setText(getIntent().getStringExtra("money"));
        tv_JiFen.setText(getIntent().getStringExtra("integral"));
        list.clear();
        // A missing "list" extra is not handled here, so the launching screen must always supply
        // one.
        list.addAll((List<BookBean>) getIntent().getSerializableExtra("list"));
        if (adapter == null)
        {
            adapter = new CarBookFinishAdapter(this, list);
            lv_Info.setAdapter(adapter);
        } else
        {
            adapter.notifyDataSetChanged();
        }

    }

    //分享内容
    private String sharetitle = "", sharecontent = "", sharelogo = "";

    //接收分享信息
    private Handler handler_Share = new Handler() {
        // Bound to the main looper because the activity creates it on the UI thread. Only message
        // 0 carries the info object; 1 and 2 match no case, so the share fields keep their
        // previous values.
        public void handleMessage(android.os.Message msg) {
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
            }
        }
    };

    /**
     * Each outcome just shows a toast with the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(CarBookFinish.this, platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(CarBookFinish.this, platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(CarBookFinish.this, platform + " 分享取消了");
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share library receive results from the platform screens it opened, so
        // umShareListener gets called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same request as the other finish screens: the "Glory.share" service with type 3, on a worker
     * thread because network calls are not allowed on the main thread.
     */
    private void getShareTitle() {
        new Thread() {
            public void run() {
                // Failures from the network or JSON parsing are swallowed by the catch below,
                // leaving the share defaults.
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Glory.share");
                    params.put("type", 3);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Share.sendEmptyMessage(1);
                    }
                    else
                        {
                            // A "code" other than "0" inside "data" posts message 2. A missing
                            // "data" or "code" throws instead and posts nothing.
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

    private void init()
    {
        lv_Info = (ListView) findViewById(R.id.finish_baoban);
        tv_Money = (TextView) findViewById(R.id.zhifu_finish_tv_money);
        tv_JiFen = (TextView) findViewById(R.id.zhifu_finish_tv_jifen);
    }

    @Override
    public void On_Enter(View view)
    {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Sends the user back to the shopping cart to keep buying.
            case R.id.zhifu_finish_btn_jixu:
                startActivity(new Intent(this, MineShopCar.class));
                finish();
                break;
            case R.id.zhifu_finish_btn_back:
                intent = new Intent(this, OrderDetail.class);
                // The order detail screen receives the order id under the key "orderid".
                intent.putExtra("orderid", getIntent().getStringExtra("orderid"));
                startActivity(intent);
                finish();
                break;
        }
    }
}
