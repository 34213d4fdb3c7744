/*
 * Keeps download controllers in step with the device's network state through one shared instance.
 * registerAll fills the list with the filter and magic data managers, listens for connectivity
 * broadcasts, then registers each controller. On each broadcast, every controller starts on Wi-Fi,
 * starts or pauses on mobile data according to canDownWithoutWifi, and pauses with no connection.
 * unregisterAll undoes all of this.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.download.IDownController;
import com.sina.weibocamera.common.utils.NetworkUtil;

import java.util.ArrayList;

public class DownControllerManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DownControllerManager mInstance = new DownControllerManager();

    private BroadcastReceiver mNetworkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi is checked first, so when Wi-Fi and mobile both report connected, the Wi-Fi
            // path runs.
            if (NetworkUtil.isWifiConnected(context)) {
                dealWifi();
            } else if (NetworkUtil.isMobileConnected(context)) {
                dealGPRS();
            } else {
                dealWithoutInternet();
            }
        }
    };

    private ArrayList<IDownController> mDownControllers;

    private DownControllerManager() {
        mDownControllers = new ArrayList<>();
    }

    public static DownControllerManager getInstance() {
        return mInstance;
    }

    // 处理wifi连接情况
    private void dealWifi() {
        for (IDownController controller:
                mDownControllers) {
            controller.startDown();
        }
    }
    // 处理移动数据连接情况
    private void dealGPRS(){
        for (IDownController controller:
             mDownControllers) {
            if (controller.canDownWithoutWifi()) {
                controller.startDown();
            } else {
                controller.pauseDown();
            }
        }
    }

    // 处理无网络情况
    private void dealWithoutInternet() {
        for (IDownController controller:
             mDownControllers) {
            controller.pauseDown();
        }
    }

    // 注册所有的下载管理类，以便管理
    public void registerAll() {
        mDownControllers.add(FiltersDataManager.getInstance());
        mDownControllers.add(MagicsDataManager.getInstance());

        // The broadcast is registered on the application context, so unregisterAll must use that
        // same context to remove it.
        BaseApplication.gContext.registerReceiver(mNetworkChangedReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        for (IDownController controller:
                mDownControllers) {
            controller.register();
        }
    }

    // 解除注册所有下载管理的注册
    public void unregisterAll() {
        for (IDownController controller:
                mDownControllers) {
            controller.unregister();
        }
        // Emptying the list lets a later registerAll add the managers again without duplicates.
        mDownControllers.clear();
        BaseApplication.gContext.unregisterReceiver(mNetworkChangedReceiver);
    }
}
