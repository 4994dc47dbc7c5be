/*
 * Stand-in for the Easemob help-desk demo's helpers: makes up a chat account name for a visitor
 * who has none ("visitor" followed by the current time in milliseconds and three random digits).
 */
package com.easemob.helpdeskdemo.utils;

import java.util.Random;

public class CommonUtils {
    private static final Random RANDOM = new Random();

    public static String getRandomAccount() {
        return "visitor" + System.currentTimeMillis() + String.format("%03d", RANDOM.nextInt(1000));
    }
}
