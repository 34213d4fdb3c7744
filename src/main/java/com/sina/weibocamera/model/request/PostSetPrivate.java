/*
 * Holds two privacy settings, photo-wall visibility and whether comments are allowed, and sends
 * them as the is_photo_show and is_allow_comment parameters.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 权限设置post参数实体
 * 
 */
public class PostSetPrivate extends RequestParams {
	private String mIsPhotoShow;
	private String mIsAllowComment;

	/**
	 * Goes through the setters so that each field and its parameter are set together.
	 */
	public PostSetPrivate(String is_photo_show, String is_allow_comment) {
		setIsPhotoShow(is_photo_show);
		setIsAllowComment(is_allow_comment);
	}

	public String getIsPhotoShow() {
		return mIsPhotoShow;
	}

	public String getIs_allow_comment() {
		return mIsAllowComment;
	}

	/**
	 * 设置允许评论
	 */
	public void setIsAllowComment(String allowComment) {
		// The value is stored and put as passed, with no check on its content.
		this.mIsAllowComment = allowComment;
		put("is_allow_comment", mIsAllowComment);
	}

	/**
	 * 设置公开照片墙
	 */
	public void setIsPhotoShow(String photoshow) {
		this.mIsPhotoShow = photoshow;
		put("is_photo_show", mIsPhotoShow);
	}

}
