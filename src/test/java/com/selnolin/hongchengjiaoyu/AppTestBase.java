package com.selnolin.hongchengjiaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import billing.PayService;

/**
 * Runs the app's own code against the server stand-in: one server per Robolectric sandbox on a
 * free loopback port, loaded from stubs/backend/sample-data.json and reset before every test;
 * payments answer unpaid until the test itself sets them paid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String DATA = "stubs/backend/sample-data.json";
    protected static Server server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = Server.start(0, DATA);
            System.setProperty("hongcheng.server", server.baseUrl());
        } else {
            server.reset();
        }
        assertEquals("HttpIp points at this sandbox's server", server.baseUrl(), HttpIp.Ip);
        PayService.setPaidForTest(false);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences that Login and ChooseType leave for the sample user (13800138000). */
    protected static void loggedIn() {
        Context c = context();
        PreferencesUtils.putBoolean(c, "isLogin", true);
        PreferencesUtils.putString(c, "id", "1");
        PreferencesUtils.putString(c, "mobile", "138****8000");
        PreferencesUtils.putString(c, "true_tel", "13800138000");
        PreferencesUtils.putString(c, "password", "123456");
        PreferencesUtils.putString(c, "nickname", "红成学员");
        PreferencesUtils.putString(c, "integral", "120");
        PreferencesUtils.putString(c, "tid", "1");
        PreferencesUtils.putString(c, "gid", "1");
        PreferencesUtils.putString(c, "pid", "1");
        PreferencesUtils.putString(c, "cid", "1");
        PreferencesUtils.putString(c, "aid", "1");
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the list has an adapter with exactly that many rows. */
    protected static void waitForRows(final ListView list, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() == rows;
            }
        });
    }

    /** Waits until the activity has started another one, and returns its intent. */
    protected static Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** A finger put on the view at y0, moved to y1 in small steps and lifted (a pull). */
    protected static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Turns the network off or on and lets the screens hear of it as the system tells them. */
    protected static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger pulls the pull-to-refresh frame up past its foot (load more); the screen's 2 s delay
     * passes and the foot slides back, then this waits for the next page's reply.
     */
    protected static void pullUp(View frame) {
        drag(frame, frame.getHeight() - 1, frame.getHeight() - 301);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    /** Scrolls the list until the row at that position is its last one shown. */
    protected static void scrollToRow(final ListView list, final int position) {
        list.setSelection(position);
        waitFor("the list at its end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLastVisiblePosition() == position;
            }
        });
    }

    /**
     * Once the screen's loading dialog has closed, pulls its pull-to-refresh frame down, leaves the
     * screen at once as back does, and lets the pull's delay pass: no dialog may show after that.
     */
    protected static void leaveJustAfterAPull(ActivityController<? extends Activity> screen) {
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the first load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        drag(screen.get().findViewById(R.id.refresh_view), 10, 410);
        screen.get().finish();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the list would ask after 3 s
        assertSame("a dialog shown after leaving", loading, ShadowDialog.getLatestDialog());
    }

    /** The lock of the app's preferences: threads that read them wait while the test holds it. */
    protected static Object preferencesLock() throws Exception {
        Object preferences = context().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
        Field lock = preferences.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        return lock.get(preferences);
    }

    /** The first shown TextView under the view with that text. */
    protected static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Waits until the activity's visible texts contain the text. */
    protected static void waitForText(final Activity activity, final String text) {
        waitFor("text " + text + " on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : texts(activity.getWindow().getDecorView())) {
                    if (t.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
