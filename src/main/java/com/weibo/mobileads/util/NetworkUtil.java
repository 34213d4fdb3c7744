/*
 * Classifies the active connection in two ways. getNetworkType returns a NetworkType for Wi-Fi or
 * mobile, spotting WAP-style access from the APN name or from the preferred APN's proxy and user
 * fields. getNetworkClass returns an integer class (none, Wi-Fi, plain mobile, 3G or 4G) based on
 * connection state and subtype. Both query ConnectivityManager on every call and keep no state,
 * and getNetworkClass prefers Wi-Fi whenever Wi-Fi is connected or connecting.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtil
{
    public static enum NetworkType
    {
        GSM, CDMA1X, WCDMA3G, CDMA2000, TDCDMA, WIFI, UNKNOW, CMWAP, UNIWAP, CTWAP
    }

    public static NetworkType getNetworkType(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Stays UNKNOW when there is no available active network, and for connection types other
        // than mobile and Wi-Fi.
        NetworkType type = NetworkType.UNKNOW;
        if (info != null && info.isAvailable())
        {
            switch (info.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                    String extraInfo = info.getExtraInfo();
                    if (extraInfo != null)
                    {
                        // The APN name is checked first, ignoring case: "cmwap" gives CMWAP, and
                        // "3gwap" or "uniwap" gives UNIWAP. Each break leaves the switch and skips
                        // the APN query.
                        String ext = extraInfo.toLowerCase();
                        if (ext.equals("cmwap"))
                        {
                            type = NetworkType.CMWAP;
                            break;
                        }
                        if (ext.equals("3gwap") || ext.equals("uniwap"))
                        {
                            type = NetworkType.UNIWAP;
                            break;
                        }
                    }
                    Cursor cursor = null;
                    // The preferred-APN query may be denied or return no row; any exception is
                    // swallowed and classification falls through to GSM.
                    try
                    {
                        // fall back to the proxy settings of the preferred APN
                        cursor = context.getContentResolver()
                                .query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
                        if (cursor != null)
                        {
                            cursor.moveToFirst();
                            String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                            if (proxy != null)
                            {
                                // Two specific proxy values map to CMWAP or CTWAP. A break here
                                // leaves the switch, and the finally block still closes the
                                // cursor.
                                if (proxy.equals("10.0.0.172"))
                                {
                                    type = NetworkType.CMWAP;
                                    break;
                                }
                                if (proxy.equals("10.0.0.200"))
                                {
                                    type = NetworkType.CTWAP;
                                    break;
                                }
                            }
                            // A null user column throws on toLowerCase; the empty catch absorbs it
                            // and the result becomes GSM.
                            String user = cursor.getString(cursor.getColumnIndex("user")).toLowerCase();
                            if (!TextUtils.isEmpty(user) && user.startsWith("ctwap"))
                            {
                                type = NetworkType.CTWAP;
                                break;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    finally
                    {
                        if (cursor != null)
                            cursor.close();
                    }
                    // Every mobile connection not recognized as WAP above ends here, so GSM is the
                    // default for any mobile network.
                    type = NetworkType.GSM;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkType.WIFI;
                    break;
            }
        }
        return type;
    }

    public static final int CONNECTION_NONE   = -1;

    public static final int CONNECTION_WIFI   = 1;

    public static final int CONNECTION_MOBILE = 2;

    public static final int CONNECTION_3G     = 3;

    public static final int CONNECTION_4G     = 4;

    /**
     * Returns CONNECTION_NONE when there is no connectivity service, no available active network,
     * or neither Wi-Fi nor mobile is connected or connecting.
     */
    public static int getNetworkClass(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return CONNECTION_NONE;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null)
            {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null)
                {
                    // CONNECTING counts as well, so Wi-Fi that is still associating already
                    // reports CONNECTION_WIFI.
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
                    {
                        return CONNECTION_WIFI;
                    }
                }
            }
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null)
            {
                NetworkInfo.State state = networkInfo.getState();
                String subName = networkInfo.getSubtypeName();
                if (state != null)
                {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
                    {
                        // Maps the active network's subtype. GPRS, EDGE, CDMA, 1xRTT and iDEN give
                        // CONNECTION_MOBILE; the UMTS, EVDO, HSPA-family and eHRPD types give
                        // CONNECTION_3G; LTE gives CONNECTION_4G.
                        switch (info.getSubtype())
                        {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return CONNECTION_MOBILE;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return CONNECTION_3G;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return CONNECTION_4G;
                            default:
                                // Unlisted subtypes fall back to the subtype name, so "wcdma" in
                                // any case gives CONNECTION_3G. Any other name returns 0, which
                                // matches none of the named constants.
                                boolean is3G = subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA")
                                        || subName.equalsIgnoreCase("CDMA2000");
                                return is3G ? CONNECTION_3G : 0;
                        }
                    }
                }
            }
            return CONNECTION_NONE;
        }
        else
            return CONNECTION_NONE;
    }
}
