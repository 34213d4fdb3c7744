/*
 * Describes a music track that is either bundled as a raw resource (non-zero mLocalId) or
 * downloaded from a_url. A download goes to a .tmp file under MusicManager.DOWNLOAD_DIR, and
 * saveTmp2Cache renames it to the final .mp3 path.
 */
package com.sina.weibocamera.model.json;

import com.garlavik.library.core.download.Downloadable;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.controller.MusicManager;
import com.sina.weibocamera.utils.AppConfig;
import com.sina.weibocamera.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class JsonMusic implements Downloadable, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String ctime;
	public String a_url;
	public String tag;
	public String music_order;
	public int mProgress;
	public boolean mAnimating;
	public boolean mNeedAnimation;
	public String mLocalPath;
	public int mLocalId;

	public JsonMusic() {

	}
	
	/**
	 * A failed copy is only logged; the object is still built with mLocalPath set.
	 */
	public JsonMusic(String name, String tag, int rawId) {
		this.name = name;
		this.tag = tag;
		this.mLocalId = rawId;
		mLocalPath = AppConfig.LOCAL_MUSIC_DIR + name;
		// 本地音乐文件不存在时从资源中拷贝
		if(!FileUtils.isFileExist(mLocalPath)) {
			try {
				FileUtils.copyRawFile(CameraApplication.sInstance, rawId, name, AppConfig.LOCAL_MUSIC_DIR);
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		// Equality uses a_url when this object has one, otherwise mLocalId among objects without
		// a_url. hashCode follows the same rule.
		if(! (o instanceof JsonMusic)) {
			return false;
		}
		if(a_url != null) {
			return a_url.equals(((JsonMusic)o).a_url);
		} else {
			return ((JsonMusic)o).a_url == null && mLocalId == ((JsonMusic)o).mLocalId;
		}
	}
	
	@Override
	public String getDownloadUrl() {
		return a_url;
	}

	/**
	 * Bundled tracks return mLocalPath. Other tracks get DOWNLOAD_DIR plus the last path segment
	 * of name plus .mp3, so name "a/b" gives DOWNLOAD_DIR/b.mp3.
	 */
	public String getFinalPath() {
		if(mLocalId != 0) {
			return mLocalPath;
		} else {
			return MusicManager.DOWNLOAD_DIR + "/" + getFileName() + ".mp3";
		}
	}

	private String getFileName() {
		// String.valueOf turns a null name into "null", giving null.mp3 and null.tmp instead of
		// throwing.
		return new File(String.valueOf(name)).getName();
	}
	
	@Override
	public String getTmpPath() {
		return MusicManager.DOWNLOAD_DIR + "/" + getFileName() + ".tmp";
	}
	
	@Override
	public int hashCode() {
		return (a_url != null) ? a_url.hashCode() : mLocalId;
	}
	
	@Override
	public boolean haveCache() {
		return com.garlavik.library.core.io.IOUtils.isFileExist(getTmpPath());
	}
	
	/**
	 * A bundled track counts as downloaded even when its copied file is absent.
	 */
	public boolean isDownloaded() {
		return FileUtils.isFileExist(getFinalPath()) || mLocalId != 0; 
	}
	
	@Override
	public boolean saveTmp2Cache() {
		File tmp = new File(getTmpPath());
		// A missing or empty temp file is not promoted; otherwise the result is renameTo's success
		// flag.
		if(tmp.exists() && tmp.isFile() && tmp.length() > 0) {
			return tmp.renameTo(new File(getFinalPath()));
		}
		return false;
	}
}
