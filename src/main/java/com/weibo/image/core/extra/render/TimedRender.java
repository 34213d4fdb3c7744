package com.weibo.image.core.extra.render;

import android.opengl.GLES20;

import com.weibo.image.core.render.BasicRender;

/**
 * A render whose look runs in a loop of frames: the shader gets "progress", 0 to 1 through the
 * loop, advanced once per frame drawn, so a recorded video gets the same motion as the preview.
 */
public abstract class TimedRender extends BasicRender {
    private static final String UNIFORM_PROGRESS = "progress";
    private final int mLoopFrames;
    private int mFrame;
    private int mProgressHandle;

    protected TimedRender(int loopFrames) {
        mLoopFrames = loopFrames;
    }

    public float getProgress() {
        return mFrame * 1f / mLoopFrames;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mProgressHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_PROGRESS);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mProgressHandle, getProgress());
        mFrame = (mFrame + 1) % mLoopFrames;
    }
}
