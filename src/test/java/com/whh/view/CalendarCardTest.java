/*
 * Drives CalendarCard through a click listener that records into the changed and clicked fields.
 * Building the card and each slide report the first of the shown month through changeDate. A
 * tapped cell of the shown month reports its date through clickDate. DateUtil's month-length and
 * first-weekday helpers are checked against known calendars.
 */
package com.whh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarCardTest {

    private CustomDate changed;
    private CustomDate clicked;

    private final CalendarCard.OnCellClickListener listener = new CalendarCard.OnCellClickListener() {
        @Override
        public void clickDate(CustomDate date) {
            clicked = date;
        }

        @Override
        public void changeDate(CustomDate date) {
            changed = date;
        }
    };

    @Test
    public void monthArithmetic() {
        assertEquals(29, DateUtil.getMonthDays(2016, 2));
        assertEquals(28, DateUtil.getMonthDays(2015, 2));
        assertEquals(31, DateUtil.getMonthDays(2015, 12));
        assertEquals(30, DateUtil.getMonthDays(2015, 11));
        assertEquals(0, DateUtil.getWeekDayFromDate(2016, 5)); // 2016-05-01 was a Sunday
        assertEquals(2, DateUtil.getWeekDayFromDate(2015, 12)); // 2015-12-01 was a Tuesday
    }

    @Test
    public void slidesMoveTheShownMonthAcrossYearsAndReportIt() {
        int year = DateUtil.getYear();
        int month = DateUtil.getMonth();
        CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication(), listener,
                new ArrayList<CustomDate>());
        // Building the card already reports the current month, so no slide is needed before this
        // check.
        assertEquals(new CustomDate(year, month, 1), changed);

        for (int i = 0; i < 12; i++) {
            card.rightSlide();
        }
        assertEquals(new CustomDate(year + 1, month, 1), changed);
        // Twelve left slides undo the twelve right ones, and the thirteenth goes one month earlier
        // still.
        for (int i = 0; i < 13; i++) {
            card.leftSlide();
        }
        // January's previous month wraps to December of the year before, so January 2016 gives
        // December 2015.
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        assertEquals(new CustomDate(prevYear, prevMonth, 1), changed);
    }

    @Test
    public void tappingADayReportsItAsTheScreensDateString() {
        CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication(), listener,
                new ArrayList<CustomDate>());
        // Show December 2015: the 1st is a Tuesday (column 2 of row 0), the 31st is in row 4.
        int months = (2015 - DateUtil.getYear()) * 12 + 12 - DateUtil.getMonth();
        // months is negative whenever December 2015 lies in the past. For May 2016 it is (2015 -
        // 2016) * 12 + 12 - 5 = -5, so this loop slides left five times and the next loop does not
        // run.
        for (int i = 0; i > months; i--) {
            card.leftSlide();
        }
        for (int i = 0; i < months; i++) {
            card.rightSlide();
        }
        assertEquals(new CustomDate(2015, 12, 1), changed);

        card.measureClickCell1(2, 0);
        assertEquals("2015-12-01", clicked + "");
        card.measureClickCell1(4, 4);
        assertEquals("2015-12-31", clicked + "");

        clicked = null;
        card.measureClickCell1(0, 0); // November 29th: not this month
        card.measureClickCell1(3, 5); // January 6th: not this month
        assertNull(clicked);
    }
}
