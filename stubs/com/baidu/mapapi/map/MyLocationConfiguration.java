/*
 * Stand-in for the Baidu map SDK (no network): how the map shows the device's own location.
 * HomeFragment only declares a LocationMode field and never sets it, so the mode has no values.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
    }
}
