/*
 * Tool with no adjuster, contributing only a selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;

public class DehazeTool extends Tool {

    public DehazeTool(Context context) {
        super(context);
    }

    @Override
    public Adjuster getAdjuster() {
        // Null makes the base startTool and undoTool skip their adjuster calls.
        return null;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_dehaze;
    }

    @Override
    public String getName() {
        return "去雾";
    }

}
