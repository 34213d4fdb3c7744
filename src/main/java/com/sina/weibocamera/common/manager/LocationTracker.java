/*
 * Collects device location from the GPS, network and passive providers at once and reports a
 * usable fix. setReceiving toggles listening on the system LocationManager, which is looked up
 * lazily from the application instance the first time listening starts. Each provider has its own
 * listener that stores its latest non-zero fix and a flag saying whether that fix is still
 * current. getLastLocation asks the listeners in a fixed order and takes the first one that has a
 * fix.
 */
package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.LogUtil2;

public class LocationTracker {
    private final static LocationTracker INSTANCE = new LocationTracker();
    private LocationManager locationManager;
    /**
     * Order matters: getLastLocation prefers the first entry with a fix, and startListening
     * registers these by index, so GPS must stay at 0, network at 1 and passive at 2.
     */
    private ProviderListener[] listeners = new ProviderListener[] {
            new ProviderListener(LocationManager.GPS_PROVIDER),
            new ProviderListener(LocationManager.NETWORK_PROVIDER),
            new ProviderListener(LocationManager.PASSIVE_PROVIDER)
    };
    private boolean receiving;

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    public Location getLastLocation() {
        // With GPS and network both holding fixes, the GPS one is returned even if the network fix
        // is newer. The returned object is the listener's own Location, so later updates overwrite
        // it in place.
        for (ProviderListener pl : listeners) {
            Location l = pl.getLocation();
            if (l != null) {
                return l;
            }
        }
        LogUtil2.logDebug("LocationManager", "No location received yet.");
        return null;
    }

    // call this method to start/stop collecting location data.
    public void setReceiving(boolean value) {
        // Acting only on a change keeps repeated true calls from registering the listeners twice.
        if (receiving != value) {
            receiving = value;
            if (value) {
                startListening();
            } else {
                stopListening();
            }
        }
    }

    private void startListening() {
        if (locationManager == null) {
            locationManager = (LocationManager)
                    BaseApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            // Each provider gets its own try, so a denied permission or an absent provider only
            // skips that one provider. Updates are requested at most every 1000 ms with no minimum
            // distance.
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listeners[0]);
            } catch (SecurityException ex) {
                LogUtil2.logInfo("LocationManager", "fail to request location update, ignore:" + ex.getMessage());
            } catch (IllegalArgumentException ile) {
                LogUtil2.logDebug("LocationManager", "provider does not exist " + ile.getMessage());
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listeners[1]);
            } catch (SecurityException ex) {
                LogUtil2.logInfo("LocationManager", "fail to request location update, ignore:" + ex.getMessage());
            } catch (IllegalArgumentException ile) {
                LogUtil2.logDebug("LocationManager", "provider does not exist " + ile.getMessage());
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, listeners[2]);
            } catch (SecurityException ex) {
                LogUtil2.logInfo("LocationManager", "fail to request location update, ignore:" + ex.getMessage());
            } catch (IllegalArgumentException ile) {
                LogUtil2.logDebug("LocationManager", "provider does not exist " + ile.getMessage());
            }
            LogUtil2.logDebug("LocationManager", "startReceivingLocationUpdates");
        }
    }

    private void stopListening() {
        if (locationManager != null) {
            // All three listeners are removed even if some never registered, and each failure is
            // logged and skipped.
            for (ProviderListener pl: listeners) {
                try {
                    locationManager.removeUpdates(pl);
                } catch (Exception ex) {
                    LogUtil2.logInfo("LocationManager", "fail to remove location listners, ignore:" + ex.getMessage());
                }
            }
            LogUtil2.logDebug("LocationManager", "stopReceivingLocationUpdates");
        }
    }

    private class ProviderListener implements LocationListener {
        String provider;
        Location lastLocation;
        boolean hasFix = false;

        public ProviderListener(String provider) {
            this.provider = provider;
            // Starts with an empty Location that set overwrites in place, so the same object is
            // reused for every update.
            lastLocation = new Location(this.provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // A reading of exactly 0.0, 0.0 is dropped and leaves hasFix as it was.
            if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
                // ignore locations with a latitude and longitude of "0.0".
                return;
            }
            if (!hasFix) {
                LogUtil2.logDebug("LocationManager", "Got first location:"
                        + location.getLatitude() + "x" + location.getLongitude());
            }
            lastLocation.set(location);
            hasFix = true;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // AVAILABLE leaves hasFix unchanged; the flag becomes true again only when a new
            // location arrives.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    hasFix = false;
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasFix = false;
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            hasFix = false;
        }

        public Location getLocation() {
            return hasFix ? lastLocation : null;
        }
    }
}
