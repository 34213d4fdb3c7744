package com.weibo.image.core.view;

import android.content.Context;

import com.weibo.image.core.pipeline.RenderPipeline;

/**
 * OpenGL View 需要实现的接口
 */
public interface IRenderView {
    /**
     * 定义渲染流水线
     * @return RenderPipeline
     */
    RenderPipeline initPipeline();

    /**
     * Same signatures as GLSurfaceView's queueEvent and requestRender, so a GLSurfaceView subclass
     * satisfies these two directly.
     */
    void queueEvent(Runnable runnable);

    void requestRender();

    /**
     * @see android.view.View#getContext()
     * @return Context
     */
    Context getContext();

    /**
     * @see android.view.View#getWidth()
     * @return View Width
     */
    int getWidth();

    /**
     * @see android.view.View#getHeight()
     * @return View Height
     */
    int getHeight();
}
