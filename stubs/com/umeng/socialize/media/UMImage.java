/*
 * Stand-in for the Umeng share SDK (no network): the image attached to a share, given as a URL
 * or as a drawable resource id. It is only carried by ShareAction; nothing is loaded or sent.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
