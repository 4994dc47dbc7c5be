/*
 * Drives the collections page under Robolectric. Each test stores collect records for user 1 in
 * the server's store, opens the page, switches tabs by clicking their radio buttons and waits for
 * titles that only that tab should bring in. One test cancels a collect from the last tab and
 * checks the toast, the store and the list. The other pulls up on two tabs to load more and checks
 * that no row appears twice. Records are stored before the activity is built, so its first
 * requests already see them.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Collections (MineShouCang and its tabs). */
public class MineShouCangTest extends AppTestBase {

    /** A thing user 1 has collected (Collect.addCollect keeps uid, sid, type). */
    private static void collected(String type, String sid) {
        // uid is fixed at "1", the user whose record loggedIn signs in, so every row built here
        // belongs to the signed-in user.
        JsonObject c = new JsonObject();
        c.addProperty("uid", "1");
        c.addProperty("sid", sid);
        c.addProperty("type", type);
        c.addProperty("time", "1504232400");
        server.store().add("collects", c);
    }

    @Test
    public void eachTabListsItsKindAndACollectCanBeCancelled() {
        loggedIn();
        collected("0", "2");
        collected("1", "2");
        collected("4", "3");
        collected("6", "1");
        final Activity page = Robolectric.buildActivity(MineShouCang.class).setup().get();
        waitForText(page, "小学《综合素质》模拟卷（一）"); // the papers tab comes first
        waitForText(page, "模拟试题");
        // Counts the back labels in the whole window. A count of one shows that the tabs inside
        // the page add no title bar of their own.
        assertEquals("one title bar", 1, Collections.frequency(texts(page.getWindow().getDecorView()), "返回"));

        // Each switch is a click on the tab's radio button, followed by a wait for a title that
        // only that tab's collect should bring in.
        page.findViewById(R.id.rb_zixun).performClick();
        waitForText(page, "综合素质考点归纳");
        page.findViewById(R.id.rb_video).performClick();
        waitForText(page, "教育知识与能力串讲");
        page.findViewById(R.id.rb_tushu).performClick();
        // The book tab fills after its reply arrives, so the price text is polled for inside the
        // shared tab container rather than asserted at once.
        waitFor("the book at its price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(page.findViewById(R.id.examination_container), "30.00") != null;
            }
        });
        assertNotNull(shown(page.findViewById(R.id.examination_container), "教育知识与能力"));

        // shown gives the matching TextView under the container, or null when none is shown. Here
        // it finds the cancel label on the book row.
        TextView cancel = shown(page.findViewById(R.id.examination_container), "取消收藏");
        assertNotNull(cancel);
        cancel.performClick();
        waitForToast("取消成功");
        // The cancel removed the type "0" collect and left the type "1" one, so only the record
        // behind the tapped row was deleted.
        assertEquals(0, server.store().where("collects", "type", "0").size());
        assertEquals(1, server.store().where("collects", "type", "1").size());
        // The list refreshes after the toast, so the book's title is polled until it has gone.
        waitFor("the book out of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(page.findViewById(R.id.examination_container), "教育知识与能力") == null;
            }
        });
    }

    @Test
    public void loadingMoreAddsNoCopiesOfThePapersOrTheNewsCollected() throws InterruptedException {
        loggedIn();
        collected("4", "3");
        collected("6", "1");
        Activity page = Robolectric.buildActivity(MineShouCang.class).setup().get();
        waitForText(page, "小学《综合素质》模拟卷（一）");
        page.findViewById(R.id.rb_zixun).performClick();
        waitForText(page, "综合素质考点归纳");
        // Switching to the news tab before the loop gives the container the second child that the
        // loop reads.
        Thread.sleep(500); // each tab asks for page 1 twice (created, resumed): both replies land first
        // Runs the main-looper tasks those replies queued, so both lists hold their page-1 rows
        // before they are pulled.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.examination_container);
        for (int i = 0; i < 2; i++) { // the papers tab, then the news tab (shown last)
            View tab = tabs.getChildAt(i);
            // After the switch the papers tab is no longer the one shown, so it is made visible
            // before its refresh view is pulled.
            tab.setVisibility(View.VISIBLE);
            pullUp(tab.findViewById(R.id.refresh_view));
            // There is one collect per tab, so a count of one after the pull shows the next page
            // added no copy of the row already listed.
            assertEquals(1, ((ListView) tab.findViewById(R.id.activity_mine_message_list)).getAdapter().getCount());
        }
    }
}
