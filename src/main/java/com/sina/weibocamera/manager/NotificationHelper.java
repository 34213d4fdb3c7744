/*
 * Posts system notifications through an enum singleton and builds each one with the app name as
 * ticker and channel id. On Android O and later, show creates the channel before building, adds a
 * big-text style when there is content, and posts with the caller's type as the notification id. A
 * later call with the same type therefore replaces the earlier notification. show does not touch
 * idBase or idLimit; reset sets them back.
 */
package com.sina.weibocamera.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseApplication;

/**
 * 发送系统通知栏通知
 */
public enum NotificationHelper {
    /**
     * Enum singleton; it posts through the current BaseApplication.instance.
     */
    stance;

    /**
     * These are public mutable counters. In the code here, only reset writes them, setting the
     * same starting values again.
     */
    public volatile static int                    idBase  = 100;
    public volatile static int                    idLimit = 1000;

    private NotificationManagerCompat notificationManager() {
        return NotificationManagerCompat.from(BaseApplication.instance);
    }

    public void show(String title, String content, PendingIntent pendingIntent, int type) {
        String appName = BaseApplication.instance.getString(R.string.app_name);
        // An empty title falls back to the app name, which is also the channel's id and name.
        String contentTitle = TextUtils.isEmpty(title) ? appName : title;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not make a second one, so calling this
            // on every show keeps a single channel.
            BaseApplication.instance.getSystemService(NotificationManager.class)
                    .createNotificationChannel(new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance, appName).setContentTitle(contentTitle)
                                                                                                      .setTicker(appName)
                                                                                                      .setSmallIcon(R.drawable.queue_icon_weibo)
                                                                                                      .setDefaults(1)
                                                                                                      .setAutoCancel(true);
        // With empty content there is no text or big-text style, so the notification shows only
        // its title.
        if (!TextUtils.isEmpty(content)) {
            //显示长文本
            builder.setContentText(content);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        // The type is the notification id, so every call with the same type replaces the
        // notification that is showing.
        notificationManager().notify(type, builder.build());
    }

    /**
     * Clears the shown notifications and restarts the id counters, as the app comes to the
     * foreground.
     */
    public void reset() {
        notificationManager().cancelAll();
        idBase = 100;
        idLimit = 1000;
    }


    public boolean areNotificationsEnabled() {
        return notificationManager().areNotificationsEnabled();
    }
}
