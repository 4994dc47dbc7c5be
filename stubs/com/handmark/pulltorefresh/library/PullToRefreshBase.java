/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshBase, written for this app:
 * a vertical frame around a scrollable view (a ListView or ScrollView, see the subclasses).
 * When the inner view is at its top (or bottom) and the user drags further down (or up), the
 * frame moves to show a bar above (or below) it; letting go once the bar is fully shown starts a
 * refresh: the bar stays, says it is loading, and the listener is called. onRefreshComplete()
 * hides the bar again. The mode says which ends can be pulled.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the inner view can be pulled. */
	public enum Mode {
		/** Neither. */
		DISABLED,
		/** Only the bottom: pulling up past the end. */
		PULL_FROM_END,
		/** The top (pull down) and the bottom (pull up). */
		BOTH
	}

	/** Called for a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end that was pulled. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int BAR_HEIGHT_DP = 60;
	private static final int SETTLE_MS = 250;

	protected final T refreshableView;
	private final Bar header;
	private final Bar footer;
	private final int barHeight;
	private final int touchSlop;
	private final Scroller scroller;

	private Mode mode = Mode.DISABLED;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private boolean dragging;
	private boolean pullingStart;
	private boolean refreshing;
	private float initialX;
	private float initialY;

	private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			header.setSubText(label);
			footer.setSubText(label);
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_HEIGHT_DP,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		header = new Bar(context, "下拉刷新", "松开刷新", "正在刷新...");
		footer = new Bar(context, "上拉加载更多", "松开加载", "正在加载...");
		refreshableView = createRefreshableView(context);

		// The bars sit just outside the frame (negative margins); scrolling the frame shows them.
		LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		hp.topMargin = -barHeight;
		super.addView(header, -1, hp);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		fp.bottomMargin = -barHeight;
		super.addView(footer, -1, fp);
	}

	/** The scrollable view the frame holds. */
	protected abstract T createRefreshableView(Context context);

	/** True when the inner view shows its very top, so a drag down pulls the frame. */
	protected abstract boolean isReadyForPullStart();

	/** True when the inner view shows its very end, so a drag up pulls the frame. */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
		if (!refreshing && !dragging) {
			settle(0);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** Sets the text of both bars. */
	public ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	/** Ends a refresh (or any pull): the bar slides away and the frame can be pulled again. */
	public void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		header.showPull();
		footer.showPull();
		settle(0);
	}

	/** Children from layout XML go into the inner view when it can hold them. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)
				&& child != header && child != footer && child != refreshableView) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	private boolean canPullStart() {
		return mode == Mode.BOTH && isReadyForPullStart();
	}

	private boolean canPullEnd() {
		return (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) && isReadyForPullEnd();
	}

	/** Starts a drag when the move from the down point is mostly vertical and an end allows it. */
	private boolean checkStartDrag(float x, float y) {
		float dy = y - initialY;
		float dx = x - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy > 0 && canPullStart()) {
			pullingStart = true;
		} else if (dy < 0 && canPullEnd()) {
			pullingStart = false;
		} else {
			return false;
		}
		dragging = true;
		initialY = y;
		scroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reaches here when no child took the touch (e.g. an empty list).
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			return canPullStart() || canPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !checkStartDrag(ev.getX(), ev.getY())) {
				return true;
			}
			pull(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release(ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	private void pull(float y) {
		int distance = Math.round((initialY - y) / FRICTION);
		int max = barHeight * 2;
		if (pullingStart) {
			int s = Math.max(-max, Math.min(0, distance));
			scrollTo(0, s);
			header.showPullOrRelease(-s >= barHeight);
		} else {
			int s = Math.min(max, Math.max(0, distance));
			scrollTo(0, s);
			footer.showPullOrRelease(s >= barHeight);
		}
	}

	private void release(boolean up) {
		if (up && Math.abs(getScrollY()) >= barHeight) {
			refreshing = true;
			if (pullingStart) {
				header.showRefreshing();
				settle(-barHeight);
			} else {
				footer.showRefreshing();
				settle(barHeight);
			}
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			} else if (onRefreshListener2 != null) {
				if (pullingStart) {
					onRefreshListener2.onPullDownToRefresh(this);
				} else {
					onRefreshListener2.onPullUpToRefresh(this);
				}
			}
		} else {
			header.showPull();
			footer.showPull();
			settle(0);
		}
	}

	private void settle(int y) {
		scroller.forceFinished(true);
		int from = getScrollY();
		if (from == y) {
			return;
		}
		scroller.startScroll(0, from, 0, y - from, SETTLE_MS);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	/** The bar above or below the inner view: a spinner, the state text and a second line. */
	private static class Bar extends LinearLayout {
		private final String pullText;
		private final String releaseText;
		private final String refreshingText;
		private final ProgressBar progress;
		private final TextView text;
		private final TextView subText;

		Bar(Context context, String pullText, String releaseText, String refreshingText) {
			super(context);
			this.pullText = pullText;
			this.releaseText = releaseText;
			this.refreshingText = refreshingText;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progress.setVisibility(GONE);
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					getResources().getDisplayMetrics());
			addView(progress, pp);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			text = new TextView(context);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setText(pullText);
			texts.addView(text);
			subText = new TextView(context);
			subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subText.setVisibility(GONE);
			texts.addView(subText);
			addView(texts);
		}

		void setSubText(CharSequence label) {
			subText.setText(label);
			subText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void showPull() {
			progress.setVisibility(GONE);
			text.setText(pullText);
		}

		void showPullOrRelease(boolean release) {
			progress.setVisibility(GONE);
			text.setText(release ? releaseText : pullText);
		}

		void showRefreshing() {
			progress.setVisibility(VISIBLE);
			text.setText(refreshingText);
		}
	}
}
