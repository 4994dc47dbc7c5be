/*
 * Stand-in for the Umeng share SDK (no network): the app keys of the share platforms. The
 * stand-in contacts no platform, so the keys are not needed and the calls do nothing.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }
}
