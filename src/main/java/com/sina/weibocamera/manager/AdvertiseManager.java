/*
 * Holds the splash advertisement. When the singleton is built, it restores the last ad saved in
 * preferences as JSON. A valid ad is kept if its downloaded file is at least the declared size; it
 * is downloaded again if the file is missing or short. An expired ad has its file and cache entry
 * deleted. refreshSplashAd asks the server for ads, clears the current one, and for a valid first
 * entry starts its download and saves it to preferences. When that download finishes, the ad is
 * posted through EventBusHelper.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Advertise;

import java.io.File;
import java.util.List;

/**
 * Description : 广告相关管理
 */
public class AdvertiseManager {
    /**
     * Built eagerly, so the restore in the constructor runs the first time the class is used.
     */
    public static AdvertiseManager gInst = new AdvertiseManager();
    private static final String CACHE_AD_SPLASH = "cache_ad_splash";
    private Advertise mAdvertise;

    private AdvertiseManager() {
        try {
            Advertise dataAdvertise;
            dataAdvertise = JsonUtil.fromJson(PreferenceUtil.getString(CACHE_AD_SPLASH), Advertise.class);
            if (dataAdvertise != null && dataAdvertise.getFlashAdDownloadEntity() != null) {
                if (dataAdvertise.isValid()) {
                    if (!FileUtils.exists(dataAdvertise.getFlashAdDownloadEntity().getTmpPath())) {
                        downloadAd(dataAdvertise, false);
                    } else {
                        //校验存储的文件是否完整
                        File file = new File(dataAdvertise.getFlashAdDownloadEntity().getTmpPath());
                        // The declared size is in KB and only the first resource is checked. For
                        // example, size 300 needs at least 307200 bytes on disk.
                        if (file.length() < dataAdvertise.resource.get(0).size * 1024) {
                            FileUtils.delete(dataAdvertise.getFlashAdDownloadEntity().getTmpPath());
                            downloadAd(dataAdvertise, false);
                        } else {
                            mAdvertise = dataAdvertise;
                        }
                    }
                } else if (dataAdvertise.isExpired()) {
                    FileUtils.delete(dataAdvertise.getFlashAdDownloadEntity().getTmpPath());
                    PreferenceUtil.remove(CACHE_AD_SPLASH);
                }
            }
        } catch (Exception e) {
            mAdvertise = null;
        }
    }

    /**
     * notify is true on the refresh path. Without a cached file, the ad is set once the download
     * reports done, and it is posted only when notify is true. With a cached file, the ad is set
     * and posted only when notify is true; the restore path does nothing.
     */
    private void downloadAd(Advertise advertise, boolean notify) {
        final Advertise finalAdvertise = advertise;

        if (!advertise.getFlashAdDownloadEntity().haveCache()) {
            // Downloader fetches on any network, as the older downloader's setNoWifiDown(true) asked.
            Downloader objectsDownloader = new Downloader(BaseApplication.gContext);
            objectsDownloader.download(advertise.getFlashAdDownloadEntity(), (baseObject, downState) -> {
                // 2 表示下载完成
                if (downState == 2) {
                    mAdvertise = finalAdvertise;
                    if (notify) {
                        EventBusHelper.post(finalAdvertise);
                    }
                }
            });
        } else {
            if (notify) {
                mAdvertise = finalAdvertise;
                EventBusHelper.post(finalAdvertise);
            }
        }
    }

    /**
     * 获取本地广告
     *
     * @return 本地广告
     */
    public Advertise getSplashAd() {
        return mAdvertise;
    }

    /**
     * 从服务器获取广告
     */
    public void refreshSplashAd() {
        ApiManager.getService().getAds(1).compose(RxUtil.io_main()).subscribe(new HttpResultSubscriber<List<Advertise>>() {
            @Override
            protected void onSuccess(List<Advertise> advertiseList) {
                // Cleared first, so getSplashAd returns null until the new download finishes. An
                // empty or invalid response leaves it null, while the old preference entry stays.
                mAdvertise = null;
                if (advertiseList != null && advertiseList.size() > 0 && advertiseList.get(0).resource != null) {
                    final Advertise targetAd = advertiseList.get(0);
                    if (targetAd.getFlashAdDownloadEntity() != null && targetAd.isValid()) {
                        downloadAd(targetAd, true);
                        // Saved while the download is still running. After a restart, the
                        // constructor finds the file missing or short and downloads it again.
                        PreferenceUtil.setString(CACHE_AD_SPLASH, JsonUtil.toJson(targetAd));
                    }
                }
            }
        });
    }
}
