/*
 * Wraps the default EventBus; register and unregister first check isRegistered, so repeated or
 * unmatched calls for one subscriber are skipped.
 */
package com.sina.weibocamera.common.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    private static final EventBus eventBus = EventBus.getDefault();

    public static void postEvent(Object obj) {
        eventBus.post(obj);
    }

    public static void registerSafely(Object obj) {
        if (!eventBus.isRegistered(obj)) {
            eventBus.register(obj);
        }
    }

    public static void unregisterSafely(Object obj) {
        if (eventBus.isRegistered(obj)) {
            eventBus.unregister(obj);
        }
    }
}
