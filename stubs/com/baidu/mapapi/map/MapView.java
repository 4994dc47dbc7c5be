/*
 * Stand-in for the Baidu map SDK (no network): a plain view (a FrameLayout, inflated from XML by
 * its full class name) that holds a BaiduMap. It draws no map tiles; the lifecycle calls the
 * app forwards have nothing to pause, resume or release.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
