/*
 * Static helpers that report facts about the running app and device. They tell whether this
 * process is the app's main one, build a cached device identifier, and check whether the system
 * build carries MIUI or EMUI properties. Every lookup goes through BaseApplication.instance, so
 * that field must be set before any call. Identifier parts are cached in static fields and rebuilt
 * only while they are empty. Failures are logged through LogUtil2 and become false, empty or null
 * results instead of exceptions.
 */
package com.sina.weibocamera.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class AppUtil {

    /**
     * Compares the package name from the package manager with the name of this process. Android
     * names an app's default process after its package, so only that process matches. Any
     * exception, and a null result from getProcessName, both give false.
     */
    public static boolean isMainProcess() {
        boolean isMainProcess = false;
        try {
            final String mainProcess = BaseApplication.instance.getPackageManager()
                    .getPackageInfo(BaseApplication.instance.getPackageName(), 0).packageName;
            // main process
            if (!TextUtils.isEmpty(mainProcess) && mainProcess.equals(getProcessName())) isMainProcess = true;
        } catch (Throwable throwable) {
            LogUtil2.logException("AppUtil", throwable);
        }

        return isMainProcess;
    }

    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Scans the running processes for the one whose pid equals ours; null is returned when
            // none matches or the activity manager is unavailable.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    private static String uniqueId;
    /**
     * Appends the IMEI and then the Android ID, skipping empty parts, and hashes the result with
     * DigestUtil using "MD5". The hash is kept in uniqueId and reused while it is non-empty.
     */
    public static String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            StringBuilder idStringBuilder = new StringBuilder();
            String imei = getImei();
            if (!TextUtils.isEmpty(imei)) {
                idStringBuilder.append(imei);
            }
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                idStringBuilder.append(androidId);
            }
            uniqueId = DigestUtil.digest(idStringBuilder.toString(), "MD5");
        }

        return uniqueId;
    }

    private static String androidId;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(BaseApplication.instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }


    private static String imei;
    @SuppressLint("HardwareIds")
    public static String getImei() {
        if (TextUtils.isEmpty(imei)) {
            try {
                // Set to empty before the lookup, so a missing permission or a missing telephony
                // service leaves an empty value. Because the cache test is isEmpty, the next call
                // tries again, for example after the permission is granted.
                imei = "";
                Context context = BaseApplication.instance;
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        imei = telephonyManager.getDeviceId();
                    }
                }
            } catch (Throwable throwable) {
                imei = "";
                LogUtil2.logException("AppUtil", throwable);
            }
        }

        return imei;
    }


    public static boolean isMiui() {
        // Queries through the getprop shell command; any non-empty first line of output counts as
        // MIUI.
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersionName);
    }

    public static boolean isEmui() {
        // Reads through reflection with an empty default, so a missing property and a failed
        // reflective call both mean not EMUI.
        String emuiVersionName = readSystemProperty("ro.build.version.emui", "");
        return !TextUtils.isEmpty(emuiVersionName);
    }

    /**
     * Starts a getprop process and returns only the first line of its output. It returns null when
     * the output is empty, because readLine hits end of stream, and null on IOException. The
     * finally block closes the reader again after the close in the try; closing a BufferedReader
     * twice has no further effect.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            LogUtil2.logError("AppUtil", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil2.logError("AppUtil", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    private static String readSystemProperty(String key, String def) {
        String value = def;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Its
            // get(key, def) is static, so the receiver passed to invoke is ignored. Any exception
            // leaves value at def.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c, key, def));
        } catch (Exception e) {
            LogUtil2.logError("AppUtil","Read system properties.", e);
        }
        return value;
    }
}
