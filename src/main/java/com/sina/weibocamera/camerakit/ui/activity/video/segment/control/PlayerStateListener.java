/*
 * Two no-argument callbacks, onBegin and onEnd, for player state.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

public interface PlayerStateListener {
    void onBegin();

    void onEnd();
}
