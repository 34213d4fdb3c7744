/*
 * Tool with no adjuster; it provides only a selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;

public class EnhanceTool extends Tool {

    public EnhanceTool(Context context) {
        super(context);
    }

    @Override
    public Adjuster getAdjuster() {
        // Returning null turns the base startTool and undoTool into no-ops here.
        return null;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_enhanze;
    }

    @Override
    public String getName() {
        return "暗光增强";
    }

}
