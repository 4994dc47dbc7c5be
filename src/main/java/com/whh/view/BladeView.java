/*
 * Draws the 27 entries of LETTERS in equal slots down the view's padded height and turns each
 * touch's y into a slot index. onMeasure asks for enough height for every letter, and onDraw
 * centres each letter in its slot, painting the chosen one blue. onTouchEvent updates the chosen
 * slot, calls the listener and redraws. mChoose is the state that touch handling and drawing
 * share.
 */
package com.whh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the province list: "#" and A to Z from top to bottom. Touching or sliding
 * over it reports each letter reached to the OnBladeViewItemClickListener.
 */
public class BladeView extends View {

    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnBladeViewItemClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS of the highlighted letter; it is -1 while no finger is down, so no slot
     * matches it in onDraw.
     */
    private int mChoose = -1;

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnBladeViewItemClickListener(OnBladeViewItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Slot height is the padded height split evenly; for example, 540 px with no padding gives 20
     * px per letter.
     */
    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Asks for 1.2 text lines per letter plus padding, and twice the width of "W"; resolveSize
        // lets the parent's spec cap or override both.
        int wanted = (int) Math.ceil((fm.descent - fm.ascent) * 1.2f * LETTERS.length)
                + getPaddingTop() + getPaddingBottom();
        int width = (int) Math.ceil(mPaint.measureText("W") * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
            // This baseline puts the text's vertical middle at the slot's middle.
            float y = getPaddingTop() + h * i + (h - fm.ascent - fm.descent) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
        // Clamping keeps a finger above or below the bar on "#" or "Z": with 20 px slots, y = 600
        // gives 30, which becomes 26.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener hears a letter only on entering its slot, not on every move inside
                // the same slot.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onItemClick(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        // Other actions are consumed as well, so every touch on the bar stays with this view.
        return true;
    }

    public interface OnBladeViewItemClickListener {
        /** The letter ("#" or "A" to "Z") the finger is on. */
        void onItemClick(String s);
    }
}
