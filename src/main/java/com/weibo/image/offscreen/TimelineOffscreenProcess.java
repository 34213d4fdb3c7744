package com.weibo.image.offscreen;

import android.content.Context;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.pipeline.RenderPipeline;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.process.RenderProcess;
import com.weibo.image.video.render.FilterTimeline;
import com.weibo.image.video.render.OffscreenInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws decoded video frames through the filters into the current surface (an encoder's), with no
 * view: everything runs on the calling thread, which holds the GL context. Keyframe segments add
 * their filters for their part of the video; updateForTime moves to a frame's time.
 */
public class TimelineOffscreenProcess extends RenderProcess {
    private final int mWidth;
    private final int mHeight;
    private OffscreenInput mInput;
    private FilterTimeline mTimeline = new FilterTimeline(null);
    private List<Filter> mTimelineFilters = new ArrayList<>();

    /**
     * Runs each GL event at once on the caller's thread.
     */
    private static class OffscreenView implements IRenderView {
        private final int width;
        private final int height;

        OffscreenView(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public RenderPipeline initPipeline() {
            RenderPipeline pipeline = new RenderPipeline();
            pipeline.onSurfaceChanged(null, width, height);
            return pipeline;
        }

        @Override
        public void queueEvent(Runnable runnable) {
            runnable.run();
        }

        @Override
        public void requestRender() {
        }

        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    public TimelineOffscreenProcess(int width, int height) {
        super(null, new OffscreenView(width, height));
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected OffscreenInput getInput() {
        return mInput;
    }

    public void setKeyframes(List<? extends FilterTimeline.Segment> segments) {
        mTimeline = new FilterTimeline(segments);
    }

    /**
     * The filters drawn over the whole video, in order.
     */
    public void initFilters(List<Filter> filters) {
        mUsedFilters.clear();
        mUsedFilters.addAll(filters);
    }

    /**
     * Builds the input and the chain behind it; call on the GL thread.
     */
    public OffscreenInput rebuildGroupRender() {
        if (mInput == null) {
            mInput = new OffscreenInput(mWidth, mHeight);
            if (mFaceDetect != null) {
                mInput.setFaceDetect(mFaceDetect, new OffscreenInput.FaceListener() {
                    @Override
                    public void onFaces(Face[] faces) {
                        setFaces(faces);
                    }
                });
            }
        }
        refreshAllFilters();
        return mInput;
    }

    /**
     * @param time the frame's time in microseconds
     */
    public void updateForTime(long time) {
        List<Filter> filters = mTimeline.getFilters(time);
        if (!filters.equals(mTimelineFilters)) {
            mTimelineFilters = filters;
            refreshAllFilters();
        }
    }

    @Override
    protected List<Filter> getFilters() {
        List<Filter> filters = new ArrayList<>(mUsedFilters);
        for (Filter filter : mTimelineFilters) {
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        }
        return filters;
    }
}
