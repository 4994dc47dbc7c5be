/*
 * Tests the video course list (VideoCourse), a course's details (VideoXQActivity) and the paid
 * screen (VideoPayFinish) against the test server's store. rows and waitForRows poll the course
 * list's adapter. payWith picks an item in the payment chooser. tapSection waits for a course's
 * chapters and taps one flat row. The purchase test first checks an unpaid attempt, then switches
 * PayService.setPaidForTest(true) so the next payment succeeds. Other tests cover leaving before
 * the details arrive, search and level filtering, and which sections a non-buyer may play.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import billing.PayService;

/** Video courses: the course list (VideoCourse) into a course (VideoXQActivity): collect, buy, VideoPayFinish. */
public class VideoCourseTest extends AppTestBase {


    private static int rows(Activity courses) {
        ListView list = (ListView) courses.findViewById(R.id.content_view);
        // The count is -1 while no adapter is set, so waiting for 0 rows (as after the level
        // filter) cannot pass before the first load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void waitForRows(final Activity courses, final int n) {
        waitFor(n + " courses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(courses) == n;
            }
        });
    }

    /** Chooses the payment type in the dialog that 立即购买 / 结算 opens. */
    static void payWith(int type) {
        // The argument is the item's position in the latest alert dialog's list; 0 is the first
        // payment type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
    }

    /** Waits for the course's chapters and taps the section at the flat position (chapters expanded). */
    static void tapSection(Activity course, int listId, final int flatPosition) {
        final ExpandableListView list = (ExpandableListView) course.findViewById(listId);
        waitFor("the chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Flat positions count chapter rows and section rows of the expanded list. The
                // wait lasts until that position exists. The clicked view is a new empty View, and
                // the position alone selects the row.
                return list.getExpandableListAdapter().getGroupCount() > 0 && list.getCount() > flatPosition;
            }
        });
        list.performItemClick(new View(course), flatPosition, 0);
    }

    @Test
    public void aCourseFromTheListIsCollectedAndBought() {
        loggedIn();
        Activity courses = Robolectric.buildActivity(VideoCourse.class).setup().get();
        waitForRows(courses, 3);
        ListView list = (ListView) courses.findViewById(R.id.content_view);
        // Tapping the first row's image starts the course with vid "1" and the price "99.00" as a
        // string.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_shipin).performClick();
        Intent toCourse = waitForStarted(courses);
        assertEquals("1", toCourse.getStringExtra("vid"));
        assertEquals("99.00", toCourse.getStringExtra("price"));

        Activity course = Robolectric.buildActivity(VideoXQActivity.class, toCourse).setup().get();
        waitForText(course, "综合素质精讲");
        course.findViewById(R.id.video_xq_iv_shoucang).performClick();
        waitForToast("收藏成功");
        // Collecting from the details stores a collects record for sid "1" with type "1".
        JsonObject collect = server.store().find("collects", "sid", "1");
        assertNotNull(collect);
        assertEquals("1", Store.str(collect, "type"));

        // The user's integral is read before buying so the credit for the purchase can be checked
        // afterwards.
        int credits = Integer.parseInt(Store.str(server.store().get("users", "1"), "integral"));
        course.findViewById(R.id.video_xq_btn_buy).performClick();
        // Payment type 0 is chosen while PayService does not report payment, so the screen reports
        // the order as unpaid.
        payWith(0);
        waitForToast("支付未完成，订单未支付");
        PayService.setPaidForTest(true);
        course.findViewById(R.id.video_xq_btn_buy).performClick();
        payWith(0);
        Intent toPaid = waitForStarted(course);
        assertEquals(VideoPayFinish.class.getName(), toPaid.getComponent().getClassName());
        List<JsonObject> orders = server.store().where("videoOrders", "items", "1");
        // Exactly one order for course 1 exists, with status "1". The user's integral has grown by
        // 99, the course's price.
        assertEquals(1, orders.size());
        assertEquals("1", Store.str(orders.get(0), "status"));
        assertEquals(String.valueOf(credits + 99), Store.str(server.store().get("users", "1"), "integral"));

        Activity paid = Robolectric.buildActivity(VideoPayFinish.class, toPaid).setup().get();
        List<String> shown = texts(paid.getWindow().getDecorView());
        // The list of shown texts is the failure message, so a mismatch shows what the screen
        // displayed.
        assertTrue(shown.toString(), shown.contains("购买名称：综合素质精讲") && shown.contains("￥99.00元")
                && shown.contains("99分"));
        paid.findViewById(R.id.btu_go).performClick();
        Intent watch = waitForStarted(paid);
        assertEquals(VideoXQActivity.class.getName(), watch.getComponent().getClassName());
        // The paid screen opens the course again with buy=1.
        assertEquals(1, watch.getIntExtra("buy", 0));
    }

    @Test
    public void aCourseLeftBeforeItsDetailsComeTakesThemQuietly() throws Exception {
        loggedIn();
        ActivityController<VideoXQActivity> course = Robolectric.buildActivity(VideoXQActivity.class,
                new Intent().putExtra("vid", "1").putExtra("price", "99.00"));
        final Dialog loading;
        // While preferencesLock() is held, setup, finish and destroy all run. Per the existing
        // comment, the screen's background threads only proceed once the lock is released. Their
        // results therefore arrive after the screen is gone. The test then requires only that the
        // loading dialog ends up hidden.
        synchronized (preferencesLock()) { // its threads ask only once the user has left
            course.setup();
            loading = ShadowDialog.getLatestDialog();
            course.get().finish();
            course.pause().stop().destroy();
        }
        waitFor("the details handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void theSearchAndTheLevelPopupNarrowTheList() {
        loggedIn();
        Activity courses = Robolectric.buildActivity(VideoCourse.class).setup().get();
        waitForRows(courses, 3);
        ((EditText) courses.findViewById(R.id.yuan_et_title)).setText("串讲");
        courses.findViewById(R.id.iv_research).performClick();
        waitForRows(courses, 1);
        assertTrue(texts(courses.findViewById(R.id.content_view)).contains("教育知识与能力串讲"));

        ((EditText) courses.findViewById(R.id.yuan_et_title)).setText("");
        courses.findViewById(R.id.kjsp_rel_jibie).performClick();
        final ListView[] popup = new ListView[1];
        waitFor("the levels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                popup[0] = window == null ? null : (ListView) window.getContentView().findViewById(R.id.list_popup);
                // The level popup offers two entries. Choosing the second (position 1, id 1)
                // leaves no courses.
                return popup[0] != null && popup[0].getAdapter() != null && popup[0].getAdapter().getCount() == 2;
            }
        });
        ListView levels = popup[0];
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
        waitForRows(courses, 0);
    }

    @Test
    public void onlyBuyersHearPastTheThirdSectionAndWhatIsPlayedIsRecorded() {
        loggedIn();
        Activity course = Robolectric.buildActivity(VideoXQActivity.class,
                new Intent().putExtra("vid", "1").putExtra("price", "99.00").putExtra("buy", 0)).setup().get();
        waitForText(course, "综合素质精讲");
        // Flat position 5 lies past the sections a non-buyer may play, so a buy=0 user gets the
        // purchase prompt.
        tapSection(course, R.id.video_xq_lv_zhangjie, 5);
        waitForToast("非示例VIP用户需要购买才能观看哦~");

        tapSection(course, R.id.video_xq_lv_zhangjie, 1);
        // Playing the row at flat position 1 writes a videoRecords entry for course 1 with
        // sectionid "2". The write is polled because it happens asynchronously.
        waitFor("the record of section 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject record = server.store().find("videoRecords", "vid", "1");
                return record != null && "2".equals(Store.str(record, "sectionid"));
            }
        });

        // No buy extra is passed for course 2. The buy button still reports it as bought, so the
        // screen checks purchase itself rather than trusting the extra.
        Activity bought = Robolectric.buildActivity(VideoXQActivity.class,
                new Intent().putExtra("vid", "2").putExtra("price", "59.00")).setup().get();
        waitForText(bought, "教育知识与能力串讲");
        bought.findViewById(R.id.video_xq_btn_buy).performClick();
        waitForToast("您已购买该视频");
    }
}
