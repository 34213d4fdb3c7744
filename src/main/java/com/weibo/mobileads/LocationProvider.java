package com.weibo.mobileads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position for the tracking macros.
 */
public class LocationProvider {

    private static LocationProvider instance;

    private final Context context;

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    /** "latitude,longitude" of the last known position, "" when there is none or no permission. */
    public String getLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return "";
    }
}
