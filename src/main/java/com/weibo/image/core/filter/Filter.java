package com.weibo.image.core.filter;

/**
 * A filter, tool or effect the user can apply; its strength lives in its adjuster.
 */
public abstract class Filter {

    /**
     * @return the filter's adjuster, or null if it has none
     */
    public abstract Adjuster getAdjuster();

    public abstract String getName();

    public abstract int getId();

    /**
     * Remembers the current strength so undoTool can go back to it.
     */
    public void startTool() {
        Adjuster adjuster = getAdjuster();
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
}
