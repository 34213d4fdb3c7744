package com.sina.weibocamera.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread (or the given looper) that runs tasks now or later and cancels
 * them.
 */
public class DelayedHandler extends Handler {

    public DelayedHandler() {
        super(Looper.getMainLooper());
    }

    public DelayedHandler(Looper looper) {
        super(looper);
    }

    public DelayedHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public boolean schedule(Runnable task) {
        return post(task);
    }

    public boolean scheduleDelayed(Runnable task, long delayMillis) {
        return postDelayed(task, delayMillis);
    }

    public void cancel(Runnable task) {
        removeCallbacks(task);
    }
}
