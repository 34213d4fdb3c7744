package com.weibo.image.media.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.weibo.image.core.io.CameraInput;
import com.weibo.image.media.VideoPlayer;
import com.weibo.image.media.VideoPlayerImpl;

import java.io.IOException;

/**
 * Feeds a playing video into a chain: the player draws into a SurfaceTexture, and each frame is
 * drawn at the video's size.
 */
public class VideoInput extends CameraInput {

    public static class VideoOptions {
        int width;
        int height;
        boolean looping;
        boolean autoStart = true;
        float volume = 1f;
        VideoPlayer.PreparedListener onPreparedListener;

        /**
         * The largest size the view may take for the video.
         */
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public void setOnPreparedListener(VideoPlayer.PreparedListener listener) {
            onPreparedListener = listener;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private VideoPlayerImpl mPlayer = new VideoPlayerImpl();
    private Uri mUri;
    private Surface mSurface;

    /**
     * Sets the player up for the video; call on the main thread, then prepare() on the GL thread.
     * Once prepared the input takes the video's size, starts when the options say so and tells
     * the options' listener.
     */
    public void open(Context context, Uri uri, final VideoOptions options, final VideoPlayer.PreparedListener listener)
            throws IOException {
        mUri = uri;
        mPlayer.setDataSource(context, uri);
        mPlayer.setLooping(options.looping);
        mPlayer.setVolume(options.volume, options.volume);
        mPlayer.setOnPreparedListener2(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                setRenderSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                if (options.autoStart) {
                    vp.start();
                }
                if (listener != null) {
                    listener.onPrepared(vp);
                }
                if (options.onPreparedListener != null) {
                    options.onPreparedListener.onPrepared(vp);
                }
            }
        });
    }

    /**
     * Gives the player the surface to draw into and prepares it; call on the GL thread.
     */
    public SurfaceTexture prepare() {
        SurfaceTexture surfaceTexture = createSurfaceTexture(Math.max(mPlayer.getVideoWidth(), 1),
                Math.max(mPlayer.getVideoHeight(), 1));
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
        mPlayer.prepareAsync();
        return surfaceTexture;
    }

    public VideoPlayer getPlayer() {
        return mPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    @Override
    public void destroy() {
        super.destroy();
        mPlayer.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
