/*
 * Runs background video downloads through one shared Downloader and keeps a map of in-flight
 * entities keyed by the caller's key. startDownload registers an entity, and the download callback
 * removes it on status 2 (success) or 3 (failure), deleting the temp file on failure.
 * cancelDownload removes the entity, cancels it and deletes its temp file. Each entity downloads
 * to a .tmp path and moves the file to a .mp4 cache path, both named after the key.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.Md5Util;

import java.util.HashMap;

/**
 * Tracks running downloads by key so one key is never downloaded twice at once. File names come
 * from Md5Util.md5 of the key, so two URLs under one key share a file.
 */
public class DownloadManager {
    public static DownloadManager instance = new DownloadManager();
    private HashMap<String, CacheableDownload> downloadTasks = new HashMap<>();
    private Downloader downloader = new Downloader(BaseApplication.instance);

    public void startDownload(String url, String key) {
        // The entity is built before the duplicate check, so a call whose key is already in flight
        // builds one that is then dropped.
        CacheableDownload entity = createDownloadEntity(url, key);
        // A key that is already running is ignored, even if the url differs.
        if (!downloadTasks.containsKey(key)) {
            downloadTasks.put(key, entity);
            downloader.setBackgroundMode(true);
            downloader.download(entity, (entity1, status) -> {
                if (status == 2) {//下载成功
                    downloadTasks.remove(key);
                } else if (status == 3) {//下载失败
                    downloadTasks.remove(key);
                    FileUtils.delete(entity.getTmpPath());
                }
            });
        }
    }

    public void cancelDownload(String url, String key) {
        // The lookup uses the key alone; an unknown key does nothing.
        CacheableDownload entity = downloadTasks.remove(key);
        if (entity != null) {
            downloader.cancel(entity);
            FileUtils.delete(entity.getTmpPath());
        }
    }

    private CacheableDownload createDownloadEntity(String url, String key) {
        return new CacheableDownload() {
            @Override
            public String getDownloadUrl() {
                return url;
            }

            @Override
            public String getTmpPath() {
                // The temp and cache files share the key's md5 name and differ only in directory
                // and extension, so saveTmp2Cache is a move between the two.
                return BitmapUtils2.getDirectory(3) + Md5Util.md5(key) + ".tmp";
            }

            String getCachePath() {
                return BitmapUtils2.getDirectory(11) + Md5Util.md5(key) + ".mp4";
            }

            @Override
            public boolean saveTmp2Cache() {
                return FileUtils.move(getTmpPath(), getCachePath());
            }

            @Override
            public boolean haveCache() {
                return FileUtils.exists(getCachePath());
            }
        };
    }
}
