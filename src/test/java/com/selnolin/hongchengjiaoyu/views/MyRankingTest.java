/*
 * Opens the ranking page for the signed-in user. The top three slots are read by view id, the rest
 * from the list, and the user's own place from a NO.n label. One test raises user 1's integral in
 * the store and opens the page again, which shows that the order follows credits. The other
 * removes three users to show how a board of two fills the slots.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rankings (MyRanking): users ordered by their credits. */
public class MyRankingTest extends AppTestBase {

    /**
     * Reads a TextView's current text by view id.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstThreeTheRestAndTheUsersPlaceByCredits() {
        loggedIn();
        Activity page = Robolectric.buildActivity(MyRanking.class).setup().get();
        // Waiting on NO.4 means that, with the stored credits, the user is fourth and so appears
        // in the list below the top three.
        waitForText(page, "NO.4");
        assertEquals("考霸小王", text(page, R.id.tv_firstname));
        assertEquals("300", text(page, R.id.tv_firstjf));
        assertEquals("备考达人", text(page, R.id.tv_thirdname));
        assertTrue(texts(page.findViewById(R.id.activity_paihang_list)).contains("红成学员"));

        // More credits move the user up
        server.store().get("users", "1").addProperty("integral", "500");
        // A new activity is built so the ranking is fetched again. 500 credits put user 1 above
        // the leader's 300.
        Activity again = Robolectric.buildActivity(MyRanking.class).setup().get();
        waitForText(again, "NO.1");
        assertEquals("红成学员", text(again, R.id.tv_firstname));
    }

    @Test
    public void aBoardOfTwoShowsBothAndNoOneInThirdPlace() {
        loggedIn();
        for (String id : new String[] {"3", "4", "5"}) {
            server.store().remove("users", server.store().get("users", id));
        }
        Activity page = Robolectric.buildActivity(MyRanking.class).setup().get();
        waitForText(page, "NO.2");
        assertEquals("考霸小王", text(page, R.id.tv_firstname));
        assertEquals("红成学员", text(page, R.id.tv_secondname));
        // With only two users the third slot is left as an empty string.
        assertEquals("", text(page, R.id.tv_thirdname));
    }
}
