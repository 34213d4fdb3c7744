package com.cv.beautifyapi;

/**
 * @brief camera picture rotation.
 * 
 * @ingroup beautify_java_group
 */
public class CVBeautifyRotation{
    /** No rotation performed at all. */
    public final static int CV_BEAUTIFY_CLOCKWISE_ROTATE_0 = 0;
    /** Camera picture rotate with 90 degrees. */
    public final static int CV_BEAUTIFY_CLOCKWISE_ROTATE_90 = 1;
    /** Camera picture rotate with 180 degrees. */
    public final static int CV_BEAUTIFY_CLOCKWISE_ROTATE_180 = 2;
    /** Camera picture rotate with 270 degrees. */
    public final static int CV_BEAUTIFY_CLOCKWISE_ROTATE_270 = 3;
}
