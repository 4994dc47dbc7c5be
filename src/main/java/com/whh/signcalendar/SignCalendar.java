package com.whh.signcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sign-in calendar: a row of weekday names (Sunday first) over the days of one month in 6
 * rows, the days of the months around it drawn pale. It starts at the current month; a swipe to
 * the left shows the next month and a swipe to the right the previous one, and each change is
 * reported to the OnCalendarDateChangedListener. Marked days (addMarks, e.g. the days signed in)
 * get a dot, and a day can be given a background drawable. Dates are "yyyy-MM-dd".
 */
public class SignCalendar extends View {

    private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
    private static final int ROWS = 6;

    private int calendarYear;
    /** 1 to 12. */
    private int calendarMonth;
    private final Map<String, Integer> marks = new HashMap<String, Integer>();
    private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
    private OnCalendarDateChangedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float swipeDistance;
    private float downX;

    public SignCalendar(Context context) {
        this(context, null);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.rgb(0xFA, 0x7D, 0x0F));
        swipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        Calendar today = Calendar.getInstance();
        calendarYear = today.get(Calendar.YEAR);
        calendarMonth = today.get(Calendar.MONTH) + 1;
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    /** Today. */
    public Date getThisday() {
        return new Date();
    }

    /** Shows the month (1 to 12) of the year. */
    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        invalidate();
    }

    /** Marks each day of the list with the given kind of mark (0: signed in). */
    public void addMarks(List<String> dates, int flag) {
        for (String date : dates) {
            String key = key(date);
            if (key != null) {
                marks.put(key, flag);
            }
        }
        invalidate();
    }

    /** Draws the drawable resource behind the day. */
    public void setCalendarDayBgColor(String date, int bgResId) {
        String key = key(date);
        if (key != null) {
            dayBgs.put(key, bgResId);
            invalidate();
        }
    }

    public void setCalendarDayBgColor(Date date, int bgResId) {
        dayBgs.put(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date), bgResId);
        invalidate();
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.listener = listener;
    }

    /** The date in the "yyyy-MM-dd" form of the maps, or null if it is not a date. */
    private static String key(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    private void changeMonth(int by) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendarYear, calendarMonth - 1, 1);
        c.add(Calendar.MONTH, by);
        showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        if (listener != null) {
            listener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) (ROWS + 1);
        textPaint.setTextSize(Math.min(cellWidth, cellHeight) / 3);
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;

        textPaint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK[col], cellWidth * (col + 0.5f), cellHeight / 2 + textOffset, textPaint);
        }

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendarYear, calendarMonth - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < ROWS * 7; i++) {
            int row = i / 7 + 1;
            int col = i % 7;
            boolean inMonth = c.get(Calendar.MONTH) + 1 == calendarMonth;
            String key = format.format(c.getTime());
            float left = cellWidth * col;
            float top = cellHeight * row;
            Integer bg = dayBgs.get(key);
            if (bg != null) {
                Drawable d = getResources().getDrawable(bg);
                float size = Math.min(cellWidth, cellHeight) * 0.8f;
                int l = (int) (left + (cellWidth - size) / 2);
                int t = (int) (top + (cellHeight - size) / 2);
                d.setBounds(l, t, l + (int) size, t + (int) size);
                d.draw(canvas);
            }
            float cx = left + cellWidth / 2;
            float cy = top + cellHeight / 2;
            textPaint.setColor(inMonth ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, textPaint);
            if (inMonth && marks.containsKey(key)) {
                canvas.drawCircle(cx, top + cellHeight * 0.85f, Math.min(cellWidth, cellHeight) / 14,
                        markPaint);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (dx <= -swipeDistance) {
                    changeMonth(1);
                } else if (dx >= swipeDistance) {
                    changeMonth(-1);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnCalendarDateChangedListener {
        /** The calendar now shows this month (1 to 12) of the year. */
        void onCalendarDateChanged(int year, int month);
    }
}
