/*
 * Stand-in for the Umeng share SDK (no network): the callback of a share. ShareAction.open()
 * reports onResult for the platform chosen from its list and onCancel (with no platform, null)
 * when the list is dismissed; the stand-in sends nothing, so onError is never reported.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
