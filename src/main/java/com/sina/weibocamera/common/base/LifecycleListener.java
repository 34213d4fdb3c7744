package com.sina.weibocamera.common.base;

import android.content.Intent;

/**
 * Simple listener class, which has empty implementations of all the lifecycle methods.
 */
public class LifecycleListener {

    /**
     * Both callbacks do nothing by default, so subclasses override only the ones they need.
     */
    public void onActivityDestroyed() {
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
