package com.whh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that shows all its groups and open children, for use inside a ScrollView:
 * it measures itself as tall as its rows need.
 */
public class MyExpendListview extends ExpandableListView {

    public MyExpendListview(Context context) {
        super(context);
    }

    public MyExpendListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyExpendListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
