/*
 * Works out which media URL and duration a story segment uses. The JSON gives video, image and
 * cover blocks, each with up to three quality URLs. isVideo decides the kind, and the getters then
 * pick a non-empty URL in hd, md, ld order.
 */
package com.sina.weibocamera.model.entity.story;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StorySegmentResource implements Serializable {

	@SerializedName("video_url")
	private VideoUrl mVideoUrl;
	@SerializedName("image_url")
	private ImageUrl mImageUrl;
	@SerializedName("cover_url")
	private ImageUrl mCoverUrl;

	public boolean isVideo() {
		// This counts as video only if the video block exists and at least one of its three URLs
		// is non-empty.
		return mVideoUrl != null && (!TextUtils.isEmpty(mVideoUrl.hd_url) ||
				!TextUtils.isEmpty(mVideoUrl.md_url) || !TextUtils.isEmpty(mVideoUrl.ld_url));
	}

	public String getVideoUrl() {
		// Once hd_url and md_url are empty, ld_url is returned without being checked.
		return mVideoUrl == null ? "" : !TextUtils.isEmpty(mVideoUrl.hd_url) ? mVideoUrl.hd_url :
				!TextUtils.isEmpty(mVideoUrl.md_url) ? mVideoUrl.md_url : mVideoUrl.ld_url;
	}

	public String getImageUrl() {
		// Video segments use their cover, and other segments use their own image. For example, a
		// video whose cover has only md_url yields md_url. If nothing matches, the result is an
		// empty string.
		if (isVideo() && mCoverUrl != null) {
			if (!TextUtils.isEmpty(mCoverUrl.hd_url)) {
				return mCoverUrl.hd_url;
			} else if (!TextUtils.isEmpty(mCoverUrl.md_url)) {
				return mCoverUrl.md_url;
			} else if (!TextUtils.isEmpty(mCoverUrl.ld_url)) {
				return mCoverUrl.ld_url;
			}
		} else if (!isVideo() && mImageUrl != null) {
			if (!TextUtils.isEmpty(mImageUrl.hd_url)) {
				return mImageUrl.hd_url;
			} else if (!TextUtils.isEmpty(mImageUrl.md_url)) {
				return mImageUrl.md_url;
			} else if (!TextUtils.isEmpty(mImageUrl.ld_url)) {
				return mImageUrl.ld_url;
			}
		}
		return "";
	}

	public int getDuration() {
		// Segments that are not video get a fixed 3000.
		return isVideo() ? mVideoUrl.duration : 3000;
	}

	private class VideoUrl implements Serializable {
		public String ld_url;
		public int duration;
		public String md_url;
		public String hd_url;
	}

	private class ImageUrl implements Serializable {
		public String hd_url;
		public String ld_url;
		public String md_url;
	}

}
