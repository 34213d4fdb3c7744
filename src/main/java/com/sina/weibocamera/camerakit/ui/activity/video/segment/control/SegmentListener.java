/*
 * Four playback callbacks; VideoSegmentPresenter calls onResumed and onPaused.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

public interface SegmentListener {
    void onResumed();

    void onPlayed();

    void onStopped();

    void onPaused();
}
