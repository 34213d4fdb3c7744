/*
 * Provides a lazily created singleton around the videocache library's HttpProxyCacheServer, which
 * serves videos through a local proxy url while saving them to disk. If building the server
 * throws, proxyServer stays null and every method falls back: urls pass through unchanged and
 * nothing counts as cached.
 */
package com.sina.weibocamera.common.manager;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.Md5Util;

import java.io.File;

public class VideoCacheManager {

    private static VideoCacheManager instance;

    private HttpProxyCacheServer proxyServer;

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    private VideoCacheManager() {
        initCache();
    }

    private void initCache() {
        try {
            // The limits are 256 * 1024 * 1024 = 268,435,456 bytes and 100 files, kept in the
            // directory BitmapUtils2 returns.
            proxyServer = new HttpProxyCacheServer.Builder(BaseApplication.instance)
                    .maxCacheSize(256L * 1024 * 1024) //缓存大小
                    .maxCacheFilesCount(100) // 缓存数量
                    .cacheDirectory(new File(BitmapUtils2.getDirPath(11))) // 缓存目录
                    .fileNameGenerator(url -> {
                        // Dropping the query string lets the same video with different query
                        // parameters share one cache file. For example, "v/a.mp4?t=1" and
                        // "v/a.mp4?t=2" both become the md5 of "v/a.mp4" plus ".mp4".
                        try {
                            if (url.contains("?")) {
                                String[] splits = url.split("\\?");
                                String baseUrl = splits[0];
                                if (!TextUtils.isEmpty(baseUrl)) {
                                    return Md5Util.md5(baseUrl) + ".mp4";
                                }
                            }
                        } catch (Throwable tr) {
                            LogUtil2.logException(tr);
                        }
                        // Urls without a query, or whose part before "?" is empty, are named by
                        // the md5 of the whole url with no extension.
                        return Md5Util.md5(url);
                    })
                    .build();
        } catch (Throwable tr) {
            LogUtil2.logException("VideoCacheManager", tr);
        }
    }

    /**
     * Returns the source url unchanged when the cache is unavailable. The listener is tied to the
     * source url, not the returned one.
     */
    public String getProxyUrl(String url, CacheListener listener) {
        if (proxyServer != null) {
            LogUtil2.logInfo("VideoCacheManager", "source url:" + url);
            String sourceUrl = url;
            url = proxyServer.getProxyUrl(url);
            LogUtil2.logInfo("VideoCacheManager", "proxy url:" + url);
            if (listener != null) {
                // Unregistering first keeps a reused listener from being registered twice when a
                // url is requested again.
                proxyServer.unregisterCacheListener(listener);
                proxyServer.registerCacheListener(listener, sourceUrl);
            }
        }
        return url;
    }

    public boolean isCached(String url) {
        // A null or empty url, or a missing server, is reported as not cached without calling the
        // library.
        if (TextUtils.isEmpty(url) || proxyServer == null) {
            return false;
        }
        boolean isCached = proxyServer.isCached(url);

        LogUtil2.logInfo("VideoCacheManager", "video:" + url + "  is cached:" + isCached);

        return isCached;
    }

    public void registerListener(CacheListener listener) {
        if (proxyServer != null) {
            proxyServer.unregisterCacheListener(listener);
        }
    }
}
