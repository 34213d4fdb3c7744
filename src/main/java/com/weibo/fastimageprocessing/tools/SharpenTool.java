/*
 * Tool backed by a SharpenAdjuster, which the base startTool and undoTool forward to, plus a
 * selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.SharpenAdjuster;

public class SharpenTool extends Tool {

    private SharpenAdjuster mAdjuster;

    public SharpenTool(Context context) {
        super(context);
        // Built once here, so getAdjuster and the base start and undo share this instance.
        mAdjuster = new SharpenAdjuster();
    }

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_sharpen;
    }

    @Override
    public String getName() {
        return "锐化";
    }
}
