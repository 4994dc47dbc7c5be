/*
 * Checks the watch-record screen (VideoRecordList) against the test server's "videoRecords".
 * record() adds an unfinished entry for user 1, stamped with the current time, and records() waits
 * until the list shows n rows. Rows are grouped as 今天 or 更早 and show watch progress. A tap opens
 * the course, or toasts if the course no longer exists. In delete mode, the chosen rows are
 * removed from the store and from the list.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Video records (视频记录): what the user watched, by day, opened or deleted. */
public class VideoRecordListTest extends AppTestBase {

    private static void record(String vid, String watchTime) {
        JsonObject record = new JsonObject();
        record.addProperty("uid", "1");
        record.addProperty("vid", vid);
        record.addProperty("isfinish", "0");
        record.addProperty("watch_time", watchTime);
        // update_time is in seconds since the epoch and set to now, so the new record falls under
        // 今天.
        record.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        server.store().add("videoRecords", record);
    }

    private static ListView records(final Activity screen, final int n) {
        final ListView list = (ListView) screen.findViewById(R.id.shipin_jilu_lv_video);
        waitFor(n + " records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
        return list;
    }

    @Test
    public void recordsAreListedByDayAndOpenTheirCourse() {
        // watch_time "130" is in seconds and is shown as 观看至2分钟10秒 (130 = 2×60 + 10). The second
        // row is the sample record: older and finished.
        record("1", "130");
        loggedIn();
        Activity screen = Robolectric.buildActivity(VideoRecordList.class).setup().get();
        ListView list = records(screen, 2);
        List<String> today = texts(list.getAdapter().getView(0, null, list));
        assertTrue(today.toString(), today.contains("今天") && today.contains("综合素质精讲")
                && today.contains("观看至2分钟10秒"));
        List<String> older = texts(list.getAdapter().getView(1, null, list));
        assertTrue(older.toString(), older.contains("更早") && older.contains("已看完"));

        // The record's row opens course 1 with its price and buy=0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent toCourse = waitForStarted(screen);
        assertEquals(VideoXQActivity.class.getName(), toCourse.getComponent().getClassName());
        assertEquals("1", toCourse.getStringExtra("vid"));
        assertEquals("99.00", toCourse.getStringExtra("price"));
        assertEquals(0, toCourse.getIntExtra("buy", -1));
    }

    @Test
    public void chosenRecordsAreDeletedAndAGoneCourseIsNotOpened() {
        // Vid "9" matches no course. Its record is the newest, so it is row 0, and tapping it
        // toasts 该视频已下架.
        record("9", "0");
        loggedIn();
        Activity screen = Robolectric.buildActivity(VideoRecordList.class).setup().get();
        ListView list = records(screen, 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForToast("该视频已下架");

        // iv_delete switches the list into choosing mode. Row 1's icon chooses the sample record
        // (id "1"), which the delete removes from both the store and the list.
        screen.findViewById(R.id.iv_delete).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.shipin_jilu_iv).performClick();
        screen.findViewById(R.id.shipin_jilu_btn_delete).performClick();
        waitForToast("删除成功");
        assertNull(server.store().get("videoRecords", "1"));
        assertEquals(1, server.store().list("videoRecords").size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
