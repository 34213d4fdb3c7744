package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;

import com.sina.weibocamera.camerakit.process.filters.constant.FilterTextureConstants;

/**
 * The black and white look: the same packed colour table as WeiboGraceRender, read from the bw2
 * table.
 */
public class WeiboBWRender extends WeiboGraceRender {

    public WeiboBWRender(Context context) {
        super(context, null);
        setImages(context, FilterTextureConstants.bw_2);
    }
}
