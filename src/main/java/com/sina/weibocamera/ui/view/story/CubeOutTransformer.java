package com.sina.weibocamera.ui.view.story;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

/**
 * A custom transformer where pages flip towards you like turning a cube to
 * reveal a new face.
 */
public class CubeOutTransformer extends ABaseTransformer {

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View view, float position) {
        // Pages left of centre pivot on their right edge and others on their left, so the shared
        // edge stays put.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.1f);
        view.setRotationY(position * 35.0f);
    }

}
