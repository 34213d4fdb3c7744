/*
 * Describes a downloadable filter package and where its files live on disk. As a Downloadable, it
 * reports the zip_url to fetch, a temporary path to write into and a cache path. saveTmp2Cache
 * moves a finished download into the cache, and haveCache tells whether that step has happened.
 * All paths derive from ApiConfig.FILTER_CACHE_DIR and the numeric id.
 */
package com.sina.weibocamera.model.json;

import com.garlavik.library.core.download.Downloadable;
import com.garlavik.library.core.util.FileUtils;
import com.sina.weibocamera.utils.ApiConfig;

import java.io.File;
import java.io.Serializable;

public class JsonFilter implements Downloadable, Serializable {
	
	private static final long serialVersionUID = 0L;

	/**
	 * 普通标签
	 */
	public static final String TAG_TYPE_NORMAL = "0";
	/**
	 * 最新标签
	 */
	public static final String TAG_TYPE_NEW = "1";
	/**
	 * 热门标签
	 */
	public static final String TAG_TYPE_HOT = "2";
	/**
	 * 推荐标签
	 */
	public static final String TAG_TYPE_RECOMMEND = "3";
	
	/**
	 * 已下线
	 */
	public static final String STATUS_OFFLINE = "0";
	/**
	 * 已上线
	 */
	public static final String STATUS_ONLINE = "1";
	
	public int id;
    public int cid;
    public String name;
    public String cname;
    public String icon_small;
    public String icon_large;
    public String mtime;
    public String zip_url;
    /**
     * A new instance starts as a normal tag and online until these fields are overwritten.
     */
    public String tag_type = TAG_TYPE_NORMAL;//default normal
    public String status = STATUS_ONLINE;//default online
    public String color;
    
    private static final String SUFFIX_TMP = ".tmp";
    private static final String SUFFIX_CACHE = ".zip";

    @Override
    public String getTmpPath() {
        // Example: id 12 gives FILTER_CACHE_DIR + "12.tmp"; getCachePath gives "12.zip" and
        // getCacheUnzipDirPath the bare "12" in the same directory.
        return ApiConfig.FILTER_CACHE_DIR + this.id + SUFFIX_TMP;
    }

    @Override
    public String getDownloadUrl() {
        return zip_url;
    }

    public String getCachePath() {
        return ApiConfig.FILTER_CACHE_DIR + this.id + SUFFIX_CACHE;
    }

    @Override
    public boolean haveCache() {
        return FileUtils.exists(getCachePath());
    }

    @Override
    public boolean saveTmp2Cache() {
        boolean result = false;
        File tmpFile = new File(getTmpPath());
        // Only a non-empty regular file is promoted; a missing or empty tmp file returns false and
        // leaves any existing cache untouched. The result is also false if renameTo fails.
        if (tmpFile.exists() && tmpFile.isFile() && tmpFile.length() > 0) {
            File cacheFile = new File(getCachePath());
            result = tmpFile.renameTo(cacheFile);
        }
        return result;
    }

    public String getCacheUnzipDirPath() {
        return ApiConfig.FILTER_CACHE_DIR + this.id;
    }
}
