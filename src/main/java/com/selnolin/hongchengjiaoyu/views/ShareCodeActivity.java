/*
 * Shows the user's own share code, invitation count and reward total, shares that code through the
 * Umeng share panel, and submits a code the user types. onCreate reads the user id from
 * preferences and queues three GET requests on one NoHttp queue, each tagged with a what constant.
 * A single listener class routes every response by that tag into the matching Gson bean and view.
 * The submit button sends the typed code and is disabled for two seconds through btnhandler, and a
 * successful submission closes the screen. onDestroy stops the network observer, then cancels and
 * stops the queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.domain.MyCodeBean;
import com.selnolin.domain.MyYaoQingBean;
import com.selnolin.domain.MyjiangliBean;
import com.selnolin.domain.SubmitBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

public class ShareCodeActivity extends Activity implements View.OnClickListener {
    private LinearLayout ll_yaoqing_num;
    private ImageView ll_share;
    private TextView iv_btn;
    private Button btn_back;
    private EditText et_input;
    private TextView tv_mycode, tv_yaoqing_num, tv_yaoqing_jinglibi;
    private LinearLayout ll_fenxiang_ma, ll_wodejiangli;
    private MyCodeBean code;
    private MyjiangliBean jiang;

    private MyDialog loadingDialog;
    private Activity context;

    /**
     * Tags passed to requestQueue.add and handed back as what to MyOnResponseListener, which
     * switches on them.
     */
    private static final int GET_DATA = 0;
    private static final int SUBMIT_DATA = 1;
    private static final int GET_NUM = 2;
    private static final int GET_JIANGLI = 3;
    /**
     * Parsed from the id preference in onCreate; a missing or non-numeric value throws before the
     * screen is built.
     */
    private int uid;
    private RequestQueue requestQueue;

    private Gson gson;
    private MyYaoQingBean num;
    private SubmitBean submit;
    private NetObsever obsever;
    /**
     * Same loss/reconnect debounce as in SelectShi, but connect() here triggers no refetch.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_code);

        gson = new Gson();

        context = this;
        loadingDialog = new MyDialog(context);
        // uid must be set before the get methods build their URLs, and requestQueue must exist
        // before they add to it, so these steps keep this order.
        uid = Integer.valueOf(PreferencesUtils.getString(this, "id"));
        initView();
        requestQueue = NoHttp.newRequestQueue();
        getMyCode();
        getMyNum();
        getJiangNum();
        btn_back.setOnClickListener(this);
        iv_btn.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_fenxiang_ma.setOnClickListener(this);

    }

    /**
     * With REQUEST_NETWORK_FAILED_READ_CACHE, NoHttp falls back to a cached reply when the network
     * request fails, so the shown code may come from an earlier visit.
     */
    private void getMyCode() {
        String infoUrl = HttpIp.WIp_Base + "service=User.UserShareCode&uid=" + uid + "";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    private void getMyNum() {
        String infoUrl = HttpIp.WIp_Base + "service=User.userYaoqing&uid=" + uid + "";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_NUM, inforequest, onResponseListener);
    }

    private void getJiangNum() {
        String infoUrl = HttpIp.WIp_Base + "service=User.userJiangli&uid=" + uid + "";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_JIANGLI, inforequest, onResponseListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Besides binding views, registers the network observer and gives the reward and invitation
     * panels their own listeners, which open JiangliActivity and YaoQingNum.
     */
    private void initView() {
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

        et_input = (EditText) findViewById(R.id.et_input);
        btn_back = (Button) findViewById(R.id.btn_back_fen);
        tv_mycode = (TextView) findViewById(R.id.tv_mycode);
        iv_btn = (TextView) findViewById(R.id.iv_btn);
        tv_yaoqing_num = (TextView) findViewById(R.id.tv_yaoqing_num);
        tv_yaoqing_jinglibi = (TextView) findViewById(R.id.tv_yaoqing_jinglibi);
        ll_share = (ImageView) findViewById(R.id.ll_share);
        ll_fenxiang_ma = (LinearLayout) findViewById(R.id.ll_fenxiang_ma);
        ll_wodejiangli = (LinearLayout) findViewById(R.id.ll_wodejiangli);
        ll_wodejiangli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ShareCodeActivity.this, JiangliActivity.class);
                startActivity(intent);
            }
        });
        ll_yaoqing_num = (LinearLayout) findViewById(R.id.ll_yaoqing_num);
        ll_yaoqing_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ShareCodeActivity.this, YaoQingNum.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();

        // Pending requests are cancelled before the queue is stopped, so no response is routed to
        // this destroyed screen.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    /**
     * Only updates the flags; a reconnect here refetches nothing.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    public void onClick(View view) {
        // ll_share and ll_fenxiang_ma both start sharing. The reward and invitation panels are
        // handled by their own listeners from initView, not here.
        switch (view.getId()) {
            case R.id.btn_back_fen:
                finish();
                break;
            case R.id.ll_share:
                shareMyCode();
                break;
            case R.id.ll_fenxiang_ma:
                shareMyCode();
                break;
            case R.id.iv_btn:
                submitCode();
                // The button stays unclickable for 2000 ms whatever the reply time, so a double
                // tap within that window sends one request.
                iv_btn.setClickable(false);
                btnhandler.sendEmptyMessageDelayed(0, 2000);
                break;
        }
    }

    /**
     * Built on the main thread; any message it receives makes iv_btn clickable again.
     */
    Handler btnhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            iv_btn.setClickable(true);
        }
    };

    private void shareMyCode() {
        // code is set only after a GET_DATA response is parsed, so taps before that, or after a
        // failed fetch, do nothing.
        if (code == null) {
            return;
        }

        UMImage image = new UMImage(this, R.drawable.hplogo);

        // The panel offers four targets, and umShareListener reports the outcome as a toast.
        new ShareAction(ShareCodeActivity.this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("我的蓝桥分享码是“" + code.data.info.i_code + "”" +
                        "，免费刷取积分兑换海量视频题库！" +
                        "我们约在这里，你还在等什么?")
                .withTitle("蓝桥学堂")
                .withMedia(image)
                .withTargetUrl(
                        "http://android.myapp.com/myapp/detail.htm?apkName=com.selnolin.hongchengjiaoyu")
                .setCallback(umShareListener)
                .open();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            PromptManager.showToast(ShareCodeActivity.this, " 分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast(ShareCodeActivity.this, " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast(ShareCodeActivity.this, " 取消分享");
        }
    };


    /**
     * The typed code is trimmed and then encoded with Uri.encode, e.g. "ab 12 " becomes ab%2012.
     * ONLY_REQUEST_NETWORK keeps the submission from ever using a cached reply.
     */
    private void submitCode() {
        String infoUrl = HttpIp.WIp_Base + "service=User.shareCode&uid=" + uid
                + "&i_code=" + Uri.encode(et_input.getText().toString().trim()) + "";
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(SUBMIT_DATA, inforequest, onResponseListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is also handed to UMShareAPI so the share flow started by shareMyCode can
        // deliver its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A new instance is made per request, but all of them share loadingDialog. Each request shows
     * it on start and dismisses it on finish, so the first of the three startup requests to finish
     * hides it while others may still be running.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            loadingDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_DATA:

                    // The bean is kept even when data.code is nonzero; the code text is set only
                    // for 0, which is also what shareMyCode reads.
                    code = gson.fromJson(response.get(), MyCodeBean.class);
                    if (code.data.code == 0) {
                        tv_mycode.setText(code.data.info.i_code);
                    }
                    break;
                case GET_NUM:
                    System.out.println("56546565" + response.get());
                    // Count and reward are shown as returned, with no code check; the + "" turns
                    // each value into text.
                    num = gson.fromJson(response.get(), MyYaoQingBean.class);
                    tv_yaoqing_num.setText(num.data.info.count + "");

                    break;
                case GET_JIANGLI:
                    System.out.println("56546565" + response.get());
                    jiang = gson.fromJson(response.get(), MyjiangliBean.class);
                    tv_yaoqing_jinglibi.setText(jiang.data.info.jiangli + "");

                    break;
                case SUBMIT_DATA:
                    // The server's msg is toasted in every case; code 0 also closes the screen.
                    submit = gson.fromJson(response.get(), SubmitBean.class);
                    Toast.makeText(context, submit.data.msg, Toast.LENGTH_SHORT).show();
                    if (submit.data.code == 0) {
                        finish();
                    }
                    break;

            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Any failed request, whether from startup or a submission, shows the same generic
            // toast.
            PromptManager.showToast(ShareCodeActivity.this, "网络请求失败");
        }

        @Override
        public void onFinish(int what) {
            super.onFinish(what);
            if (loadingDialog.isShowing() && loadingDialog != null)
                loadingDialog.dismiss();
        }
    }
}
