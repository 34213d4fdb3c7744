/*
 * Unrelated static helpers: a weighted character count, a guard for restarted Services, the device
 * name, foreground and background checks via ActivityManager running tasks, a 500 ms click
 * debounce, a feed-ownership test against LoginManager's user id, and a storage permission
 * request.
 */
package com.sina.weibocamera.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.model.entity.Feed;

import java.util.List;

public class Utils {

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are requested together, though only write is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // ASCII字符计1，其他字符计2
    public static int calculateLength(String str) {
        // Counts per UTF-16 char, so a character outside the BMP counts as two non-ASCII units, 4
        // in total. Example: "ab中" gives 1+1+2=4; an empty string gives 0, and null throws.
        int chineseLength = 2;
        int retLen = 0;
        if ( str.length() > 0 ) {
            char charArray[] = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] >= 0x0000 && charArray[i] <= 0x007F) {
                    retLen += 1;
                } else {
                    retLen += chineseLength;
                }
            }
        }
        return retLen;
    }

    /**
     *
     * 说明: 由于在onStartCommand()方法中
     *      如果Service被终止，因资源空闲而被系统回收后，又被系统重新启动时，
     *      如果没有任何的命令传递过来的话，intent将是null。
     *
     */
    public static boolean checkServiceStatus(Service ctx, Intent intent, int startId) {
        // When the system restarts a killed Service it may deliver a null intent; the service then
        // stops itself for that startId and returns true so the caller can skip its work.
        if (intent == null) {
            ctx.stopSelf(startId);
            return true;
        }
        return false;
    }

    /**
     * 获取当前activity的名字
     */
    private static String getCurrentActivityName(Context context) {
        String className = null;
        if (context != null) {
            final int RUNNING_ACTIVITIES_MAX = 1;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            try{
                // Any failure, including an empty task list, is swallowed and leaves className
                // null.
                className = activityManager.getRunningTasks(RUNNING_ACTIVITIES_MAX)
                        .get(0)
                        .topActivity
                        .getClassName();

            }catch (Exception exception){}
        }
        return className;
    }

    public static String getDeviceName() {
        StringBuilder builder = new StringBuilder();
        // Result has the form MANUFACTURER-MODEL.
        builder.append(Build.MANUFACTURER)
                .append("-")
                .append(Build.MODEL);
        return builder.toString();
    }

    /**
     * 说明: App是否在后台运行
     *
     * @param context App的上下文对象
     * @return true：App在后台 | false:App不在后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Returns true only when the top task's top activity belongs to another package; an empty
        // task list counts as foreground.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by every caller of isFastClick, so a click anywhere in the app resets the window.
     */
    private static long sLastClickTime;

    /**
     * 防止按钮疯狂点击
     *
     * @return Yes when fastClick
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // The timestamp is updated on both paths, so steady clicking keeps being rejected.
        // Example: clicks at 0, 400 and 800 ms give false, true, true.
        if (time - sLastClickTime < 500) {
            sLastClickTime = time;
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    public static boolean isMyStatus(Feed feed) {
        // Returns false when any link is null or the owner id is empty; otherwise it compares the
        // owner id with the logged-in id.
        if (feed != null && feed.status != null && feed.status.user != null) {
            String userId = feed.status.user.id;
            if (!TextUtils.isEmpty(userId)) {
                return userId.equals(LoginManager.getUserId());
            }
        }
        return false;
    }

    /**
     * 判断随手拍是否运行在前台
     */

    public static boolean isWeiboRunningForground(Context context) {
        String className = getCurrentActivityName(context);
        // Compares the top activity's class-name prefix; null from getCurrentActivityName counts
        // as not foreground.
        if (className != null && className.startsWith("com.sina.weibocamera")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity the activity requesting the permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The grant result arrives in the activity's onRequestPermissionsResult with request code
        // REQUEST_EXTERNAL_STORAGE.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

}
