/*
 * Application startup that works only in the main process. It starts network-state monitoring,
 * then loads FilterManager2's hidden tag ids on a separate thread so that work does not block
 * onCreate.
 */
package com.sina.weibocamera.camerakit.debug;

import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.NetworkStateManager;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.AppUtil;

public class CameraKitApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        //主进程
        if (AppUtil.isMainProcess()) {
            NetworkStateManager.getInstance().start();
            new Thread() {
                @Override
                public void run() {
                    FilterManager2.getInstance().loadHiddenTagIds(CameraKitApplication.this);
                }
            }.start();
        }
    }

}
