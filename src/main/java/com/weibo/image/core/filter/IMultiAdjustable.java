package com.weibo.image.core.filter;

/**
 * A render driven by several slider values at once, one per parameter.
 */
public interface IMultiAdjustable extends IAdjustable {
    void adjust(int[] values, int[] mins, int[] maxs);
}
