/*
 * Stand-in for the handmark pull-to-refresh library's ILoadingLayout, written for this app:
 * the text of the bar a PullToRefreshBase shows while it is pulled or refreshing (see there).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** A second line under the bar's state text, e.g. when the content was last updated. */
	void setLastUpdatedLabel(CharSequence label);
}
