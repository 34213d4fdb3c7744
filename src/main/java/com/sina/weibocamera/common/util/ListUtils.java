package com.sina.weibocamera.common.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens: collection checks, the partner client's presence and the
 * request user agent.
 */
public class ListUtils {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canShareToWeibo(Context context) {
        return isWeiboInstalled(context);
    }

    /**
     * The activity behind a view's context, or null when there is none.
     */
    public static FragmentActivity unwrap(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Nine comma separated numbers, as Matrix.getValues gives them; null when the text has another
     * form.
     */
    public static float[] parseMatrix(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.replace("[", "").replace("]", "").split(",");
        if (parts.length != 9) {
            return null;
        }
        float[] values = new float[9];
        try {
            for (int i = 0; i < 9; i++) {
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /**
     * A coordinate in the EXIF rational form "d/1,m/1,s/1000".
     */
    public static String formatGpsCoordinate(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        int seconds = (int) Math.round((minutesFull - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    public static String getUserAgent() {
        String version = "";
        try {
            version = BaseApplication.instance.getPackageManager()
                    .getPackageInfo(BaseApplication.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.logException(e);
        }
        return "WeiboCamera/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Removes the pictures the partner client handed over for editing.
     */
    public static void clearPicCache(Context context) {
        FileUtils.deleteFile(BitmapUtils2.getFilePath(1));
    }

    /**
     * Tells the media scanner about a new file, so the system gallery lists it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * A new name for a temporary file, different at every call.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 185000 gives "03:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
