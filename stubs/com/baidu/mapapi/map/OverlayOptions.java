/*
 * Stand-in for the Baidu map SDK (no network): the description of an overlay, from which
 * BaiduMap.addOverlay() makes the overlay it keeps.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
