package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

public class STImageTrackNative {
	static{
		// The core library is loaded first, then the image JNI wrapper.
		System.loadLibrary("st_mobile");
		System.loadLibrary("st_track_image_jni");
	}
	private long nativeTrackImageHandle = 0;
	
	/**
	 * 
	 * @Title: initImageTracker 
	 * @Description: 初始化检测器
	 * @param @param modelPath 模型文件路径
	 * @return int    
	 */
	public native int initImageTracker(String modelPath, int num_small_id);
	
	/**
	 * 
	 * @Title: detect 
	 * @Description: 检测人脸
	 * @param @param img_gray
	 * @param @param img_width
	 * @param @param img_height
	 * @param @param img_stride
	 * @return STMobile106[]    
	 */
	public native STMobile106[] detect(int[] img_gray, int img_width, int img_height,int eye_dist_threshold, int img_stride,int rotation);
	
	/**
	 * Unlike init and detect, this method is static, so it is called without an instance.
	 */
	public static native int destroyImageTracker();
	
	
}
