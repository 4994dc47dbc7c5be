package com.selnolin.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device (the platform's LocationManager, on the enabled providers) and names the
 * province it is in (Geocoder).
 */
public class BaiduUtils {

    private Context mContext;
    private LocationManager mLocationManager;
    private volatile String mProvince = "";

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            findProvince(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Starts locating on the first call; returns the province of the latest location found, or ""
     * while none is known yet.
     */
    public String myLocation(Context context) {
        if (mLocationManager == null) {
            mContext = context.getApplicationContext();
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : mLocationManager.getProviders(true)) {
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        findProvince(last);
                    }
                    mLocationManager.requestLocationUpdates(provider, 5000, 0, mListener);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                mLocationManager.removeUpdates(mListener);
                mLocationManager = null;
            }
        }
        return mProvince;
    }

    /**
     * Stops locating.
     */
    public void Dingweistop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
    }

    private void findProvince(final Location location) {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAdminArea() != null) {
                        mProvince = addresses.get(0).getAdminArea();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
