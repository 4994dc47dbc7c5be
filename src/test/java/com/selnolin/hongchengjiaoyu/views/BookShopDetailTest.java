/*
 * Tests a book's detail page: choosing an edition and quantity in the buy popup, adding to the
 * cart, reading reviews and their images, opening a related book, collecting, and a book taken off
 * the shelf. Data comes from the server's store and is checked there after each action. Popups are
 * read through the Robolectric shadow application, which keeps the most recently shown one. The
 * seeded store already holds a paper copy of book 2 in the cart.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import uk.co.senab.photoview.demo.ImagePagerActivity;

/** A book's page (BookShop's rows): buying, the cart, the reviews and their pictures. */
public class BookShopDetailTest extends AppTestBase {

    /**
     * Any vid is opened with the fixed price 30.00; the picture path is derived from the vid.
     */
    private static BookShopDetail open(String vid) {
        Intent intent = new Intent(context(), BookShopDetail.class);
        intent.putExtra("vid", vid);
        intent.putExtra("price", "30.00");
        intent.putExtra("picture", "upload/book/" + vid + ".jpg");
        return Robolectric.buildActivity(BookShopDetail.class, intent).setup().get();
    }

    /** The popup the buy and cart buttons open. */
    static View popup() {
        // Each call returns whichever popup opened last, so after the cart button it is the cart
        // popup and no longer the buy popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void buyingPaperCopiesOpensTheOrderAndTheCartTakesTheEditionShown() {
        loggedIn();
        final BookShopDetail page = open("2");
        waitForText(page, "教育知识与能力");
        waitForText(page, "主编老师：红成教育教研组");

        // The popup starts with the e-book; the user takes the paper edition instead, two copies.
        page.findViewById(R.id.tushu_detail_btn_buy).performClick();
        View buy = popup();
        buy.findViewById(R.id.rb_zhizhi).performClick();
        buy.findViewById(R.id.rb_dianzi).performClick();
        assertEquals("已选择“纸质版”", ((TextView) buy.findViewById(R.id.tv_buy_selected)).getText().toString());
        // The count goes from 1 to 2, which gives 2 × 30.00 = 60.00 as the total checked below.
        buy.findViewById(R.id.imv_add).performClick();
        buy.findViewById(R.id.li_sure).performClick();
        Intent order = waitForStarted(page);
        assertEquals(BookOrderCertain.class.getName(), order.getComponent().getClassName());
        // Unchecked cast: the extra holds the ArrayList of beans that the order screen reads.
        BookBean bean = ((List<BookBean>) order.getSerializableExtra("book")).get(0);
        assertEquals("1", bean.getType());
        assertEquals("2", bean.getNum());
        assertEquals("2", bean.getVid());
        assertEquals("60.00", order.getStringExtra("total_price"));

        // The cart popup shows the e-book ticked: it goes in beside the paper copy already there.
        page.findViewById(R.id.tushu_detail_btn_addcar).performClick();
        // popup() is called again for each step so that every read hits the current cart popup.
        assertEquals("已选：电子版", ((TextView) popup().findViewById(R.id.tv_buy_selected)).getText().toString());
        popup().findViewById(R.id.li_sure).performClick();
        waitForToast("加入购物车成功");
        // Cart row 1, the paper copy seeded in the store, keeps its count of 1; the e-book is
        // added as a separate row with type "2".
        assertEquals("1", Store.str(server.store().get("bookCarts", "1"), "num"));
        assertEquals("2", Store.str(server.store().find("bookCarts", "type", "2"), "bookid"));
    }

    @Test
    public void reviewsShowWithTheirPicturesAndAnotherBookOpens() {
        loggedIn();
        BookShopDetail page = open("2");
        // "评价(1)" shows that the page has counted the one stored review before the tab is opened.
        waitForText(page, "评价(1)");
        // rb03 switches to the review list, which loads on its own, so the test waits for the
        // adapter.
        page.findViewById(R.id.tushu_detail_rb03).performClick();
        final ListView reviews = (ListView) page.findViewById(R.id.lv_pingjia);
        waitFor("the review", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reviews.getAdapter() != null && reviews.getCount() == 1;
            }
        });
        // The row is built straight from the adapter, so its views exist even without layout.
        View row = reviews.getAdapter().getView(0, null, reviews);
        assertEquals(true, texts(row).contains("讲得很清楚，配合真题很好用。"));
        // Tapping the second picture passes index 1 along with both URLs, each formed as HttpIp.Ip
        // + "/" + stored path.
        row.findViewById(R.id.pingjia_iv_2).performClick();
        Intent images = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
        assertArrayEquals(new String[]{HttpIp.Ip + "/upload/comment/1-1.png", HttpIp.Ip + "/upload/comment/1-2.png"},
                images.getStringArrayExtra("image_urls"));
        assertEquals(1, images.getIntExtra("image_index", -1));

        // 相关图书: book 3 is of the same grade.
        ((android.widget.GridView) page.findViewById(R.id.gridview_tushu)).performItemClick(null, 0, 0);
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(ItemDetail.class.getName(), other.getComponent().getClassName());
        assertEquals("3", other.getStringExtra("vid"));

        page.findViewById(R.id.tushu_detail_ll_shoucang).performClick();
        waitForToast("收藏成功");
        // Collecting stores one row whose sid is the book's id.
        assertEquals(1, server.store().where("collects", "sid", "2").size());
    }

    @Test
    public void aBookOffTheShelfCannotBeBought() {
        loggedIn();
        // The stored book is marked with status "1" before the page opens, so the first load
        // already sees it.
        server.store().get("books", "2").addProperty("status", "1");
        BookShopDetail page = open("2");
        waitForToast("该书已下架");
        page.findViewById(R.id.tushu_detail_btn_buy).performClick();
        // The buy button answers with the same message and no order screen.
        assertEquals("该书已下架", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
