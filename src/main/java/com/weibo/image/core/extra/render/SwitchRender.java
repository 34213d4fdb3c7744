/*
 * Places one or two child renders between this render's input and its targets. setRenders only
 * stages a pair under the object lock; applyRenders swaps it in when a frame arrives from
 * upstream, so the graph changes between frames. One child, or the same child twice, feeds this
 * render directly; two distinct children feed the inner SplitRender, whose output comes back here.
 * newTextureReady tells the routes apart by source: frames from the children or the split go on to
 * the targets, and any other frame is handed to the children.
 */
package com.weibo.image.core.extra.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.io.GLTextureInputRenderer;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.MultiInputRender;

import java.util.ArrayList;

/**
 * Shows two renders side by side, split at a vertical line: the first left of it, the second
 * right of it. The slider moves the line from the left edge (start) to the right edge (end), so
 * at the end the first render fills the frame. New renders set from any thread take over at the
 * next frame.
 */
public class SwitchRender extends BasicRender implements IAdjustable {
    private BasicRender mFirst;
    private BasicRender mSecond;
    /**
     * The staged pair; mChanged marks it as waiting. These are read and written only under the
     * object lock.
     */
    private BasicRender mNextFirst;
    private BasicRender mNextSecond;
    private boolean mChanged;
    private final SplitRender mSplitRender = new SplitRender();

    private static class SplitRender extends MultiInputRender {
        /**
         * Starts at 1, so until adjust is called the first input fills the frame.
         */
        private float split = 1f;
        private int splitHandle;

        SplitRender() {
            super(2);
        }

        @Override
        protected String getFragmentShader() {
            // A pixel comes from the first input when its x is below split. At 0.3 the left 30
            // percent is the first input; at 0 no x is below the split, so the second input fills
            // the frame.
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform sampler2D inputImageTexture2;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform float split;\n"
                    + "void main() {\n"
                    + "  if (textureCoordinate.x < split) {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "  } else {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n"
                    + "  }\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            splitHandle = GLES20.glGetUniformLocation(programHandle, "split");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(splitHandle, split);
        }
    }

    /**
     * @return the renders no longer shown, for the caller to destroy on the GL thread, or null
     */
    public synchronized ArrayList<BasicRender> setRenders(BasicRender first, BasicRender second) {
        ArrayList<BasicRender> removed = new ArrayList<>();
        // Compares with the staged pair when one is still waiting, so a pair set and replaced
        // before any frame is reported as removed. Renders kept in the new pair are not reported,
        // and the contains check lists a render set in both places only once.
        BasicRender oldFirst = mChanged ? mNextFirst : mFirst;
        BasicRender oldSecond = mChanged ? mNextSecond : mSecond;
        for (BasicRender render : new BasicRender[]{oldFirst, oldSecond}) {
            if (render != null && render != first && render != second && !removed.contains(render)) {
                removed.add(render);
            }
        }
        mNextFirst = first;
        mNextSecond = second;
        mChanged = true;
        markAsDirty();
        return removed.isEmpty() ? null : removed;
    }

    /**
     * @return the render covering most of the frame
     */
    public synchronized BasicRender getCurrentRender() {
        BasicRender first = mChanged ? mNextFirst : mFirst;
        BasicRender second = mChanged ? mNextSecond : mSecond;
        // A split of 0.5 or more means the first render covers at least half the width.
        return mSplitRender.split >= 0.5f ? first : second;
    }

    @Override
    public void adjust(int progress, int start, int end) {
        // Example: progress 25 on 0 to 100 gives 0.25, and an empty range gives 1. The value is
        // not clamped.
        mSplitRender.split = end == start ? 1f : (progress - start) * 1.0f / (end - start);
        markAsDirty();
    }

    private synchronized void applyRenders() {
        if (!mChanged) {
            return;
        }
        // Both wirings, direct and through the split, are undone, because which one was used is
        // not kept.
        for (BasicRender render : new BasicRender[]{mFirst, mSecond}) {
            if (render != null) {
                render.removeTarget(mSplitRender);
                render.removeTarget(this);
            }
        }
        // The split's targets and input slots are emptied so a rewiring never keeps the previous
        // inputs.
        mSplitRender.clearTargets();
        mSplitRender.clearRegisteredFilterLocations();
        mFirst = mNextFirst;
        mSecond = mNextSecond;
        mChanged = false;
        if (mFirst == null) {
            return;
        }
        // SplitRender takes two inputs, so a single render, or the same render in both places, is
        // wired straight to this render.
        if (mSecond == null || mSecond == mFirst) {
            mFirst.addTarget(this);
        } else {
            mSplitRender.registerFilterLocation(mFirst, 0);
            mSplitRender.registerFilterLocation(mSecond, 1);
            mFirst.addTarget(mSplitRender);
            mSecond.addTarget(mSplitRender);
            mSplitRender.addTarget(this);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Size follows the source, so targets get the children's output size.
        if (source == mSplitRender || source == mFirst || source == mSecond) {
            // the combined frame: pass it on
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            synchronized (getLockObject()) {
                for (GLTextureInputRenderer target : getTargets()) {
                    target.newTextureReady(texture, this, newData);
                }
            }
            return;
        }
        // Only frames from upstream reach here, so a staged pair takes effect just before a new
        // input frame is passed on.
        applyRenders();
        if (mFirst == null) {
            return;
        }
        mFirst.newTextureReady(texture, source, true);
        if (mSecond != null && mSecond != mFirst) {
            mSecond.newTextureReady(texture, source, true);
        }
    }

    @Override
    public void reInitialize() {
        super.reInitialize();
        mSplitRender.reInitialize();
        // Only the applied pair is reached here; a staged pair not yet applied is left alone, as
        // in destroy.
        if (mFirst != null) {
            mFirst.reInitialize();
        }
        if (mSecond != null) {
            mSecond.reInitialize();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        mSplitRender.destroy();
        if (mFirst != null) {
            mFirst.destroy();
        }
        if (mSecond != null) {
            mSecond.destroy();
        }
    }
}
