/*
 * Listens for connectivity broadcasts and drives FilterManager's and MagicFilterManager's
 * downloads as TaskControllers. Wi-Fi starts them, mobile data pauses running ones and stops the
 * rest, and no connection stops all. start must run first, because it fills the controller list
 * and registers the receiver; it also starts each controller immediately.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.TaskController;
import com.sina.weibocamera.common.util.NetworkUtils;

import java.util.ArrayList;

public class NetworkStateManager {
    private static NetworkStateManager instance = new NetworkStateManager();
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi is checked first, so a device with both connections is treated as being on
            // Wi-Fi.
            if (NetworkUtils.isWifiConnected(context)) {
                onWifiConnected();
            } else if (NetworkUtils.isMobileConnected(context)) {
                onMobileConnected();
            } else {
                onDisconnected();
            }
        }
    };

    private ArrayList<TaskController> listeners = new ArrayList<>();

    private NetworkStateManager() {

    }

    public static NetworkStateManager getInstance() {
        return instance;
    }

    public void start() {
        listeners.add(FilterManager.getInstance());
        listeners.add(MagicFilterManager.getInstance());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApplication.instance.registerReceiver(networkReceiver, filter);
        for (TaskController controller : listeners) {
            controller.start();
        }
    }

    private void onWifiConnected() {
        for (TaskController controller : listeners) {
            controller.start();
        }
    }

    /**
     * FilterManager's isRunning is always true, so on mobile data it is paused rather than
     * stopped.
     */
    private void onMobileConnected() {
        for (TaskController controller : listeners) {
            if (controller.isRunning()) {
                controller.pause();
            } else {
                controller.stop();
            }
        }
    }

    private void onDisconnected() {
        for (TaskController controller : listeners) {
            controller.stop();
        }
    }

}
