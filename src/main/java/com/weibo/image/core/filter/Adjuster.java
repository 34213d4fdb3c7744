package com.weibo.image.core.filter;

import com.weibo.image.core.render.BasicRender;

/**
 * Maps a slider onto its render. The slider runs from getStart() to getEnd(), 0 to 100 unless set;
 * each value goes to the render when it is IAdjustable, which then draws again even on a still image.
 */
public class Adjuster {
    protected BasicRender mRender;
    protected int mProgress;
    protected int mLastProgress;
    protected int mInitProgress;
    private int mStart = 0;
    private int mEnd = 100;

    public Adjuster(BasicRender render) {
        mRender = render;
    }

    public void setRender(BasicRender render) {
        mRender = render;
    }

    public BasicRender getRender() {
        return mRender;
    }

    public void adjust(int progress) {
        mProgress = progress;
        if (mRender instanceof IAdjustable) {
            ((IAdjustable) mRender).adjust(progress, getStart(), getEnd());
            mRender.markAsDirty();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The value the filter starts at and returns to when cancelled; it is applied at once.
     */
    public void setInitProgress(int initProgress) {
        mInitProgress = initProgress;
        adjust(initProgress);
    }

    public int getInitProgress() {
        return mInitProgress;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public int getStart() {
        return mStart;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * Zero shows as empty text and positive values get a plus sign: 30 gives "+30".
     */
    public String getProgressText() {
        int progress = getProgress();
        return progress == 0 ? "" : progress > 0 ? "+" + progress : progress + "";
    }

    /**
     * Remembers the value undoAdjust goes back to.
     */
    public void startAdjust() {
        mLastProgress = getProgress();
    }

    public void undoAdjust() {
        adjust(mLastProgress);
    }

    /**
     * Returns to the initial value and detaches the render so it is built afresh when used again.
     */
    public void resetAdjust() {
        if (mRender != null) {
            adjust(mInitProgress);
            mRender.clearTargets();
            mRender.reInitialize();
        }
    }
}
