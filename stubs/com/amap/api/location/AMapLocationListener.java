package com.amap.api.location;

/**
 * STAND-IN for the AMap location SDK's listener (the SDK is not served): AMapLocationClient calls
 * it with each fix or failure.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
