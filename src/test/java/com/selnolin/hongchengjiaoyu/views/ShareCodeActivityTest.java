/*
 * Checks the invitation screen ShareCodeActivity: the user's share code, the count of invited
 * users with the reward earned from their orders, the two screens those rows open, and entering a
 * friend's code. Orders and codes are seeded in the server store before the page is built, since
 * the page reads them when it loads. text reads a TextView's current text for the assertions.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Invitations: the share code page (ShareCodeActivity) with the invited users and the reward. */
public class ShareCodeActivityTest extends AppTestBase {

    /**
     * Casts the view to TextView, so the id must belong to a TextView or the cast throws.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCodeTheInvitedUsersAndTheRewardFromTheirOrders() {
        loggedIn();
        // User 5 gave user 1's code and has paid for a course
        JsonObject order = new JsonObject();
        // A paid order (status "1") of 99.00 from user 5, whom user 1 invited.
        order.addProperty("uid", "5");
        order.addProperty("orderno", "201712010900001");
        order.addProperty("amount", "99.00");
        order.addProperty("status", "1");
        order.addProperty("paytime", "1512090000");
        server.store().add("videoOrders", order);

        final Activity page = Robolectric.buildActivity(ShareCodeActivity.class).setup().get();
        waitForText(page, "HC2017");
        // The counts arrive separately from the code, so both are polled: one invited user, and a
        // reward of 9 from that one order.
        waitFor("the counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, R.id.tv_yaoqing_num).equals("1") && text(page, R.id.tv_yaoqing_jinglibi).equals("9");
            }
        });

        page.findViewById(R.id.ll_yaoqing_num).performClick();
        Intent invited = waitForStarted(page);
        assertEquals(YaoQingNum.class.getName(), invited.getComponent().getClassName());
        // The invited-users screen shows the invited user's phone number with its middle digits
        // masked.
        waitForText(Robolectric.buildActivity(YaoQingNum.class, invited).setup().get(), "137****7004");

        page.findViewById(R.id.ll_wodejiangli).performClick();
        Intent reward = waitForStarted(page);
        assertEquals(JiangliActivity.class.getName(), reward.getComponent().getClassName());
        Activity rewards = Robolectric.buildActivity(JiangliActivity.class, reward).setup().get();
        waitForText(rewards, "201712010900001");
        assertTrue(texts(rewards.getWindow().getDecorView()).contains("99.00"));
    }

    @Test
    public void givingAFriendsCodeIsKeptAndTheOwnCodeIsRefused() {
        loggedIn();
        // User 2 owns the code WANG22, which the second entry below names.
        server.store().get("users", "2").addProperty("share_code", "WANG22");
        Activity page = Robolectric.buildActivity(ShareCodeActivity.class).setup().get();
        waitForText(page, "HC2017");
        EditText input = (EditText) page.findViewById(R.id.et_input);

        // Entering the user's own code is refused with a toast, and the page stays open.
        input.setText("HC2017");
        page.findViewById(R.id.iv_btn).performClick();
        waitForToast("不能填写自己的分享码");
        assertTrue(!page.isFinishing());

        // " wang22 " is accepted and stored on user 1 as "WANG22", so spaces are trimmed and case
        // is ignored before the code is matched.
        input.setText(" wang22 ");
        page.findViewById(R.id.iv_btn).performClick();
        waitForToast("填写成功");
        assertTrue(page.isFinishing());
        assertEquals("WANG22", Store.str(server.store().get("users", "1"), "i_code"));
    }
}
