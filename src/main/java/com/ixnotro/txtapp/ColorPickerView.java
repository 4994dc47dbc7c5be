package com.ixnotro.txtapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义的取色View
 *
 * The upper part is a color field: the hue runs from left to right, and from top to bottom each
 * hue goes from white through the full color to black. Touching the field chooses the color under
 * the finger; the strip below shows the chosen color (at first the initial one), and a tap on the
 * strip reports it to the listener.
 */
public class ColorPickerView extends View {
	private int viewHeight;
	private int viewWidth;
	private int fieldHeight;
	private int chosenColor;
	private Bitmap field;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener;

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerView(Context context, int height, int width, int initColor) {
		super(context);
		viewHeight = height;
		viewWidth = width;
		fieldHeight = height * 4 / 5;
		chosenColor = initColor;
	}

	public void setmListener(OnColorChangedListener mListener) {
		this.mListener = mListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (field == null) {
			int[] pixels = new int[viewWidth * fieldHeight];
			for (int x = 0; x < viewWidth; x++) {
				int hue = hueAt(x);
				for (int y = 0; y < fieldHeight; y++) {
					pixels[y * viewWidth + x] = colorAt(hue, y);
				}
			}
			field = Bitmap.createBitmap(pixels, viewWidth, fieldHeight, Bitmap.Config.ARGB_8888);
		}
		canvas.drawBitmap(field, 0, 0, null);
		paint.setColor(chosenColor);
		canvas.drawRect(0, fieldHeight, viewWidth, viewHeight, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = Math.max(0, Math.min(viewWidth - 1, (int) event.getX()));
		int y = (int) event.getY();
		if (y < fieldHeight) {
			chosenColor = colorAt(hueAt(x), Math.max(0, y));
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			mListener.colorChanged(chosenColor);
		}
		return true;
	}

	/** The full color of column x. */
	private int hueAt(int x) {
		return Color.HSVToColor(new float[] {360f * x / viewWidth, 1f, 1f});
	}

	/** The color the field shows at height y in a column of the given full color. */
	private int colorAt(int hue, int y) {
		float t = (float) y / fieldHeight;
		if (t < 0.5f) {
			// white to the full hue
			float f = t * 2;
			return Color.rgb(mix(255, Color.red(hue), f), mix(255, Color.green(hue), f),
					mix(255, Color.blue(hue), f));
		}
		// the full hue to black
		float f = (t - 0.5f) * 2;
		return Color.rgb(mix(Color.red(hue), 0, f), mix(Color.green(hue), 0, f), mix(Color.blue(hue), 0, f));
	}

	private static int mix(int from, int to, float f) {
		return Math.round(from + (to - from) * f);
	}
}
