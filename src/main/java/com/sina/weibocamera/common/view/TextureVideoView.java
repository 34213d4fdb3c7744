/*
 * Connects a MediaPlayer to the view's SurfaceTexture, and either the surface or the player may
 * arrive first; whichever comes second attaches the surface. A start request is kept as a flag, so
 * calling start before preparation finishes still plays once prepareAsync completes. The player's
 * reported video size and the view's size feed updateMatrix, which sets the view transform to crop
 * or fit.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video on a TextureView with MediaPlayer, scaled to fill (CENTER_CROP) or to fit at the
 * center (CENTER).
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        CENTER_CROP, CENTER
    }

    /**
     * Null until setVideoUri is called and again after stopPlayback. Each setVideoUri releases the
     * old player and creates a new one.
     */
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    /**
     * Set by start and cleared by pause and stopPlayback. It is read when preparation completes.
     */
    private boolean mStartWhenPrepared;
    private ScaleType mScaleType = ScaleType.CENTER;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnVideoSizeChangedListener mSizeListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mSizeListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateMatrix();
    }

    /**
     * Opens the video; it throws when the source cannot be read.
     */
    public void setVideoUri(Context context, Uri uri) throws IOException {
        // stopPlayback resets the prepared state and the start request, so a pending start for the
        // old video does not carry over to the new one.
        stopPlayback();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mStartWhenPrepared) {
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(mp);
            }
        });
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            if (mSizeListener != null) {
                mSizeListener.onVideoSizeChanged(mp, width, height);
            }
            updateMatrix();
        });
        mPlayer.setDataSource(context, uri);
        // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
        // later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.prepareAsync();
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    private void updateMatrix() {
        // Skipped until both the video size and a laid-out view size are known. Later size
        // callbacks call it again.
        if (mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = (float) getWidth() / mVideoWidth;
        float sy = (float) getHeight() / mVideoHeight;
        // Example: a 1920x1080 video in a 1080x1080 view gives sx 0.5625 and sy 1, so CENTER_CROP
        // uses 1 and CENTER uses 0.5625. With CENTER, the transform scales x by 1920 * 0.5625 /
        // 1080 = 1 and y by 0.5625 about the center, which gives a 1080x607.5 frame with bands
        // above and below.
        float scale = mScaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        // TextureView stretches the video to the view; undo that, then scale uniformly.
        matrix.setScale(mVideoWidth * scale / getWidth(), mVideoHeight * scale / getHeight(),
                getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
        updateMatrix();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateMatrix();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the framework release the SurfaceTexture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
