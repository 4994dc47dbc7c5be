/*
 * Follows a question bank from the GouTi list to its GoutiJianjie page and through two purchase
 * attempts. An unpaid payment must leave the order unpaid. A paid one must turn the buy button
 * into 开始练习, which then opens YearTrue.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.PayService;

public class GouTiTest extends BankTestBase {


    /**
     * Taps item 0 of the latest alert dialog, the payment chooser that the buy button opens.
     */
    private static void payWithAlipay() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
    }

    @Test
    public void aBankIsBoughtOnlyWhenThePaymentIsPaidAndThenOpensItsPapers() {
        loggedIn();
        Intent list = new Intent(context(), GouTi.class).putExtra("question", "1");
        GouTi banks = Robolectric.buildActivity(GouTi.class, list).setup().get();
        final ListView rows = (ListView) banks.findViewById(R.id.lv_gouti);
        waitFor("the banks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent started = shadowOf(banks).getNextStartedActivity();
        // The list passes the bank's id as "vid". showStarted also checks that the intent names
        // GoutiJianjie.
        assertEquals("1", started.getStringExtra("vid"));
        final GoutiJianjie bank = showStarted(GoutiJianjie.class, started);
        waitForText(bank, "综合素质历年真题");

        bank.findViewById(R.id.gouti_jianjie_btn_buy).performClick();
        payWithAlipay();
        waitForToast("支付未完成，订单未支付");
        // Before setPaidForTest(true) the payment comes back unpaid, so the first order keeps
        // status "0".
        assertEquals("0", server.store().list("questionOrders").get(0).get("status").getAsString());

        // From here on PayService reports payments as paid. The second attempt goes through the
        // same button and chooser.
        PayService.setPaidForTest(true);
        bank.findViewById(R.id.gouti_jianjie_btn_buy).performClick();
        payWithAlipay();
        waitForToast("购买成功");
        waitFor("the bought bank", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "开始练习".equals(((Button) bank.findViewById(R.id.gouti_jianjie_btn_buy)).getText().toString());
            }
        });
        // The paid attempt does not add a second order row.
        assertEquals(1, server.store().list("questionOrders").size());

        // Once bought, the same button starts practice in YearTrue instead of buying again.
        bank.findViewById(R.id.gouti_jianjie_btn_buy).performClick();
        assertEquals(YearTrue.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
    }
}
