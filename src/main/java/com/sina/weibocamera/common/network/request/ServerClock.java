/*
 * Keeps server time as an offset from the monotonic elapsedRealtime clock, so it keeps advancing
 * even if the device clock is changed.
 */
package com.sina.weibocamera.common.network.request;

import android.os.SystemClock;

/**
 * 服务器时钟
 */
public class ServerClock {

    private static long timeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    public static void setServerTime(long serverTime) {
        // For example, server time 1,000,000 at elapsed 400 gives an offset of 999,600, and 100 ms
        // later getServerTime returns 1,000,100.
        timeOffset = serverTime - SystemClock.elapsedRealtime();
    }

    public static long getServerTime() {
        return SystemClock.elapsedRealtime() + timeOffset;
    }
}
