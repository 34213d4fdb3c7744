/*
 * Event holding one boolean, set in the constructor, that says whether video playback should
 * pause.
 */
package com.sina.weibocamera.camerakit.model.event;

public class ControlVideoEvent {
    public boolean mPause;

    public ControlVideoEvent(boolean pause) {
        mPause = pause;
    }
}
