/*
 * Tests that each entry of the question bank hub starts its own screen for a logged-in user, and
 * that chapter practice sends a guest to Login. After each click the test reads Robolectric's
 * queue of started intents, which yields the intents in order, so each check takes the intent from
 * the click just before it.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuestionBankTest extends AppTestBase {

    @Test
    public void eachEntryOpensItsScreen() {
        loggedIn();
        QuestionBank hub = Robolectric.buildActivity(QuestionBank.class).setup().get();

        hub.findViewById(R.id.tiku_ll_zhenti).performClick();
        Intent past = shadowOf(hub).getNextStartedActivity();
        assertEquals(GouTi.class.getName(), past.getComponent().getClassName());
        // Past papers and mock tests are told apart only by the "question" extra: "1" here and "2"
        // for the next entry.
        assertEquals("1", past.getStringExtra("question"));

        hub.findViewById(R.id.tiku_ll_monishiti).performClick();
        assertEquals("2", shadowOf(hub).getNextStartedActivity().getStringExtra("question"));

        hub.findViewById(R.id.tiku_ll_zhangjielianxi).performClick();
        assertEquals(SegmentPractice.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.tiku_ll_zhuanxianglianxi).performClick();
        assertEquals(SpecialPractice.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.tiku_ll_cuotiji).performClick();
        assertEquals(ErrorQu.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chapterPracticeAsksAGuestToLogIn() {
        // loggedIn() is not called, so this hub is seen by a guest.
        QuestionBank hub = Robolectric.buildActivity(QuestionBank.class).setup().get();

        hub.findViewById(R.id.tiku_ll_zhangjielianxi).performClick();

        assertEquals(Login.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
