/*
 * Turns "yyyy-MM-dd HH:mm" timestamp strings into relative labels and formats dates and
 * epoch-millisecond strings for display. Each method builds its own SimpleDateFormat in the
 * default locale and time zone, so the methods share no state. The relative methods compare the
 * parsed time with a fresh Calendar for the current moment by year plus day or week of year. Parse
 * failures make the methods return null rather than throw.
 */
package com.selnolin.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static String getTime(String strTime) {
        SimpleDateFormat formatter;
        String str = null;
        formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Date curDate;
        long lcc_time = 0;
        try {
            curDate = formatter.parse(strTime);
            lcc_time = curDate.getTime();

            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(lcc_time);
            // Both YEAR and DAY_OF_YEAR must match, since day of year alone would also match the
            // same date in another year.
            if (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == c2
                    .get(Calendar.DAY_OF_YEAR)) {
                str = "今天";
            } else if (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c.get(Calendar.WEEK_OF_YEAR) == c2
                    .get(Calendar.WEEK_OF_YEAR)) {
                return "一周内";
            } else {
                // Every other parsed time, past or future, gets this label; an unparseable string
                // skips all three branches and returns null.
                str = "更早";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String getDateByDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date calendar = new Date();// 取當前日期
        return sdf.format(calendar);
    }

    public static String getFrom(String strFrom) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String d1 = null;
        try {
            Date d = sdf.parse(strFrom);
            long lcc_time = d.getTime();
            String str = "";
            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(lcc_time);
            // Milliseconds from the parsed time to now; the chained ternary below works in
            // truncated whole minutes and hours.
            long diff = c.getTimeInMillis() - c2.getTimeInMillis();
            // Under 60 minutes gives minutes, e.g. a diff of 25 minutes gives "25" plus the
            // minutes label; 1 to 23 hours gives hours, e.g. 119 minutes truncates to 1 hour; 24
            // hours or more gives an empty string.
            str = diff / 1000 / 60 < 10 ? diff / 1000 / 60 + "分钟前"
                    : (10 <= diff / 1000 / 60) && (diff / 1000 / 60 < 60) ? diff
                    / 1000 / 60 + "分钟前" : (1 <= diff / 1000 / 60 / 60)
                    && (diff / 1000 / 60 / 60 < 24) ? diff / 1000 / 60 / 60
                    + "小时前" : "";
            return str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1;
    }

    public static String getStringBy(String strT) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // strT must be decimal epoch milliseconds; a null or non-numeric string throws
            // NumberFormatException and the method returns null.
            Date dat = new Date(Long.parseLong(strT));
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(dat);
            return sdf.format(gc.getTime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getStringByDate(String strT) {
        try {
            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date curDate;
            long lcc_time = 0;
            curDate = formatter.parse(strT);
            lcc_time = curDate.getTime();

            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(lcc_time);
            // Today returns a morning or afternoon prefix plus substring(11), the "HH:mm" tail,
            // e.g. "…14:05" takes the afternoon branch with "14:05".
            if (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == c2
                    .get(Calendar.DAY_OF_YEAR)) {

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // hour of day taken from the "HH" part of the string
                if (Integer.parseInt(strT.substring(11, 13)) >= 12) {
                    return "下午" + strT.substring(11);
                } else {
                    // Index 12 holds the single digit after the hour's tens digit, so any digit
                    // passes this range check.
                    if (Integer.parseInt(strT.substring(12, 13)) < 12
                            && Integer.parseInt(strT.substring(12, 13)) >= 0) {
                        return "早上" + strT.substring(11);
                    }
                }
            } else if (isPreviousDay(c, c2)) {

                return "昨天";
            } else {
                // Older or future dates return characters 5 to 9, the "MM-dd" part.
                return strT.substring(5, 10);
            }
        } catch (Exception e) {
            return null;
        }

        return null;

    }

    private static boolean isPreviousDay(Calendar now, Calendar then) {
        // The clone keeps the caller's Calendar unchanged, and add() rolls across a year boundary,
        // so Jan 1 now matches a Dec 31 time.
        Calendar prev = (Calendar) now.clone();
        prev.add(Calendar.DAY_OF_YEAR, -1);
        return prev.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && prev.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses a "yyyy-MM-dd" date into a Calendar; an unparseable date gives null.
     */
    public static Calendar stringToDate(String strDate) {
        try {
            Calendar c = Calendar.getInstance();
            // The pattern has no time fields, so the Calendar holds midnight of that date in the
            // default time zone.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(strDate));
            return c;
        } catch (Exception e) {
            return null;
        }
    }
}
