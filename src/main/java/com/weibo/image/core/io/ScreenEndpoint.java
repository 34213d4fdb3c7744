package com.weibo.image.core.io;

import android.opengl.GLES20;

import com.weibo.image.core.pipeline.RenderPipeline;

/**
 * Draws the last texture of a chain onto the view, at the view's size.
 */
public class ScreenEndpoint extends GLRenderer implements GLTextureInputRenderer {
    private final RenderPipeline mPipeline;

    public ScreenEndpoint(RenderPipeline pipeline) {
        mPipeline = pipeline;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        texture_in = texture;
        setWidth(mPipeline.getWidth());
        setHeight(mPipeline.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        onDrawFrame();
    }
}
