/*
 * Stand-in for the Umeng analytics SDK (no network): screens report when they are shown and
 * hidden. Usage statistics are not collected, so both calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
