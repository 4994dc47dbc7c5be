package com.selnolin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Month pages of the study-reminder calendar. A few views (StudyWake passes three CalendarCards)
 * are reused for every page: page n shows views[n % views.length]. There are PAGE_COUNT pages, so
 * StudyWake starts in the middle, at page 498, and months can be swiped both ways.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private static final int PAGE_COUNT = 997;

	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position % views.length];
		// The view may still be attached for another page; it moves to this one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Kept attached: the same view is reused by a neighbouring page, and instantiateItem
		// moves it when it is needed.
	}

	public V[] getAllItems() {
		return views;
	}

}
