/*
 * Two no-argument callbacks signalling that a segment is shown or hidden.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

public interface SegmentStateListener {
    void onShow();

    void onHide();
}
