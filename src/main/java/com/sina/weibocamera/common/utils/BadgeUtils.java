package com.sina.weibocamera.common.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibocamera.common.util.LogUtil2;

/**
 * Pushes an unread count to the launcher icon badge through vendor-specific broadcasts or content
 * providers. Every channel identifies the app by package name and START_ACTIVITY.
 */
public class BadgeUtils {
    /**
     * Built from APPLICATION_ID once, when the class loads, so a later change to APPLICATION_ID
     * does not reach this value.
     */
    public static String START_ACTIVITY = Constants.APPLICATION_ID + ".ui.activity.start.StartActivity";

    @SuppressLint("InlinedApi")
    public static void notifyLauncher(final Context context, int count) {
        String manufacturer = Build.MANUFACTURER;
        // With no manufacturer string there is nothing to match, so no badge is sent.
        if (TextUtils.isEmpty(manufacturer)) {
            return;
        }
        // Lowercased so the comparisons below ignore how the device capitalises its name. A
        // manufacturer not listed leaves the badge untouched.
        manufacturer = manufacturer.toLowerCase();

        LogUtil2.logDebug("BadgeUtils","notifyLauncher:" + manufacturer +" " + count);

        if ("huawei".equals(manufacturer)) {
            notifyHuawei(context, count);
        } else if ("lenovo".equals(manufacturer)) {
            notifyLenovo(context, count);
        } else if ("samsung".equals(manufacturer)) {
            notifySamsung(context, count);
        } else if ("k-touch".equals(manufacturer)) {
            notifyTianYu(context, count);
        } else if ("dakele".equals(manufacturer)) {
            notifyDakele(context, count);
        } else if ("vivo".equals(manufacturer)) {
            notifyVivo(context, count);
        } else if ("smartisan".equals(manufacturer)) {
            notifySmartisan(context, count);
        }


    }

    private static void notifyDakele(final Context context, int count) {
        if (count <= 0) {
            count = 1;
        }
        Intent intent = new Intent("com.dakele.launcher.intent.action.UNREAD_CHANGED");
        intent.putExtra("com.dakele.launcher.intent.extra.UNREAD_NUMBER", count);
        intent.putExtra("com.dakele.launcher.intent.extra.UNREAD_COMPONENT", new ComponentName(Constants.APPLICATION_ID, START_ACTIVITY));
        AppBroadcastHelper.sendBroadcast(intent);
    }

    private static void notifyTianYu(final Context context, int count) {
        // Negative counts are clamped to 0 here and in the other senders, so a launcher never
        // receives a negative badge value.
        if (count < 0) {
            count = 0;
        }
        Intent intent = new Intent();
        intent.setAction("com.android.launcher.action.UNREAD_CHANGED");
        ComponentName componentName = new ComponentName(Constants.APPLICATION_ID, START_ACTIVITY);
        intent.putExtra("component_name", componentName);
        intent.putExtra("unread_number", count);
        AppBroadcastHelper.sendBroadcast(intent);
    }

    private static void notifySamsung(final Context context, int count) {
        if (count < 0) {
            count = 0;
        }
        Intent mIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        mIntent.putExtra("badge_count", count);
        mIntent.putExtra("badge_count_package_name", Constants.APPLICATION_ID);
        mIntent.putExtra("badge_count_class_name", START_ACTIVITY);
        AppBroadcastHelper.sendBroadcast(mIntent);
    }

    private static void notifyLenovo(final Context context, int count) {
        try {
            if (count < 0) {
                count = 0;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("package", Constants.APPLICATION_ID);
            contentValues.put("class", START_ACTIVITY);
            contentValues.put("badgecount", count);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges");

            String[] projection = {"package", "class", "badgecount", "extraData"};
            // Looks for an existing row for this package and updates it if one is found, otherwise
            // inserts one, so repeated calls keep a single row per package.
            Cursor cursor = contentResolver.query(uri, projection, "package=?", new String[]{Constants.APPLICATION_ID}, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    contentResolver.update(uri, contentValues, "package=?", new String[]{Constants.APPLICATION_ID});
                }
                cursor.close();
            } else {
                contentResolver.insert(uri, contentValues);
            }
        } catch (Exception e) {
            // A missing or rejecting provider must not crash the caller, so any failure is only
            // printed.
            e.printStackTrace();
        }
    }

    private static void notifyHuawei(final Context context, int count) {
        try {
            if (count < 0) {
                count = 0;
            }
            Bundle bunlde = new Bundle();
            bunlde.putString("package", Constants.APPLICATION_ID);
            bunlde.putString("class", START_ACTIVITY);
            bunlde.putInt("badgenumber", count);
            // Calls the launcher provider's "change_badge" method. On devices without this
            // provider the call throws, and the catch below absorbs it.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void notifyVivo(final Context context, int count) {
        if (count < 0) {
            count = 0;
        }
        Intent mIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        mIntent.putExtra("notificationNum", count);
        mIntent.putExtra("packageName", Constants.APPLICATION_ID);
        mIntent.putExtra("className", START_ACTIVITY);
        AppBroadcastHelper.sendBroadcast(mIntent);
    }

    private static void notifySmartisan(final Context context, int count) {
        if (count < 0) {
            count = 0;
        }
        Intent mIntent = new Intent("com.smartisanos.launcher.new_message");
        mIntent.putExtra("extra_packagename", Constants.APPLICATION_ID);
        mIntent.putExtra("extra_componentname", START_ACTIVITY);
        mIntent.putExtra("extra_message_count", count);
        AppBroadcastHelper.sendBroadcast(mIntent);
    }
}
