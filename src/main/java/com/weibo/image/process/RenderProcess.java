package com.weibo.image.process;

import com.weibo.image.core.extra.io.BitmapOutput;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.face.IFaceDetect;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.io.ScreenEndpoint;
import com.weibo.image.core.pipeline.RenderPipeline;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared part of the photo, camera and video processes: one input, the renders of the used filters
 * chained in list order, and the view at the end. The chain is rebuilt on the GL thread whenever
 * the filter list changes.
 */
public abstract class RenderProcess {
    protected IContainerView mContainerView;
    protected IRenderView mRenderView;
    protected RenderPipeline mPipeline;
    protected List<Filter> mUsedFilters = new CopyOnWriteArrayList<>();
    protected IFaceDetect mFaceDetect;
    protected Face[] mFaces;
    private ScreenEndpoint mScreenEndpoint;
    private List<BasicRender> mChain = new ArrayList<>();
    private boolean mFiltersDisabled;

    public RenderProcess(IContainerView containerView, IRenderView renderView) {
        mContainerView = containerView;
        mRenderView = renderView;
        mPipeline = renderView.initPipeline();
        mScreenEndpoint = new ScreenEndpoint(mPipeline);
    }

    /**
     * @return the renderer that starts the chain
     */
    protected abstract GLTextureOutputRenderer getInput();

    public IRenderView getRenderView() {
        return mRenderView;
    }

    public void setFaceDetect(IFaceDetect faceDetect) {
        mFaceDetect = faceDetect;
    }

    public void useTool(Filter filter) {
        if (!mUsedFilters.contains(filter)) {
            mUsedFilters.add(filter);
        }
        refreshAllFilters();
    }

    public void cancelTool(Filter filter) {
        mUsedFilters.remove(filter);
        refreshAllFilters();
    }

    public boolean isUsedTool(Filter filter) {
        return mUsedFilters.contains(filter);
    }

    /**
     * Rebuilds the chain from the used filters and redraws.
     */
    public void refreshAllFilters() {
        mFiltersDisabled = false;
        rebuild();
    }

    /**
     * Shows the input without any filter until refreshAllFilters is called.
     */
    public void disableAllFilters() {
        mFiltersDisabled = true;
        rebuild();
    }

    private void rebuild() {
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GLTextureOutputRenderer input = getInput();
                if (input == null) {
                    return;
                }
                List<BasicRender> chain = mFiltersDisabled ? new ArrayList<BasicRender>() : getRenders(null);
                input.clearTargets();
                for (BasicRender render : mChain) {
                    render.clearTargets();
                }
                GLTextureOutputRenderer last = input;
                for (BasicRender render : chain) {
                    last.addTarget(render);
                    last = render;
                }
                last.addTarget(mScreenEndpoint);
                mChain = chain;
                input.markAsDirty();
                mPipeline.addRootRenderer(input);
                mPipeline.startRendering();
            }
        });
        requestRender();
    }

    /**
     * @return the filters drawn now, in order
     */
    protected List<Filter> getFilters() {
        return mUsedFilters;
    }

    /**
     * The renders of the used filters in order, stopping before the one of {@code until}. Renders
     * that need faces get the current ones.
     */
    private List<BasicRender> getRenders(Filter until) {
        List<BasicRender> renders = new ArrayList<>();
        for (Filter filter : getFilters()) {
            if (filter == until) {
                break;
            }
            Adjuster adjuster = filter.getAdjuster();
            BasicRender render = adjuster != null ? adjuster.getRender() : null;
            if (render != null && !renders.contains(render)) {
                if (render instanceof IRequireFace) {
                    ((IRequireFace) render).setFaces(mFaces);
                }
                renders.add(render);
            }
        }
        return renders;
    }

    /**
     * @return the render drawn just before the filter's own, or null when the filter comes first
     */
    public BasicRender getPrevRender(Filter filter) {
        List<BasicRender> renders = getRenders(filter);
        return renders.isEmpty() ? null : renders.get(renders.size() - 1);
    }

    /**
     * Hands the faces of the current frame to the renders in the chain that need them.
     */
    protected void setFaces(Face[] faces) {
        mFaces = faces;
        for (BasicRender render : mChain) {
            if (render instanceof IRequireFace) {
                ((IRequireFace) render).setFaces(faces);
            }
        }
    }

    public void requestRender() {
        mRenderView.requestRender();
    }

    /**
     * Draws the input through the used filters offscreen at the given size and reads the result
     * back; the callback runs on the GL thread.
     */
    public void getOutputBitmap(BitmapOutput.BitmapOutputCallback callback, int width, int height) {
        outputBitmap(callback, width, height, null, false);
    }

    /**
     * Like {@link #getOutputBitmap(BitmapOutput.BitmapOutputCallback, int, int)}, but stops after
     * {@code lastRender}; null means the bare input.
     */
    public void getOutputBitmap(BitmapOutput.BitmapOutputCallback callback, int width, int height, BasicRender lastRender) {
        outputBitmap(callback, width, height, lastRender, true);
    }

    protected void outputBitmap(final BitmapOutput.BitmapOutputCallback callback, final int width, final int height,
                                final BasicRender lastRender, final boolean stopAtLast) {
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GLTextureOutputRenderer input = getInput();
                if (input == null) {
                    return;
                }
                List<BasicRender> renders = getRenders(null);
                if (stopAtLast) {
                    int index = renders.indexOf(lastRender);
                    renders = renders.subList(0, index + 1);
                }
                final BitmapOutput output = new BitmapOutput(new BitmapOutput.BitmapOutputCallback() {
                    @Override
                    public void bitmapOutput(android.graphics.Bitmap bitmap) {
                        callback.bitmapOutput(bitmap);
                    }
                });
                if (width > 0 && height > 0) {
                    output.setRenderSize(width, height);
                }
                GLTextureOutputRenderer last = input;
                input.clearTargets();
                for (BasicRender render : mChain) {
                    render.clearTargets();
                }
                for (BasicRender render : renders) {
                    last.addTarget(render);
                    last = render;
                }
                last.addTarget(output);
                input.markAsDirty();
                input.onDrawFrame();
                last.removeTarget(output);
                output.destroy();
                rebuild();
            }
        });
    }

    public void destroy() {
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mPipeline.pauseRendering();
                GLTextureOutputRenderer input = getInput();
                if (input != null) {
                    mPipeline.removeRootRenderer(input);
                    input.destroy();
                }
                for (BasicRender render : mChain) {
                    render.destroy();
                }
                mScreenEndpoint.destroy();
                if (mFaceDetect != null) {
                    mFaceDetect.destroy();
                }
            }
        });
    }
}
