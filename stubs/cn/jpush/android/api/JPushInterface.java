/*
 * Stand-in for the JPush client SDK (no network): keeps the alias last set and whether push is
 * stopped, in memory. setAlias() answers its callback at once, on the calling thread, with
 * success (code 0), the alias and no tags. No pushes arrive; the set-up, debug and
 * activity-statistics calls do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {
    private static String alias;
    private static boolean stopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            JPushInterface.alias = alias;
        }
        callback.gotResult(0, alias, Collections.<String>emptySet());
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
