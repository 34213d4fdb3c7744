package com.weibo.image.core.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.weibo.image.core.pipeline.RenderPipeline;

/**
 * GLSurfaceView that draws a RenderPipeline when asked.
 */
public class ProcessSurfaceView extends GLSurfaceView implements IRenderView {

    public ProcessSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    @Override
    public RenderPipeline initPipeline() {
        RenderPipeline pipeline = new RenderPipeline();
        setRenderer(pipeline);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        return pipeline;
    }
}
