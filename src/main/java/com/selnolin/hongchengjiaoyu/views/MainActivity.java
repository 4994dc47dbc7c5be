/*
 * Hosts the app's four main tabs, which swap fragments in R.id.container. While the views are
 * built, it checks the server version on a worker thread. handler_get receives the result on the
 * main thread, and any version difference opens an update dialog. Accepting downloads the APK into
 * the cache folder, checks that its signatures match this app's, and opens the installer through a
 * FileProvider. The back key must be pressed twice within 2 s to stop MediaService and end the
 * process. Every touch is passed to the registered MyOnTouchListener objects before normal
 * dispatch.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.mainfragment.ClassOnlineFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.ExaminationFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.HomeFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.OnlineClassFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.UserCenterFragment;
import com.selnolin.hongchengjiaoyu.receiver.MediaService;
import com.selnolin.hongchengjiaoyu.utils.Util;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.selnolin.utils.Tools;
import com.whh.view.MyAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Positions 0 to 3 match the home, product, shopping and my tabs in onCheckedChanged.
     */
    private List<Fragment> fragments;
    /**
     * The fragment now visible; changeFragment hides it before showing the next one.
     */
    private Fragment lastFragment;

    RadioGroup tab_menu;
    RadioButton rb_menu_home;

    RadioButton rb_menu_product;

    RadioButton rb_menu_shopping;

    RadioButton rb_menu_my;
    /**
     * Time of the last back press; it starts at 0, so the first press is always more than 2000 ms
     * later.
     */
    private long mExitTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is started on top only when the "ti" extra is 1 and Params.loggedOut is set. The
        // main layout is still built underneath it.
        if (getIntent().getIntExtra("ti", -1) == 1 && Params.loggedOut == true) {
            startActivity(new Intent(this, Login.class));
        }

        setContentView(R.layout.activity_mian);
        initView();
        initFragments();
        tab_menu.setOnCheckedChangeListener(this);
        // 初始化选中主页
        rb_menu_home.setChecked(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    private void initView() {

        //退出提示
        toast = new Toast(this);
        // Builds the shared toast that showToast displays and onPause cancels; it is rebuilt each
        // time this activity is created.
        imageView = new ImageView(this);
        imageView.setBackground(getResources().getDrawable(R.drawable.tuichu));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(imageView);

        tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
        rb_menu_home = (RadioButton) findViewById(R.id.rb_menu_home);
        rb_menu_product = (RadioButton) findViewById(R.id.rb_menu_product);
        rb_menu_shopping = (RadioButton) findViewById(R.id.rb_menu_shopping);
        rb_menu_my = (RadioButton) findViewById(R.id.rb_menu_my);

        getVerson();
    }

    /**
     * Asks for "Company.getVersion". Code "0" posts the "info" object as what 0, and other codes
     * post what 2 with the server's "msg". An empty reply posts what 1, which handler_get ignores,
     * and any parse exception ends the thread without a message.
     */
    private void getVerson() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Company.getVersion");
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        JSONObject job = new JSONObject(jsonStr);
                        JSONObject jo = job.getJSONObject("data");

                        if (jo.getString("code").toString().equals("0")) {
                            Message message = Message.obtain();
                            message.obj = jo.getJSONObject("info");
                            message.what = 0;
                            handler_get.sendMessage(message);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = jo.getString("msg");
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Also used by downLoadApk, which reports a failed download as what 2 so it shows as a toast.
     */
    private Handler handler_get = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject arr = (JSONObject) msg.obj;
                    showData(arr);
                    break;
                case 2:
                    PromptManager.showToast(MainActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
        ;
    };

    protected void showData(JSONObject arr) {
        try {
            // Any string difference triggers the dialog, not only a higher version: "1.3" against
            // "1.2" asks to update, and so would the reverse. A missing key throws here, and then
            // no dialog appears.
            if (!Tools.getVersion(this).equals(arr.getString("version_number")))
                showUpdateDialog(true, arr.getString("link"));
        } catch (Exception e) {
        }
    }

    /**
     * When update is false, no positive button is set, so only the cancel button is added.
     */
    private void showUpdateDialog(boolean update, String url) {
        final MyAlertDialog ad = new MyAlertDialog(this);
        if (update) {
            ad.setTitle("有新版本，是否更新？");
            ad.setMessage("新版本上线了，赶紧下载体验吧！");
            ad.setPositiveButton("升级", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked again on tap; without it the dialog stays open and
                    // only a toast appears.
                    if (!NetUtils.isNetworkConnected(MainActivity.this)) {
                        PromptManager.showToast(MainActivity.this, "暂时无法连接到网络，请稍候更新");
                    } else {
                        ad.dismiss();
                        downLoadApk(url);
                    }
                }
            });
        } else {
            ad.setTitle("恭喜你！");
            ad.setMessage("当前版本已经是最新版本！");
        }
        ad.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Downloads on a worker thread and waits 3 s. The file is installed only when its signer
     * matches this app; otherwise it is deleted. A failed download closes the dialog and says so.
     */
    protected void downLoadApk(String path) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在下载更新...");
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(path, pd);
                    sleep(3000);
                    // hasSameSigner returns false for null, so with no SD card nothing is
                    // installed or deleted and the dialog just closes with no message.
                    if (hasSameSigner(file)) {
                        installApk(file);
                    } else if (file != null) {
                        file.delete();
                    }
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    // obtainMessage(2, text) reaches the toast branch of handler_get.
                    handler_get.sendMessage(handler_get.obtainMessage(2, "下载更新失败"));
                }
            }
        }.start();
    }

    /**
     * Returns null when no SD card is available. Otherwise it writes to a fixed file name in the
     * app's cache folder, replacing any earlier download.
     */
    public File getFileFromServer(String path, ProgressDialog pd)
            throws Exception {
        // 当前的sdcard挂载在手机上并且是可用的
        if (Tools.hasSdcard()) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // kept in the app's own folder, where no other app can replace it before the install
            File file = new File(getCacheDir(), "hongpengjiaoyu.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // total is the running byte count. Example: three full 1024-byte reads set the
            // progress to 3072.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }

    }

    /**
     * Returns true only when the archive names this app's package and both signature arrays hold
     * the same set, ignoring order. A missing file, unreadable archive, empty signatures or any
     * exception gives false.
     */
    private boolean hasSameSigner(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The file is shared as a content URI under the authority package name + ".fileprovider", so a
     * provider with that authority must be able to serve the cache folder. The read grant lets the
     * installer open it.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        fragments.add(HomeFragment.instantiate(this,
                HomeFragment.class.getName()));
        fragments.add(ExaminationFragment.instantiate(this,
                ExaminationFragment.class.getName()));
        // The static Fragment.instantiate builds whatever class name it is given, so this tab
        // holds a ClassOnlineFragment.
        fragments.add(OnlineClassFragment.instantiate(this,
                ClassOnlineFragment.class.getName()));
        fragments.add(UserCenterFragment.instantiate(this,
                UserCenterFragment.class.getName()));
    }

    // 切换fragment
    private void changeFragment(int index) {
        // Fragments are added only the first time they are picked and are then just hidden and
        // shown, so each tab keeps its state across switches. Picking the current tab hides and
        // shows the same fragment in one transaction.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (lastFragment != null) {
            transaction.hide(lastFragment);
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment);
        }
        transaction.commit();
        lastFragment = fragment;
    }


    // RadioButton代理事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_menu_home:
                changeFragment(0);
                break;
            case R.id.rb_menu_product:
                changeFragment(1);
                break;
            case R.id.rb_menu_shopping:
                changeFragment(2);
                break;
            case R.id.rb_menu_my:
                changeFragment(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler_get.removeCallbacks(null);
    }


    /**
     * Static, so every MainActivity instance shares one toast and image; each initView replaces
     * them.
     */
    private static Toast toast = null;
    private static ImageView imageView = null;
    private boolean isShowToast = false;


    /**
     * The flag makes onPause cancel the toast once this activity is no longer in front.
     */
    public void showToast() {
        toast.show();
        isShowToast = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (isShowToast) {
            toast.cancel();
        }
    }


    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Example: presses at 10000 ms and 11500 ms are 1500
        // ms apart, which is not over 2000, so the second one exits; a press 2500 ms after the
        // last only resets the timer.
        boolean tag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {

                mExitTime = System.currentTimeMillis();
            } else {

                stopAudioServices();
                Util.clearLocateCacheFileDir();
                finish();
                // Ends the whole process after finish, so in-memory state such as the Params
                // fields is gone.
                System.exit(0);
            }

        } else {
            tag = super.onKeyDown(keyCode, event);
        }
        return tag;


    }

    private void stopAudioServices() {
        Intent intent = new Intent(this, MediaService.class);
        stopService(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see every touch event, in the order they were registered, before the normal
        // dispatch; their return values are ignored.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The same listener can be added twice; unregister removes only its first occurrence.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MainActivity.MyOnTouchListener>(10);

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When the "chooseOk" preference is 1, this returns to the home tab and resets it to 0 so
        // it acts once. The explicit changeFragment(0) is needed when home is already checked,
        // because setChecked then triggers no callback.
        int i = PreferencesUtils.getInt(this, "chooseOk", 0);
        if (i == 1) {
            rb_menu_home.setChecked(true);
            changeFragment(0);
            PreferencesUtils.putInt(MainActivity.this, "chooseOk", 0);
        }
    }



}
