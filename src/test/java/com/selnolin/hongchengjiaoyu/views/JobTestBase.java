package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** What the account and settings job tests share: showing screens and acting on them as a user. */
public abstract class JobTestBase extends AppTestBase {

    /** Builds and shows a screen with the intent its caller starts it with. */
    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T show(Class<T> type) {
        return show(type, new Intent(context(), type));
    }

    /** Shows the screen the intent (one the app started) names, checking that it is that screen. */
    protected static <T extends Activity> T showStarted(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return show(type, started);
    }

    protected static void enter(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view under the root that shows exactly this text. */
    protected static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            fail("no view shows " + text + ": " + texts(root));
        }
        view.performClick();
    }

    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put on the view and lifted (for views that act on touches). */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Waits until the list shows rows, then taps the row showing the text. */
    protected static void clickItem(final AdapterView<?> list, String text) {
        waitFor("rows in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The texts of the list's rows, once it shows some. */
    protected static List<String> rows(final AdapterView<?> list) {
        waitFor("rows in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    protected static String pref(String key) {
        return PreferencesUtils.getString(context(), key);
    }

    /** The sample user (id 1) as the server keeps it. */
    protected static JsonObject user() {
        return server.store().get("users", "1");
    }

    protected static String userField(String key) {
        return Store.str(user(), key);
    }

    /** Waits until the server keeps the value under the key of the sample user. */
    protected static void waitForUser(final String key, final String value) {
        waitFor("user " + key + " = " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(userField(key));
            }
        });
    }

    /** Waits until the preference holds the value. */
    protected static void waitForPref(final String key, final String value) {
        waitFor("preference " + key + " = " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(pref(key));
            }
        });
    }

    /** The verification code the server sent to the mobile, once it has sent one. */
    protected static String sentCode(final String mobile) {
        waitFor("a code sent to " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("codes", "mobile", mobile) != null;
            }
        });
        return Store.str(server.store().find("codes", "mobile", mobile), "code");
    }

    /** Waits until the dialog shown last (a screen's progress dialog) is closed: the reply has come. */
    protected static void waitForDialogClosed() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog == null || !dialog.isShowing();
            }
        });
    }

    protected static void waitForFinish(final Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " finishing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
