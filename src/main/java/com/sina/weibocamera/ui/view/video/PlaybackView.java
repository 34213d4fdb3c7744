/*
 * Contract through which a player pushes its state, progress, cover and loading changes to its
 * controls.
 */
package com.sina.weibocamera.ui.view.video;

/**
 * 控制界面
 */

public interface PlaybackView {

    void setPlayer(VideoPlayer player);
    void onStateChanged(PlaybackState state);
    void setProgress(int progress);
    void reset();
    void hideCover();
    void setLoading(boolean loading);
}
