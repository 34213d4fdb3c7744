/*
 * Puts a blur along a line on the image and lets one edit session be rolled back. getFilter builds
 * the GaussianLineBlurFilter lazily with fixed defaults, including a horizontal line from (0, 0.5)
 * to (1, 0.5). startAdjust copies the filter's blur size, line end points and line width into
 * fields, and undoAdjust writes that snapshot back.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.graphics.PointF;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.GaussianLineBlurFilter;

public class LineShiftShaftAdjuster extends Adjuster {

    private GaussianLineBlurFilter mGaussianLineBlurFilter;

    /**
     * The four snapshot fields keep Java defaults (0f and null) until startAdjust runs with a
     * filter present, and undoAdjust writes them back unchanged.
     */
    private float mExcludedBlurSize;

    private PointF mExcludedPoint;

    private PointF mExcludedPoint2;

    private float mExcludedWidth;

    public BasicFilter getFilter() {
        if (mGaussianLineBlurFilter == null) {
            mGaussianLineBlurFilter = new GaussianLineBlurFilter(1f, new PointF(0f, 0.5f),
                    new PointF(1f, 0.5f), 0.25f, 0.25f);
        }
        return mGaussianLineBlurFilter;
    }

    public void resetAdjust() {
        if (mGaussianLineBlurFilter != null) {
            mGaussianLineBlurFilter.clearTargets();
            mGaussianLineBlurFilter.reInitialize();
            mGaussianLineBlurFilter.clearRegisteredFilterLocations();
            // The old instance, with its targets cleared, is swapped for a new one, so holders of
            // the old reference must call getFilter again.
            mGaussianLineBlurFilter = new GaussianLineBlurFilter(1f, new PointF(0f, 0.5f), new PointF(1f, 0.5f), 0.25f, 0.25f);
        }
    }

    public void startAdjust() {
        if (mGaussianLineBlurFilter != null) {
            mExcludedBlurSize = mGaussianLineBlurFilter.getBlurSize();
            mExcludedPoint = mGaussianLineBlurFilter.getLineStartPoint();
            mExcludedPoint2 = mGaussianLineBlurFilter.getLineEndPoint();
            mExcludedWidth = mGaussianLineBlurFilter.getLineWidth();
        }
    }

    public void undoAdjust() {
        if (mGaussianLineBlurFilter != null) {
            mGaussianLineBlurFilter.setBlurSize(mExcludedBlurSize);
            mGaussianLineBlurFilter.setLineStartPoint(mExcludedPoint);
            mGaussianLineBlurFilter.setLineEndPoint(mExcludedPoint2);
            mGaussianLineBlurFilter.setLineWidth(mExcludedWidth);
        }
    }

}
