/*
 * Shows one message in detail and lets the user like or unlike it. getData and checkZan each put a
 * request on the NoHttp queue created in onCreate, tagged GET_DATA or CHECK_ZAN. One listener
 * class routes each response by that tag and shows a loading dialog while the request runs. The
 * detail response sets isZan from the server's state before showData renders the title, time, like
 * count and HTML body. A like response flips isZan and updates the count and icon in place. The
 * message id comes from the "id" intent extra and the user id from stored preferences.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.ixnotro.txtapp.ToastUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 消息中心详情
*/

public class MessageCenterDetail extends BaseActivity implements View.OnClickListener {

    private ImageView iv_zantu;
    private NetObsever obsever;
    private TextView tv_Title, tv_Time;
    private LinearLayout ll_kufu;
    private TextView tv_number;

    private ProgressDialog pd_get;
    private RequestQueue requestQueue;
    private MyDialog loadingDialog;
    /**
     * Request tags passed to the queue and switched on in onSucceed.
     */
    private static final int CHECK_ZAN = 0;
    private static final int GET_DATA = 1;
    private LinearLayout ll_dianzan;
    private Activity context;

    /**
     * Cleared by net() and set again by connect(), each acting once per change; this screen does
     * not reload on reconnect.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false, isFirst = false;
    private Handler handler_get = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (pd_get.isShowing())
                pd_get.dismiss();

            switch (msg.what) {
                case 0:
                    JSONObject data= (JSONObject) msg.obj;
                    showData(data);
                    break;
                case 1:
                    break;
                case 2:
                    PromptManager.showToast(MessageCenterDetail.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freedata_detail);
        context = this;
        // The queue and dialog must exist before getData, since the request and its listener's
        // onStart use them.
        requestQueue= NoHttp.newRequestQueue();
        loadingDialog=new MyDialog(this);
        changeTitle("详情");
        init();
        getData();
    }


    protected void connect() {
        if (!isNet)
            if (!isFirst) {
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

    protected void onDestroy() {
        super.onDestroy();
        obsever.stopNetStateUpdate();
        // Stops the request queue created in onCreate along with the network callbacks.
        requestQueue.stop();

    }

    private void init() {
        obsever = new NetObsever(this);
        obsever.requestNetStateUpdate(
                new NetObsever.NetStateListener() {
                    public void onConnect() {
                        connect();
                    }

                    public void netState() {
                        net();
                    }
                });

        tv_number= (TextView) findViewById(R.id.tv_number);
        iv_zantu= (ImageView) findViewById(R.id.iv_zantu);
        ll_dianzan= (LinearLayout) findViewById(R.id.ll_dianzan);

        ll_kufu = (LinearLayout) findViewById(R.id.ll_kufu);

        tv_Title = (TextView) findViewById(R.id.free_data_detail_tv_title);
        tv_Time = (TextView) findViewById(R.id.free_data_detail_tv_time);
        web = (WebView) findViewById(R.id.free_data_detail_tv_content);

        ll_kufu.setOnClickListener(this);
        ll_dianzan.setOnClickListener(this);
    }

    private void getData() {
        String infoUrl = HttpIp.WIp_Base
                + "service=User.MessageDetails&uid="
                +PreferencesUtils.getString(this,"id")
                +"&id="
                +getIntent().getStringExtra("id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Asks the network first and falls back to a cached copy if that request fails, so a
        // previously fetched detail can still be shown.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    /**
     * Expects the "info" object, and isZan must already be set because it picks the icon. Fields
     * are filled in order, so if "title" is missing the like count is set but the title, time and
     * body are not, and the exception is only logged.
     */
    protected void showData(JSONObject data) {
        try {
            if (isZan){
                iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zan));
            }else{
                iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zanwhite));
            }

            tv_number.setText(data.getString("news_like"));
            tv_Title.setText(data.getString("title"));
            tv_Time.setText(data.getString("sendtime"));
            // JavaScript is enabled before loading so scripts in the body can run. HttpIp.Ip
            // serves as the base for relative links and images in the HTML.
            web.getSettings().setJavaScriptEnabled(true);
            web.loadDataWithBaseURL(HttpIp.Ip, data.getString("details"), "text/html", "utf-8","");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    WebView web;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_kufu:
                // Offline goes to the no-network screen. Without a stored user id the user is sent
                // to Login; otherwise the chat screen opens with message_to 1.
                if (!isNet){
                    startActivity(new Intent(context,WuNetActivity.class));
                    return;
                }
                if (TextUtils.isEmpty(PreferencesUtils.getString(context,"id"))) {
                    startActivity(new Intent(context,Login.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class).putExtra("message_to", 1));
                }

                break;
            case R.id.ll_dianzan:
                // The like request is sent without checking isNet.
                checkZan();
                break;
        }
    }

    private void checkZan() {
        String infoUrl = HttpIp.WIp_Base
                + "service=User.messageLike&uid="
                +PreferencesUtils.getString(this,"id")
                +"&nid="
                +getIntent().getStringExtra("id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Network only, so a like toggle is never answered from the cache.
        inforequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(CHECK_ZAN, inforequest, onResponseListener);
    }

    /**
     * True when the current user has liked the message. It is set from the detail state, where 0
     * means liked and 1 means not, and flipped on each successful like request.
     */
    private boolean isZan=false;
    class MyOnResponseListener extends SimpleResponseListener<String> {
        public void onStart(int what) {
            super.onStart(what);
            // Shown for each request; onFinish hides it again.
            if (loadingDialog!=null) loadingDialog.show();
        }

        /**
         * 请求成功
         *
         * @param what     　
         * @param response
         */
        @Override
        public void onSucceed(int what, Response<String> response) {
            super.onSucceed(what, response);
            switch (what) {
                case GET_DATA:
                    try {
                        JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                        if (job.getInt("code") == 0) {
                            // A state other than 0 or 1 leaves isZan unchanged.
                            if (job.getJSONObject("info").getInt("state")==0){
                                isZan=true;
                            }else if (job.getJSONObject("info").getInt("state")==1){
                                isZan=false;
                            }
                            showData(job.getJSONObject("info"));
                        }else{
                            // A non-zero code shows the server's msg instead of the detail.
                            PromptManager.showToast(MessageCenterDetail.this,job.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CHECK_ZAN:
                    try {
                        JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                        // Only code 0 changes the screen; any other code is ignored without a
                        // message.
                        if (job.getInt("code") == 0) {
                            ToastUtil.show(context,job.getString("msg"));
                            // The like count is taken from the server's reply, not adjusted
                            // locally.
                            tv_number.setText(job.getJSONObject("info").getString("news_like"));
                            // isZan is inverted locally rather than read from the reply, and the
                            // icon is then redrawn to match it.
                            if (isZan){
                                isZan=false;
                            }else if (!isZan){
                                isZan=true;
                            }
                            if (isZan){
                                iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zan));
                            }else{
                                iv_zantu.setImageDrawable(getResources().getDrawable(R.drawable.zanwhite));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * 请求失败
         *
         * @param what     　
         * @param response
         */
        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures show nothing; onFinish still hides the loading dialog.
            super.onFailed(what, response);
        }

        public void onFinish(int what) {
            super.onFinish(what);
            if (loadingDialog!=null)
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

}
