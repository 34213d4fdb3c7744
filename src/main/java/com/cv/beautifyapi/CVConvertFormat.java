/*
 * Integer codes passed unchanged as the format argument of cv_beautify_color_convert; each name
 * gives the source layout, then the destination layout. CVBeautify uses them to turn NV21 camera
 * frames into BGRA or BGR before a beautify call, and to turn the result into RGBA afterwards.
 */
package com.cv.beautifyapi;

/**
 * @brief Color Format For CVBeautify.
 *
 * @ingroup beautify_java_group
 */
public class CVConvertFormat {
	public static final int CV_BGRA_YUV420P  = 0;
	public static final int CV_BGR_YUV420P   = 1;
	public static final int CV_BGRA_NV12     = 2;
	public static final int CV_BGR_NV12      = 3;
	public static final int CV_BGRA_NV21     = 4;
	public static final int CV_BGR_NV21      = 5;

	public static final int CV_YUV420P_BGRA  = 6;
	public static final int CV_YUV420P_BGR   = 7;
	public static final int CV_NV12_BGRA     = 8;
	public static final int CV_NV12_BGR      = 9;
	/**
	 * The destination must hold 4 bytes per pixel, so a 640 by 480 frame needs 640*480*4 = 1228800
	 * bytes; NV21_BGR needs 3 bytes per pixel.
	 */
	public static final int CV_NV21_BGRA     = 10;
	public static final int CV_NV21_BGR      = 11;

	public static final int CV_BGRA_GRAY     = 12;
	public static final int CV_BGR_BGRA      = 13;
	public static final int CV_BGRA_BGR      = 14;
	public static final int CV_YUV420P_GRAY  = 15;
	public static final int CV_NV12_GRAY     = 16;
	public static final int CV_NV21_GRAY     = 17;
	public static final int CV_BGR_GRAY      = 18;
	public static final int CV_GRAY_YUV420P  = 19;
	public static final int CV_GRAY_NV12     = 20;
	public static final int CV_GRAY_NV21     = 21;

	public static final int CV_NV21_RGBA     = 22;
	public static final int CV_BGR_RGBA      = 23;
	public static final int CV_BGRA_RGBA     = 24;
	public static final int CV_RGBA_BGRA     = 25;
}
