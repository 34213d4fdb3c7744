/*
 * Gives a stage its own off-screen output and a list of downstream stages to feed. The framebuffer
 * has a colour texture and a 16-bit depth renderbuffer at the current size. It is made on the
 * first draw that has a non-zero size, and made again whenever a size change reaches
 * handleSizeChange. drawFrame redraws into it only while the dirty flag is set. Whether or not it
 * redrew, it then hands texture_out[0] to every target, with newData telling which. listLock
 * guards both changes to the targets and the notification loop, and subclasses reach it through
 * getLockObject.
 */
package com.weibo.image.core.io;

import android.opengl.GLES20;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws into its own framebuffer texture and hands that texture to every target.
 */
public abstract class GLTextureOutputRenderer extends GLRenderer {
    /**
     * Null until the first sized draw and again after destroy; texture_out[0] is the colour
     * attachment that targets receive.
     */
    protected int[] frameBuffer;
    protected int[] texture_out;
    protected int[] depthRenderBuffer;
    private boolean dirty;
    private final Object listLock = new Object();
    private List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();

    private void initFBO() {
        // Frees the previous objects so that a rebuild at a new size does not leave them
        // allocated.
        deleteFBO();
        frameBuffer = new int[1];
        texture_out = new int[1];
        depthRenderBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenRenderbuffers(1, depthRenderBuffer, 0);
        GLES20.glGenTextures(1, texture_out, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_out[0]);
        // Passing null allocates storage at the current size without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture_out[0], 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRenderBuffer[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, getWidth(), getHeight());
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, depthRenderBuffer[0]);
        // Unbinding sends later draws back to the default framebuffer until drawFrame binds this
        // one again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The new texture holds no image yet, so the next draw must fill it.
        markAsDirty();
    }

    private void deleteFBO() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
        if (texture_out != null) {
            GLES20.glDeleteTextures(1, texture_out, 0);
            texture_out = null;
        }
        if (depthRenderBuffer != null) {
            GLES20.glDeleteRenderbuffers(1, depthRenderBuffer, 0);
            depthRenderBuffer = null;
        }
    }

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            // A target already present is not added again, so it gets one call per frame.
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            targets.remove(target);
        }
    }

    public void clearTargets() {
        synchronized (listLock) {
            targets.clear();
        }
    }

    /**
     * Returns the live list; iterate it while holding getLockObject, as the notification loop here
     * does.
     */
    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    public Object getLockObject() {
        return listLock;
    }

    public void markAsDirty() {
        dirty = true;
    }

    @Override
    public void destroy() {
        super.destroy();
        deleteFBO();
    }

    /**
     * Redraws into the framebuffer when the input changed, then passes the texture on.
     */
    @Override
    protected void drawFrame() {
        if (frameBuffer == null) {
            // With no size there is nothing to allocate, so the draw is skipped and no target
            // hears about this frame.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            initFBO();
        }
        boolean newData = false;
        // Only a dirty stage redraws; otherwise the texture from the last redraw is passed on
        // unchanged.
        if (dirty) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            super.drawFrame();
            onFrameDrawn();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            dirty = false;
            newData = true;
        }
        // Targets are told every frame, with newData false when nothing was redrawn. A target that
        // marks itself dirty only on new data can still redraw for its own changes.
        synchronized (listLock) {
            for (GLTextureInputRenderer target : targets) {
                target.newTextureReady(texture_out[0], this, newData);
            }
        }
    }

    /**
     * Called with the new frame in the bound framebuffer, before the targets get it.
     */
    protected void onFrameDrawn() {
    }

    @Override
    protected void handleSizeChange() {
        initFBO();
    }
}
