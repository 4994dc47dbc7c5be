/*
 * Tests of search: a keyword and type entered on SearchHome start SearchTypeActivity, and each
 * search is saved in the "history" preference that later visits list. search() fills in the box,
 * taps search and checks that the results screen was started. openFirstResult() runs the results
 * screen for an intent, waits for an exact row count and returns what the first row opens.
 * results() builds that intent directly, so a type can be tested without the home page.
 * popupItem() finds a view in the newest window that holds it, which is used for the type menu.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search: SearchHome (keyword, type, history) and its results (SearchTypeActivity). */
public class SearchHomeTest extends AppTestBase {

    private static Intent search(SearchHome home, String keyword) {
        ((TextView) home.findViewById(R.id.search_et)).setText(keyword);
        home.findViewById(R.id.serch_bt_search).performClick();
        Intent started = waitForStarted(home);
        // Every successful search must target the results screen, so a search that only shows a
        // toast fails here.
        assertEquals(SearchTypeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Shows the results the intent asks for and taps the first; returns what that opens. */
    private static Intent openFirstResult(Intent results, final int count) {
        SearchTypeActivity screen = Robolectric.buildActivity(SearchTypeActivity.class, results).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.activiy_search_list);
        waitFor(count + " results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be null until the results arrive, and an exact count makes extra
                // results fail too.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return waitForStarted(screen);
    }

    private static Intent results(int type, String keyword) {
        return new Intent(context(), SearchTypeActivity.class).putExtra("type", type).putExtra("keyword", keyword);
    }

    @Test
    public void aSearchForVideosOpensItsResultsAndIsKeptInTheHistory() {
        loggedIn();
        SearchHome home = Robolectric.buildActivity(SearchHome.class).setup().get();
        Intent results = search(home, "综合");
        assertEquals("综合", results.getStringExtra("keyword"));
        // No type was chosen, so the search goes out as type 1 (videos).
        assertEquals(1, results.getIntExtra("type", -1));
        // The history is one string with the newest entry at its end, holding the type, tid and
        // keyword as name=value pairs.
        assertTrue(PreferencesUtils.getString(home, "history").endsWith("type=1&tid=1&keyword=综合"));

        Intent video = openFirstResult(results, 1);
        assertEquals(VideoXQActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("vid"));

        // A new SearchHome reads the history back from the preference, and its row shows only the
        // keyword.
        SearchHome again = Robolectric.buildActivity(SearchHome.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.research_list);
        assertEquals("综合", texts(history.getAdapter().getView(0, null, history)).get(0));
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        // Tapping a history row runs that search again with the saved keyword.
        assertEquals("综合", waitForStarted(again).getStringExtra("keyword"));
    }

    @Test
    public void aKeywordWithACommaComesBackAsOneHistoryEntry() {
        loggedIn();
        SearchHome home = Robolectric.buildActivity(SearchHome.class).setup().get();
        ((TextView) home.findViewById(R.id.search_et)).setText("没有,的词");
        home.findViewById(R.id.serch_bt_search).performClick();
        // A search that finds nothing is still saved in the history.
        waitForToast("没有找到相关内容");

        SearchHome again = Robolectric.buildActivity(SearchHome.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.research_list);
        assertEquals(1, history.getAdapter().getCount());
        // The comma in the keyword does not split the saved entry: the reloaded list has one row
        // holding the whole keyword.
        assertEquals("没有,的词", texts(history.getAdapter().getView(0, null, history)).get(0));
        // A later search still starts its results, so an entry containing a comma does not break
        // the saved history.
        search(again, "综合");
    }

    @Test
    public void eachTypeFindsItsKindOfThing() {
        loggedIn();
        SearchHome home = Robolectric.buildActivity(SearchHome.class).setup().get();
        home.findViewById(R.id.search_btn).performClick();
        // The main looper is idled so the type menu's popup is showing before its item is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The third menu item chooses type 3 (books), which the next search carries.
        popupItem(R.id.popup_research_tv3).performClick();
        Intent books = search(home, "能力");
        assertEquals(3, books.getIntExtra("type", -1));
        Intent book = openFirstResult(books, 1);
        assertEquals(BookShopDetail.class.getName(), book.getComponent().getClassName());
        assertEquals("2", book.getStringExtra("vid"));

        Intent mock = openFirstResult(results(2, "模拟卷"), 1);
        assertEquals(TestPaperDetail.class.getName(), mock.getComponent().getClassName());
        assertEquals("3", mock.getStringExtra("mnid"));
        assertEquals(2, mock.getIntExtra("question", -1));
        // "真题" matches two papers, and the first opens as a past paper with "question" 1.
        assertEquals(1, openFirstResult(results(2, "真题"), 2).getIntExtra("question", -1));

        Intent lesson = openFirstResult(results(4, "学生观"), 1);
        assertEquals(StudyOnlineDetail.class.getName(), lesson.getComponent().getClassName());
        assertEquals("2", lesson.getStringExtra("id"));
    }

    @Test
    public void anEmptyKeywordOrNothingFoundIsSaidAndOpensNothing() {
        loggedIn();
        SearchHome home = Robolectric.buildActivity(SearchHome.class).setup().get();
        home.findViewById(R.id.serch_bt_search).performClick();
        waitForToast("搜索关键字不能为空");

        ((TextView) home.findViewById(R.id.search_et)).setText("没有的词");
        home.findViewById(R.id.serch_bt_search).performClick();
        waitForToast("没有找到相关内容");
        // Neither the empty search nor the one that found nothing started any screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.research_bt_clean).performClick();
        // Clearing leaves an empty string in the preference, not a missing key.
        assertEquals("", PreferencesUtils.getString(home, "history"));
    }

    private static View popupItem(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The search starts from the newest window, so the latest popup wins if an older window
        // holds a view with the same id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View item = windows.get(i).findViewById(id);
            if (item != null) {
                return item;
            }
        }
        // No window holds the view, so the test fails with the id it looked for.
        throw new AssertionError("no popup shows " + id);
    }
}
