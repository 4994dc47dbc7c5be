/*
 * Drives the app's start-up screens and its main screen under Robolectric against the shared test
 * server: the launch screen's start report and its hand-off to the guide, the update dialog when
 * the server lists another version, the guide's last page leading to Login and being skipped on
 * the next start, and switching the main screen's four tabs. Each test builds its activity fresh,
 * then either advances the main looper or polls with waitFor, because the app's server replies
 * arrive from other threads.
 */
package com.selnolin.hongchengjiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.mainfragment.ClassOnlineFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.ExaminationFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.HomeFragment;
import com.selnolin.hongchengjiaoyu.mainfragment.UserCenterFragment;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.QiDongActivity;
import com.selnolin.hongchengjiaoyu.views.SplishActivity;
import com.selnolin.utils.PreferencesUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchScreenReportsTheStartThenOpensTheGuide() {
        QiDongActivity qidong = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        // Moves the main looper's clock on by 2 s so messages posted with a delay of up to 2 s
        // run; idle() alone would run only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(SplishActivity.class.getName(), waitForStarted(qidong).getComponent().getClassName());
        assertTrue(qidong.isFinishing());
        // The report reaches the store from another thread, so the store is polled; a size of
        // exactly 1 also proves the launch screen reported only once.
        waitFor("the start-up report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().list("startups").size() == 1;
            }
        });
        JsonObject report = server.store().list("startups").get(0);
        // Compared with the sandbox's own Build values, e.g. "Android_" plus the release, and
        // brand and model joined by an underscore.
        assertEquals("Android_" + Build.VERSION.RELEASE, report.get("system").getAsString());
        assertEquals(Build.BRAND + "_" + Build.MODEL, report.get("phone_brand").getAsString());
    }

    @Test
    public void aDifferingServerVersionOpensTheUpdateDialog() {
        // A version entry for the store whose link names a file the server does not have, which
        // the failing download further down depends on.
        JsonObject newer = new JsonObject();
        newer.addProperty("version_number", "1.1");
        newer.addProperty("link", "download/hongcheng-1.1.apk");
        server.store().add("versions", newer);
        loggedIn();

        Robolectric.buildActivity(MainActivity.class).setup();

        waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && texts(dialog.getWindow().getDecorView()).contains("有新版本，是否更新？");
            }
        });
        // the server has no such file: the download fails, and the progress dialog closes and says so
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // shown() returns null when no visible TextView carries that text, so a missing button
        // fails here before any download starts.
        shown(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "升级").performClick();
        waitForToast("下载更新失败");
        // By the comment above, the latest dialog is the download's progress dialog, and it must
        // be closed once the failure toast has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingTheLastGuidePageOpensLoginAndTheGuideIsNotShownAgain() {
        SplishActivity guide = Robolectric.buildActivity(SplishActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_splish_lunbo);
        // The enter button is checked hidden first, so the click below proves that reaching the
        // last page (count - 1) is what shows it.
        assertFalse(guide.findViewById(R.id.iv_splish_tiyan).isShown());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Lets the page change's queued work run before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        guide.findViewById(R.id.iv_splish_tiyan).performClick();

        assertEquals(Login.class.getName(), waitForStarted(guide).getComponent().getClassName());
        // Tapping the button stores isFirst as true; the second SplishActivity reads it, starts
        // MainActivity at once and finishes.
        assertTrue(PreferencesUtils.getBoolean(guide, "isFirst", false));
        SplishActivity again = Robolectric.buildActivity(SplishActivity.class).setup().get();
        Intent next = waitForStarted(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theMainScreenSwitchesBetweenItsFourTabs() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the fragment transactions commit before checking which fragment the container
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, HomeFragment.class);

        // Tabs and their expected fragments are paired by index; ending on rb_menu_home checks the
        // way back to the first tab as well.
        int[] tabs = {R.id.rb_menu_product, R.id.rb_menu_shopping, R.id.rb_menu_my, R.id.rb_menu_home};
        Class<?>[] fragments = {ExaminationFragment.class, ClassOnlineFragment.class, UserCenterFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(main, fragments[i]);
        }
    }

    /** Exactly one fragment in the container is visible, and it is of the given class. */
    private static void assertShown(MainActivity main, Class<?> type) {
        // Null slots in the manager's list are skipped; any fragment in the container that is not
        // hidden counts, so a second fragment left showing fails the final count even when its
        // class matches.
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.container && !f.isHidden()) {
                visible++;
                assertEquals(type, f.getClass());
            }
        }
        assertEquals(1, visible);
    }
}
