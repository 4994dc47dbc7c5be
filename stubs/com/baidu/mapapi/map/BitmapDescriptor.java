/*
 * Stand-in for the Baidu map SDK (no network): the icon of a marker, as a drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
