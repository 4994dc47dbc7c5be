/*
 * Checks the credit pages against the test server. A sign-in through QianDaoActivity adds 5
 * credits, which MineIntegral then shows at the top of its history. The gift exchange records show
 * a seeded exchange, and without a login they close their loading dialog. ChouJiangActivity loads
 * the link it is given and shares it. Each test builds its activity directly with the extras its
 * caller would pass, and waits on texts or toasts because the server's replies arrive
 * asynchronously.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Credits (MineIntegral), gift exchange records (GiftExchangeRecord) and the activity page (ChouJiangActivity). */
public class MineIntegralTest extends AppTestBase {

    @Test
    public void showsTheBalanceAndTheHistoryNewestFirstWithASignIn() {
        loggedIn();
        // Signing in first makes the sign-in the newest history entry, which the list must show in
        // row 0.
        Robolectric.buildActivity(QianDaoActivity.class).setup().get().findViewById(R.id.im_qiandao).performClick();
        waitForToast("签到成功，积分+5");

        Activity page = Robolectric.buildActivity(MineIntegral.class).setup().get();
        waitForText(page, "完成试卷");
        // 125 is the balance after the sign-in's 5 credits.
        waitForText(page, "125");
        assertEquals("125", ((TextView) page.findViewById(R.id.mine_jifen_tv_jifen)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.activity_mine_jifen_list);
        // Row 0 is the newest entry, the sign-in; row 1 is the sample's paper entry.
        List<String> first = texts(list.getChildAt(0));
        assertTrue(first.toString(), first.contains("每日签到") && first.contains("+5"));
        assertTrue(texts(list.getChildAt(1)).contains("完成试卷"));
    }

    @Test
    public void giftRecordsShowTheUsersExchangesWithTheirCodes() {
        loggedIn();
        // One exchange of two of gift 1 for 100 credits, with a code not yet redeemed (cdk_status
        // "0").
        JsonObject exchange = new JsonObject();
        exchange.addProperty("uid", "1");
        exchange.addProperty("giftid", "1");
        exchange.addProperty("num", "2");
        exchange.addProperty("integral", "100");
        exchange.addProperty("time", "1504232400");
        exchange.addProperty("cdkey", "HC20K7Q9MZ");
        exchange.addProperty("cdk_status", "0");
        server.store().add("giftExchanges", exchange);

        // MineIntegral's 兑换记录 opens it with no extras
        Activity page = Robolectric.buildActivity(GiftExchangeRecord.class).setup().get();
        waitForText(page, "红成教育定制笔记本");
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("返回", "礼品兑换记录")));
        List<String> shown = texts(page.findViewById(R.id.activity_mine_message_list));
        // The ten-character code is shown in groups of four, so "HC20K7Q9MZ" becomes "HC20 K7Q9
        // MZ".
        assertTrue(shown.toString(), shown.contains("数量：2") && shown.contains("-100")
                && shown.contains("兑换码：HC20 K7Q9 MZ") && shown.contains("未兑换"));
    }

    @Test
    public void giftRecordsWithoutALoginCloseTheLoadingDialogAndSaySo() {
        // loggedIn is not called, so the request fails; the test then checks that the loading
        // dialog was dismissed anyway.
        Robolectric.buildActivity(GiftExchangeRecord.class).setup();
        waitForToast("获取数据失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheGiftRecordsJustAfterAPullLoadsNothingMore() {
        loggedIn();
        // The shared helper is given the whole controller rather than only the activity.
        leaveJustAfterAPull(Robolectric.buildActivity(GiftExchangeRecord.class).setup());
    }

    @Test
    public void theActivityPageLoadsItsLinkAndSharesIt() {
        loggedIn();
        // As the home page's banner opens it
        String link = server.baseUrl() + "/activity/lottery.html?id=1";
        // "link" carries the uid and is the one loaded, "link_yuan" is the bare link, and type 1
        // is the value the banner passes.
        Intent intent = new Intent().putExtra("link", link + "&uid=1").putExtra("link_yuan", link).putExtra("type", 1);
        Activity page = Robolectric.buildActivity(ChouJiangActivity.class, intent).setup().get();
        assertEquals("活动", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The web view loads the link with the uid, not link_yuan.
        assertEquals(link + "&uid=1", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

        page.findViewById(R.id.imv_share).performClick();
        // Item 0 is the first entry of the share dialog; the expected toast keeps its leading
        // space.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast(" 分享成功");
    }
}
