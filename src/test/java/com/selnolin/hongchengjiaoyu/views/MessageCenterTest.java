/*
 * Reaches the message centre the way a user would, through MainActivity's 我的 tab. It opens an
 * unread message and checks that opening it records a read on the server and that a like raises
 * the count. Detail pages are built from the intent the centre starts or from an "id" extra, and
 * their like counts are awaited because they change only after the server replies. A second test
 * checks that another user's message is refused.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** The message centre screen (the user centre's 消息中心) and a message's page (marked read, liked). */
public class MessageCenterTest extends AppTestBase {

    private static MessageCenterDetail open(String id) {
        // setup() runs the page through resume, so its request to the server has started when this
        // returns.
        return Robolectric.buildActivity(MessageCenterDetail.class,
                new Intent(context(), MessageCenterDetail.class).putExtra("id", id)).setup().get();
    }

    private static void waitForCount(final MessageCenterDetail detail, final String count) {
        waitFor("the like count " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
            }
        });
    }

    @Test
    public void aMessageOpenedFromTheListIsMarkedReadAndCanBeLiked() {
        loggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_menu_my).performClick();
        // The user-centre content must have loaded before its 消息中心 entry is tapped.
        waitForText(main, "第4名");
        main.findViewById(R.id.fragment_center_user_lay_xiaoxizhongxin).performClick(); // 消息中心
        // The centre is built from the intent MainActivity started, so it receives exactly the
        // extras the app passes.
        MessageCenter centre = Robolectric.buildActivity(MessageCenter.class, waitForStarted(main)).setup().get();
        assertTrue(texts(centre.getWindow().getDecorView()).containsAll(Arrays.asList("返回", "消息中心")));
        final ListView list = (ListView) centre.findViewById(R.id.activity_message_center_list);
        waitFor("the user's messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sample user has three messages. Other users' messages are not counted.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // Row 1 is unread, shown by its visible red dot. Its first text is the title.
        View unread = list.getAdapter().getView(1, null, list);
        assertEquals("您购买的课程已开通", texts(unread).get(0));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.iv_red).getVisibility());
        // Position 1 is passed as both position and id.
        list.performItemClick(unread, 1, 1);
        Intent started = waitForStarted(centre);
        assertEquals(MessageCenterDetail.class.getName(), started.getComponent().getClassName());

        MessageCenterDetail detail = Robolectric.buildActivity(MessageCenterDetail.class, started).setup().get();
        waitForText(detail, "2017-09-02 10:30");
        waitForCount(detail, "0");
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.free_data_detail_tv_content))
                .getLastLoadDataWithBaseURL().data.contains("快去学习吧"));
        // Opening the page records a read for message 2 by user 1. Row 1 therefore held message 2.
        assertEquals("1", Store.str(server.store().where("messageReads", "nid", "2").get(0), "uid"));

        // One like raises the count from 0 to 1 and stores one messageLikes record.
        detail.findViewById(R.id.ll_dianzan).performClick();
        waitForCount(detail, "1");
        waitForToast("点赞成功");
        assertEquals(1, server.store().where("messageLikes", "nid", "2").size());
    }

    @Test
    public void anotherUsersMessageIsNotShown() {
        loggedIn();
        // Message 4 belongs to another user, and the page reports it as missing.
        open("4");
        waitForToast("该消息不存在");
    }
}
