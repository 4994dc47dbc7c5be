/*
 * Shows the confirmation screen after a points exchange, filling its labels from the Intent extras
 * (cdkey, jf_name, jf_integral, num) sent by BookJiFenDuiHuanActivity. At the same time a
 * background thread fetches sharing text, and handler_Share stores it on the main thread in
 * sharetitle, sharecontent and sharelogo. The share icon later reads those three fields, so until
 * the reply arrives (or if it fails) the share panel opens with empty text and the bundled logo.
 * The other clickable views lead to the login screen, the helpdesk chat, the book shop or the main
 * screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换完成页面
 */
public class BookJiFenDhOkActivity extends BaseActivity implements View.OnClickListener {

    private TextView duihuan_code;
    private TextView tv_product;
    private TextView tv_num;
    private TextView tv_jf;
    private LinearLayout lay_Online;
    private Button btn_back;
    private Button btu_continue;
    private Intent in;
    private String cdkey;
    private String jf_id;
    private String jf_name;
    private String jf_integral;
    private ImageView imv_share;
    private String num;
    private RelativeLayout re_kefu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifenduihuan_finish_layout);
        changeTitle("兑换成功");
        imv_share = (ImageView) findViewById(R.id.imv_share);
        imv_share.setVisibility(View.VISIBLE);
        // The extras are read before init() because init() writes them straight into the
        // TextViews; a missing extra shows as "null" in the concatenated labels.
        back();
        in = getIntent();
        cdkey = in.getStringExtra("cdkey");
        jf_id = in.getStringExtra("jf_id");
        jf_name = in.getStringExtra("jf_name");
        jf_integral = in.getStringExtra("jf_integral");
        num = in.getStringExtra("num");
        init();
        // Runs asynchronously, so the share fields stay at their empty defaults until
        // handler_Share receives message 0.
        getShareTitle();
    }

    private Handler handler_Share = new Handler() {
        // Runs on the main thread, so the share fields are written on the same thread that reads
        // them in the share click handler.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Only what == 0 carries data; messages 1 (empty reply) and 2 (non-zero code)
                // match no case and leave the previous values in place.
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    try {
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

    private void getShareTitle() {
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Glory.share");
                    // type 4 selects which share text the "Glory.share" service returns; the same
                    // request shape with another type would fetch different share content.
                    params.put("type", 4);
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    Log.i("Get", jsonStr);

                    // 判断网络请求结果
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_Share.sendEmptyMessage(1);
                    } else {
                        // The reply is expected to wrap its payload in a "data" object holding
                        // "code" and, on success, "info".
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");

                        // A code of "0" means success; any other code is reported as message 2.
                        if (job.getString("code").toString().equals("0")) {
                            Message message = new Message();
                            message.what = 0;

                            // 携带分享信息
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
     * 分享
     */
    private String sharetitle = "", sharecontent = "", sharelogo = "";
    private String title = "";

    public void init() {
        re_kefu = (RelativeLayout) findViewById(R.id.re_kefu);
        re_kefu.setOnClickListener(this);
        btu_continue = (Button) findViewById(R.id.btu_continue);
        btu_continue.setOnClickListener(this);
        btn_back = (Button) findViewById(R.id.btn_dh_back);
        btn_back.setOnClickListener(this);
        duihuan_code = (TextView) findViewById(R.id.duihuan_code);
        duihuan_code.setText("兑换码：" + cdkey);
        tv_product = (TextView) findViewById(R.id.duihuan_finish_tv_shangpinming);
        tv_product.setText(jf_name);
        tv_num = (TextView) findViewById(R.id.duihuan_finish_tv_g);
        tv_num.setText(num);
        tv_jf = (TextView) findViewById(R.id.duihuan_finish_tv_jifen);
        tv_jf.setText(jf_integral + "分");
        lay_Online = (LinearLayout) findViewById(R.id.jifen_duihuan_finish_ll_lianxi);
        lay_Online.setClickable(true);
        lay_Online.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty stored "id" is treated as not logged in, so the user is sent to Login
                // first; otherwise LoginActivity is opened with message_to = 1.
                if (TextUtils.isEmpty(PreferencesUtils.getString(BookJiFenDhOkActivity.this, "id"))) {
                    startActivity(new Intent(BookJiFenDhOkActivity.this, Login.class));
                } else {
                    startActivity(new Intent(BookJiFenDhOkActivity.this, LoginActivity.class)
                            .putExtra("message_to", 1));
                }

            }
        });

        imv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMImage thumb;
                // An empty sharelogo falls back to the bundled logo; otherwise the server's
                // relative path is appended to HttpIp.Ip, e.g. "/logo.png" becomes HttpIp.Ip +
                // "/logo.png".
                if (TextUtils.isEmpty(sharelogo))
                    thumb = new UMImage(BookJiFenDhOkActivity.this, R.drawable.logo_white);
                else
                    thumb = new UMImage(BookJiFenDhOkActivity.this, HttpIp.Ip + sharelogo);

                new ShareAction(BookJiFenDhOkActivity.this)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText(sharecontent)
                        .withTitle(sharetitle)
                        .withMedia(thumb)
                        .withTargetUrl(HttpIp.Ip + "/index.php?g=Portal&m=Share&a=index")
                        .setCallback(umShareListener)
                        .open();
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.re_kefu:
                // Only logged-out users react here; with a stored id the click does nothing.
                if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
                    startActivity(new Intent(this, Login.class));
                }
                break;
            case R.id.btu_continue:
                // The "fromdh" extra marks that the shop was opened from this exchange screen.
                intent = new Intent(this, BookShop.class);
                finish();
                intent.putExtra("fromdh", "1");
                startActivity(intent);
                break;
            case R.id.btn_dh_back:
                // Going back also closes the book shop screen held in Params.bookshop, so the shop
                // is not left under the main screen.
                intent = new Intent(this, MainActivity.class);
                finish();
                // Params.bookshop is null once the shop screen has been destroyed.
                if (Params.bookshop != null) {
                    Params.bookshop.finish();
                }
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 分享结果的监听
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // Each callback reports its result with a toast that names the platform.
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(BookJiFenDhOkActivity.this, platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(BookJiFenDhOkActivity.this, platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(BookJiFenDhOkActivity.this, platform + " 分享取消了");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from platform login or share screens to the share SDK so
        // umShareListener can receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending share messages so a reply that arrives after close is not handled; the
        // network thread itself is not stopped.
        handler_Share.removeCallbacksAndMessages(null);
    }
}
