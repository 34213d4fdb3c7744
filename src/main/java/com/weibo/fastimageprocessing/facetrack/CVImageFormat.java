/*
 * Integer codes for pixel layouts, from single-channel gray through YUV and NV variants to
 * four-byte BGRA.
 */
package com.weibo.fastimageprocessing.facetrack;

/**
 * 像素格式常量.
 */
public class CVImageFormat {	
	public static final int CV_PIX_FMT_GRAY8 = 0;
	public static final int CV_PIX_FMT_YUV420P = 1;
	public static final int CV_PIX_FMT_NV12 = 2;
	public static final int CV_PIX_FMT_NV21 = 3;
	public static final int CV_PIX_FMT_BGRA8888 = 4;
	
}
