/*
 * Checks PullableListView's canPullDown and canPullUp in three states. An empty list allows both,
 * 50 rows at the top allow only a pull down, and after jumping to the last row only a pull up is
 * allowed.
 */
package me.maxwin.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullableListViewTest {

    /**
     * Lays the list out at exactly 480 by 800 pixels so that added or selected rows are placed
     * before the checks read them.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void pullsDownOnlyAtTopAndUpOnlyAtBottom() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> rows = new ArrayList<String>();
        PullableListView list = new PullableListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        layout(list);
        assertTrue(list.canPullDown());
        assertTrue(list.canPullUp());

        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        layout(list);
        assertTrue(list.canPullDown());
        // Fifty rows overflow the 800-pixel height, so at the top the list cannot be pulled up.
        assertFalse(list.canPullUp());

        list.setSelection(49);
        layout(list);
        assertFalse(list.canPullDown());
        assertTrue(list.canPullUp());
    }
}
