/*
 * Drives the credits-exchange screen with Robolectric against the test server's store. One test
 * takes two notebooks, checks the credits and the stored exchange code, and follows the result
 * screen back to the shop. The other asks for more credits than the user holds and checks that
 * nothing changes. Both start from loggedIn(), which these assertions treat as a user with 120
 * credits.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Goods for credits (the shop's 积分兑换 rows): the exchange, its code, and credits too few. */
public class BookJiFenDuiHuanActivityTest extends AppTestBase {

    /** The extras the shop's exchange row passes. */
    private static BookJiFenDuiHuanActivity open(String id, String name, String integral) {
        // Builds the extras the way the shop's row does; the picture path is derived from the id,
        // so each goods id gets its own image path.
        Intent intent = new Intent(context(), BookJiFenDuiHuanActivity.class);
        intent.putExtra("jf_id", id);
        intent.putExtra("jf_name", name);
        intent.putExtra("jf_integral", integral);
        intent.putExtra("jf_picture", "upload/gift/" + id + ".png");
        return Robolectric.buildActivity(BookJiFenDuiHuanActivity.class, intent).setup().get();
    }

    @Test
    public void twoNotebooksCostTheirCreditsAndGiveACode() {
        loggedIn();
        BookJiFenDuiHuanActivity screen = open("1", "红成教育定制笔记本", "50");
        // One tap on add raises the count from 1 to 2, so the shown total is 2 × 50 = 100.
        screen.findViewById(R.id.btu_dh_add).performClick();
        assertEquals("100", ((TextView) screen.findViewById(R.id.tv_dh_jifen)).getText().toString());
        screen.findViewById(R.id.btu_sure).performClick();
        // waitForStarted is used because the exchange goes through the server before the result
        // screen starts.
        Intent done = waitForStarted(screen);
        assertEquals(BookJiFenDhOkActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("2", done.getStringExtra("num"));
        assertEquals("100", done.getStringExtra("jf_integral"));
        // 120 credits less the 100 spent leaves 20 in the stored user.
        assertEquals("20", Store.str(server.store().get("users", "1"), "integral"));
        List<JsonObject> exchanges = server.store().list("giftExchanges");
        assertEquals(1, exchanges.size());
        // The code handed to the result screen must be the one stored in the single exchange row,
        // not one made up on the device.
        assertEquals(Store.str(exchanges.get(0), "cdkey"), done.getStringExtra("cdkey"));

        BookJiFenDhOkActivity ok = Robolectric.buildActivity(BookJiFenDhOkActivity.class, done).setup().get();
        waitForText(ok, "兑换码：" + done.getStringExtra("cdkey"));
        waitForText(ok, "100分");
        ok.findViewById(R.id.btu_continue).performClick();
        // Read at once rather than waited for: the test expects the continue tap to have started
        // the shop by the time performClick returns.
        Intent shop = shadowOf(ok).getNextStartedActivity();
        assertEquals(BookShop.class.getName(), shop.getComponent().getClassName());
        // fromdh "1" is the same extra BookShopTest uses to open the shop on its goods list.
        assertEquals("1", shop.getStringExtra("fromdh"));
    }

    @Test
    public void creditsTooFewAreRefused() {
        loggedIn();
        BookJiFenDuiHuanActivity screen = open("2", "教师资格证考试大纲", "100");
        // Two copies at 100 each cost 200, more than the user's 120.
        screen.findViewById(R.id.btu_dh_add).performClick();
        screen.findViewById(R.id.btu_sure).performClick();
        waitForToast("积分不足");
        // A refused exchange leaves both the user's credits and the exchange table untouched.
        assertEquals("120", Store.str(server.store().get("users", "1"), "integral"));
        assertEquals(0, server.store().list("giftExchanges").size());
    }
}
