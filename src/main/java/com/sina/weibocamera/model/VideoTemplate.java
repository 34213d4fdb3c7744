/*
 * Plain holder for a video template: a template image path and its size, a Rect marking the hole
 * inside the template, and a video path with its own size. Nothing is validated or converted, and
 * each getter returns what its setter stored.
 */
package com.sina.weibocamera.model;

import android.graphics.Rect;

public class VideoTemplate {
	private String mTemplateImgPath;
	private int mTemplateHeight;
	private int mTemplateWidth;
	/**
	 * Stored by reference, so later changes a caller makes to this Rect show through
	 * getTemplateHoleRect.
	 */
	private Rect mTemplateHoleRect;
	private String mVideoPath;
	private int mVideoHeight;
	private int mVideoWidth;

	public int getTemplateHeight() {
		return mTemplateHeight;
	}

	public Rect getTemplateHoleRect() {
		return mTemplateHoleRect;
	}

	public String getTemplateImgPath() {
		return mTemplateImgPath;
	}

	public int getTemplateWidth() {
		return mTemplateWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public void setTemplateHeight(int templateHeight) {
		mTemplateHeight = templateHeight;
	}

	public void setTemplateHoleRect(Rect templateHoleRect) {
		mTemplateHoleRect = templateHoleRect;
	}

	public void setTemplateImgPath(String templateImgPath) {
		mTemplateImgPath = templateImgPath;
	}

	public void setTemplateWidth(int templateWidth) {
		mTemplateWidth = templateWidth;
	}

	public void setVideoHeight(int videoHeight) {
		mVideoHeight = videoHeight;
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}

	public void setVideoWidth(int videoWidth) {
		mVideoWidth = videoWidth;
	}

}
