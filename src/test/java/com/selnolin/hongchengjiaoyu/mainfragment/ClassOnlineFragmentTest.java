/*
 * Covers the online-class tab of the main screen and the path from a class's detail through its
 * sign-up order to payment, all against the shared test server's store. classTab builds a
 * logged-in main screen on that tab and waits for its first list; tap, choose and position drive
 * the class list and the level and class-type popups by row text rather than by fixed row numbers;
 * rows reads the list's current count. Tests seed or read the server store directly, and the
 * PayService paid flag decides whether a submitted payment goes through.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.BaoBanZhiFu;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.OnlineBaoBanDetail;
import com.selnolin.hongchengjiaoyu.views.OrOnlineBaoBan;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import billing.PayService;

/** Online classes: the main screen's 在线报班 tab, a class's detail, its sign-up order and payment. */
public class ClassOnlineFragmentTest extends AppTestBase {


    private static Activity classTab() {
        loggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_menu_shopping).performClick();
        // Waits for a class title from the sample data, so the list's first reply has arrived
        // before any test counts rows.
        waitForText(main, "教师资格证面试特训班");
        return main;
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs a row view, so a fresh one is taken from the adapter; the
        // position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void choose(final String name) {
        // Takes the popup shown most recently, so choose must come right after the click that
        // opened it.
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_online_baoban_list);
        waitFor(name + " in the popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The popup's rows come from a server reply, so this polls until the name appears;
                // position then scans the rows again to find where to tap.
                return position(list, name) >= 0;
            }
        });
        tap(list, position(list, name));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches only when one of its visible texts equals the name exactly; -1 means
            // none does, e.g. before the popup's list has loaded.
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int rows(Activity main) {
        return ((ListView) main.findViewById(R.id.lv_onlineclass_list)).getAdapter().getCount();
    }

    @Test
    public void aClassChosenOnTheTabIsSignedUpForAndPaid() {
        Activity main = classTab();
        tap((ListView) main.findViewById(R.id.lv_onlineclass_list), 0);
        Intent toDetail = waitForStarted(main);
        assertEquals(OnlineBaoBanDetail.class.getName(), toDetail.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(OnlineBaoBanDetail.class, toDetail).setup().get();
        waitForText(detail, "教师资格证笔试冲刺班");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("980.00"));
        detail.findViewById(R.id.online_baoban_btn_liji).performClick();
        Activity order = Robolectric.buildActivity(OrOnlineBaoBan.class, waitForStarted(detail)).setup().get();
        waitForText(order, "合计：￥980.00");

        // Taken before submitting, so the new order is found at index orders and the gain in the
        // user's integral can be measured.
        int orders = server.store().list("classOrders").size();
        int credits = Integer.parseInt(Store.str(server.store().get("users", "1"), "integral"));
        order.findViewById(R.id.or_baoban_btn_submit).performClick();
        // Payments answer unpaid until a test sets them paid, so this first submit adds an order
        // that stays at status 0.
        waitForToast("支付未完成，订单未支付");
        final JsonObject made = server.store().list("classOrders").get(orders);
        assertEquals("0", Store.str(made, "status"));

        PayService.setPaidForTest(true);
        // With paid set, the second submit must pay that same order: the count stays at orders +
        // 1, its status becomes 1 and the user gains 98 points for the 980.00 class.
        order.findViewById(R.id.or_baoban_btn_submit).performClick();
        Intent toPaid = waitForStarted(order);
        assertEquals(BaoBanZhiFu.class.getName(), toPaid.getComponent().getClassName());
        assertEquals("the unpaid order was paid, not a new one", orders + 1, server.store().list("classOrders").size());
        assertEquals("1", Store.str(made, "status"));
        assertEquals(String.valueOf(credits + 98), Store.str(server.store().get("users", "1"), "integral"));

        Activity paid = Robolectric.buildActivity(BaoBanZhiFu.class, toPaid).setup().get();
        List<String> shown = texts(paid.getWindow().getDecorView());
        // The paid screen must show the order's cdkcode as the store holds it, alongside the price
        // and the points.
        assertTrue(shown.toString(), shown.contains(Store.str(made, "cdkcode")));
        assertTrue(shown.toString(), shown.contains("￥980.00元") && shown.contains("98分"));
        waitForText(paid, "教师资格证笔试冲刺班");
    }

    @Test
    public void theLevelAndClassTypePopupsNarrowTheList() {
        Activity main = classTab();
        // The sample data holds two classes, and both show before any filter is chosen.
        assertEquals(2, rows(main));

        main.findViewById(R.id.online_baoban_rel_banci).performClick();
        choose("面试班");
        waitFor("the interview class only", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(main) == 1;
            }
        });
        assertTrue(texts(main.findViewById(R.id.lv_onlineclass_list)).contains("教师资格证面试特训班"));

        main.findViewById(R.id.online_baoban_rel_jibie).performClick();
        choose("中学");
        // Choosing a level must open a second popup for class types; it is left open while the
        // list is checked.
        PopupWindow classTypes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("choosing a level opens the class types", classTypes.isShowing());
        // No sample class has the 中学 level, so the filtered list ends up empty.
        waitFor("no class of the 中学 level", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(main) == 0;
            }
        });
    }

    @Test
    public void loadMoreShowsTheNextPageAndAClassTypeStartsAgainAtPageOne() {
        // Nine copies of class 1, with their ids removed, are added before the tab loads, which
        // gives 11 classes; the first page shows 10.
        for (int i = 3; i <= 11; i++) { // with the sample's two, 11 classes: two pages
            JsonObject c = server.store().get("classes", "1").deepCopy();
            c.remove("id");
            c.addProperty("m_title", "笔试班" + i);
            server.store().add("classes", c);
        }
        final Activity main = classTab();
        final ListView list = (ListView) main.findViewById(R.id.lv_onlineclass_list);
        assertEquals(10, rows(main));
        // Brings row 9, the first page's last, into view, then pulls up from 10 px above the
        // frame's bottom by 400 px.
        scrollToRow(list, 9);
        View frame = main.findViewById(R.id.refresh_view);
        drag(frame, frame.getHeight() - 10, frame.getHeight() - 410);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list asks after 2 s
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(main) == 11;
            }
        });
        // Row 10, the 11th, is the last copy added, so the second page was appended after the
        // first.
        assertTrue(texts(list.getAdapter().getView(10, null, list)).contains("笔试班11"));

        main.findViewById(R.id.online_baoban_rel_banci).performClick();
        // Choosing a class type must reload from page 1: the list drops back to 10 rows instead of
        // appending to the 11 it already has.
        choose("笔试班");
        waitFor("page 1 of the written-exam classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(main) == 10;
            }
        });
    }

    @Test
    public void signingUpNeedsALoginAndAKnownClass() {
        // An id that no class in the store has; the detail screen must say so in a toast.
        Intent unknown = new Intent().putExtra("classId", "99");
        Robolectric.buildActivity(OnlineBaoBanDetail.class, unknown).setup();
        waitForToast("该班级不存在");

        // Class 2 of the sample data is opened without loggedIn(), so tapping sign-up must send
        // the user to Login.
        Activity detail = Robolectric.buildActivity(OnlineBaoBanDetail.class,
                new Intent().putExtra("classId", "2")).setup().get();
        waitForText(detail, "教师资格证面试特训班");
        detail.findViewById(R.id.online_baoban_btn_liji).performClick();
        assertEquals(Login.class.getName(), waitForStarted(detail).getComponent().getClassName());
    }
}
