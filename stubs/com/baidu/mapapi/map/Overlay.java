/*
 * Stand-in for the Baidu map SDK (no network): something BaiduMap.addOverlay() put on the map
 * (the app casts it to Marker).
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
