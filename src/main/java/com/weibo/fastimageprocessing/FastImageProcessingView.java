/*
 * Sets up an OpenGL ES 2.0 surface and installs a pipeline as its renderer, drawing only on
 * request.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLSurfaceView that draws a FastImageProcessingPipeline when asked.
 */
public class FastImageProcessingView extends GLSurfaceView {

    public FastImageProcessingView(Context context) {
        this(context, null);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, which fixes the context version.
        setEGLContextClientVersion(2);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        setRenderer(pipeline);
        // GLSurfaceView allows setRenderer once only, so setPipeline may be called once per view.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
