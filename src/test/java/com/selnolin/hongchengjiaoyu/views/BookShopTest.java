/*
 * Tests the book shop list: books filtered by the user's grade, sorting by sales, the province
 * filter, the empty grade, the goods-for-credits list with its pull to refresh, and loading a
 * second page. Every check waits on the list adapters, since data arrives from the server's store
 * asynchronously. The grade comes from the logged-in user's preferences; one test overrides it to
 * reach a grade without books. Books and goods open their detail screens through item clicks, and
 * the tests read the intents started.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.domain.BookListM;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The book shop (HomeFragment's 图书商城): books of the user's grade, by sales, and goods for credits. */
public class BookShopTest extends AppTestBase {

    /**
     * Reads the adapter's first item, not the first child view, so it works before the list is
     * laid out.
     */
    private static String firstBook(ListView list) {
        return ((BookListM.BookListData.BookListInfo) list.getAdapter().getItem(0)).getId();
    }

    @Test
    public void booksOfTheGradeOpenTheirPageAndGoodsOpenTheExchange() {
        loggedIn();
        final BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
        final ListView books = (ListView) shop.findViewById(R.id.activity_tushu_list);
        waitForRows(books, 2);
        // Grade 1 has books 2 and 3; book 1 is for grade 2.
        waitForText(shop, "教育知识与能力");
        // Book 1 belongs to grade 2 and must not be listed.
        assertFalse(texts(books).contains("综合素质（中学）"));
        assertEquals("2", firstBook(books));
        // An item click at position 0 opens the page of book 2, the first book.
        books.performItemClick(books.getChildAt(0), 0, 0);
        Intent detail = waitForStarted(shop);
        assertEquals(BookShopDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("vid"));

        // 销量: best selling first (book 3: 7 sold, book 2: 3).
        shop.findViewById(R.id.tushushangcheng_ll_xiaoliang).performClick();
        // The re-sorted list comes back asynchronously, so the test waits until book 3 is on top
        // and the count is still 2.
        waitFor("book 3 first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getCount() == 2 && "3".equals(firstBook(books));
            }
        });

        // 积分兑换: the pull-to-refresh list's row 0 is its header, so goods n come as position n + 1.
        shop.findViewById(R.id.tushushangcheng_ll_duihuan).performClick();
        ViewGroup frame = (ViewGroup) shop.findViewById(R.id.activity_jf_list);
        // The goods ListView is the frame's second child; the first is not the list.
        ListView goods = (ListView) frame.getChildAt(1);
        waitForRows(goods, 3);
        waitForText(shop, "红成教育定制笔记本");
        // Position 1 is the first goods row, gift 1 at 50 credits.
        goods.performItemClick(goods.getChildAt(1), 1, 0);
        Intent exchange = waitForStarted(shop);
        assertEquals(BookJiFenDuiHuanActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals("1", exchange.getStringExtra("jf_id"));
        assertEquals("50", exchange.getStringExtra("jf_integral"));
    }

    @Test
    public void aProvinceShowsItsOwnEditions() {
        loggedIn();
        BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
        final ListView books = (ListView) shop.findViewById(R.id.activity_tushu_list);
        waitForRows(books, 2);
        shop.findViewById(R.id.tushushangcheng_ll_kemusf).performClick();
        // A one-element array lets the anonymous Callable hand the list it found back to the test.
        final ListView[] provinces = new ListView[1];
        waitFor("the provinces", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The popup may not be open yet, so null is treated as not ready.
                provinces[0] = popup == null ? null : (ListView) popup.getContentView().findViewById(R.id.list_popup);
                return provinces[0] != null && provinces[0].getAdapter() != null && provinces[0].getCount() == 1;
            }
        });
        assertEquals("广东省", texts(provinces[0].getAdapter().getView(0, null, provinces[0])).get(0));
        // Picking 广东省 reloads the books with only book 3 matching.
        provinces[0].performItemClick(null, 0, 0);
        waitFor("book 3 alone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getCount() == 1 && "3".equals(firstBook(books));
            }
        });
    }

    @Test
    public void aGradeWithoutBooksSaysSo() {
        loggedIn();
        // The grade is overridden after loggedIn and before the shop opens, so the first request
        // asks for grade 3, which has no books.
        com.selnolin.utils.PreferencesUtils.putString(context(), "gid", "3");
        BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
        waitForToast("暂无相关图书");
        waitForText(shop, "暂无数据");
    }

    @Test
    public void anExchangeListEmptiedOnAPullKeepsNoGoodsRows() {
        loggedIn();
        // With fromdh "1" the goods list is used without tapping the 积分兑换 tab.
        BookShop shop = Robolectric.buildActivity(BookShop.class, new Intent().putExtra("fromdh", "1")).setup().get();
        ViewGroup frame = (ViewGroup) shop.findViewById(R.id.activity_jf_list);
        ListView goods = (ListView) frame.getChildAt(1);
        waitForRows(goods, 3);
        // Rows that are not goods, counted before the gifts are emptied, so the check below knows
        // how many rows must remain.
        int ownRows = goods.getCount() - server.store().list("gifts").size();
        for (JsonObject gift : server.store().list("gifts")) {
            server.store().remove("gifts", gift);
        }
        // Dragging down from 10 to 410 pulls the frame to refresh.
        drag(frame, 10, 410);
        waitForToast("暂无可兑换的商品");
        // After an empty reply the list keeps only its own rows, and none of the old goods.
        assertEquals(ownRows, goods.getCount());
    }

    @Test
    public void loadMoreShowsTheSecondPageOfBooks() {
        for (int i = 4; i <= 13; i++) { // with books 2 and 3, twelve books of grade 1: two pages
            // A deep copy of book 2 keeps its grade; the id is removed so the store gives the copy
            // a new one.
            JsonObject b = server.store().get("books", "2").deepCopy();
            b.remove("id");
            b.addProperty("book_name", "练习册" + i);
            server.store().add("books", b);
        }
        loggedIn();
        BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
        final ListView books = (ListView) shop.findViewById(R.id.activity_tushu_list);
        // The first page holds 10 of the 12 books.
        waitForRows(books, 10);
        // Load more starts only from the bottom, so the last row is brought into view first.
        scrollToRow(books, 9);
        View frame = shop.findViewById(R.id.refresh_view);
        // Dragging up from near the bottom pulls the refresh view's footer.
        drag(frame, frame.getHeight() - 10, frame.getHeight() - 410);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list asks after 2 s
        // 10 + 2 rows once the second page has come in.
        waitForRows(books, 12);
    }
}
