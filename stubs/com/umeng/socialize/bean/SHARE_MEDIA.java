/*
 * Stand-in for the Umeng share SDK (no network): the platforms a share can go to. The share list
 * shows each platform by its name.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
