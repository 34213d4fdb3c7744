/*
 * Base for editing tools: each subclass supplies a name, an icon resource and an optional
 * Adjuster, and startTool and undoTool forward to that adjuster's startAdjust and undoAdjust when
 * one exists.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;

public abstract class Tool {

    private Context mContext;

    public Tool(Context context) {
        mContext = context;
    }

    public void startTool() {
        Adjuster adjuster = getAdjuster();
        // getAdjuster may return null (DehazeTool, EnhanceTool, ShiftShaftTool without a valid
        // type); then nothing happens.
        if (adjuster != null) {
            adjuster.startAdjust();
        }
    }

    public void undoTool() {
        Adjuster adjuster = getAdjuster();
        if (adjuster != null) {
            adjuster.undoAdjust();
        }
    }

    /**
     * @return the tool's adjuster, or null if it has none
     */
    public abstract Adjuster getAdjuster();

    public abstract String getName();

    public abstract int getIcon();
}
