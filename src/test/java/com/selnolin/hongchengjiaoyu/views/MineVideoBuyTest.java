/*
 * Stores two video orders for user 1, one with status "1" and one with status "0", then opens the
 * bought-videos list. It waits until the adapter holds two rows and reads each row's texts from
 * views the adapter builds. It then clicks the second row and checks the course screen was started
 * with the video id and the bought flag.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Bought videos (我的视频): the user's paid video courses, each opening its course. */
public class MineVideoBuyTest extends AppTestBase {

    /**
     * Adds one order row for user 1 to videoOrders. items holds the video id as a string, and
     * status is "1" for a paid order and "0" for an unpaid one, as the cart tests show.
     */
    static void order(String kind, String items, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("uid", "1");
        order.addProperty("kind", kind);
        order.addProperty("items", items);
        order.addProperty("status", status);
        server.store().add("videoOrders", order);
    }

    @Test
    public void paidVideosAreListedAndOpenTheirCourse() {
        order("video", "1", "1");
        order("video", "3", "0");
        loggedIn();
        final Activity bought = Robolectric.buildActivity(MineVideoBuy.class).setup().get();
        final ListView list = (ListView) bought.findViewById(R.id.common_pullti_list);
        // The list loads after its reply, so the wait checks both that an adapter is set and that
        // it holds exactly two rows.
        waitFor("the bought videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // getView with a null convertView builds a fresh row, so its texts can be read without the
        // list laying the row out.
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        assertTrue(first.toString(), first.contains("综合素质精讲") && first.contains("开始学习"));
        List<String> second = texts(list.getAdapter().getView(1, null, list));
        assertTrue("watched before", second.contains("教育知识与能力串讲") && second.contains("继续学习"));
        // The course ordered with status "0" must appear nowhere in the list, even though its
        // order is in the store.
        assertFalse(texts(list).contains("备考指导公开课"));

        // The second row is the course with vid "2". The intent's buy extra of 1 tells the course
        // screen it is already bought.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent toCourse = waitForStarted(bought);
        assertEquals(VideoXQActivity.class.getName(), toCourse.getComponent().getClassName());
        assertEquals("2", toCourse.getStringExtra("vid"));
        assertEquals(1, toCourse.getIntExtra("buy", 0));
    }
}
