/*
 * Carries four notification-setting values (comment, like, at, fans) as request parameters, with
 * setters that update both a public field and the parameter under the same key.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class PostMessageSet extends RequestParams {
	
	public String mComment;// 评论
	public String mLike;// 喜欢
	public String mAt;// @
	public String mFans;// 粉丝

	/**
	 * Values passed here go only into the params under their four keys.
	 */
	public PostMessageSet(String comment, String like, String at, String fans) {
		put("comment", comment);
		put("like", like);
		put("at", at);
		put("fans", fans);
	}

	public String getAt() {
		return mAt;
	}

	public String getComment() {
		return mComment;
	}

	public String getFans() {
		return mFans;
	}

	public String getLike() {
		return mLike;
	}

	/**
	 * Each setter writes the field and then puts the same value again under its key, which
	 * replaces the value set earlier by the constructor.
	 */
	public void setAt(String at) {
		this.mAt = at;
		put("at", at);
	}

	public void setComment(String comment) {
		this.mComment = comment;
		put("comment", comment);
	}

	public void setFans(String fans) {
		this.mFans = fans;
		put("fans", fans);
	}

	public void setLike(String like) {
		this.mLike = like;
		put("like", like);
	}

}
