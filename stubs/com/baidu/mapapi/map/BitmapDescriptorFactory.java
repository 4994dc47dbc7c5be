/*
 * Stand-in for the Baidu map SDK (no network): makes marker icons from drawable resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
