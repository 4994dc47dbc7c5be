/*
 * Stand-in for the LoopViewPager library (com.cry.loopviews), written for this app: a ViewPager
 * over a list of views that wraps around, so the page after the last is the first again (and
 * the one before the first is the last). With auto change on it turns to the next page every
 * auto-change time; a touch holds it until released. With horizontal off the pages slide
 * vertically (and a vertical swipe turns them). A tap that no page view takes goes to the
 * pager's own click listener.
 */
package com.cry.loopviews;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoopViewPager extends ViewPager {

	/** Pages the adapter offers when looping: far more than anyone swipes through. */
	private static final int LOOP_PAGES = 10000;

	private final List<View> views = new ArrayList<View>();
	private long autoChangeTime = 3000;
	private boolean autoChange;
	private boolean horizontal = true;
	private boolean touching;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tapCandidate;

	private final Runnable autoChangeStep = new Runnable() {
		@Override
		public void run() {
			if (autoChange && !touching && views.size() > 1) {
				int current = getCurrentItem();
				if (current >= LOOP_PAGES - 2) {
					// near the end of the offered pages: jump to the same view mid-way, unseen
					int middle = LOOP_PAGES / 2;
					current = middle - middle % views.size() + current % views.size();
					setCurrentItem(current, false);
				}
				setCurrentItem(current + 1, true);
			}
			scheduleAutoChange();
		}
	};

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LoopAdapter adapter = (LoopAdapter) getAdapter();
				if (adapter != null) {
					adapter.place(position);
					if (positionOffset > 0) {
						adapter.place(position + 1);
					}
				}
			}
		});
	}

	public void setAutoChangeTime(long millis) {
		autoChangeTime = millis;
		scheduleAutoChange();
	}

	/** Shows these views as the pages, starting at the first. */
	public void setViewList(List<View> list) {
		for (View v : views) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		}
		views.clear();
		views.addAll(list);
		LoopAdapter adapter = new LoopAdapter();
		setAdapter(adapter);
		if (views.size() > 1) {
			int middle = LOOP_PAGES / 2;
			setCurrentItem(middle - middle % views.size(), false);
		}
		scheduleAutoChange();
	}

	public void setAutoChange(boolean autoChange) {
		this.autoChange = autoChange;
		scheduleAutoChange();
	}

	public void setHorizontal(boolean horizontal) {
		if (this.horizontal == horizontal) {
			return;
		}
		this.horizontal = horizontal;
		if (horizontal) {
			setPageTransformer(false, null);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setTranslationX(0);
				getChildAt(i).setTranslationY(0);
			}
		} else {
			// Each page is moved back over the pager and down by the same fraction of a page.
			setPageTransformer(false, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			});
		}
	}

	private void scheduleAutoChange() {
		removeCallbacks(autoChangeStep);
		if (autoChange && views.size() > 1 && getWindowToken() != null) {
			postDelayed(autoChangeStep, autoChangeTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleAutoChange();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoChangeStep);
		super.onDetachedFromWindow();
	}

	/** In vertical mode the pager sees a vertical swipe as the horizontal one it scrolls by. */
	private MotionEvent swapped(MotionEvent ev) {
		MotionEvent copy = MotionEvent.obtain(ev);
		float w = getWidth();
		float h = getHeight();
		if (w > 0 && h > 0) {
			copy.setLocation(ev.getY() / h * w, ev.getX() / w * h);
		}
		return copy;
	}

	private void trackTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			downX = ev.getX();
			downY = ev.getY();
			tapCandidate = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				tapCandidate = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			scheduleAutoChange();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (horizontal) {
			return super.onInterceptTouchEvent(ev);
		}
		MotionEvent copy = swapped(ev);
		boolean intercept = super.onInterceptTouchEvent(copy);
		copy.recycle();
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled;
		if (horizontal) {
			handled = super.onTouchEvent(ev);
		} else {
			MotionEvent copy = swapped(ev);
			handled = super.onTouchEvent(copy);
			copy.recycle();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapCandidate) {
			performClick();
		}
		return handled;
	}

	/**
	 * Each page is a holder frame; the list's view for that page is moved into the holder when
	 * the page is made or scrolled into sight, so a short list can fill both neighbours.
	 */
	private class LoopAdapter extends PagerAdapter {
		private final SparseArray<FrameLayout> holders = new SparseArray<FrameLayout>();

		@Override
		public int getCount() {
			return views.size() > 1 ? LOOP_PAGES : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout holder = new FrameLayout(container.getContext());
			holders.put(position, holder);
			container.addView(holder);
			place(position);
			return holder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			FrameLayout holder = (FrameLayout) object;
			if (holders.get(position) == holder) {
				holders.remove(position);
			}
			holder.removeAllViews();
			container.removeView(holder);
		}

		void place(int position) {
			FrameLayout holder = holders.get(position);
			if (holder == null || views.isEmpty()) {
				return;
			}
			View view = views.get(position % views.size());
			if (view.getParent() == holder) {
				return;
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			holder.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
