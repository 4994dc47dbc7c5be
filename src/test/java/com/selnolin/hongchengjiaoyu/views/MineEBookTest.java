/*
 * Walks the e-book flow from the bought-book grid, through the detail page, into the reader and
 * its chapter list. Book 2 on the server is trimmed to two chapters. The grid's item opens
 * MineEBookXqActivity, whose start button downloads the first chapter and starts the reader with
 * the file's path as the "aaa" extra. The read helper compares that file with the server's chapter
 * bytes, and the menu helper taps the page to raise the reader's menu dialog, from which the font
 * size and the chapter list are reached.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnotro.txtapp.EbookMuLuActivity;
import com.ixnotro.txtapp.MyEbookReadActivtiy;
import com.ixnotro.txtapp.SetupShared;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's e-books (the user centre's 电子书): downloading one to read, the reader's font size and chapters. */
public class MineEBookTest extends AppTestBase {

    private static String read(String path) throws Exception {
        // The whole file is read as UTF-8 so it can be compared directly with the server's chapter
        // text.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** A tap in the middle of the page opens the reader's menu. */
    private static void menu(View page) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, at the page's horizontal middle and 10 pixels from the
        // top, make one short tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, page.getWidth() / 2, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, page.getWidth() / 2, 10, 0));
    }

    @Test
    public void aBoughtEbookIsDownloadedReadAndItsChapterListOpensAChapter() throws Exception {
        loggedIn();
        // A book of two chapters: reading starts from the first.
        server.store().get("books", "2").getAsJsonArray("chapters").remove(2);
        MineEBook books = Robolectric.buildActivity(MineEBook.class).setup().get();
        final GridView grid = (GridView) books.findViewById(R.id.activity_mine_message_list);
        // The grid should hold exactly one item, the e-book from the sample's paid order.
        waitFor("the e-book of the paid order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getCount() == 1;
            }
        });
        waitForText(books, "教育知识与能力");
        // The view is null and the id is 0; only position 0 matters for the grid's item click.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(books).getNextStartedActivity();
        assertEquals(MineEBookXqActivity.class.getName(), detail.getComponent().getClassName());

        MineEBookXqActivity xq = Robolectric.buildActivity(MineEBookXqActivity.class, detail).setup().get();
        waitForText(xq, "章数：2章");
        xq.findViewById(R.id.btu_eb_startread).performClick();
        // The reader starts only after the download has finished, so this waits for it instead of
        // taking the next started activity.
        Intent reader = waitForStarted(xq);
        assertEquals(MyEbookReadActivtiy.class.getName(), reader.getComponent().getClassName());
        assertEquals(new String(server.store().file("ebook/2/1.txt"), StandardCharsets.UTF_8),
                read(reader.getStringExtra("aaa")));

        // The reader's menu (a tap in the page's middle) leads to the chapters.
        MyEbookReadActivtiy reading = Robolectric.buildActivity(MyEbookReadActivtiy.class, reader).setup().get();
        // The first child of the content frame is the page view that receives the touches.
        final View page = ((ViewGroup) reading.findViewById(android.R.id.content)).getChildAt(0);
        // The tap coordinates depend on the page's width, so the test waits until the page has
        // been laid out.
        waitFor("the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getWidth() > 0;
            }
        });
        // 字体大小: the fourth size, 20, is kept for the reader.
        menu(page);
        // The first click picks the menu's fourth item, and the second picks the fourth entry in
        // the size list that then opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(20, SetupShared.getFontSize());
        menu(page);
        // Item 0 of the menu opens the chapter list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chapters = shadowOf(reading).getNextStartedActivity();
        assertEquals(EbookMuLuActivity.class.getName(), chapters.getComponent().getClassName());

        EbookMuLuActivity list = Robolectric.buildActivity(EbookMuLuActivity.class, chapters).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_ebook_mulu);
        // Two rows, one for each remaining chapter.
        assertEquals(2, rows.getCount());
        // Position 1 is the second chapter; the reader started next gets that chapter's download.
        rows.performItemClick(null, 1, 1);
        Intent second = waitForStarted(list);
        assertEquals(MyEbookReadActivtiy.class.getName(), second.getComponent().getClassName());
        assertEquals(new String(server.store().file("ebook/2/2.txt"), StandardCharsets.UTF_8),
                read(second.getStringExtra("aaa")));
    }
}
