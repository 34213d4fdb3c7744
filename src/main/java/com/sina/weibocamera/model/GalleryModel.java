/*
 * Holds one gallery entry: a media file path, a cover path and a modification time. isVideo checks
 * that the path ends in .mp4 and points to a readable file of acceptable size, retrying with a
 * URL-decoded form of the path when the raw path is missing.
 */
package com.sina.weibocamera.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GalleryModel implements Serializable {
	private String coverPath;
	private String filePath;
	private long modifyTime;
	
	public GalleryModel() {
		
	}
	
	public GalleryModel(String filePath, String coverPath) {
		this.filePath = filePath;
		this.coverPath = coverPath;
	}
	
	public String getCoverPath() {
		return coverPath;
	}
	public String getFilePath() {
		return filePath;
	}
	public long getModifyTime() {
		return modifyTime;
	}
	
	public boolean isVideo() {
		boolean ret = false;
		if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4")) {
			try {
				// When the path as given does not exist but its decoded form does, the decoded
				// path is stored back into filePath, so getFilePath returns it from then on.
				File f = new File(filePath);
				if (!f.exists()) {
					// Plus signs become %2B first because URLDecoder turns a bare + into a space.
					// A malformed % escape throws IllegalArgumentException, which is caught below.
					String decoded = URLDecoder.decode(filePath.replace("+", "%2B"), "UTF-8");
					if (new File(decoded).exists()) {
						filePath = decoded;
						f = new File(filePath);
					}
				}
				// Size must exceed 10 KiB and be at most 1 GiB, so a 10240-byte file is rejected
				// while a 10241-byte file passes.
				if (f.canRead() && f.exists() && f.length() > 10 * 1024 && f.length() <= 1024 * 1024 * 1024) {
					ret = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	
}
