package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Another book's page (BookShopDetail's 相关图书): buying it and putting it in the cart. */
public class ItemDetailTest extends AppTestBase {

    @Test
    public void aPaperCopyIsBoughtOrPutInTheCart() {
        loggedIn();
        Intent intent = new Intent(context(), ItemDetail.class);
        intent.putExtra("vid", "3");
        intent.putExtra("price", "28.00");
        intent.putExtra("picture", "upload/book/3.jpg");
        ItemDetail page = Robolectric.buildActivity(ItemDetail.class, intent).setup().get();
        waitForText(page, "综合素质（小学·广东版）");
        waitForText(page, "￥28.00");

        page.findViewById(R.id.tushu_detail_btn_buy).performClick();
        BookShopDetailTest.popup().findViewById(R.id.li_sure).performClick();
        Intent order = waitForStarted(page);
        assertEquals(BookOrderCertain.class.getName(), order.getComponent().getClassName());
        BookBean bean = ((List<BookBean>) order.getSerializableExtra("book")).get(0);
        assertEquals("1", bean.getType());
        assertEquals("1", bean.getNum());
        assertEquals("28.00", order.getStringExtra("total_price"));

        page.findViewById(R.id.tushu_detail_btn_addcar).performClick();
        BookShopDetailTest.popup().findViewById(R.id.li_sure).performClick();
        waitForToast("加入购物车成功");
        assertEquals("1", Store.str(server.store().find("bookCarts", "bookid", "3"), "num"));
    }
}
