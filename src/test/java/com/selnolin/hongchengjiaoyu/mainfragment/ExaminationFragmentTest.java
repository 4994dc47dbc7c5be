/*
 * Covers the exam tab of the main screen: its free-materials and messages lists against the sample
 * data, opening rows into detail screens, reloading when the network comes back, refusing a guest,
 * and leaving just after a pull. examTab builds the main screen and switches to that tab; rows
 * polls a list by its id until the adapter holds an exact count, then returns it; clickRow clears
 * earlier started intents before clicking, so the intent it returns comes from that click alone.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.ChouJiangActivity;
import com.selnolin.hongchengjiaoyu.views.FreeZiLiaoDetail;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.MessageCenterDetail;
import com.selnolin.utils.PreferencesUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The exam news tab (MainActivity's second tab): its free materials and messages tabs. */
public class ExaminationFragmentTest extends AppTestBase {

    private static Activity examTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_menu_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView rows(final Activity main, final int id, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is looked up again on each poll, because the tab's view may not exist
                // yet when polling starts.
                ListView list = (ListView) main.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return (ListView) main.findViewById(id);
    }

    private static Intent clickRow(Activity main, ListView list, int position) {
        // Drops any intent still queued, so waitForStarted can only see the one this click starts.
        shadowOf(main).getNextStartedActivity();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return waitForStarted(main);
    }

    @Test
    public void theFreeMaterialsTabListsTheExamTypesMaterialsAndOpensOne() {
        loggedIn();
        Activity main = examTab();
        ListView list = rows(main, R.id.free_data_list, 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("综合素质考点归纳", texts(first).get(0));
        // The red mark shows on row 0 and is gone on row 1, which the sample data marks as already
        // opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_red).getVisibility());
        View opened = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, opened.findViewById(R.id.iv_red).getVisibility());

        Intent detail = clickRow(main, list, 0);
        assertEquals(FreeZiLiaoDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("dataId"));
    }

    @Test
    public void theMessagesTabListsTheUsersMessagesNewestFirstAndOpensThem() {
        loggedIn();
        Activity main = examTab();
        main.findViewById(R.id.rb_message).performClick();
        ListView list = rows(main, R.id.activity_message_center_list, 3);
        // The messages list sits inside the main screen, so a title bar of its own with a back
        // text must not appear.
        assertFalse("no second title bar", texts(main.getWindow().getDecorView()).contains("返回"));
        assertEquals("最受欢迎老师评选", texts(list.getAdapter().getView(0, null, list)).get(0));
        View read = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, read.findViewById(R.id.iv_red).getVisibility());

        // Row 0 is a vote message: it opens ChouJiangActivity with a link built from the server's
        // base URL, the message id and the user id.
        Intent vote = clickRow(main, list, 0);
        assertEquals(ChouJiangActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/vote.html?id=1&uid=1", vote.getStringExtra("link"));
        Intent detail = clickRow(main, list, 1);
        assertEquals(MessageCenterDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
    }

    @Test
    public void aReconnectAfterLoadingMoreShowsPageOneOnce() {
        loggedIn();
        Activity main = examTab();
        main.findViewById(R.id.rb_message).performClick();
        // pullUp is given the list's parent, the pull-to-refresh frame, and returns once the
        // load-more reply has closed its loading dialog.
        pullUp((View) rows(main, R.id.activity_message_center_list, 3).getParent());
        JsonObject message = new JsonObject();
        message.addProperty("id", "9");
        message.addProperty("uid", "1");
        message.addProperty("title", "新课程上线");
        message.addProperty("sendtime", "2017-09-30 09:00");
        // Added after the load-more, so only a reload that starts again at page 1 can show it.
        server.store().add("messages", message);

        // Off and then on sends two connectivity broadcasts; the list must then hold exactly 4
        // rows with the new message first, so page one was loaded once and not appended.
        network(false);
        network(true);
        ListView list = rows(main, R.id.activity_message_center_list, 4);
        assertEquals("新课程上线", texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    @Test
    public void theMessagesTabRefusesAGuest() {
        // Only tid is set, with no isLogin or id, so the messages request goes out without a user.
        PreferencesUtils.putString(context(), "tid", "1");
        Activity main = examTab();
        main.findViewById(R.id.rb_message).performClick();
        waitForToast("用户不存在");
    }

    @Test
    public void leavingTheAppJustAfterAPullDropsTheReloadQuietly() {
        loggedIn();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().findViewById(R.id.rb_menu_product).performClick();
        View frame = (View) rows(app.get(), R.id.free_data_list, 2).getParent();
        // Pulls down by 400 px and destroys the screen before the reload's delay ends; the test
        // passes if idling past that delay runs without an error.
        drag(frame, 10, 410);
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the list would ask after 2 s
    }
}
