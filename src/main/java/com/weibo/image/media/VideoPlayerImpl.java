/*
 * Gets every VideoPlayer call except the two listener setters straight from MediaPlayer, and
 * adapts MediaPlayer's callbacks to the interface's listener types.
 */
package com.weibo.image.media;

import android.media.MediaPlayer;

public class VideoPlayerImpl extends MediaPlayer implements VideoPlayer {

    @Override
    public void setOnPreparedListener2(final PreparedListener listener) {
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Passes the wrapper itself, the same object as mp, typed as VideoPlayer.
                listener.onPrepared(VideoPlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener2(final CompletionListener listener) {
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(VideoPlayerImpl.this);
            }
        });
    }
}
