/*
 * Audio contract: a mute toggle plus release and restore calls.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

public interface SegmentAudioControl {
    void setMuted(boolean mute);

    void release();

    void restore();
}
