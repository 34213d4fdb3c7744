/*
 * Carries one needPause flag, fixed at construction.
 */
package com.sina.weibocamera.model.event;

public class VideoListPauseEvent {
    public boolean needPause;

    public VideoListPauseEvent(boolean needPause) {
        this.needPause = needPause;
    }
}
