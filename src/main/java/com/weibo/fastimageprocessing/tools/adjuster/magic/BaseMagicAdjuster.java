/*
 * Keeps one progress value per colour slot, with mColorIndex choosing which slot adjust,
 * getProgress, getProgressText and startAdjust act on. startAdjust copies the current slot so
 * undoAdjust can write it back, and resetAdjust returns to slot 0 with every slot set to getEnd().
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;

public abstract class BaseMagicAdjuster extends Adjuster {

    private int mColorIndex = 0;


    /**
     * Holds one slot unless a subclass replaces the array, and each access takes the index modulo
     * its length.
     */
    protected int[] mProgresses = new int[1];

    protected int mLastProgress;

    @Override
    public void adjust(int progress) {
        mProgresses[mColorIndex % mProgresses.length] = progress;
    }

    @Override
    public int getProgress() {
        return mProgresses[mColorIndex % mProgresses.length];
    }

    @Override
    public String getProgressText() {
        int progress = mProgresses[mColorIndex % mProgresses.length];

        if (progress == 0) {
            return "";
        }

        // For example, 5 gives "+5" and -3 gives "-3"; zero is handled above as an empty string.
        return (progress > 0) ? "+" + progress : "" + progress;
    }

    @Override
    public void startAdjust() {
        mLastProgress = mProgresses[mColorIndex % mProgresses.length];
    }

    @Override
    public void undoAdjust() {
        adjust(mLastProgress);
    }

    @Override
    public void resetAdjust() {
        setColorIndex(0);

        for (int i = 0; i < mProgresses.length; i++) {
            mProgresses[i] = getEnd();
        }
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public void setColorIndex(int index) {
        this.mColorIndex = index % mProgresses.length;
    }
}
