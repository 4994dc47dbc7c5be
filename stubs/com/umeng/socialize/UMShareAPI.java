/*
 * Stand-in for the Umeng share SDK (no network): the app passes activity results here so that a
 * share handed to another app could finish. The stand-in's shares end in ShareAction's own list,
 * so no result is awaited and onActivityResult does nothing.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
