/*
 * Static registration point that accepts an ActivityCallback as a listener.
 */
package com.sina.weibocamera.common.base;

public abstract class ActivityCallbackRegistry {
    public static void addListener(ActivityCallback callback) {
    }
}
