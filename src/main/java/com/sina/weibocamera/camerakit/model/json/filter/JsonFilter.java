/*
 * Filter description from a list response that also implements the cacheable-download contract.
 * The download is written to the temp path, saveTmp2Cache moves it to the cache path, and
 * haveCache checks that path. All three paths come from one directory plus the id, so two filters
 * with the same id share files.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.network.async.CacheableDownload;

import java.io.Serializable;

public class JsonFilter implements CacheableDownload, Serializable {
    private static final long serialVersionUID = 0L;

    public static final String TAG_TYPE_NORMAL = "0";
    public static final String TAG_TYPE_NEW = "1";
    public static final String TAG_TYPE_HOT = "2";
    public static final String TAG_TYPE_RECOMMEND = "3";

    public static final String STATUS_OFFLINE = "0";
    public static final String STATUS_ONLINE = "1";

    public int id;
    public String name;

    public int cid;
    public String cname;

    public String icon_small;
    public String icon_large;
    public String zip_url;
    public String mtime;

    /**
     * These defaults stay in place when the JSON leaves the fields out, so such a filter counts as
     * a normal, online filter.
     */
    public String tag_type = TAG_TYPE_NORMAL;
    public String status = STATUS_ONLINE;

    public String color;

    @Override
    public String toString() {
        return "JsonFilter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", zip_url='" + zip_url + '\'' +
                '}';
    }

    // 23: filter cache directory
    public String getCachePath() {
        // For id 7 this gives the directory string followed by 7.zip; getTmpPath gives 7.tmp, and
        // getCacheUnzipDirPath gives plain 7 in the same directory.
        return BitmapUtils2.getDir(23) + id
                + SUFFIX_CACHE;
    }

    public String getCacheUnzipDirPath() {
        return BitmapUtils2.getDir(23) + id;
    }

    @Override
    public String getTmpPath() {
        return BitmapUtils2.getDir(23) + id
                + SUFFIX_TMP;
    }

    @Override
    public String getDownloadUrl() {
        return zip_url;
    }

    private final static String SUFFIX_TMP = ".tmp";
    private final static String SUFFIX_CACHE = ".zip";

    @Override
    public boolean saveTmp2Cache() {
        // Meant to run after the download has finished writing getTmpPath; it returns whatever the
        // move reports.
        return FileUtils.moveFile(getTmpPath(), getCachePath());
    }

    @Override
    public boolean haveCache() {
        String path = getCachePath();
        // Checks only that the zip exists, not its size or the unzip directory.
        return FileUtils.fileExists(path);
    }

}
