package com.sina.weibocamera.testing;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.sina.push.service.SinaPushService;
import com.sina.push.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import push.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The push stand-in for tests and the start command: starts push.PushServer once on a free
 * loopback port and points the push SDK at it (the system property push.server, read when the SDK
 * first connects), runs the push service the app asked for (Robolectric only records
 * startService) and sends messages to the app.
 */
public final class PushStandIn {
    /** The push SDK's app id the app opens its channel with (PushHelper.initPush). */
    public static final int APP_ID = 1090;
    private static PushServer server;
    private static ServiceController<SinaPushService> service;
    private static final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    private PushStandIn() {
    }

    public static synchronized PushServer start() {
        if (server == null) {
            try {
                server = new PushServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("push.server", server.getAddress());
        return server;
    }

    /**
     * Runs every start of the push service the app has asked for since the last call, in one
     * service instance, and waits until the device has logged in to the stand-in; the service an
     * earlier test ran is stopped first, with its connection. Returns the device's gdid.
     */
    public static String runPushService() {
        start();
        if (service != null) {
            String gdid = service.get().getPreferences().getGdid();
            service.destroy();
            // the server sees the closed connection a moment later; till then the device counts
            // as online and a message would go to the closed connection
            Backend.waitFor(() -> !server.isOnline(gdid));
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SinaPushService.class).create();
        int startId = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SinaPushService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        PreferenceUtil preferences = service.get().getPreferences();
        Backend.waitFor(() -> server.isOnline(preferences.getGdid()));
        return preferences.getGdid();
    }

    /**
     * Runs the main looper until the app posts a notification it hasn't posted before and returns
     * it, or null when none comes within the given seconds.
     */
    public static Notification nextNotification(long seconds) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (shown.add(notification)) {
                    return notification;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sends a message with a title, a text and a weibocamera:// scheme, as the app's push
     * channel carries it; returns its message id.
     */
    public static String send(String title, String content, String scheme) {
        String message = "{\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"extra\":{\"scheme\":\"" + scheme + "\"}}";
        return start().push(APP_ID, "{\"extra\":" + message + "}");
    }
}
