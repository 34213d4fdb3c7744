/*
 * Supplies a Gaussian selective blur, created lazily in getFilter, that leaves a circle around the
 * image center unblurred. This class does not override adjust, so slider values are only stored
 * and never reach the filter. Undo is handled here instead: startAdjust snapshots the blur size,
 * circle center and radius from the filter, and undoAdjust writes them back. Both are no-ops
 * before getFilter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.graphics.PointF;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.GaussianSelectiveBlurFilter;

public class CircleShiftShaftAdjuster extends Adjuster {

    private GaussianSelectiveBlurFilter mGaussianSelectiveBlurFilter;
    private float mBlurSize;
    private PointF mExcludedCirclePoint;
    private float mExcludedCircleRadius;

    @Override
    public BasicFilter getFilter() {
        if (mGaussianSelectiveBlurFilter == null) {
            // The center (0.5, 0.5) is the middle of the image; the same arguments are repeated in
            // resetAdjust.
            mGaussianSelectiveBlurFilter = new GaussianSelectiveBlurFilter(1.0f, new PointF(0.5f, 0.5f), .25f, 0.25f);
        }
        return mGaussianSelectiveBlurFilter;
    }

    @Override
    public void resetAdjust() {
        if (mGaussianSelectiveBlurFilter != null) {
            mGaussianSelectiveBlurFilter.clearTargets();
            mGaussianSelectiveBlurFilter.reInitialize();
            mGaussianSelectiveBlurFilter.clearRegisteredFilterLocations();
            // Reset discards the old filter after detaching it and replaces it with a new one, so
            // callers must call getFilter again to get the current instance.
            mGaussianSelectiveBlurFilter = new GaussianSelectiveBlurFilter(1.0f, new PointF(0.5f, 0.5f), .25f, 0.25f);
        }
    }

    @Override
    public void startAdjust() {
        if (mGaussianSelectiveBlurFilter != null) {
            // These fields replace the base class snapshot, which this class never uses.
            mBlurSize = mGaussianSelectiveBlurFilter.getBlurSize();
            mExcludedCirclePoint = mGaussianSelectiveBlurFilter.getCircleCenter();
            mExcludedCircleRadius = mGaussianSelectiveBlurFilter.getCircleRadius();
        }
    }

    @Override
    public void undoAdjust() {
        if (mGaussianSelectiveBlurFilter != null) {
            // Before any startAdjust the fields still hold their defaults, so the center would be
            // null and the blur size and radius 0.
            mGaussianSelectiveBlurFilter.setBlurSize(mBlurSize);
            mGaussianSelectiveBlurFilter.setCircleCenter(mExcludedCirclePoint);
            mGaussianSelectiveBlurFilter.setCircleRadius(mExcludedCircleRadius);
        }
    }
}
