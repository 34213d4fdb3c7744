/*
 * Drives a film filter built from the context, with the slider setting its mix. getFilter creates
 * the filter on the first call and starts it at full strength. adjust is ignored until the filter
 * exists, so the stored progress does not change either.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.FilmFilter;

public class FilmAdjuster extends Adjuster {

    public FilmAdjuster(Context context) {
        mContext = context;
    }

    private FilmFilter mFilmFilter;

    @Override
    public void adjust(int progress) {
        if (mFilmFilter != null) {
            super.adjust(progress);
            // The mix is progress over 100 on the default range, so 25 gives 0.25.
            mFilmFilter.setMix(range(progress));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mFilmFilter == null) {
            mFilmFilter = new FilmFilter(mContext);
            // A new filter starts at progress 100, a mix of 1.0.
            adjust(getEnd());
        }
        return mFilmFilter;
    }

    @Override
    public void resetAdjust() {
        if (mFilmFilter != null) {
            // Reset restores the full mix before the filter is detached and reinitialized; the
            // same instance stays in use.
            adjust(getEnd());
            mFilmFilter.clearTargets();
            mFilmFilter.reInitialize();
        }
    }
}
