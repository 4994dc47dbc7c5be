/*
 * Tests the order confirmation screen for one paper book, from submitting the order through
 * payment to the finish screen. The first submit only creates an unpaid order and takes stock. A
 * second tap on the same button pays once PayService is told to report success, which moves the
 * order on and adds credits. A separate test asks for more copies than the stock holds and expects
 * no new order.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;
import billing.PayService;

/** Buying one book (the book page's 立即购买): the order starts unpaid, payment makes it wait for shipping. */
public class BookOrderCertainTest extends AppTestBase {


    /** The extras BookShopDetail passes for copies of the paper edition. */
    private static BookOrderCertain open(String vid, String name, String price, String carriage, int num) {
        // Current price and buy price are set to the same value, so the screen's total does not
        // depend on which one it reads.
        BookBean bean = new BookBean();
        bean.setBook_current_price(price);
        bean.setBookname(name);
        bean.setBuy_price(price);
        bean.setCarriage(carriage);
        bean.setNum(String.valueOf(num));
        // Type "1" is the value BookShopDetailTest gets back after choosing the paper edition.
        bean.setType("1");
        bean.setVid(vid);
        ArrayList<BookBean> list = new ArrayList<BookBean>();
        list.add(bean);
        Intent intent = new Intent(context(), BookOrderCertain.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", list);
        intent.putExtras(bundle);
        // Carriage is left out of total_price: 30.00 × 2 gives "60.00", formatted to two decimals.
        intent.putExtra("total_price", String.format("%.2f", Double.parseDouble(price) * num));
        return Robolectric.buildActivity(BookOrderCertain.class, intent).setup().get();
    }

    @Test
    public void theOrderStaysUnpaidUntilThePaymentServiceSaysPaid() {
        loggedIn();
        BookOrderCertain screen = open("2", "教育知识与能力", "30.00", "10.00", 2);
        waitForText(screen, "收货人：红成学员");
        // 70.00 = 60.00 for the books + 10.00 carriage, so the screen adds the carriage to
        // total_price.
        waitForText(screen, "实付款：￥70.00");

        screen.findViewById(R.id.order_btn_submit).performClick();
        waitForText(screen, "待付款");
        // The store already holds two orders (the refusal test counts two), so the new one gets id
        // 3 and status "1" (unpaid).
        JsonObject order = server.store().get("bookOrders", "3");
        assertEquals("1", Store.str(order, "status"));
        assertEquals("70.00", Store.str(order, "charge"));
        // After two copies are ordered, book 2's stock reads "3".
        assertEquals("3", Store.str(server.store().get("books", "2"), "book_stores"));

        // Without this flag the second tap would not be reported as paid and the order would stay
        // at status "1".
        PayService.setPaidForTest(true);
        screen.findViewById(R.id.order_btn_submit).performClick();
        Intent finish = waitForStarted(screen);
        assertEquals(BookPayFinish.class.getName(), finish.getComponent().getClassName());
        assertEquals("70.00", finish.getStringExtra("price"));
        // Credits earned equal the whole-yuan charge, 70, and 120 + 70 = 190 for the user.
        assertEquals("70", finish.getStringExtra("integral"));
        // status is read from the object fetched before payment, so the test expects the store to
        // update that object in place.
        assertEquals("2", Store.str(order, "status"));
        assertEquals("190", Store.str(server.store().get("users", "1"), "integral"));

        BookPayFinish done = Robolectric.buildActivity(BookPayFinish.class, finish).setup().get();
        waitForText(done, "￥70.00元");
        waitForText(done, "购买名称：教育知识与能力");
        done.findViewById(R.id.btu_back).performClick();
        assertEquals(MineOrder.class.getName(), waitForStarted(done).getComponent().getClassName());
    }

    @Test
    public void paperCopiesBeyondTheStockAreRefused() {
        loggedIn();
        final BookOrderCertain screen = open("3", "综合素质（小学·广东版）", "28.00", "6.00", 1);
        // The order is submitted only after the address has loaded, as in the first test.
        waitFor("the address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen.getWindow().getDecorView()).contains("收货人：红成学员");
            }
        });
        screen.findViewById(R.id.order_btn_submit).performClick();
        waitForToast("《综合素质（小学·广东版）》纸质版库存不足");
        // Still two orders: the refused submit adds none.
        assertEquals(2, server.store().list("bookOrders").size());
    }
}
