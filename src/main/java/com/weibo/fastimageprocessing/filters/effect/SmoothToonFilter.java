/*
 * Blurs the input with a Gaussian of the given pixel radius, then feeds the blurred frame to a
 * toon filter built from the threshold and quantization levels, whose output is the group's
 * result.
 */
package com.weibo.fastimageprocessing.filters.effect;

import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.processing.GaussianBlurFilter;

public class SmoothToonFilter extends GroupFilter {

    public SmoothToonFilter(float blurRadiusInPixels, float threshold, float quantizationLevels) {
        GaussianBlurFilter blurFilter = new GaussianBlurFilter(blurRadiusInPixels);
        ToonFilter toonFilter = new ToonFilter(threshold, quantizationLevels);
        blurFilter.addTarget(toonFilter);
        toonFilter.addTarget(this);
        this.registerInitialFilter(blurFilter);
        this.registerTerminalFilter(toonFilter);
    }

}
