/*
 * Exercises MineDingdan against the book orders in the test server's store, whose sample holds
 * orders 10000001 (to receive) and 10000002 (done) for the logged-in user. The row helper polls
 * until the list shows the expected number of orders, has finished layout and holds the wanted
 * order, then hands back that order's on-screen row. The second helper picks the row's second
 * button, whose label and visibility follow the order's status. Each test clicks through these
 * buttons and then checks both the intents started and the status, stock or credits left in the
 * store.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.domain.OrderM;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import billing.PayService;

/**
 * The user's orders (the user centre's 订单 entries open MineDingdan with no extras): receiving,
 * reviewing, viewing and deleting, and the buttons each status shows.
 */
public class MineDingdanTest extends AppTestBase {

    /** Waits until the list is laid out with that many orders and returns the row of the order number. */
    private static View row(final ListView list, final int orders, final String orderid) {
        // A one-slot array lets the anonymous Callable pass the found view out, because the
        // Callable can only capture final locals.
        final View[] found = new View[1];
        waitFor("order " + orderid, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The slot is cleared on every poll, so a view found in an earlier, stale pass is
                // never returned.
                found[0] = null;
                // Polls are skipped while a layout is pending, because until then the children may
                // still show the previous data or sit at old positions.
                if (list.getAdapter() == null || list.getCount() != orders || list.isLayoutRequested()) {
                    return false;
                }
                for (int i = 0; i < orders; i++) {
                    if (orderid.equals(((OrderM.OrderInfo) list.getAdapter().getItem(i)).getOrderid())) {
                        // getChildAt counts only the visible children, so the adapter position is
                        // shifted by the first visible position; for example, position 2 with
                        // first visible position 1 is child 1.
                        found[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static TextView second(View row) {
        return (TextView) row.findViewById(R.id.item_mine_dingdan_btn_pingjia);
    }

    /** Order 10000003: like 10000001 (to receive), but unpaid and of two paper copies. */
    private static void addUnpaidOrder() {
        // Order 1 is deep-copied so that editing the books array below leaves the original order
        // untouched.
        JsonObject unpaid = server.store().get("bookOrders", "1").deepCopy();
        unpaid.addProperty("id", "3");
        unpaid.addProperty("orderid", "10000003");
        unpaid.addProperty("status", "1");
        // The order is for two paper copies of its first book; these are the copies the restock
        // check later expects back on stock.
        unpaid.getAsJsonArray("books").get(0).getAsJsonObject().addProperty("num", "2");
        server.store().add("bookOrders", unpaid);
    }

    @Test
    public void aShippedOrderIsReceivedThenReviewedAndADoneOneDeleted() {
        loggedIn();
        MineDingdan orders = Robolectric.buildActivity(MineDingdan.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.mine_order_list);

        // The all-orders tab shows two orders: the sample's order to receive and its done one.
        View shipped = row(list, 2, "10000001");
        assertEquals("查看订单", ((TextView) shipped.findViewById(R.id.item_mine_dingdan_btn_delete)).getText().toString());
        shipped.findViewById(R.id.item_mine_dingdan_btn_delete).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("10000001", detail.getStringExtra("orderid"));

        assertEquals("确认收货", second(shipped).getText().toString());
        second(shipped).performClick();
        waitForToast("操作成功");
        // After the receipt the store holds status "4", which turns the second button into 评价.
        assertEquals("4", Store.str(server.store().get("bookOrders", "1"), "status"));
        // The list reloads after the receipt, so the row is looked up again on every poll instead
        // of reusing the old view.
        waitFor("评价", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评价".equals(second(row(list, 2, "10000001")).getText().toString());
            }
        });
        second(row(list, 2, "10000001")).performClick();
        Intent review = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderPJActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("10000001", review.getStringExtra("orderid"));

        // Deleting first asks in a dialog; the request is sent only when its sure button is
        // clicked.
        row(list, 2, "10000002").findViewById(R.id.item_mine_dingdan_btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        waitFor("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().get("bookOrders", "2") == null;
            }
        });
        // Waits for the list to shrink to the one remaining order.
        row(list, 1, "10000001");
    }

    @Test
    public void eachTabShowsItsButtonsAndDeletingAnUnpaidOrderRestocks() {
        loggedIn();
        // Status "2" puts the sample's order under the 待发货 tab.
        server.store().get("bookOrders", "1").addProperty("status", "2");
        addUnpaidOrder();
        MineDingdan orders = Robolectric.buildActivity(MineDingdan.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.mine_order_list);
        // The all-orders tab shows three orders before any tab is chosen.
        row(list, 3, "10000003");

        orders.findViewById(R.id.mine_dingdan_rb_fahuo).performClick();
        View toShip = row(list, 1, "10000001");
        assertEquals("查看订单", ((TextView) toShip.findViewById(R.id.item_mine_dingdan_btn_delete)).getText().toString());
        // An order waiting to ship shows only the 查看订单 button.
        assertEquals(View.GONE, second(toShip).getVisibility());

        // The same row now shows the unpaid order: its 付款 button is back.
        orders.findViewById(R.id.mine_dingdan_rb_daifu).performClick();
        View toPay = row(list, 1, "10000003");
        assertEquals(View.VISIBLE, second(toPay).getVisibility());
        assertEquals("付款", second(toPay).getText().toString());

        toPay.findViewById(R.id.item_mine_dingdan_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitForToast("操作成功");
        assertNull(server.store().get("bookOrders", "3"));
        // Deleting the unpaid two-copy order puts its copies back on book 1's stock, which reaches
        // 22.
        assertEquals("22", Store.str(server.store().get("books", "1"), "book_stores"));
    }

    @Test
    public void payingAnUnpaidOrderWaitsForThePaymentService() {
        loggedIn();
        addUnpaidOrder();
        MineDingdan orders = Robolectric.buildActivity(MineDingdan.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.mine_order_list);
        // The first try runs while the payment service reports no payment, so the order stays at
        // status "1".
        second(row(list, 3, "10000003")).performClick();
        waitForToast("支付未完成，订单未支付");
        assertEquals("1", Store.str(server.store().get("bookOrders", "3"), "status"));

        // From here on the payment service reports success for the next attempt.
        PayService.setPaidForTest(true);
        second(row(list, 3, "10000003")).performClick();
        waitForToast("操作成功");
        assertEquals("2", Store.str(server.store().get("bookOrders", "3"), "status"));
        // Paying raises user 1's credits in the store to 153.
        assertEquals("153", Store.str(server.store().get("users", "1"), "integral"));
        // Once paid, the row's second button is hidden, the same as for any order waiting to ship.
        waitFor("the paid order waiting for shipping", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second(row(list, 3, "10000003")).getVisibility() == View.GONE;
            }
        });
    }
}
