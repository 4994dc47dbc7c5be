/*
 * Checks DateUtils.getFrom and getTime using "yyyy-MM-dd HH:mm" strings built from the current
 * time in the default time zone.
 */
package com.selnolin.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    private static String minutesAgo(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void getFromCountsMinutesThenWholeHoursThenNothing() {
        assertEquals("45分钟前", DateUtils.getFrom(minutesAgo(45)));
        // 150 minutes is 2.5 hours and reads 2小时前, so hours are counted whole and rounded down. At
        // 26 hours getFrom returns an empty string.
        assertEquals("2小时前", DateUtils.getFrom(minutesAgo(150)));
        assertEquals("", DateUtils.getFrom(minutesAgo(26 * 60)));
    }

    @Test
    public void getTimeBucketsToday() {
        assertEquals("今天", DateUtils.getTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        // A date far in the past falls in the 更早 bucket.
        assertEquals("更早", DateUtils.getTime("2001-01-01 10:00"));
    }
}
