/*
 * Rotates the image by the raw slider value, which runs from -90 to 90. adjust passes progress
 * straight to rotate without range, getFilter starts the filter at 0, and resetAdjust returns to 0
 * on the same instance before clearing targets.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.RotationFilter;

public class RotationAdjuster extends Adjuster {

    private RotationFilter mRotationFilter;

    public void adjust(int progress) {
        if (mRotationFilter != null) {
            super.adjust(progress);
            mRotationFilter.rotate(progress);
        }
    }

    public int getStart() {
        return -90;
    }

    public int getEnd() {
        return 90;
    }

    public String getProgressText() {
        // Zero gives an empty label, 30 gives "30°" and -45 gives "-45°".
        return mProgress == 0 ? "" : (mProgress + "°");
    }

    public BasicFilter getFilter() {
        if (mRotationFilter == null) {
            mRotationFilter = new RotationFilter();
            adjust(0);
        }
        return mRotationFilter;
    }

    public void resetAdjust() {
        if (mRotationFilter != null) {
            adjust(0);
            mRotationFilter.clearTargets();
            mRotationFilter.reInitialize();
        }
    }

}
