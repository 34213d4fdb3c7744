package com.sina.push.net.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkOperator {
    /**
     * Type name of the network seen by the last isNetworkAvailable call, for the connection report.
     */
    public static String networkType = "unknown";

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 anything else (read from the SIM's MCC+MNC).
     */
    public static int getOperatorType(Context context) {
        String op = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            op = tm != null ? tm.getSimOperator() : null;
        } catch (Exception e) {
            // no SIM information
        }
        if (op == null) {
            return 0;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return 1;
        } else if (op.equals("46001") || op.equals("46006")) {
            return 2;
        } else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        networkType = info == null ? "none" : info.getTypeName() != null ? info.getTypeName() : "unknown";
        return info != null && info.isConnected();
    }
}
