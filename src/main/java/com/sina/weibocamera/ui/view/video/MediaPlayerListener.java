/*
 * Callbacks relaying media player events: video size, buffering percent, seek completion, errors,
 * info codes and playback transitions.
 */
package com.sina.weibocamera.ui.view.video;

public interface MediaPlayerListener {
    void onVideoSizeChanged(int width, int height);

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onStarted();

    void onStopped();

    void onPrepared();

    void onCompletion();

    void onInfo(int what, int extra);
}
