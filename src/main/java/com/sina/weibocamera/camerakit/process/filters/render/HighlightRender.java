package com.sina.weibocamera.camerakit.process.filters.render;

/**
 * Darkens the highlights only: the share of the range lowers them, shadows stay as they are.
 */
public class HighlightRender extends HighlightShadowRender {

    public HighlightRender() {
        super(1, 0);
    }

    @Override
    public void adjust(int progress, int min, int max) {
        highlights = 1.0f - (progress - min) * 1.0f / (max - min);
    }
}
