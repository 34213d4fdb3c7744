/*
 * Answers connectivity questions from the ConnectivityManager's active network. isNetworkAvailable
 * needs that network to be connected; isWifiConnected also needs its type to be TYPE_WIFI. A
 * missing manager or no active network makes both return false.
 */
package com.garlavik.library.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks through the ConnectivityManager.
 */
public class NetworkUtils {

    /** True when any network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
