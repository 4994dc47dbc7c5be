/*
 * Drives ItemDetail, a book page reached from another book's page, through its edition popup,
 * fetched with BookShopDetailTest.popup. Buying opens BookOrderCertain with the ticked edition.
 * Adding to the cart stores the chosen edition on the server. A second test drops and restores the
 * network and checks that the page reloads and can still buy.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Another book's page (BookShopDetail's 相关图书): buying it and putting it in the cart. */
public class ItemDetailTest extends AppTestBase {

    @Test
    public void theTickedEditionIsBoughtOrPutInTheCart() {
        loggedIn();
        Intent intent = new Intent(context(), ItemDetail.class);
        // The caller passes the id, price and picture. The page shows the price exactly as given.
        intent.putExtra("vid", "3");
        intent.putExtra("price", "28.00");
        intent.putExtra("picture", "upload/book/3.jpg");
        ItemDetail page = Robolectric.buildActivity(ItemDetail.class, intent).setup().get();
        waitForText(page, "综合素质（小学·广东版）");
        waitForText(page, "￥28.00");

        // The popup starts from the paper edition, and shows it ticked.
        page.findViewById(R.id.tushu_detail_btn_buy).performClick();
        View buy = BookShopDetailTest.popup();
        assertTrue(((CheckBox) buy.findViewById(R.id.rb_zhizhi)).isChecked());
        assertFalse(((CheckBox) buy.findViewById(R.id.rb_dianzi)).isChecked());
        buy.findViewById(R.id.li_sure).performClick();
        Intent order = waitForStarted(page);
        assertEquals(BookOrderCertain.class.getName(), order.getComponent().getClassName());
        // The order receives a serialized list of BookBean. The ticked paper edition arrives as
        // type "1" and quantity "1", and the total equals the single price.
        BookBean bean = ((List<BookBean>) order.getSerializableExtra("book")).get(0);
        assertEquals("1", bean.getType());
        assertEquals("1", bean.getNum());
        assertEquals("28.00", order.getStringExtra("total_price"));

        // Unticking the paper edition and ticking the e-book puts the e-book in the cart.
        page.findViewById(R.id.tushu_detail_btn_addcar).performClick();
        View cart = BookShopDetailTest.popup();
        cart.findViewById(R.id.rb_zhizhi).performClick();
        cart.findViewById(R.id.rb_dianzi).performClick();
        assertEquals("已选择“电子版”", ((TextView) cart.findViewById(R.id.tv_buy_selected)).getText().toString());
        cart.findViewById(R.id.li_sure).performClick();
        waitForToast("加入购物车成功");
        // The cart record for book 3 holds type "2", the e-book that was ticked.
        assertEquals("2", Store.str(server.store().find("bookCarts", "bookid", "3"), "type"));
    }

    @Test
    public void onceTheNetworkIsBackTheBookIsBoughtAgain() {
        loggedIn();
        Intent intent = new Intent(context(), ItemDetail.class);
        intent.putExtra("vid", "3");
        // Only "vid" is passed here; the page loads the rest itself.
        ItemDetail page = Robolectric.buildActivity(ItemDetail.class, intent).setup().get();
        waitForText(page, "综合素质（小学·广东版）");

        // The reconnection triggers a reload behind a dialog. The test waits until that dialog
        // closes before buying, so the purchase uses the reloaded book.
        network(false);
        network(true);
        final Dialog reload = ShadowDialog.getLatestDialog();
        waitFor("the book again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !reload.isShowing();
            }
        });
        page.findViewById(R.id.tushu_detail_btn_buy).performClick();
        // Confirming the popup's default edition is enough to reach the order screen.
        BookShopDetailTest.popup().findViewById(R.id.li_sure).performClick();
        assertEquals(BookOrderCertain.class.getName(), waitForStarted(page).getComponent().getClassName());
    }
}
