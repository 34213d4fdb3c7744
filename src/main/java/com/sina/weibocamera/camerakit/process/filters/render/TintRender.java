package com.sina.weibocamera.camerakit.process.filters.render;

import com.weibo.image.core.filter.IAdjustable;

/**
 * Tint, the axis across colour temperature: above the middle of the slider the picture turns
 * magenta (more red and blue, less green), below it green.
 */
public class TintRender extends RGBAdjustRender implements IAdjustable {

    @Override
    public void adjust(int progress, int min, int max) {
        // -1 at the low end, 1 at the high end
        float tint = (progress - min) * 2.0f / (max - min) - 1.0f;
        setRGB(0.05f * tint, -0.1f * tint, 0.05f * tint);
    }
}
