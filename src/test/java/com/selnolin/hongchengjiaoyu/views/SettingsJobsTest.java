/*
 * Exercises the settings screen PersonConfig and what it opens, the hint screen, and the screens
 * shown while the network is down. Each test builds screens with show and checks started intents,
 * toasts, dialogs and entries in the server store. Guest and logged-in behaviour are compared by
 * showing the same screen before and after loggedIn. waitForDialog polls for the newest alert
 * dialog that contains a text, so it must be called after the action that opens that dialog. The
 * network test changes the connectivity shadow and sends a connectivity broadcast so the open
 * screens see the change.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.WuNetActivity;
import com.selnolin.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The settings page and what it opens, the hint, and the screens for a lost network. */
public class SettingsJobsTest extends JobTestBase {

    /** Waits for an alert dialog showing the text, and returns it. */
    private static AlertDialog waitForDialog(final String text) {
        // The dialog can appear after an asynchronous reply, so the check polls; it requires both
        // showing and the text, so an earlier dialog with other text does not satisfy it.
        waitFor("a dialog showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        // Re-reads the latest dialog after the wait; the condition has just held, so it is the
        // matching one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void callTheServiceNumber() {
        // As a guest the screen shows 400-800-1234 and hides the exit row; after loggedIn the
        // number shown is 020-38880001.
        PersonConfig guest = show(PersonConfig.class);
        waitForText(guest, "400-800-1234");
        assertEquals(View.GONE, guest.findViewById(R.id.shezhi_lay_exit).getVisibility());

        loggedIn();
        PersonConfig config = show(PersonConfig.class);
        waitForText(config, "020-38880001");
        touch(config.findViewById(R.id.shezhi_lay_lianxikefu));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup).contains("020-38880001"));
        clickText(popup, "拨打");
        // 拨打 starts an ACTION_CALL intent whose tel: URI carries the number shown in the popup.
        Intent call = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-38880001", call.getDataString());
    }

    @Test
    public void checkForAnUpdateAndDownloadIt() throws Exception {
        // The test marks external storage mounted and creates its directory before the update
        // steps run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        PersonConfig config = show(PersonConfig.class);
        // With no versions in the store, the update check reports that version 1.0 is the latest.
        assertEquals("1.0", text(config, R.id.shezhi_tv_banben));
        touch(config.findViewById(R.id.shezhi_lay_gengxin));
        AlertDialog latest = waitForDialog("当前版本已经是最新版本！");
        clickText(latest.getWindow().getDecorView(), "取消");

        // A 1.1 release makes the next check offer an update, but its link names a file the store
        // does not hold yet, so 升级 ends in the failure toast and the dialog is closed.
        JsonObject release = new JsonObject();
        release.addProperty("version_number", "1.1");
        release.addProperty("link", "download/hongcheng-1.1.apk");
        server.store().add("versions", release);
        touch(config.findViewById(R.id.shezhi_lay_gengxin));
        clickText(waitForDialog("有新版本，是否更新？").getWindow().getDecorView(), "升级");
        waitForToast("下载更新失败"); // the file is not on the server yet
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the file is stored under the same path as the link, the same steps end in the
        // installer intent.
        server.store().putFile("download/hongcheng-1.1.apk", "release 1.1".getBytes("UTF-8"));
        touch(config.findViewById(R.id.shezhi_lay_gengxin));
        AlertDialog update = waitForDialog("有新版本，是否更新？");
        clickText(update.getWindow().getDecorView(), "升级");

        Intent install = waitForStarted(config);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI with read permission, and reading that URI through the
        // content resolver returns the bytes stored on the server.
        assertEquals("content", install.getData().getScheme()); // the installer reads the app's own file
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream apk = context().getContentResolver().openInputStream(install.getData());
        assertEquals("release 1.1", new java.util.Scanner(apk, "UTF-8").nextLine());
    }

    @Test
    public void clearTheCache() throws Exception {
        // 4096 bytes written into the cache directory keep the shown cache size from being "0K".
        FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "page.cache"));
        out.write(new byte[4096]);
        out.close();
        PersonConfig config = show(PersonConfig.class);
        assertNotEquals("0K", text(config, R.id.shezhi_tv_huancun));

        touch(config.findViewById(R.id.shezhi_lay_huancun));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Confirming in the popup clears the cache before performClick returns, since the size and
        // the file are checked with no wait.
        popup.findViewById(R.id.popup_yes).performClick();
        assertEquals("0K", text(config, R.id.shezhi_tv_huancun));
        assertFalse(new File(context().getCacheDir(), "page.cache").exists());
    }

    @Test
    public void sendFeedback() {
        PersonConfig guest = show(PersonConfig.class);
        touch(guest.findViewById(R.id.shezhi_lay_fankui));
        // A guest who taps feedback is sent to Login instead of Suggest.
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        loggedIn();
        PersonConfig config = show(PersonConfig.class);
        touch(config.findViewById(R.id.shezhi_lay_fankui));
        Suggest suggest = showStarted(Suggest.class, shadowOf(config).getNextStartedActivity());
        suggest.findViewById(R.id.fankui_btn).performClick();
        // Empty content is refused with a toast and nothing is sent.
        assertTrue(ShadowToast.showedToast("内容不能为空"));

        enter(suggest, R.id.fankui_et, "希望增加夜间模式");
        // The text is 8 characters long, and the counter shows 140 − 8 = 132 characters left.
        assertEquals("您还可以输入132个字", text(suggest, R.id.tv_toast));
        suggest.findViewById(R.id.fankui_btn).performClick();
        waitForToast("发送成功");
        assertTrue(suggest.isFinishing());
        // The feedback is stored under uid "1", the logged-in user.
        JsonObject feedback = server.store().find("feedbacks", "uid", "1");
        assertEquals("希望增加夜间模式", Store.str(feedback, "content"));
    }

    @Test
    public void readAboutTheCompany() {
        PersonConfig config = show(PersonConfig.class);
        touch(config.findViewById(R.id.shezhi_lay_aboutwe));
        final CompanyInfo info = showStarted(CompanyInfo.class, shadowOf(config).getNextStartedActivity());
        assertEquals("关于我们", text(info, R.id.tv_title));
        final WebView web = (WebView) info.findViewById(R.id.web);
        // The page is loaded through loadDataWithBaseURL after an asynchronous reply, so the test
        // polls until data has been loaded.
        waitFor("the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The loaded HTML is exactly the content of the companyPages entry of type "4".
        assertEquals(Store.str(server.store().find("companyPages", "type", "4"), "content"),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theHintNamesTheExamType() {
        // With tid "1" the hint screen names the exam type 教师资格证, and its button closes the
        // screen.
        PreferencesUtils.putString(context(), "tid", "1");
        HintActivity hint = show(HintActivity.class);
        assertEquals("教师资格证", text(hint, R.id.tv_leixing));
        hint.findViewById(R.id.iv_btn).performClick();
        assertTrue(hint.isFinishing());
    }

    @Test
    public void withoutNetworkTheNoNetworkPageOpens() {
        loggedIn();
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screens treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Intent intent = new Intent(context(), TestCourse.class).putExtra("type", "1").putExtra("exam", "choose");
        TestCourse course = show(TestCourse.class, intent);
        assertTrue(ShadowToast.showedToast("网络已断开请检查网络连接"));
        AdapterView<?> list = (AdapterView<?>) course.findViewById(R.id.lv_couse);
        // Offline, tapping a level opens WuNetActivity instead of saving it.
        clickItem(list, "中学");
        WuNetActivity noNet = showStarted(WuNetActivity.class, shadowOf(course).getNextStartedActivity());

        noNet.findViewById(R.id.btn_refresh).performClick();
        // A refresh while still offline asks whether to open the settings, and the positive button
        // starts Settings.ACTION_SETTINGS.
        AlertDialog ask = waitForDialog("网络连接不可用,是否进行设置?");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_SETTINGS, waitForStarted(noNet).getAction());

        // Back from the settings with the network on: the screen loads again and works.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells listeners the connection is back; it is sent before going back so
        // the toast 网络已经连接 can follow.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        noNet.onBackPressed();
        assertTrue(noNet.isFinishing());
        waitForToast("网络已经连接");
        // The same row now saves the level, and the user's gid on the server becomes "2".
        clickItem(list, "中学");
        waitForToast("数据修改成功");
        assertEquals("2", userField("gid"));
    }
}
