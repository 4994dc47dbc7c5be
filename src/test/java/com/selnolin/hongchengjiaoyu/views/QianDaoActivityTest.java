/*
 * Tests of the daily sign-in page against the fake server store, reading credits back from user
 * 1's "integral" field. signedIn seeds past sign-ins in "signs" with dates relative to today, and
 * waitForCredits polls the stored credits until they reach the expected value. The tests cover a
 * single sign-in (+5, with a second tap that day refused), the seven-day streak bonus, today's
 * mark in the local DBManager calendar, and the month's 7-day reward button, which can be claimed
 * only once.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.whh.signcalendar.DBManager;
import com.whh.signcalendar.sqlit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Signing in (QianDaoActivity, opened from the user centre). */
public class QianDaoActivityTest extends AppTestBase {

    /**
     * The Locale.US pattern yields ASCII yyyy-MM-dd dates; the seeded sign-ins and the calendar
     * check below both use this format, so their strings can be compared directly.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** A sign-in of user 1 on the day that is so many days before today. */
    private static void signedIn(int daysAgo) {
        // Calendar.add rolls across month and year boundaries, so a daysAgo that reaches back past
        // the 1st of the month lands in the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        JsonObject sign = new JsonObject();
        sign.addProperty("uid", "1");
        sign.addProperty("date", day(c));
        server.store().add("signs", sign);
    }

    /**
     * Compares the stored string exactly, so "125" does not match "1250". The parameter is final
     * because the Callable reads it.
     */
    private static void waitForCredits(final String integral) {
        waitFor("credits " + integral, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Store.str(server.store().get("users", "1"), "integral").equals(integral);
            }
        });
    }

    @Test
    public void signingInGivesTheDaysCreditsAndASecondSignInThatDayIsRefused() {
        loggedIn();
        Activity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        page.findViewById(R.id.im_qiandao).performClick();
        waitForToast("签到成功，积分+5");
        // 125 is the starting credits plus the 5 in the toast, so user 1 starts at 120.
        waitForCredits("125");

        page.findViewById(R.id.im_qiandao).performClick();
        waitForToast("今天已经签到过了");
        // After the refused second tap, the credits are unchanged and there is still only one sign
        // record, so the refusal writes nothing.
        assertEquals("125", Store.str(server.store().get("users", "1"), "integral"));
        assertEquals(1, server.store().where("signs", "uid", "1").size());
    }

    @Test
    public void theSeventhDayInARowGivesTheWeekBonusAndTheCalendarMarksToday() {
        loggedIn();
        // Six seeded days (1 to 6 days ago) plus today's tap make seven signed days in a row.
        for (int daysAgo = 1; daysAgo <= 6; daysAgo++) {
            signedIn(daysAgo);
        }
        Activity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        page.findViewById(R.id.im_qiandao).performClick();
        waitForToast("恭喜!连续签到一周，奖励20积分");
        // 145 = 120 start + 5 for the day + 20 for the week, so both rewards are given by the same
        // tap.
        waitForCredits("145");

        // The same page records and marks today in its calendar at once
        final String today = day(Calendar.getInstance());
        waitFor("today in the sign-in calendar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll opens a fresh DBManager and closes it in finally, so every attempt
                // sees the current rows and leaves no database open.
                DBManager db = new DBManager(context());
                try {
                    for (sqlit s : db.query()) {
                        if (s.getDate().equals(today)) {
                            return true;
                        }
                    }
                    return false;
                } finally {
                    db.closeDB();
                }
            }
        });
    }

    @Test
    public void theMonthlyRewardIsGivenOnceAfterSevenDaysOfTheMonth() {
        loggedIn();
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= 7; d++) {
            // daysAgo is today minus d, so each sign-in lands on day d of the current month,
            // seeding days 1 to 7 whatever today's date is.
            signedIn(today - d);
        }
        Activity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        final Button seven = (Button) page.findViewById(R.id.btn_7day);
        waitFor("the 7-day reward to be ready", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seven.isClickable();
            }
        });
        // The 15-day reward stays locked because only seven days of the month are signed.
        assertTrue(!page.findViewById(R.id.btn_15day).isClickable());
        seven.performClick();
        waitForToast("领取成功");
        // 130 = 120 start + 10, so claiming the 7-day reward adds 10 credits.
        waitForCredits("130");
        waitFor("the reward shown as taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After claiming, the button reads 已领取 and can no longer be clicked, which is what
                // keeps the reward to one claim.
                return seven.getText().toString().equals("已领取") && !seven.isClickable();
            }
        });
    }
}
