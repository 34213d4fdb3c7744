package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;

/**
 * The black and white look: the same packed colour table as WeiboGraceFilter, read from the bw2
 * table.
 */
public class WeiboBWFilter extends WeiboGraceFilter {

    public WeiboBWFilter(Context context) {
        super(context, null);
        setImages(context, new String[]{"file:///android_asset/effects/filter/localFilter/205/bw2.png"});
    }
}
