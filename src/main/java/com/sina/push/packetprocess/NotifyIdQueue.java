package com.sina.push.packetprocess;

import android.content.Context;

/**
 * The ids of the notifications the SDK shows, at most maxSize of them.
 */
public class NotifyIdQueue {
    private static NotifyIdQueue instance;
    private int maxSize = 5;

    private NotifyIdQueue(Context context) {
    }

    public static synchronized NotifyIdQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyIdQueue(context);
        }
        return instance;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
