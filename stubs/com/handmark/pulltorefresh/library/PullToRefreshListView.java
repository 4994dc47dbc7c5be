/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshListView, written for this
 * app: a ListView inside a PullToRefreshBase frame (see there). The list calls the frame takes
 * (adapter, item clicks, empty view) go to the inner list, whose row 0 is a header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// As in the library, the list's first row is the (here empty) loading header, so an
		// adapter's row n comes to item clicks as position n + 1.
		refreshableView.addHeaderView(new View(context), null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		if (list.getCount() == 0) {
			return true;
		}
		// The empty header takes no room, so the list may show row 1 first while at its start.
		if (list.getFirstVisiblePosition() > list.getHeaderViewsCount()) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
