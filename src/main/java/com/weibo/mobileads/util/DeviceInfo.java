/*
 * Reads device identity and environment values: an emulator check, the device id, an operator
 * code, the SDK level, the Android ID, the Wi-Fi MAC address and the display metrics. The operator
 * code and Android ID are computed once and then held in static fields for the life of the
 * process. The MAC address is read fresh on each call, and a successful device-id lookup is
 * returned straight from the telephony service. Lookups that throw fall back to fixed strings or
 * an empty string rather than propagating.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo
{
    public static boolean isEmulator()
    {
        // All three build properties must match; a device with only some of them set this way is
        // not treated as an emulator.
        return "unknown".equals(Build.BOARD) && "generic".equals(Build.DEVICE) && "generic".equals(Build.BRAND);
    }

    private static String imei     = null;

    private static String operator = null;

    public static String getImei(Context context)
    {
        // imei is set only when the lookup throws, and from then on every call returns "imei"
        // without asking the service again. A null context with nothing stored gives "". A null
        // from getDeviceId is passed straight through.
        if (imei == null && context != null)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // the device id is returned directly and not cached
                return tm.getDeviceId();
            }
            catch (Exception ex)
            {
                imei = "imei";
            }
        }
        if (imei == null)
        {
            return "";
        }
        return imei;
    }

    /*
     * 
     * 获取当前网络运营商  cm:中国移动  cu:中国联通  ct:中国电信
     */
    public static String getOperator(Context context)
    {
        // The result is stored after the first call, including the "ot" default. A missing
        // permission or a null subscriber id throws into the empty catch and leaves "ot" for the
        // rest of the process. Prefixes 46000 and 46002 give "cm", 46001 gives "cu", and 46003
        // gives "ct".
        if (operator == null)
        {
            operator = "ot";
            try
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = tm.getSubscriberId();
                if (imsi.startsWith("46000") || imsi.startsWith("46002"))
                {
                    operator = "cm";
                }
                else if (imsi.startsWith("46001"))
                {
                    operator = "cu";
                }
                else if (imsi.startsWith("46003"))
                {
                    operator = "ct";
                }
            }
            catch (Exception ex)
            {

            }
        }
        return operator;
    }

    public static boolean isSdkAtLeast(int sdkVersion)
    {
        // Build.VERSION.SDK is the API level as a string, parsed on every call.
        return Integer.parseInt(Build.VERSION.SDK) >= sdkVersion;
    }

    private static String androidId = null;

    //获取机器的androidid
    public static String getAndroidId(Context context)
    {
        if (androidId == null)
        {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID and an emulator both end up as "EMULATOR" once upper-cased.
            if (androidId == null || isEmulator())
            {
                androidId = "emulator";
            }
            androidId = androidId.toUpperCase();
        }
        return androidId;
    }

    private static String macCache = null;

    /**
     * 
     * 获取手机的MacAddress
     */
    public static String getMacAddress(Context context)
    {
        String mac = null;
        try
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifi.getConnectionInfo();
            if (null != info)
            {
                String address = info.getMacAddress();
                if (null != address)
                {
                    mac = address.toUpperCase();
                }
            }
        }
        catch (Exception e)
        {

        }
        // Returns the address upper-cased, or "" when Wi-Fi info is unavailable or any exception
        // occurs.
        return null == mac ? "" : mac;
    }

    public static DisplayMetrics getDisplayMetrics(Context ctx)
    {
        // A null context gives a fresh DisplayMetrics whose fields are all zero.
        if (null == ctx)
            return new DisplayMetrics();
        return ctx.getResources().getDisplayMetrics();
    }
}
