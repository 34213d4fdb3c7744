package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

public class STCameraTrackNative {
	static{
		// The core library is loaded before the JNI wrapper library. Keep this order when adding
		// libraries.
		System.loadLibrary("st_mobile");
		System.loadLibrary("st_track_camera_jni");
	}
	/**
	 * No Java code in this class reads or writes this handle after its zero default. Only native
	 * code can use it.
	 */
	private long nativeTrackCameraHandle = 0;

	/**
	 * 
	 * @Title: initCameraTracker 
	 * @Description: 初始化跟踪器
	 * @param @param modelPath 模型文件路径
	 * @return int    
	 */
	public native int initCameraTracker(String modelPath, int num_small_id);

	public native int setMaxDetectFaces(int max_faces_num);
	/**
	 * 
	 * @Title: track 
	 * @Description: 跟踪人脸
	 * @param @param img_gray
	 * @param @param img_width
	 * @param @param img_height
	 * @param @param img_stride
	 * @return STMobile106[]    
	 */
	public native STMobile106[] track(byte[] img_gray, int img_width, int img_height, int format, int img_stride,int rotation);
	
	public native int destroyCameraTracker();
	
	
}
