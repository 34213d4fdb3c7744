package com.sina.weibocamera.common.network.async;

/**
 * Something Downloader fetches: from getDownloadUrl() into getTmpPath(), then saveTmp2Cache()
 * moves the finished file into its cache place, which haveCache() checks.
 */
public interface CacheableDownload {
    String getDownloadUrl();

    String getTmpPath();

    boolean saveTmp2Cache();

    boolean haveCache();
}
