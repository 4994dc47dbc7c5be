/*
 * Covers the cart from MineShopCar, through BookCarOrder and payment, to CarBookFinish and
 * OrderDetail, against the test server's cart lines, book orders and payment service.
 * bothEditionsInTheCart adds a line for book 1 next to the sample's line for book 2. The open
 * helper waits until both lines are in the adapter and laid out as children, because the tests
 * click on those children directly. The footer total is checked after each choice; the order made
 * from the chosen lines is then checked in the store before and after payment.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;
import billing.PayService;

/** The cart (the user centre's 购物车): choosing lines, their total, the order of them and its payment. */
public class MineShopCarTest extends AppTestBase {


    /** Puts two copies of book 1's paper and e-book editions in the cart (newest, so listed first). */
    private static void bothEditionsInTheCart() {
        // Type "3" is the line holding both editions, and num is its count of paper copies.
        JsonObject line = new JsonObject();
        line.addProperty("uid", "1");
        line.addProperty("bookid", "1");
        line.addProperty("type", "3");
        line.addProperty("num", "2");
        server.store().add("bookCarts", line);
    }

    private static MineShopCar open() {
        final MineShopCar cart = Robolectric.buildActivity(MineShopCar.class).setup().get();
        final ListView lines = (ListView) cart.findViewById(R.id.shopcar_list);
        waitFor("the cart's lines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getChildCount makes sure the rows are laid out as well as counted.
                return lines.getAdapter() != null && lines.getCount() == 2 && lines.getChildCount() == 2;
            }
        });
        return cart;
    }

    private static String total(MineShopCar cart) {
        return ((TextView) cart.findViewById(R.id.shopcar_tv_total)).getText().toString();
    }

    @Test
    public void chosenLinesAreTotalledOrderedAndPaid() {
        loggedIn();
        bothEditionsInTheCart();
        final MineShopCar cart = open();
        ListView lines = (ListView) cart.findViewById(R.id.shopcar_list);

        // Book 1, both editions, 2 copies: 25.50 x 2 + 10.00 (the e-book once).
        lines.getChildAt(0).findViewById(R.id.item_shopcar_iv_yuan).performClick();
        assertEquals("合计：￥61.00", total(cart));
        // 全选 adds book 2's paper copy: 30.00.
        cart.findViewById(R.id.shopcar_ck).performClick();
        assertEquals("合计：￥91.00", total(cart));
        // One more copy of book 2, also in the server's cart.
        lines.getChildAt(1).findViewById(R.id.item_shopcar_iv_zeng).performClick();
        assertEquals("合计：￥121.00", total(cart));
        waitFor("the server's count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(Store.str(server.store().get("bookCarts", "1"), "num"));
            }
        });

        cart.findViewById(R.id.shopcar_jiesuan).performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(BookCarOrder.class.getName(), confirm.getComponent().getClassName());
        assertEquals("121.00", confirm.getStringExtra("total_price"));
        // 5 is two paper copies and one e-book of book 1 plus two copies of book 2.
        assertEquals(5, confirm.getIntExtra("total_shu", 0));

        // The confirmation: one copy less of book 1 is priced again by the server.
        final BookCarOrder order = Robolectric.buildActivity(BookCarOrder.class, confirm).setup().get();
        waitForText(order, "收货人：红成学员");
        ListView books = (ListView) order.findViewById(R.id.car_order_list);
        // The minus button on the first row takes one copy of book 1 off; the amount to pay then
        // comes back from the server as 105.50.
        books.getAdapter().getView(0, null, books).findViewById(R.id.dingdan_queren_btn_jian).performClick();
        waitForText(order, "实付款：￥105.50");

        // Submitting without a payment creates order 3 in the store with status "1" and the charge
        // 105.50, and removes cart line "1".
        order.findViewById(R.id.order_btn_submit).performClick();
        waitForText(order, "待付款");
        JsonObject made = server.store().get("bookOrders", "3");
        assertEquals("1", Store.str(made, "status"));
        assertEquals("105.50", Store.str(made, "charge"));
        assertNull(server.store().get("bookCarts", "1"));

        // The second submit succeeds in paying, which moves the order to status "2" and opens
        // CarBookFinish with the amount paid.
        PayService.setPaidForTest(true);
        order.findViewById(R.id.order_btn_submit).performClick();
        Intent paid = waitForStarted(order);
        assertEquals(CarBookFinish.class.getName(), paid.getComponent().getClassName());
        assertEquals("105.50", paid.getStringExtra("money"));
        assertEquals("2", Store.str(made, "status"));

        // 查看订单 opens the order that was paid.
        CarBookFinish finish = Robolectric.buildActivity(CarBookFinish.class, paid).setup().get();
        waitForText(finish, "教育知识与能力");
        // On the finish page this button opens the detail of the paid order.
        finish.findViewById(R.id.zhifu_finish_btn_back).performClick();
        Intent detail = shadowOf(finish).getNextStartedActivity();
        OrderDetail shown = Robolectric.buildActivity(OrderDetail.class, detail).setup().get();
        waitForText(shown, "订单编号：" + Store.str(made, "orderid"));
    }

    @Test
    public void anEbookStaysOneCopyAndADeletedLineLeavesTheCart() {
        loggedIn();
        JsonObject ebook = new JsonObject();
        ebook.addProperty("uid", "1");
        ebook.addProperty("bookid", "1");
        ebook.addProperty("type", "2");
        ebook.addProperty("num", "1");
        server.store().add("bookCarts", ebook);
        MineShopCar cart = open();
        ListView lines = (ListView) cart.findViewById(R.id.shopcar_list);
        // An e-book line refuses a second copy and says so in a toast.
        lines.getChildAt(0).findViewById(R.id.item_shopcar_iv_zeng).performClick();
        waitForToast("您选的是电子版数量唯一");

        cart.findViewById(R.id.mine_shopcar_tv_delete).performClick();
        final View delete = lines.getAdapter().getView(1, null, lines).findViewById(R.id.item_shopcar_ll_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitForToast("已删除成功");
        assertNull(server.store().get("bookCarts", "1"));
        // Only the e-book line is left in the store.
        assertEquals(1, server.store().list("bookCarts").size());
    }

    @Test
    public void aDeleteTheServerRefusesIsToldAndTheLineStays() {
        loggedIn();
        bothEditionsInTheCart();
        MineShopCar cart = open();
        ListView lines = (ListView) cart.findViewById(R.id.shopcar_list);
        // The line is gone from the server (taken out elsewhere) before it is deleted here.
        server.store().remove("bookCarts", server.store().get("bookCarts", "1"));

        cart.findViewById(R.id.mine_shopcar_tv_delete).performClick();
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.item_shopcar_ll_delete).performClick();
        waitForToast("删除失败请重试");
        // After the refusal both lines are still listed.
        assertEquals(2, lines.getCount());
    }
}
