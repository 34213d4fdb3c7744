/*
 * Codes CVBeautify passes to each native beautify call to describe the input buffer's layout, such
 * as BGRA8888 after an NV21-to-BGRA conversion.
 */
package com.cv.beautifyapi;

/**
 * @brief Image Format For CVBeautify.
 *
 * @ingroup beautify_java_group
 */
public class CVImageFormat {
	public static final int CV_PIX_FMT_GRAY8 = 0;
	public static final int CV_PIX_FMT_YUV420P = 1;
	public static final int CV_PIX_FMT_NV12 = 2;
	public static final int CV_PIX_FMT_NV21 = 3;
	public static final int CV_PIX_FMT_BGRA8888 = 4;
	public static final int CV_PIX_FMT_BGR888 = 5;
}
