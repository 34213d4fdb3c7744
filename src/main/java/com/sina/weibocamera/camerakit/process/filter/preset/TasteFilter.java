/*
 * Defines a preset whose Adjuster wraps an effect2 ClutBlendRender created from the Context. The
 * overrides report the display name, id, icon and label color through FilterExt.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.effect2.ClutBlendRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * 美味
 */
public class TasteFilter extends FilterExt {

    public TasteFilter(Context context) {
        Adjuster adjuster = new Adjuster(new ClutBlendRender(context));
        // Initial progress 100, consistent with the other context-based presets.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "美味";
    }

    @Override
    public int getId() {
        // Id 203 matches filter_icon_0203 and differs from every other preset's id.
        return 203;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0203;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same opaque color as the other non-lookup presets.
        return 0xff7ECEF4;
    }
}
