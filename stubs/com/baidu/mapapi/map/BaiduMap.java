/*
 * Stand-in for the Baidu map SDK (no network): the map of a MapView. It keeps the overlays
 * (markers) added to it, in order, and the centre the last animateMapStatus() gave (null until
 * then). Nothing is drawn or fetched; the stand-in shows no own-location layer.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private LatLng center;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.center;
    }

    /** The stand-in has no own-location layer to turn on or off. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public LatLng getCenter() {
        return center;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
