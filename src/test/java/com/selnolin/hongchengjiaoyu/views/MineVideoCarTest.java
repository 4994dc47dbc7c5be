/*
 * Covers the video cart from end to end. A course is added from its detail screen, lines are
 * ticked and paid for, a line is deleted, and the paid screen that follows is checked. Lines and
 * orders are kept in the server store's bookCarts and videoOrders. Each test checks both what the
 * screens show and what the store holds afterwards. cart() opens the cart and waits for its
 * adapter, check() ticks a row, and VideoCourseTest.payWith settles how each payment ends.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;
import billing.PayService;

/** The video cart: a course put in the cart, the cart (MineVideoCar) paid, CarZhiFuFinish. */
public class MineVideoCarTest extends AppTestBase {


    /**
     * Returns only once the list has an adapter, so callers can build rows from it at once. Texts
     * on screen are still waited for separately.
     */
    private static Activity cart() {
        final Activity cart = Robolectric.buildActivity(MineVideoCar.class).setup().get();
        waitFor("the cart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) cart.findViewById(R.id.video_car_list)).getAdapter() != null;
            }
        });
        return cart;
    }

    /**
     * Puts a cart line for user 1 straight into the store. Each test calls this before the cart is
     * opened.
     */
    private static void putInCart(String vid) {
        JsonObject line = new JsonObject();
        line.addProperty("uid", "1");
        line.addProperty("vid", vid);
        server.store().add("bookCarts", line);
    }

    /**
     * The row is built fresh by getView with no convertView, and its circle is clicked. The later
     * waits on the total or the checkout show that the choice reached the page.
     */
    private static void check(Activity cart, int position) {
        ListView list = (ListView) cart.findViewById(R.id.video_car_list);
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_shopcar_iv_yuan).performClick();
    }

    @Test
    public void aCourseAddedToTheCartIsPaidThere() {
        loggedIn();
        PayService.setPaidForTest(true);
        Activity course = Robolectric.buildActivity(VideoXQActivity.class,
                new Intent().putExtra("vid", "1").putExtra("price", "99.00")).setup().get();
        waitForText(course, "综合素质精讲");
        course.findViewById(R.id.video_xq_btn_addcar).performClick();
        waitForToast("加入购物车成功");
        course.findViewById(R.id.frame_shopcar).performClick();
        // waitForStarted gives the next intent the course screen started, and that intent must
        // point at the cart.
        assertEquals(MineVideoCar.class.getName(), waitForStarted(course).getComponent().getClassName());

        Activity cart = cart();
        waitForText(cart, "综合素质精讲");
        check(cart, 0);
        // One ticked line at 99.00 makes the total read 99.00.
        waitForText(cart, "合计：￥99.00");
        cart.findViewById(R.id.video_car_btn_jiesuan).performClick();
        // payWith(1) completes the payment, and the cart then starts the paid screen.
        VideoCourseTest.payWith(1);
        Intent toPaid = waitForStarted(cart);
        assertEquals(CarZhiFuFinish.class.getName(), toPaid.getComponent().getClassName());
        // A paid line is removed from bookCarts, and its order is updated in place rather than
        // left at status "0".
        assertNull("a paid course leaves the cart", server.store().find("bookCarts", "vid", "1"));
        JsonObject order = server.store().where("videoOrders", "items", "1").get(0);
        assertEquals("1", Store.str(order, "status"));
        assertEquals("2", Store.str(order, "paytype"));

        // The paid screen is built from the same intent the cart started, so it gets the extras
        // the cart put there.
        Activity paid = Robolectric.buildActivity(CarZhiFuFinish.class, toPaid).setup().get();
        List<String> shown = texts(paid.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("99.00") && shown.contains("99") && shown.contains("立即观看"));
        waitForText(paid, "综合素质精讲");
        // The continue button leads to the bought-videos list.
        paid.findViewById(R.id.zhifu_finish_btn_jixu).performClick();
        assertEquals(MineVideoBuy.class.getName(), waitForStarted(paid).getComponent().getClassName());
    }

    @Test
    public void checkoutNeedsAChoiceAndAnUnpaidOrderLeavesTheCart() {
        putInCart("1");
        putInCart("3");
        loggedIn();
        Activity cart = cart();
        waitForText(cart, "备考指导公开课");
        // Checking out with nothing ticked only shows a toast and starts no payment.
        cart.findViewById(R.id.video_car_btn_jiesuan).performClick();
        waitForToast("您还没选中任何视频");

        check(cart, 0);
        cart.findViewById(R.id.video_car_btn_jiesuan).performClick();
        // payWith(0) leaves the payment unfinished. The toast says so, the vid "3" line stays in
        // the cart, and the order for item "3" keeps status "0".
        VideoCourseTest.payWith(0);
        waitForToast("支付未完成，订单未支付");
        assertNotNull(server.store().find("bookCarts", "vid", "3"));
        assertEquals("0", Store.str(server.store().where("videoOrders", "items", "3").get(0), "status"));
    }

    @Test
    public void aLineIsDeletedFromTheCart() {
        putInCart("3");
        loggedIn();
        Activity cart = cart();
        waitForText(cart, "备考指导公开课");
        cart.findViewById(R.id.mine_shopcar_tv_delete).performClick();
        ListView list = (ListView) cart.findViewById(R.id.video_car_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_shopcar_ll_delete).performClick();
        waitForToast("已删除成功");
        assertNull(server.store().find("bookCarts", "vid", "3"));
        // Once the last line is gone, the cart shows its empty message.
        waitForText(cart, "购物车内暂无视频");
    }
}
