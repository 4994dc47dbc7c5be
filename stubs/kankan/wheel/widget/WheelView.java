/*
 * Stand-in for the kankan wheel library's WheelView, written for this app: a vertical number
 * picker showing five items of its adapter with the current one in the middle band. Dragging or
 * flinging turns it and it comes to rest on the nearest item; a tap on an item above or below
 * the band turns to that item. getCurrentItem() is the item in the band.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_MS = 200;

	private NumericWheelAdapter adapter;
	/** Scroll position in pixels: item i is in the band when position == i * itemHeight. */
	private int position;
	private final int itemHeight;
	private final Paint textPaint;
	private final Paint linePaint;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastY;
	private float downY;
	private boolean moved;
	private boolean flinging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		position = clampItem(position / Math.max(1, itemHeight)) * itemHeight;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		position = clampItem(index) * itemHeight;
		invalidate();
	}

	public int getCurrentItem() {
		return clampItem(Math.round(position / (float) itemHeight));
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clampItem(int index) {
		return Math.max(0, Math.min(count() - 1, index));
	}

	private int maxPosition() {
		return Math.max(0, count() - 1) * itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		for (int i = 0; i < count(); i++) {
			textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(adapter.getItemText(i))));
		}
		int width = resolveSize(textWidth + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerY = (top + bottom) / 2f;
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int n = count();
		if (n == 0) {
			return;
		}
		int current = getCurrentItem();
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
		int reach = VISIBLE_ITEMS / 2 + 1;
		for (int i = current - reach; i <= current + reach; i++) {
			if (i < 0 || i >= n) {
				continue;
			}
			float y = centerY + i * itemHeight - position;
			if (y < top - itemHeight || y > bottom + itemHeight) {
				continue;
			}
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
			boolean selected = i == current;
			textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			int alpha = (int) (255 * (1f - 0.7f * distance));
			textPaint.setColor(((selected ? 0x333333 : 0x888888)) | (alpha << 24));
			canvas.drawText(adapter.getItemText(i), centerX, y + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			flinging = false;
			lastY = event.getY();
			downY = lastY;
			moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
			}
			if (moved) {
				position = Math.max(0, Math.min(maxPosition(), position + (int) (lastY - event.getY())));
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// a tap: turn to the item that was tapped
				float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
				int steps = Math.round((event.getY() - centerY) / itemHeight);
				settleAt(clampItem(getCurrentItem() + steps) * itemHeight);
			} else {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int vy = (int) velocityTracker.getYVelocity();
				if (Math.abs(vy) > minFlingVelocity) {
					flinging = true;
					scroller.fling(0, position, 0, -vy, 0, 0, 0, maxPosition());
					postInvalidate();
				} else {
					settleAt(clampItem(Math.round(position / (float) itemHeight)) * itemHeight);
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			settleAt(clampItem(Math.round(position / (float) itemHeight)) * itemHeight);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	private void settleAt(int target) {
		flinging = false;
		scroller.forceFinished(true);
		scroller.startScroll(0, position, 0, target - position, SETTLE_MS);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			position = scroller.getCurrY();
			postInvalidate();
		} else if (flinging) {
			// the fling ended between two items: come to rest on the nearest
			settleAt(clampItem(Math.round(position / (float) itemHeight)) * itemHeight);
		}
	}
}
