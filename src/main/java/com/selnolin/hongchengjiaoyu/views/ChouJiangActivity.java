/*
 * A WebView screen that loads the URL from the "link" extra and sets its title from the integer
 * "type" extra. For types 1 and 5 it shows a share icon and calls getShareTitle, which fetches
 * share text on a background thread and posts it to handler_Share. That handler fills sharetitle,
 * sharecontent and sharelogo, which the share click reads later, so a click before the reply
 * arrives uses the empty defaults. A network observer drives connect() and net(), which only flip
 * the three flags. onActivityResult forwards to UMShareAPI so share results reach umShareListener.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChouJiangActivity extends BaseActivity {

    private WebView web;
    private ImageView imv_share;
    private NetObsever obsever;
    /**
     * Passed to setCallback by both share buttons; each callback only shows a toast with the
     * outcome.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(ChouJiangActivity.this, " 分享成功");
        }

        /**
         * @descrption 分享错误的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override

        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(ChouJiangActivity.this, " 分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(ChouJiangActivity.this, " 取消分享");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp__info);
        // The default of -1 means a missing extra matches none of the branches, so changeTitle is
        // never called; titles are set only for types 1, 2, 3, 5 and 7.
        if (getIntent().getIntExtra("type", -1) == 1){
            changeTitle("活动");
            imv_share = (ImageView) findViewById(R.id.imv_share);
            imv_share.setVisibility(View.VISIBLE);
            imv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage image;
                    // If the reply has not arrived or share_logo was empty, the bundled logo is
                    // used; otherwise the logo path is appended to HttpIp.Ip.
                    if (TextUtils.isEmpty(sharelogo)){
                        image = new UMImage(ChouJiangActivity.this, R.drawable.logo_white);//资源文件
                    }else{
                        image = new UMImage(ChouJiangActivity.this, HttpIp.Ip + sharelogo);//网络图片
                    }
                    // The shared link comes from the "link_yuan" extra, not the "link" extra that
                    // the WebView loads.
                    new ShareAction(ChouJiangActivity.this)
                            .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(sharecontent)
                            .withTitle(sharetitle)
                            .withMedia(image)
                            .withTargetUrl(getIntent().getStringExtra("link_yuan"))
                            .setCallback(umShareListener).open();
                }
            });
            // This runs after the listener is attached, so the share fields are filled only once
            // the server replies.
            getShareTitle();
        }
        if (getIntent().getIntExtra("type", -1) == 2){
            changeTitle("解析");
        }
        if (getIntent().getIntExtra("type", -1) == 3){
            changeTitle("二维码扫描");
        }
        if (getIntent().getIntExtra("type", -1) == 5){
            changeTitle("投票中心");
            imv_share = (ImageView) findViewById(R.id.imv_share);
            imv_share.setVisibility(View.VISIBLE);
            imv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike type 1, this branch always builds a network image from sharelogo and
                    // sends sharetitle as the share text, without a separate title.
                    UMImage image = new UMImage(ChouJiangActivity.this, HttpIp.Ip + sharelogo);//网络图片
                    new ShareAction(ChouJiangActivity.this)
                            .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(sharetitle)
                            .withMedia(image)
                            .withTargetUrl(getIntent().getStringExtra("link_yuan"))
                            .setCallback(umShareListener).open();
                }
            });
            getShareTitle();
        }
        if (getIntent().getIntExtra("type", -1) == 7){
            changeTitle("物流");
        }
        // init must run first because showData dereferences web.
        init();
        showData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share SDK receive the result from the app it opened and call
        // umShareListener.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Created as a field during construction on the UI thread, so handleMessage runs there. Only
     * what 0 is handled; the 1 and 2 codes sent on an empty reply or a nonzero code are ignored.
     */
    private Handler handler_Share = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    JSONObject arr = (JSONObject)msg.obj;
                    try {
                        // The keys are read in order, so if a later key is missing, the earlier
                        // fields keep their new values and the rest keep their old ones.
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
     * Both share types request type 5 from the Glory.share service. Any exception, such as
     * malformed JSON or a network error, is swallowed, and then no message is posted.
     */
    private void getShareTitle(){

        new Thread(){
            @Override
            public void run() {
                try {
                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("service", "Glory.share");
                    paramsMap.put("type", 5);

                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, paramsMap);
                    Log.i("Get", jsonStr);
                    if (TextUtils.isEmpty(jsonStr)){
                        handler_Share.sendEmptyMessage(1);
                    }else {
                        JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
                        // For example, {"data":{"code":"0","info":{"share_title":…}}} sends the
                        // info object as what 0; any other code sends what 2.
                        if (job.getString("code").toString().equals("0")){
                            Message message = new Message();
                            message.what = 0;
                            message.obj = job.getJSONObject("info");
                            handler_Share.sendMessage(message);
                        }else {
                            handler_Share.sendEmptyMessage(2);
                        }
                    }
                }catch (Exception e){
                }
            }
        }.start();
    }

    private String sharetitle = "";
    private String sharecontent = "";
    private String sharelogo = "";

    /**
     * isNet starts true. net() clears it only on the first loss in a row, guarded by isNoFirst.
     * connect() restores it only once after a loss, guarded by isFirst, so repeated events of the
     * same kind are ignored.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * In this class a reconnect only resets the flags; the page is not reloaded.
     */
    protected void connect() {
        if (!isNet) {
            if (!isFirst){
                isFirst = true;
                isNoFirst = false;
                isNet = true;
            }

        }
    }

    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    /**
     * The observer is registered first, so if it throws, the WebView is never configured or
     * loaded, and the exception is only logged.
     */
    private void showData() {
        try {
            obsever = new NetObsever(this);
            obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

                @Override
                public void onConnect() {// 有网
                    connect();
                }

                @Override
                public void netState() {// 没网
                    net();
                }

            });
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.getSettings().setDisplayZoomControls(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // The second setLayoutAlgorithm call replaces the first, so SINGLE_COLUMN is in
            // effect.
            web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            web.setWebViewClient(new WebViewClient());
            web.setWebChromeClient(new WebChromeClient());
            web.loadUrl(getIntent().getStringExtra("link"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // obsever is assigned inside showData's try block.
        obsever.stopNetStateUpdate();
        if (web != null) {
            web.destroyDrawingCache();
            web.destroy();
        }
    }

    private String jf_name = "";

    private void init() {
        jf_name = "投票中心";
        // The WebView must be found here before showData configures it.
        web = (WebView) findViewById(R.id.web);
    }
}
