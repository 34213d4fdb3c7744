package com.amap.api.location;

import android.location.Location;

/**
 * STAND-IN for the AMap location SDK's result (the SDK is not served): a device location with
 * its city, or an error code other than 0 with the reason.
 */
public class AMapLocation extends Location {

    private int mErrorCode;
    private String mErrorInfo;
    private String mCity;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city;
    }
}
