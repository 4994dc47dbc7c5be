/*
 * Stand-in for the Baidu location SDK (no network): the location client. The app only declares
 * a LocationClient field (HomeFragment) and stops it when its view goes; it never creates or
 * starts one, so the stand-in reports no location and stop() has nothing to stop.
 */
package com.baidu.location;

public class LocationClient {
    public void stop() {
    }
}
