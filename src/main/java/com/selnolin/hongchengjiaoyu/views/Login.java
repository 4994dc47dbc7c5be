/*
 * Runs the login screen. It checks the phone number and password typed in, sends a login request
 * through a NoHttp request queue, and on success copies the returned user profile into preferences
 * and opens the next screen. Every request uses a MyOnResponseListener, which tells requests apart
 * by their what code (QIDONG, LOGIN or GET_VIP) and shows a progress dialog while each one runs. A
 * successful login first writes the user id, then queues the GET_VIP and QIDONG requests, which
 * read that id back from preferences, and also logs in through EMChatManager. A NetObsever calls
 * connect() and net(), which flip a small set of connectivity flags.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.selnolin.domain.PersonM;
import com.selnolin.hongchengjiaoyu.BaseLoginActivity;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetWorkUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseLoginActivity {
    /**
     * Holds the "data" object of the latest LOGIN response, whether the request succeeded or
     * failed.
     */
    private JSONObject job;
    /**
     * Each onStart creates a new dialog, so this always points to the dialog of the request that
     * started last.
     */
    private ProgressDialog pd_login;
    private Button btn_login;//登录
    private Activity context;
    private EditText et_Phone, et_Password;
    private String IP;
    private Gson gson;
    private RequestQueue requestQueue;

    /**
     * These what codes are passed to requestQueue.add and picked apart again in the switch
     * statements of MyOnResponseListener.
     */
    private static final int QIDONG = 0;
    private static final int LOGIN = 1;
    private static final int GET_VIP = 2;
    private TextView tv_title;
    private Button btn_back;
    /**
     * Stays null until a LOGIN response has code "0". onDestroy uses this to decide whether to
     * cancel the queue.
     */
    private PersonM personData;
    private TextView tv_lijizhuce;
    JSONObject job_QiDong; //启动信息
    private String version;
    private TelephonyManager telephonyMgr;
    private NetObsever obsever;
    /**
     * isNet, isNoFirst and isFirst start as true, false, false. Together they make connect() and
     * net() act only once per change of state.
     */
    private boolean isNet = true;
    private String qid;
    SharedPreferences sp;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    JSONObject jobVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A separate "spinfo" preferences file. In this file only "qid" is written to it, while
        // all other values go through PreferencesUtils.
        sp = getSharedPreferences("spinfo", Context.MODE_PRIVATE);
        // This one queue, owned by the activity, carries every request the screen sends.
        requestQueue = NoHttp.newRequestQueue();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hongpeng_login);
        telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // If the package lookup throws, version stays null.
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        init();
    }


/**
 * Trace: after net() has set isNet false, the first onConnect sets isFirst true, isNoFirst false
 * and isNet true. Later onConnect calls do nothing until net() runs again.
 */
protected void connect() {
    if (!isNet && !isFirst) {
        isFirst = true;
        isNoFirst = false;
        isNet = true;
    }
}

    /**
     * Acts only on the first net() call after a connect (isNoFirst false). It clears isFirst, so
     * the next connect() can run again.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    /**
     * Walks every network interface and every address on it, and returns the text form of the
     * first address that is not loopback and is IPv4.
     */
    public String getLocationHostIp() {
        Enumeration<NetworkInterface> en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // IPv6 and loopback addresses are skipped. Because the first match wins, the
                    // result depends on the order the system lists its interfaces.
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no address qualifies or when enumeration throws SocketException.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the observer so that it no longer calls connect() and net() on this finished
        // activity.
        obsever.stopNetStateUpdate();
        // Drops any pending message that would re-enable the login button.
        btnhandler.removeCallbacksAndMessages(null);
        if (pd_login != null && pd_login.isShowing())
            pd_login.dismiss();
        // A login that went through has queued the VIP and startup requests as it finished: they
        // are left to save what they get.
        if (personData == null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
    }

    /**
     * Registers the network observer, binds the views, and pre-fills the phone and password fields
     * with the true_tel and password values that showPreson saved after an earlier successful
     * login.
     */
    private void init() {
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
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);
        tv_lijizhuce = (TextView) findViewById(R.id.tv_lijizhuce);
        tv_lijizhuce.setVisibility(View.VISIBLE);
        tv_lijizhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Regist.class));
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("登录");
        btn_login = (Button) findViewById(R.id.denglu_btn_login);
        et_Phone = (EditText) findViewById(R.id.denglu_et_phone);
        et_Password = (EditText) findViewById(R.id.denglu_et_mima);
        if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "true_tel"))) {
            et_Phone.setText(PreferencesUtils.getString(this, "true_tel"));
        }
        if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "password"))) {
            et_Password.setText(PreferencesUtils.getString(this, "password"));
        }

    }


    /**
     * Matches exactly 11 digits. For example, "13812345678" passes: "138" fits the first group and
     * "12345678" fills \d{8}. "12812345678" fails because no group starts with "12".
     */
    public boolean isMobileNo(String mobiles) { // 验证手机号
        Pattern p = Pattern
                .compile("^((1[3|5|8][0-9])|(14[5|7])|(17[0|1|6|7|8]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //启动
    private void getQiDong() {
        // Reads "id" from preferences, so it must run after showPreson has stored the id of the
        // user who just logged in.
        String url = HttpIp.WIp_Base + "service=User.startUp" + "&uid=" + PreferencesUtils.getString(this, "id") +
                "&system=Android_" + Build.VERSION.RELEASE + "&phone_brand=" + Build.MANUFACTURER + "," +
                Build.MODEL + "&serial_number=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "&startup_ip=" + NetWorkUtils.getLocalIpAddress(this);
        Request<String> inforequest = NoHttp.createStringRequest(url);
        // With this cache mode, a network failure falls back to the cached response for the same
        // URL instead of failing.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(QIDONG, inforequest, onResponseListener);
    }


    //登录环信服务器
    @Override
    public void loginHuanxinServer(final String uname, final String upwd) {
        // Called from showPreson with the phone number as the chat user name.
        EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // 登陆成功，保存用户名密码
                HXSDKHelper.getInstance().setHXId(uname);
                HXSDKHelper.getInstance().setPassword(upwd);
                try {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话

                    EMChatManager.getInstance().loadAllConversations();
                    // The listener is added once for each successful login. Any exception here is
                    // printed and does not undo the stored id and password.
                    EMChatManager.getInstance().addConnectionListener(
                            new MyConnectionListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(final int code,final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    /**
     * 连接监听器
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // Moves the handling onto the UI thread, because logout() and toasts touch the UI.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Any other error code, when a network is present, takes no action.
                    if (error == -1023) {
                        // 帐号已经被移除，不做处理
                    } else if (error == -1014) {
                        //显示此账号已登录到其他设备
                        Login.this.logout();
                    } else if (!NetUtils.hasNetwork(Login.this)) {
                        //当前网络不可用，请检查网络设置
                        PromptManager.showToast(Login.this, "");
                    }
                }
            });
        }
    }

    //获取vip信息
    private void getVip() {
        // No cache mode is set here, so a network failure ends in onFailed, which ignores GET_VIP.
        String url = HttpIp.WIp_Base + "service=user.getUserInfo&uid=" + PreferencesUtils.getString(this, "id");
        Request<String> inforequest = NoHttp.createStringRequest(url);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_VIP, inforequest, onResponseListener);

    }

    @Override
    public void On_Enter(View view) {
        switch (view.getId()) {
            // Checks run in order: phone empty, then phone format, then password empty. Only the
            // first failure is shown.
            case R.id.denglu_btn_login:
                // 登录
                if (TextUtils.isEmpty(et_Phone.getText().toString())) {
                    PromptManager.showToast(Login.this, "请输入手机号");
                } else if (!isMobileNo(et_Phone.getText().toString())) {
                    PromptManager.showToast(Login.this, "手机号格式错误");
                } else {
                    // Copies the previous true_tel into yuan_tel once the phone passes the checks,
                    // even if the password is then found empty and no request is sent.
                    PreferencesUtils.putString(this, "yuan_tel", PreferencesUtils.getString(this, "true_tel"));
                    if (TextUtils.isEmpty(et_Password.getText().toString())) {
                        PromptManager.showToast(Login.this, "请输入密码");
                    } else {
                        // Uri.encode escapes characters such as & or + so they cannot break the
                        // query string.
                        String infoUrl = HttpIp.WIp_Base + "service=User.Login&mobile=" + Uri.encode(et_Phone.getText().toString()) + "&password=" + Uri.encode(et_Password.getText().toString());

                        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
                        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
                        MyOnResponseListener onResponseListener = new MyOnResponseListener();
                        // The button stays clickable until onStart runs for this request. onFinish
                        // turns it back on.
                        requestQueue.add(LOGIN, inforequest, onResponseListener);
                    }
                }
                break;
            case R.id.denglu_btn_wangji:
                startActivity(new Intent(Login.this, FindPwd.class));
                break;
            case R.id.denglu_btn_kuaisu:
                startActivity(new Intent(Login.this, Regist.class));
                break;

        }
    }

    /**
     * Saves the logged-in user's profile fields into preferences, queues GET_VIP, and starts the
     * chat login.
     */
    protected void showPreson() {
        try {
            PreferencesUtils.putBoolean(this, "isLogin", true);
            PreferencesUtils.putString(this, "mobile", personData.getInfo().getTel());
            PreferencesUtils.putString(this, "true_tel", personData.getInfo().getTrue_tel());
            PreferencesUtils.putString(this, "password", et_Password.getText().toString());
            // "id" has to be written before getVip(), because getVip builds its URL from the
            // stored value.
            PreferencesUtils.putString(this, "id", personData.getInfo().getId());
            getVip();
            loginHuanxinServer(et_Phone.getText().toString(), "123456");
            PreferencesUtils.putString(this, "nickname", personData.getInfo().getNickname());
            PreferencesUtils.putString(this, "logo", personData.getInfo().getLogo());
            PreferencesUtils.putString(this, "integral", personData.getInfo().getIntrgral());
            PreferencesUtils.putString(this, "isvip", personData.getInfo().getIsvip());
            PreferencesUtils.putString(this, "mandarin", personData.getInfo().getMandarin());
            PreferencesUtils.putString(this, "address", personData.getInfo().getAddress());
            PreferencesUtils.putString(this, "school", personData.getInfo().getSchool());
            PreferencesUtils.putString(this, "trainschool", personData.getInfo().getTrainschool());
            PreferencesUtils.putString(this, "token", personData.getInfo().getToken());
            PreferencesUtils.putString(this, "discuss", personData.getInfo().getDiscuss());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

      /**
       * Handles any message the same way: the what value is not checked, and the login button is
       * made clickable again.
       */
      Handler btnhandler = new Handler() {
          @Override
        public void handleMessage(Message msg) {
            btn_login.setClickable(true);
        }
    };


    /**
     * Shared by all three request types. Each method switches on the what code given at
     * requestQueue.add.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {

        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Runs for every request, including the GET_VIP and QIDONG requests queued after
            // login, so each one shows its own dialog and disables the button.
            pd_login = new ProgressDialog(Login.this);
            pd_login.setMessage("登陆中...");
            pd_login.show();
            btn_login.setClickable(false);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case QIDONG:
                    try {
                        JSONObject qidong = new JSONObject(response.get()).
                                getJSONObject("data");

                        // code is compared as the string "0". A missing key throws and is caught
                        // below, so nothing is saved.
                        if ("0".equals(qidong.getString("code").toString())) {
                            qid = qidong.get("info").toString();
                            // commit() writes synchronously, so "qid" is on disk before this
                            // callback returns.
                            sp.edit().putString("qid", qid).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case LOGIN:
                    try {
                        job = new JSONObject(response.get()).
                                getJSONObject("data");
                        // A non-zero code shows the server's "msg" text, and personData stays
                        // null.
                        if ("0".equals(job.getString("code").toString())) {
                            gson = new Gson();
                            // The same "data" object is parsed again, this time into PersonM with
                            // Gson.
                            personData = gson.fromJson(new JSONObject(response.get()).
                                    getJSONObject("data").toString(), PersonM.class);
                            // An empty "tid" sends the user to ChooseType. Otherwise MainActivity
                            // opens.
                            if (TextUtils.isEmpty(PreferencesUtils.getString(context, "tid"))) {
                                startActivity(new Intent(Login.this, ChooseType.class));
                            } else {
                                startActivity(new Intent(Login.this, MainActivity.class));
                            }
                            showPreson();
                            finish();
                            // Queued after showPreson, so the "id" it reads belongs to this login.
                            getQiDong();
                            PromptManager.showToast(Login.this, "登录成功");
                        } else {
                            PromptManager.showToast(Login.this, job.get("msg").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_VIP:
                    try {
                        jobVip = new JSONObject(response.get()).
                                getJSONObject("data");
                        // On code "0", stores pid, cid and aid from the nested "info" object.
                        if (jobVip.getString("code").toString().equals("0")) {
                            PreferencesUtils.putString(Login.this, "pid", jobVip.getJSONObject("info").getString("pid").toString());
                            PreferencesUtils.putString(Login.this, "cid", jobVip.getJSONObject("info").getString("cid").toString());
                            PreferencesUtils.putString(Login.this, "aid", jobVip.getJSONObject("info").getString("aid").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Only LOGIN failures are reported. The message comes from the "data" object of the
            // failure response's body.
            switch (what) {
                case LOGIN:
                    try {
                        job = new JSONObject(response.get()).getJSONObject("data");
                        PromptManager.showToast(Login.this, job.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFinish(int what) {
            // Dismisses the dialog held in pd_login, which belongs to the request that started
            // last.
            if (pd_login.isShowing())
                pd_login.dismiss();
            switch (what) {
                case LOGIN:
                    // The button is re-enabled by posting to btnhandler. The value 99 is not read
                    // there.
                    btnhandler.sendEmptyMessage(99);
                    break;
            }

        }

    }

}
