/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshScrollView, written for this
 * app: a ScrollView inside a PullToRefreshBase frame (see there). A child given in the layout XML
 * goes into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scroll = refreshableView;
		View child = scroll.getChildAt(0);
		if (child == null) {
			return true;
		}
		int range = child.getHeight() + scroll.getPaddingTop() + scroll.getPaddingBottom() - scroll.getHeight();
		return scroll.getScrollY() >= Math.max(0, range);
	}
}
