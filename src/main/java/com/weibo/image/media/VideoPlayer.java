/*
 * Declares the playback calls the rest of the code uses, with signatures matching MediaPlayer's so
 * that a MediaPlayer subclass satisfies them by inheritance. It also adds listener types that
 * receive a VideoPlayer rather than a MediaPlayer.
 */
package com.weibo.image.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface VideoPlayer {

    void prepareAsync() throws IllegalStateException;

    void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    void seekTo(int msec) throws IllegalStateException;

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void setSurface(Surface surface);

    int getVideoWidth();

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    void pause() throws IllegalStateException;

    void release();

    void start() throws IllegalStateException;

    interface PreparedListener {
        void onPrepared(VideoPlayer vp);
    }

    interface CompletionListener {
        void onCompletion(VideoPlayer vp);
    }

    /**
     * Named with a 2 suffix so it does not overload MediaPlayer's own listener setters in an
     * implementing subclass.
     */
    void setOnCompletionListener2(CompletionListener listener);

    void setOnPreparedListener2(PreparedListener listener);
}
