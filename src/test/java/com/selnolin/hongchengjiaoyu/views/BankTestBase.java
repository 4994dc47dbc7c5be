package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the question bank job tests share. */
public abstract class BankTestBase extends AppTestBase {

    /** Shows the screen that the intent (one the app started) names. */
    protected static <T extends Activity> T showStarted(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the option at that position of the question shown. */
    protected static void choose(Activity practice, int position) {
        ListView options = (ListView) practice.findViewById(R.id.zhangjielianxi_ti_list);
        View row = options.getAdapter().getView(position, null, options);
        row.findViewById(R.id.item_zhangjie_lianxiti_lay_ti).performClick();
    }

    /** The user's practice record of that listid in the store. */
    protected static JsonObject record(int listid) {
        return server.store().get("questionRecords", String.valueOf(listid));
    }

    /** Waits until the record holds that many answers. */
    protected static void waitForAnswers(final int listid, final int count) {
        waitFor(count + " answers recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return record(listid).getAsJsonArray("answers").size() == count;
            }
        });
    }

    /** Lets the user open a chapter (type 3) or paper (1, 2) as if exchanged with credits. */
    protected static void exchanged(String type, String id) {
        JsonObject x = new JsonObject();
        x.addProperty("uid", "1");
        x.addProperty("type", type);
        x.addProperty("paperid", id);
        x.addProperty("integral", "0");
        server.store().add("questionExchanges", x);
    }

    /** Lets that many minutes pass on a practice's clock, and reads it. */
    protected static String clockAfter(Activity practice, int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        return ((TextView) practice.findViewById(R.id.lianxiti_daoshi)).getText().toString();
    }

    /**
     * Taps the view while the threads it starts wait for the app's preferences, as threads that
     * start late do: they go on only once the tap has shown what comes next.
     */
    protected static void tapAheadOfItsThreads(View view) throws Exception {
        synchronized (preferencesLock()) {
            view.performClick();
        }
    }

    /** The colour in the middle of the view's background image (a filter tab's state). */
    protected static int backgroundColour(View view) {
        Bitmap image = ((BitmapDrawable) view.getBackground()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Lets the screen handle the reply to an answer already stored, as a user's next tap comes
     * after it: a late reply would act on the next question's state.
     */
    protected static void replyHandled() {
        final long end = System.currentTimeMillis() + 300;
        waitFor("the reply handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }
}
