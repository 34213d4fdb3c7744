/*
 * Tool whose adjuster is a ContrastAdjuster, which the base startTool and undoTool act on; it also
 * gives a selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ContrastAdjuster;

public class ContrastTool extends Tool {

    private ContrastAdjuster mAdjuster;

    public ContrastTool(Context context) {
        super(context);

        // Made once per tool, so start and undo always reach the same adjuster.
        mAdjuster = new ContrastAdjuster();
    }

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_contrast;
    }

    @Override
    public String getName() {
        return "对比度";
    }
}
