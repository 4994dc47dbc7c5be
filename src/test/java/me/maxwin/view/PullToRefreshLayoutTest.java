/*
 * Exercises PullToRefreshLayout around a 50-row PullableListView in a 480 by 800 pixel frame,
 * using real touch sequences. A long enough drag pulls the head down and calls onRefresh, or at
 * the list's end pulls the foot up and calls onLoadMore, and both calls are counted. The list's
 * top shows how far the content is offset, and after refreshFinish or loadmoreFinish plus idle
 * time it must return to zero.
 */
package me.maxwin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullableListView list;
    private PullToRefreshLayout ptrl;
    /**
     * Counts of onRefresh and onLoadMore calls, which start at zero because JUnit makes a new
     * instance for each test.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list = new PullableListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        ptrl = new PullToRefreshLayout(context);
        ptrl.addView(list, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loads++;
            }
        });
        layout();
    }

    /**
     * Measures and lays out at exactly 480 by 800 pixels, and is called again after each change so
     * that any offset the layout applies shows up in list.getTop().
     */
    private void layout() {
        ptrl.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ptrl.layout(0, 0, 480, 800);
    }

    /** Drags from y0 to y1 in small steps and lets go. */
    private void drag(float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 20; i++) {
            // Steps are linear: for drag(100, 700), step 10 is at y = 100 + 600 * 10 / 20 = 400,
            // and step 20 lands exactly on y1.
            float y = y0 + (y1 - y0) * i / 20;
            ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
            // Lays out again after every move so each step's offset is applied before the next
            // event.
            layout();
        }
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    private void settle() {
        // Runs three seconds of posted main-looper work so pending timers and animations finish,
        // then lays out again to read the resting position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        layout();
    }

    @Test
    public void pullDownPastHeadRefreshesAndFinishReturnsToStart() {
        drag(100, 700);
        assertEquals(1, refreshes);
        settle();
        assertTrue("the head stays open while refreshing", list.getTop() > 0);

        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
        settle();
        assertEquals(0, list.getTop());

        drag(100, 700);
        assertEquals("back at the start, a new pull refreshes again", 2, refreshes);
    }

    @Test
    public void shortPullDoesNothingAndListNotAtTopCannotBePulledDown() {
        drag(100, 140);
        settle();
        assertEquals(0, refreshes);
        assertEquals(0, list.getTop());

        // Jumps to the last row so the list is no longer at its top, and a downward drag must not
        // open the head.
        list.setSelection(49);
        layout();
        drag(100, 700);
        settle();
        assertEquals(0, refreshes);
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullUpAtBottomLoadsMoreAndFinishReturnsToStart() {
        list.setSelection(49);
        layout();
        drag(700, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        settle();
        assertTrue("the foot stays open while loading", list.getTop() < 0);

        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        settle();
        assertEquals(0, list.getTop());
    }
}
