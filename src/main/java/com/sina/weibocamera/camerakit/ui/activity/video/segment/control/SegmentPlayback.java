/*
 * Playback contract of play, resume and pause, implemented by VideoSegmentPresenter.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

public interface SegmentPlayback {
    void play();

    void resume();

    void pause();
}
