/*
 * Stand-in for the Baidu map SDK (no network): makes map state changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    /** A change that centres the map on the given point. */
    public static MapStatusUpdate newLatLng(LatLng center) {
        return new MapStatusUpdate(center);
    }
}
