/*
 * Tool whose adjuster is a BrightnessAdjuster, so the base startTool and undoTool forward to it;
 * it also supplies a selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.BrightnessAdjuster;

public class BrightnessTool extends Tool {

    private BrightnessAdjuster mAdjuster;

    public BrightnessTool(Context context) {
        super(context);

        // Built once here, so every getAdjuster call returns the same instance.
        mAdjuster = new BrightnessAdjuster();

    }

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_brightness;
    }

    @Override
    public String getName() {
        return "亮度";
    }
}
