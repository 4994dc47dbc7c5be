/*
 * Stand-in for baoyz's SwipeMenuListView library (SwipeMenuCreator), written for this app:
 * SwipeMenuListView calls create() once for each row view it makes, to fill that row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
