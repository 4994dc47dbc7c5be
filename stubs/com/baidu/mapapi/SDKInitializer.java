/*
 * Stand-in for the Baidu map SDK (no network): the SDK set-up call. The stand-in map needs no
 * set-up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
