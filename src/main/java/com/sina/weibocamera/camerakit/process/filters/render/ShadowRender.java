package com.sina.weibocamera.camerakit.process.filters.render;

/**
 * Lightens the shadows only: the share of the range lifts them, highlights stay as they are.
 */
public class ShadowRender extends HighlightShadowRender {

    public ShadowRender() {
        super(1, 0);
    }

    @Override
    public void adjust(int progress, int min, int max) {
        shadows = (progress - min) * 1.0f / (max - min);
    }
}
