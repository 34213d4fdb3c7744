package com.weibo.image.core.filter;

/**
 * A render whose strength follows one slider value.
 */
public interface IAdjustable {
    /**
     * @param progress the slider value
     * @param start    the slider's lowest value
     * @param end      the slider's highest value
     */
    void adjust(int progress, int start, int end);
}
