package com.sina.weibocamera.testing;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.manager.net.ApiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.ServerState;
import server.StubServer;

/**
 * The stand-in backend for tests: starts server.StubServer once on a free loopback port, points
 * the app's hosts at it (the system property app.server.url) and lets tests read what the server
 * now holds.
 */
public final class Backend {
    private static final long TIMEOUT_MS = 30000;
    private static StubServer server;

    private Backend() {
    }

    /**
     * Starts the server if it isn't running, sets app.server.url, rebuilds the app's API clients
     * (they keep the host they were built with) and returns the server's URL.
     */
    public static synchronized String start() {
        if (server == null) {
            StubServer started = new StubServer(new File(StubServer.DEFAULT_DATA));
            try {
                started.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server = started;
        }
        System.setProperty(StubServer.URL_PROPERTY, server.url());
        ApiProvider.initService();
        UserApiHolder.initService();
        CameraApiManager.createService();
        ApiManager.createService();
        MusicApi.createService();
        return server.url();
    }

    /**
     * The phone has no network and the app's API hosts answer nothing, until start() points them
     * at the server again.
     */
    public static void offline() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        System.setProperty(StubServer.URL_PROPERTY, "http://127.0.0.1:1/");
        ApiProvider.initService();
        ApiManager.createService();
    }

    /** The server's state as it is now (users, statuses, likes, comments, follows …). */
    public static ServerState state() {
        start();
        return server.state();
    }

    /**
     * Reloads the starting data, dropping what earlier requests changed; the server's sessions go
     * too, so the app's session is cleared as well.
     */
    public static void reset() {
        start();
        try {
            server.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        UserSession.saveSession(null, null);
    }

    /**
     * Runs the main looper until the condition holds, so that answers delivered on the main
     * thread arrive; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
