/*
 * Sets up a lookup-table colour filter from the zhigan drawable through a LookupRender-backed
 * adjuster, and returns its fixed name, id, icon and label colour.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Texture extends FilterExt {

    public Texture(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.zhigan));
        // The starting progress is set before setAdjuster, so the filter gets the adjuster already
        // at 100.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "质感";
    }

    @Override
    public int getId() {
        return 7;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0007;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xff84ccc9;
    }
}
