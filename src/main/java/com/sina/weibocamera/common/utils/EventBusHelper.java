/*
 * Wraps the process-wide default EventBus. Registration and unregistration check the current state
 * first, so duplicate or unmatched calls are ignored, while posting is passed straight through.
 */
package com.sina.weibocamera.common.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    private static final EventBus EVENT_BUS = EventBus.getDefault();

    public static void register(Object object) {
        if (!EVENT_BUS.isRegistered(object)) {
            EVENT_BUS.register(object);
        }
    }

    public static void unregister(Object object) {
        if (EVENT_BUS.isRegistered(object)) {
            EVENT_BUS.unregister(object);
        }
    }

    public static void post(Object event) {
        EVENT_BUS.post(event);
    }

    public static void postSticky(Object event) {
        EVENT_BUS.postSticky(event);
    }
}
