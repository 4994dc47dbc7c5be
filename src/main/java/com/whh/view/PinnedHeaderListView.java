package com.whh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A ListView whose adapter is a SectionIndexer (CityHeadAdapter): the title of the section of the
 * top row stays pinned at the top of the list, and the next section pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    private final TextView mHeaderView;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = newHeaderView(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderView = newHeaderView(context);
    }

    /** A section title, as the pinned header and as the rows of CityHeadAdapter show it. */
    static TextView newHeaderView(Context context) {
        TextView tv = new TextView(context);
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        tv.setPadding(h, v, h, v);
        tv.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        tv.setTextColor(Color.DKGRAY);
        return tv;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer) || getChildCount() == 0) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        int first = getFirstVisiblePosition();
        int section = indexer.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        mHeaderView.setText(String.valueOf(indexer.getSections()[section]));
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.layout(0, 0, getWidth(), headerHeight);

        // The last row of this section: when its bottom rises above the header, the header goes
        // up with it.
        int last = first;
        while (last + 1 < adapter.getCount() && indexer.getSectionForPosition(last + 1) == section) {
            last++;
        }
        int offset = 0;
        if (last - first < getChildCount()) {
            View lastRow = getChildAt(last - first);
            if (lastRow.getBottom() < headerHeight) {
                offset = lastRow.getBottom() - headerHeight;
            }
        }
        int save = canvas.save();
        canvas.translate(0, offset);
        mHeaderView.draw(canvas);
        canvas.restoreToCount(save);
    }
}
