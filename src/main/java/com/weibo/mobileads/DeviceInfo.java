/*
 * Gathers device, app and network facts into the macro-named parameter map that buildDeviceParams
 * builds for ad tracking. The Android id is cached in shared preferences: getAndroidId returns the
 * stored value and calls generateAndroidId only on a miss. generateAndroidId hashes the system id,
 * or a random 64-bit value when that id is unusable, and stores the hash for later calls.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.Md5Util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Gives the default display's pixel size as width x height, for example "1080x1920".
        return "" + mDisplayMetrics.widthPixels + "x" + mDisplayMetrics.heightPixels;
    }

    public static String getImei(Context mContext, boolean hasMD5) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId();
        // With hasMD5 the id is hashed through Md5Util; otherwise the raw id is returned.
        return hasMD5 ? Md5Util.md5(tmDevice) : tmDevice;
    }

    // 是否已经连接wifi上网
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when the wifi state is CONNECTED; connecting or disconnected states give
        // false.
        return (info.getState() == NetworkInfo.State.CONNECTED);
    }

    // 获取应用名
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        String strAppVk = "";
        try {
            final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            strAppVk = ai.loadLabel(pm).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the empty string when the package lookup fails.
        return strAppVk;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    // 获取mac
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            // Returns "" when the wifi service or connection info is unavailable, so the caller
            // gets null only if the platform reports a null address.
            return (info != null) ? info.getMacAddress() : "";
        }
        return "";
    }

    /**
     * Each call queries the services afresh, except the Android id, which comes from the cache;
     * wifi is sent as "1" or "0", and the uid as its hash or as "".
     */
    public static Map<String, String> buildDeviceParams(Context ctx) {
        Map<String, String> params = new HashMap<String, String>();
        // gps
        params.put("__LBS__", LocationProvider.getInstance(ctx).getLocation());
        // mac
        String mac = DeviceInfo.getMacAddress(ctx);
        if (mac != null) {
            // Colons are stripped and letters upper-cased before hashing, so aa:bb:cc:dd:ee:ff is
            // hashed as AABBCCDDEEFF.
            params.put("__MAC__", Md5Util.md5(mac.replaceAll(":", "").toUpperCase()));
        }
        // android id
        params.put("__ANDROIDID__", DeviceInfo.getAndroidId(ctx));
        //os version
        params.put("__OSVS__", getOsVersion());

        params.put("__TERM__", DeviceInfo.getDeviceModel());

        params.put("__WIFI__",
                DeviceInfo.isWifiConnected(ctx) ? "1" : "0");

        params.put("__ANAME__", DeviceInfo.getAppName(ctx));

        params.put("__AKEY__", DeviceInfo.getAppPackageName(ctx));

        params.put("__OSVS__", getOsVersion());

        params.put("__OS__", "0");

        params.put("__SCWH__", getScreenSize(ctx));
        //imei md5 value
        params.put("__IMEI__",
                getImei(ctx, true));
        //imei ori value
        params.put("__IMEIORI__",
                getImei(ctx, false));

        //sdk version
        params.put("__SDKVS__", "4.1.0");

        //uid md5
        String uid = AdUtil.getWeiboUid(ctx, false);
        if (!TextUtils.isEmpty(uid)) {
            params.put("__UID__", Md5Util.md5(uid));
        } else {
            params.put("__UID__", "");
        }
        return params;
    }

    private static String generateAndroidId(Context context) {
        final String ANDROID_ID_EMULATOR = "9774d56d682e549c";
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a random id when the system value is missing, equals the emulator constant
        // or is shorter than 15 characters.
        if (android_id == null || android_id.equals(ANDROID_ID_EMULATOR) || android_id.length() < 15) {
            final SecureRandom random = new SecureRandom();
            // 64 random bits printed in hex drop any leading zeros, so the text can be shorter
            // than 16 digits.
            android_id = new BigInteger(64, random).toString(16);
        }
        android_id = HashUtil.md5(android_id);
        PrefsUtil.putString(context, "cn.com.mma.mobile.tracking.other",
                "android_id", android_id);
        return android_id;
    }

    public static String getAndroidId(Context context) {
        String id = PrefsUtil.getString(context, "cn.com.mma.mobile.tracking.other",
                "android_id");
        // PrefsUtil.getString returns "" for a missing key, so this test covers first use; the
        // literal "null" also counts as unset.
        if (id == null || id.equals("") || id.equals("null")) {
            return generateAndroidId(context);
        } else {
            return id;
        }
    }

    public static boolean isEmulatorAndroidId(Context context) {
        final String ANDROID_ID_EMULATOR = "9774d56d682e549c";
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Compares the live system value, not the cached one, against the emulator constant.
        return android_id != null && android_id.equals(ANDROID_ID_EMULATOR);
    }
}
