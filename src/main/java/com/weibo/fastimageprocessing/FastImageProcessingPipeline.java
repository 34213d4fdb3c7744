/*
 * Renders the processing graph on the GLSurfaceView's GL thread. Other threads register root
 * renderers, pause or resume drawing, and queue renderers for destruction. On each frame with
 * rendering on, every root draws in order, and the destruction queue is then emptied on the GL
 * thread. The root list and rendering flag are guarded by this object's lock, and the destruction
 * queue by its own list lock.
 */
package com.weibo.fastimageprocessing;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FastImageProcessingPipeline implements GLSurfaceView.Renderer {

    /**
     * Checked at the start of each frame; a frame already past the check finishes even if
     * pauseRendering is called meanwhile.
     */
    private boolean rendering = false;
    /**
     * Renderers queued from any thread and destroyed on the GL thread, where their GL resources
     * can be released.
     */
    private List<GLRenderer> filtersToDestroy = new ArrayList<>();
    /**
     * Surface size in pixels from the last onSurfaceChanged.
     */
    private int width;
    private int height;

    private OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private synchronized boolean isRendering() {
        return rendering;
    }

    private List<GLRenderer> rootRenderers = new ArrayList<>();

    public void addFilterToDestroy(GLRenderer filter) {
        synchronized (filtersToDestroy) {
            filtersToDestroy.add(filter);
        }
    }

    public synchronized void addRootRenderer(GLRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (isRendering()) {
            if (rootRenderers.size() == 0) {
                GLES20.glClearColor(0.8863F, 0.8902F, 0.9059F, 1.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            } else {
                // The size is rechecked under the lock on each pass because other threads may
                // remove roots mid-frame. Drawing happens outside the lock, so those calls are not
                // blocked for a whole draw.
                for (int i = 0; i < rootRenderers.size(); i++) {
                    GLRenderer renderer;
                    synchronized (this) {
                        if (i >= rootRenderers.size()) {
                            break;
                        }
                        renderer = rootRenderers.get(i);
                    }

                    renderer.onDrawFrame();
                }
                // Runs only after a frame with at least one root was drawn while rendering, so
                // queued renderers wait until such a frame.
                synchronized (filtersToDestroy) {
                    for (GLRenderer filter : filtersToDestroy) {
                        if (filter != null) {
                            filter.destroy();
                        }
                    }
                    filtersToDestroy.clear();
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, final int width, final int height) {
        this.width = width;
        this.height = height;

        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
        // The listener is one-shot: it sees only the first size change after being set.
        listener = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Alpha blending for all drawing, with the source alpha weighting new pixels over what is
        // already drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public synchronized void pauseRendering() {
        rendering = false;
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        rootRenderers.remove(renderer);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public synchronized void startRendering() {
        rendering = true;
    }
}
