/*
 * Tests exchanging credits for a chapter of the question bank. A chapter's button on the chapter
 * list starts the confirm screen, confirming charges credits and opens the result screen, and that
 * one starts a practice for the chapter. The seeded user has 120 credits; chapter 0 costs 10 and
 * chapter 1 costs 200, so the second test is refused and no exchange row is written.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CreditsExchangeTest extends BankTestBase {

    /** Taps the button of a chapter the user has not opened: the exchange screen it starts. */
    private Intent exchangeScreenOf(int group) {
        // A new chapter list is built for each call, so the groups load afresh.
        final SegmentPractice chapters = Robolectric.buildActivity(SegmentPractice.class).setup().get();
        final ExpandableListView list = (ExpandableListView) chapters.findViewById(R.id.zhangjie_lianxi_lv);
        waitFor("the chapters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two chapters must be loaded before their group views can be built.
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // The group view is built straight from the adapter and its button tapped, with no layout
        // or scrolling needed.
        list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.item_expandg_btn).performClick();
        // Read at once, since the button is expected to start the exchange screen within the
        // click.
        Intent started = shadowOf(chapters).getNextStartedActivity();
        assertEquals(DuiHuanCer.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String credits() {
        return server.store().get("users", "1").get("integral").getAsString();
    }

    @Test
    public void aChapterBoughtWithCreditsCostsItsCreditsAndOpens() {
        loggedIn();
        Intent confirm = exchangeScreenOf(0);
        // Chapter 0 costs 10 credits, so 120 − 10 = 110 are left after the exchange.
        assertEquals(10, confirm.getIntExtra("integral", -1));
        DuiHuanCer exchange = showStarted(DuiHuanCer.class, confirm);

        exchange.findViewById(R.id.queren_duihuan_btn_duihuan).performClick();
        waitForToast("兑换成功");
        assertEquals("110", credits());
        Duihuan done = showStarted(Duihuan.class, waitForStarted(exchange));

        done.findViewById(R.id.duihuan_btn_ceshi).performClick();
        Intent practice = waitForStarted(done);
        assertEquals(MoNiQuestion.class.getName(), practice.getComponent().getClassName());
        // The practice is for chapter 1, and its listid names a stored practice record with the
        // same zid.
        assertEquals(1, practice.getIntExtra("zid", -1));
        assertEquals("1", record(practice.getIntExtra("listid", -1)).get("zid").getAsString());
    }

    @Test
    public void anExchangeIsRefusedWhenTheCreditsAreShort() {
        loggedIn();
        DuiHuanCer exchange = showStarted(DuiHuanCer.class, exchangeScreenOf(1)); // 200 credits, the user has 120

        exchange.findViewById(R.id.queren_duihuan_btn_duihuan).performClick();
        waitForToast("积分不足");
        assertEquals("120", credits());
        // A refused exchange starts no further screen and writes no exchange row.
        assertNull(shadowOf(exchange).getNextStartedActivity());
        assertEquals(0, server.store().list("questionExchanges").size());
    }
}
