/*
 * Base activity for screens that use the chat login: each instance joins the application's
 * activity manager on create and leaves it on back press, and reports resume and pause to Umeng
 * analytics. When a non-empty "id" preference is stored, onCreate logs into the Easemob chat
 * server with the stored "true_tel" value. A successful login saves the credentials in
 * HXSDKHelper, loads conversations and attaches one connection listener, which onDestroy removes;
 * a -1014 disconnection calls logout, which blanks the stored profile and starts MainActivity.
 * Helpers toggle shared title-bar views by id and hide the soft keyboard on touches outside the
 * focused EditText.
 */
package com.selnolin.hongchengjiaoyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.helpdeskdemo.utils.CommonUtils;
import com.easemob.util.NetUtils;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.TApplication;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseLoginActivity extends FragmentActivity {

    /**
     * Static reference to the instance most recently resumed, assigned in onResume and returned by
     * getForegroundActivity.
     */
    private static BaseLoginActivity mForegroundActivity = null;

    /**
     * Listener attached after a successful chat login; null means none is attached, which both the
     * login success path and onDestroy check, so each instance adds at most one and removes it
     * once.
     */
    private MyConnectionListener mConnectionListener;

    public static BaseLoginActivity getForegroundActivity() {
        return mForegroundActivity;
    }

    public void setNull(String str) {
        TextUtils.isEmpty(str);
    }

    protected void onResume() {
        mForegroundActivity = this;
        // Umeng session start, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        // umeng统计
        MobclickAgent.onPause(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication application = (TApplication) getApplication();
        // Pushes this activity onto the application's activity stack; onBackPressed pops it again.
        application.getActivityManager().pushOneActivity(this);

        // requestWindowFeature must run before any content view is set, which subclasses do after
        // super.onCreate returns; calling it after setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-empty stored "id" marks a logged-in user, and the stored "true_tel" value is used
        // as the chat user name with a fixed password; logout blanks "id", so activities created
        // after it skip this login.
        if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
            loginHuanxinServer(PreferencesUtils.getString(this, "true_tel"), "123456");
        }
    }

    /**
     * Gets a random user name from CommonUtils and asks createAccountToServer to register it with
     * the same fixed password that login uses; its success and error handlers post to the UI
     * thread.
     */
    public void createRandomAccountAndLoginChatServer() {
        final String newUsername = CommonUtils.getRandomAccount();

        createAccountToServer(newUsername, "123456", new EMCallBack() {
            public void onSuccess() {

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }

            public void onProgress(int progress, String status) {

            }

            public void onError(final int code, final String message) {

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Runs the blocking createAccountOnServer call on a new thread so the caller is not blocked;
     * the callback therefore runs on that worker thread, and a null callback is allowed and simply
     * skipped.
     */
    private void createAccountToServer(final String uname, final String pwd, final EMCallBack callback) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                /*
                 * 执行创建账号代码
                 */
                try {
                    EMChatManager.getInstance().createAccountOnServer(uname, pwd);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (final EaseMobException e) {

                    if (callback != null) {
                        //注册失败
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Starts an asynchronous Easemob login; the SDK calls back later, on success saving the user
     * name and password in HXSDKHelper before loading conversations and attaching the connection
     * listener.
     */
    public void loginHuanxinServer(final String uname, final String upwd) {
        EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                HXSDKHelper.getInstance().setHXId(uname);
                HXSDKHelper.getInstance().setPassword(upwd);
                // Any exception from loading conversations or adding the listener is only printed,
                // so the login stands but the listener may not be attached.
                try {
                    EMChatManager.getInstance().loadAllConversations();
                    // 注册一个监听连接状态的listener
                    if (mConnectionListener == null) {
                        mConnectionListener = new MyConnectionListener();
                        EMChatManager.getInstance().addConnectionListener(mConnectionListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    protected void onDestroy() {
        // Removing the listener before destruction stops the SDK from calling back into a
        // destroyed activity; resetting the field keeps the "null means none attached" rule.
        if (mConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
            mConnectionListener = null;
        }
        super.onDestroy();
    }

    /**
     * These title helpers need the subclass layout to contain the ids they look up; when it does
     * not, findViewById returns null and the cast call throws a NullPointerException.
     */
    public void changeTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void HiddenTitle() {
        ((RelativeLayout) findViewById(R.id.rel_title)).setVisibility(View.GONE);
    }

    public void showTitle() {
        ((RelativeLayout) findViewById(R.id.rel_title)).setVisibility(View.VISIBLE);
    }

    /**
     * Both On_Back and On_Enter take the View argument a layout click handler needs and go through
     * onBackPressed, so the activity is also popped from the application's stack.
     */
    public void On_Back(View v) {
        onBackPressed();
    }

    public void On_Enter(View v) {
        onBackPressed();
    }

    public void HiddenBtnBack() {
        ((Button) findViewById(R.id.btn_back)).setVisibility(View.GONE);
    }

    /**
     * Wires btn_back straight to finish(), which, unlike On_Back, bypasses onBackPressed and so
     * does not pop the activity from the application's stack.
     */
    public void back() {
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture; the event is then always passed to super
        // so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hit test in window coordinates: getLocationInWindow fills l with the view's left and top.
     * Example: an EditText at (40,200) sized 300x60 spans x 40..340 and y 200..260, so a touch at
     * (100,230) keeps the keyboard and one at (100,300) hides it. The comparisons are strict, so a
     * touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略这个事件。
        return false;
    }

    /**
     * 触摸点落在当前获取焦点的EditText之外时隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has a null token; isShouldHideInput returns true only
        // for a non-null view, so v is never null here.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS the keyboard stays up if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * These show/hide pairs switch between VISIBLE and GONE, so a hidden view takes no layout
     * space; each needs its id in the current layout.
     */
    public void showTopCar() {
        ((FrameLayout) findViewById(R.id.frame_shopcar)).setVisibility(View.VISIBLE);
    }

    public void HideTopCar() {
        ((FrameLayout) findViewById(R.id.frame_shopcar)).setVisibility(View.GONE);
    }

    public void showRDelete() {
        ((ImageView) findViewById(R.id.iv_delete)).setVisibility(View.VISIBLE);
    }

    public void hideRDelete() {
        ((ImageView) findViewById(R.id.iv_delete)).setVisibility(View.GONE);
    }

    public void showNew() {
        ((TextView) findViewById(R.id.mine_address_tv_new)).setVisibility(View.VISIBLE);
    }

    public void hideNew() {
        ((TextView) findViewById(R.id.mine_address_tv_new)).setVisibility(View.GONE);
    }

    //购物车删除选项
    public void showDelete() {
        ((TextView) findViewById(R.id.mine_shopcar_tv_delete)).setVisibility(View.VISIBLE);
    }

    public void hideDelete() {
        ((TextView) findViewById(R.id.mine_shopcar_tv_delete)).setVisibility(View.GONE);
    }

    //分享
    public void showShare() {
        ((ImageView) findViewById(R.id.imv_share)).setVisibility(View.VISIBLE);
    }

    public void hideShare() {
        ((ImageView) findViewById(R.id.imv_share)).setVisibility(View.GONE);
    }

    //保存
    public void showSave() {
        ((Button) findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);
    }

    public void hideSave() {
        ((Button) findViewById(R.id.btn_save)).setVisibility(View.GONE);
    }

    public void showGiftExchange() {
        ((TextView) findViewById(R.id.lipin_duihuan_tv)).setVisibility(View.VISIBLE);
    }

    public void hideGiftExchange() {
        ((TextView) findViewById(R.id.lipin_duihuan_tv)).setVisibility(View.GONE);
    }

    //标签
    public void showBiaoQian() {
        ((TextView) findViewById(R.id.biaoqian_tv)).setVisibility(View.VISIBLE);
    }

    public void hideBiaoQian() {
        ((TextView) findViewById(R.id.biaoqian_tv)).setVisibility(View.GONE);
    }

    //报班记录
    public void showBaoBan() {
        ((TextView) findViewById(R.id.online_baobanjilu)).setVisibility(View.VISIBLE);
    }

    public void hideBaoBan() {
        ((TextView) findViewById(R.id.online_baobanjilu)).setVisibility(View.GONE);
    }

    /**
     * Sets Params.loggedOut, stores isLogin as false and blanks each stored profile string;
     * blanking "id" stops later onCreate calls from logging into chat. This activity is not
     * finished here.
     */
    public void logout() {
        Intent intent = new Intent(BaseLoginActivity.this, MainActivity.class);
        Params.loggedOut=true;
        PreferencesUtils.putBoolean(BaseLoginActivity.this, "isLogin", false);
        PreferencesUtils.putString(this, "id", "");
        Log.i("uid", PreferencesUtils.getString(this, "id"));
        PreferencesUtils.putString(this, "nickname", "");
        PreferencesUtils.putString(this, "logo", "");
        PreferencesUtils.putString(this, "integral", "");
        PreferencesUtils.putString(this, "isvip", "");
        PreferencesUtils.putString(this, "mandarin", "");
        PreferencesUtils.putString(this, "address", "");
        PreferencesUtils.putString(this, "school", "");
        PreferencesUtils.putString(this, "trainschool", "");
        PreferencesUtils.putString(this, "token", "");
        PreferencesUtils.putString(this, "discuss", "");
        PreferencesUtils.putString(this, "item", "");
        PreferencesUtils.putString(this, "rank", "");

        intent.putExtra("ti", 1);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity by default; it is then removed from the
        // application's stack.
        super.onBackPressed();
        TApplication application = (TApplication) getApplication();
        application.getActivityManager().popOneActivity(this);
    }

    /**
     * Inner class so it can reach runOnUiThread and logout on the owning activity; disconnection
     * handling is posted to the UI thread.
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            BaseLoginActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 按环信断开连接的错误码处理
                    if (error != -1023) {
                        if (error == -1014) {
                            logout();
                        } else {
                            NetUtils.hasNetwork(BaseLoginActivity.this);
                        }
                    }
                }

            });
        }
    }

}
