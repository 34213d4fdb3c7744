/*
 * Returns the most recent last-known fix among the enabled location providers, or null when there
 * is no application context, no location service, no permission or no fix at all.
 */
package com.sina.weibocamera.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * The device's last known location, from the best provider that has one.
 */
public class LocationController {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first callers share one
     * instance.
     */
    private static LocationController sInstance;

    public static synchronized LocationController getInstance() {
        if (sInstance == null) {
            sInstance = new LocationController();
        }
        return sInstance;
    }

    /** Null when there is no permission or no provider has a fix. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // The application instance may not exist yet this early in start-up, so null is checked
        // first.
        Context context = BaseApplication.instance;
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked; a disabled one is skipped even if it holds an old
            // fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins by its time: a GPS fix at 1000 and a network fix at 2000
                // give the network one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Thrown when the location permission is missing.
            return null;
        }
        return best;
    }
}
