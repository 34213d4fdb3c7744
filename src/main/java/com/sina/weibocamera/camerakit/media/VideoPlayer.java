/*
 * Adapts MediaPlayerWrapper to the IVideoPlayer interface of the image library by forwarding each
 * call to one wrapped player created in the constructor. Position and duration are narrowed to
 * int. The two listener setters wrap their callbacks so these receive this adapter rather than the
 * wrapper.
 */
package com.sina.weibocamera.camerakit.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.sina.weibocamera.camerakit.media.player.MediaPlayerWrapper;

import java.io.IOException;

public class VideoPlayer implements com.weibo.image.video.offscreen.player.IVideoPlayer {
    private MediaPlayerWrapper player;

    public VideoPlayer(Context context) {
        player = new MediaPlayerWrapper(context);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException,
                                                               IllegalArgumentException,
                                                               SecurityException,
                                                               IllegalStateException {
        player.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        // The cast truncates any value beyond the int range.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setOnPreparedListener2(final PreparedListener onPreparedListener) {
        // The wrapper's own argument is ignored. The listener gets this adapter, the IVideoPlayer
        // it was registered on.
        player.setOnPreparedListener(av -> onPreparedListener.onPrepared(VideoPlayer.this));
    }

    @Override
    public void setOnCompletionListener2(final CompletionListener onCompletionListener) {
        player.setOnCompletionListener(av -> onCompletionListener.onCompletion(VideoPlayer.this));
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }
}
