package com.whh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import java.util.List;

/**
 * One month as a grid of 6 rows by 7 columns (Sunday first), for the month pager of StudyWake.
 * The leading and trailing cells hold the days of the months around it, drawn pale. Today is
 * drawn filled, the days in the mark list (shared with the screen, which refills it) are drawn
 * with a dot, and a tapped day of the month is drawn ringed and reported through clickDate.
 *
 * The cards of one pager share the month being shown: rightSlide moves it one month on and
 * leftSlide one month back, and the card that slides fills itself with that month and reports
 * it through changeDate. A new card starts at the current month.
 */
public class CalendarCard extends View {

    private static final int TOTAL_COL = 7;
    private static final int TOTAL_ROW = 6;

    /** The month the pager shows; day is 1. */
    private static CustomDate mShowDate;

    private final OnCellClickListener mCellClickListener;
    private final List<CustomDate> mMarkDates;
    private final CustomDate[][] mCells = new CustomDate[TOTAL_ROW][TOTAL_COL];
    private final boolean[][] mInMonth = new boolean[TOTAL_ROW][TOTAL_COL];
    private CustomDate mClickDate;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCellWidth;
    private float mCellHeight;
    private final int mTouchSlop;
    private float mDownX, mDownY;

    public CalendarCard(Context context, OnCellClickListener listener, List<CustomDate> markDates) {
        super(context);
        mCellClickListener = listener;
        mMarkDates = markDates;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mShowDate = new CustomDate(DateUtil.getYear(), DateUtil.getMonth(), 1);
        fillDate();
    }

    /** Shows the month after the one the pager showed. */
    public void rightSlide() {
        if (mShowDate.month == 12) {
            mShowDate = new CustomDate(mShowDate.year + 1, 1, 1);
        } else {
            mShowDate = new CustomDate(mShowDate.year, mShowDate.month + 1, 1);
        }
        fillDate();
    }

    /** Shows the month before the one the pager showed. */
    public void leftSlide() {
        if (mShowDate.month == 1) {
            mShowDate = new CustomDate(mShowDate.year - 1, 12, 1);
        } else {
            mShowDate = new CustomDate(mShowDate.year, mShowDate.month - 1, 1);
        }
        fillDate();
    }

    private void fillDate() {
        int year = mShowDate.year;
        int month = mShowDate.month;
        int firstWeekDay = DateUtil.getWeekDayFromDate(year, month);
        int monthDays = DateUtil.getMonthDays(year, month);
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        int prevMonthDays = DateUtil.getMonthDays(prevYear, prevMonth);
        int nextYear = month == 12 ? year + 1 : year;
        int nextMonth = month == 12 ? 1 : month + 1;
        for (int i = 0; i < TOTAL_ROW * TOTAL_COL; i++) {
            int row = i / TOTAL_COL;
            int col = i % TOTAL_COL;
            int day = i - firstWeekDay + 1;
            if (day < 1) {
                mCells[row][col] = new CustomDate(prevYear, prevMonth, prevMonthDays + day);
                mInMonth[row][col] = false;
            } else if (day > monthDays) {
                mCells[row][col] = new CustomDate(nextYear, nextMonth, day - monthDays);
                mInMonth[row][col] = false;
            } else {
                mCells[row][col] = new CustomDate(year, month, day);
                mInMonth[row][col] = true;
            }
        }
        if (mCellClickListener != null) {
            mCellClickListener.changeDate(mShowDate);
        }
        invalidate();
    }

    /**
     * Handles a tap on the cell at column col and row row, as a touch does: a day of this card's
     * month becomes the chosen day and is reported through clickDate; a day of another month, or
     * a cell outside the grid, chooses nothing. The card is redrawn either way, so it shows the
     * marks the mark list holds now.
     */
    public void measureClickCell1(int col, int row) {
        if (col >= 0 && col < TOTAL_COL && row >= 0 && row < TOTAL_ROW && mInMonth[row][col]) {
            mClickDate = mCells[row][col];
            if (mCellClickListener != null) {
                mCellClickListener.clickDate(mClickDate);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCellWidth = w / (float) TOTAL_COL;
        mCellHeight = h / (float) TOTAL_ROW;
        mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CustomDate today = new CustomDate(DateUtil.getYear(), DateUtil.getMonth(),
                DateUtil.getCurrentMonthDay());
        float radius = Math.min(mCellWidth, mCellHeight) / 2.5f;
        for (int row = 0; row < TOTAL_ROW; row++) {
            for (int col = 0; col < TOTAL_COL; col++) {
                CustomDate date = mCells[row][col];
                float cx = mCellWidth * (col + 0.5f);
                float cy = mCellHeight * (row + 0.5f);
                int textColor = mInMonth[row][col] ? Color.DKGRAY : Color.LTGRAY;
                if (mInMonth[row][col] && date.equals(today)) {
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    mCirclePaint.setColor(Color.rgb(0xFA, 0x7D, 0x0F));
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                    textColor = Color.WHITE;
                } else if (mInMonth[row][col] && date.equals(mClickDate)) {
                    mCirclePaint.setStyle(Paint.Style.STROKE);
                    mCirclePaint.setColor(Color.rgb(0xFA, 0x7D, 0x0F));
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                }
                if (mInMonth[row][col] && mMarkDates != null && mMarkDates.contains(date)) {
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    mCirclePaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
                    canvas.drawCircle(cx, cy + radius * 0.7f, radius / 8, mCirclePaint);
                }
                mTextPaint.setColor(textColor);
                canvas.drawText(String.valueOf(date.day), cx,
                        cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop
                        && Math.abs(event.getY() - mDownY) < mTouchSlop && mCellWidth > 0) {
                    measureClickCell1((int) (mDownX / mCellWidth), (int) (mDownY / mCellHeight));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnCellClickListener {
        /** A day of the shown month was tapped. */
        void clickDate(CustomDate date);

        /** The card now shows this month (day 1). */
        void changeDate(CustomDate date);
    }
}
