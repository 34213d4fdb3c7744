/*
 * Serves as the GLSurfaceView renderer. onSurfaceChanged stores the surface size, which endpoints
 * read back through getWidth and getHeight. While rendering is on, each onDrawFrame draws a copy
 * of the root renderer list, then destroys every renderer queued by addFilterToDestroy. Other
 * threads may change the roots, the rendering flag and the queue: the first two are guarded by
 * this object, and the queue by its own lock.
 */
package com.weibo.image.core.pipeline;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.weibo.image.core.io.GLRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the root renderers (the inputs) on the GL thread; each input pushes its frame down its
 * chain. Renderers queued for destruction are destroyed there after the frame.
 */
public class RenderPipeline implements GLSurfaceView.Renderer {
    private boolean rendering;
    private final List<GLRenderer> rootRenderers = new ArrayList<>();
    private final List<GLRenderer> renderersToDestroy = new ArrayList<>();
    private int width;
    private int height;
    private OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    public synchronized void addRootRenderer(GLRenderer renderer) {
        if (!rootRenderers.contains(renderer)) {
            rootRenderers.add(renderer);
        }
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        rootRenderers.remove(renderer);
    }

    public void addFilterToDestroy(GLRenderer renderer) {
        synchronized (renderersToDestroy) {
            renderersToDestroy.add(renderer);
        }
    }

    public synchronized void startRendering() {
        rendering = true;
    }

    public synchronized void pauseRendering() {
        rendering = false;
    }

    public synchronized boolean isRendering() {
        return rendering;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Standard alpha blending, source over destination, enabled once for every draw in this
        // context.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // The listener is called on the GL thread.
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While paused nothing is drawn, and queued renderers wait until rendering resumes.
        if (!isRendering()) {
            return;
        }
        List<GLRenderer> renderers;
        synchronized (this) {
            // The copy is taken under the lock, so other threads can add or remove roots while the
            // frame draws, and the lock is not held during GL work.
            renderers = new ArrayList<>(rootRenderers);
        }
        if (renderers.isEmpty()) {
            // With no inputs the surface is cleared to opaque black.
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        for (GLRenderer renderer : renderers) {
            renderer.onDrawFrame();
        }
        synchronized (renderersToDestroy) {
            for (GLRenderer renderer : renderersToDestroy) {
                // Destroying after the frame runs the GL deletes on the GL thread with the context
                // current, once every stage has drawn.
                renderer.destroy();
            }
            renderersToDestroy.clear();
        }
    }
}
