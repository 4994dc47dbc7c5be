/*
 * Drives the sign-up record screen end to end. Each test seeds class orders into the test server's
 * store through signedUp, then opens the screen the way the user centre does through
 * fromUserCentre, and reads back the texts the views show. The first test checks that the sample's
 * paid sign-up appears with its code in groups of four, while one added with status "0" does not.
 * The second test seeds ten newer paid sign-ups so the sample's falls onto a second page, which a
 * pull-up must load.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-up records (我的报班记录, the user centre's 在线报班): the user's paid class sign-ups with their identification codes. */
public class MineBaoBanRecordTest extends AppTestBase {

    /**
     * Each call appends a class order for user 1 on item "2". Only the status and the code vary;
     * the paytime is fixed for every seeded order.
     */
    private static void signedUp(String status, String cdkcode) {
        JsonObject order = new JsonObject();
        order.addProperty("uid", "1");
        order.addProperty("items", "2");
        order.addProperty("status", status);
        order.addProperty("paytime", "1504232400");
        order.addProperty("cdkcode", cdkcode);
        server.store().add("classOrders", order);
    }

    private static Activity fromUserCentre() {
        // The login must come before MainActivity is built, and the wait for "第4名" makes sure the
        // user page has loaded before its sign-up entry is clicked.
        loggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_menu_my).performClick();
        waitForText(main, "第4名");
        main.findViewById(R.id.fragment_center_user_lay_online_baoban).performClick();
        // The intent MainActivity started is handed to a freshly built MineBaoBanRecord, so the
        // screen gets the same extras it would get from the user centre.
        return Robolectric.buildActivity(MineBaoBanRecord.class, waitForStarted(main)).setup().get();
    }

    /** The texts of all the list's rows (past the header row). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // The loop starts at 1 because adapter position 0 is the header row; each row is built
        // fresh from the adapter with a null convertView, whether or not it is on screen.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void paidSignUpsAreListedWithTheirCodeAndClasses() {
        signedUp("0", "");
        Activity records = fromUserCentre();
        waitForText(records, "识别码：4821 7390 5621 8473");
        List<String> shown = texts(records.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("教师资格证笔试冲刺班") && shown.contains("主讲老师：王老师")
                && shown.contains("980.00元"));
        assertFalse("an unpaid sign-up is no record", shown.contains("教师资格证面试特训班"));
        assertEquals(View.GONE, records.findViewById(R.id.tv_kejianshipin).getVisibility());
    }

    @Test
    public void aPullUpShowsTheNextPage() {
        // The codes run from 1000000000000010 to 1000000000000019, sixteen digits shown in groups
        // of four; for i = 19 that is "1000 0000 0000 0019".
        for (int i = 10; i < 20; i++) { // newer than the sample's sign-up, which comes 11th
            signedUp("1", "10000000000000" + i);
        }
        Activity records = fromUserCentre();
        // Child 1 of the pull-to-refresh frame is the inner ListView that holds the adapter.
        final ListView list = (ListView) ((PullToRefreshListView) records.findViewById(R.id.lv_baobanjilu_list)).getChildAt(1);
        waitForText(records, "识别码：1000 0000 0000 0019");
        // Eleven entries are the header plus ten sign-ups, so the first page holds ten and the
        // sample's sign-up, the eleventh, is left out.
        assertEquals(11, list.getAdapter().getCount());
        scrollToRow(list, 10);
        View frame = records.findViewById(R.id.lv_baobanjilu_list);
        // Dragging 400 pixels upward, starting 10 pixels above the frame's bottom edge, is what
        // starts the pull-up load.
        drag(frame, frame.getHeight() - 10, frame.getHeight() - 410);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains("识别码：4821 7390 5621 8473");
            }
        });
        // The header plus eleven sign-ups makes 12; if a row were loaded twice the count would be
        // higher.
        assertEquals("ten sign-ups and the oldest, once", 12, list.getAdapter().getCount());
    }
}
