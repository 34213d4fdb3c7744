/*
 * Ends a processing chain by drawing its final texture straight onto the view's default
 * framebuffer.
 */
package com.weibo.fastimageprocessing.output;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.FastImageProcessingPipeline;
import com.weibo.fastimageprocessing.GLRenderer;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

/**
 * Draws the last texture of a chain onto the view, at the view's size.
 */
public class ScreenEndpoint extends GLRenderer implements GLTextureInputRenderer {
    private final FastImageProcessingPipeline mPipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        mPipeline = pipeline;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // The size comes from the pipeline, not from the source, so the image fills the view.
        // Binding framebuffer 0 sends onDrawFrame's output to the screen.
        texture_in = texture;
        setWidth(mPipeline.getWidth());
        setHeight(mPipeline.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        onDrawFrame();
    }
}
