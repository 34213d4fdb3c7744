/*
 * Keeps at most one splash ad ready to show. On creation it restores the ad saved in preferences.
 * It keeps that ad only if it is valid and its downloaded temp file is complete, downloads it
 * again if the file is missing or short, and deletes it if it has expired. refresh asks the server
 * for one ad and, on any successful response, clears the current one. For a valid result it stores
 * the ad's JSON and prepares its resource, which also posts the ad on the event bus. cachedAd is
 * set when a download succeeds, or right away for a refreshed ad that is already cached or has no
 * download entity.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Advertise;

import java.io.File;
import java.util.List;

public class SplashAdManager {
    public static SplashAdManager INSTANCE = new SplashAdManager();
    private Advertise cachedAd;


    private SplashAdManager() {
        try {
            Advertise advertise = JsonUtils.fromJson(PreferenceUtil2.getString("cache_ad_splash"), Advertise.class);
            if (advertise != null) {
                String tmp = advertise.getTmpPath();
                if (advertise.isValid()) {
                    if (!FileUtils.exists(tmp)) {
                        prepareAd(advertise, false);
                    } else if (new File(tmp).length() < advertise.resource.get(0).size * 1024) {
                        FileUtils.delete(tmp);
                        prepareAd(advertise, false);
                    } else {
                        cachedAd = advertise;
                    }
                } else if (advertise.isExpired()) {
                    FileUtils.delete(tmp);
                    PreferenceUtil2.remove("cache_ad_splash");
                }
            }
        } catch (Exception e) {
            // Any failure while restoring leaves no ad ready.
            cachedAd = null;
        }
    }

    public Advertise getCachedAd() {
        return cachedAd;
    }

    public void refresh() {
        ApiProvider.getService()
                   .getAdvertises(1)
                   .compose(SchedulerTransformers.ioToMain())
                   .subscribe(new HttpResultSubscriber<List<Advertise>>(null) {
                       @Override
                       protected void onSuccess(List<Advertise> advertises) {
                           // Any successful response, even an empty list, drops the current ad
                           // before the new one is checked.
                           cachedAd = null;
                           if (advertises != null && advertises.size() > 0 && advertises.get(0).resource != null) {
                               Advertise advertise = advertises.get(0);
                               if (advertise.isValid()) {
                                   prepareAd(advertise, true);
                                   // The ad is saved before its download finishes, so the
                                   // constructor on a later launch can resume or check it.
                                   PreferenceUtil2.putString("cache_ad_splash", JsonUtils.toJson(advertise));
                               }
                           }
                       }
                   });
    }

    private void prepareAd(Advertise advertise, boolean post) {
        CacheableDownload entity = advertise.getFlashAdDownloadEntity();
        // When the cache already exists, the download is skipped. With post false that path does
        // nothing, so cachedAd stays unset.
        if (entity != null && !entity.haveCache()) {
            Downloader downloader = new Downloader(BaseApplication.instance);
            downloader.setBackgroundMode(true);
            // status 2 is the value DownloadManager's own comment marks as success; any other
            // status leaves cachedAd unchanged.
            downloader.download(entity, (resEntity, status) -> {
                if (status == 2) {
                    cachedAd = advertise;
                    if (post) {
                        EventBusUtils.postEvent(advertise);
                    }
                }
            });
        } else if (post) {
            cachedAd = advertise;
            EventBusUtils.postEvent(advertise);
        }
    }
}
