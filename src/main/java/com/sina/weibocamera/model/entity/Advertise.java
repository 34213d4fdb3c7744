/*
 * Ad entry parsed from JSON that decides whether it is currently showable and how long it may be
 * shown, and exposes its first resource as a cacheable download. Start and end times are compared
 * to the device clock. The download helper derives temporary and cache file paths from the URL
 * hash and moves the finished file from one to the other.
 */
package com.sina.weibocamera.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;

import java.util.Calendar;
import java.util.List;

public class Advertise {
    public static final int TYPE_PIC = 0;// 图片
    public static final int TYPE_GIF = 1;// 动画
    public static final int TYPE_VIDEO = 2;// 视频

    public static final int TARGET_VIDEO = 0;// 视频首页
    public static final int TARGET_H5 = 1;// H5 页面
    public static final int TARGET_VIEW = 2;// 个人页
    public static final int TARGET_TOPIC = 3;// 话题

    public int id;
    public String name;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("target_type")
    public int targetType;// 目标类型，详见上面的定义
    @SerializedName("target_data")
    public String targetData;// uri
    public int type;                        // 广告类型，详见上面的定义
    public List<AdResource> resource;

    /**
     * Returns 5000 for video, 4000 for GIF, and 3000 for pictures and any unknown type.
     */
    public long getMaxShowTime() {
        switch (type) {
            case TYPE_VIDEO:
                return 5000;
            case TYPE_GIF:
                return 4000;
            default:
                return 3000;
        }
    }

    public CacheableDownload getFlashAdDownloadEntity() {
        return getDownloadEntity(0);
    }

    public String getTmpPath() {
        AdDownload download = getDownloadEntity(0);
        if (download != null) {
            return download.getTmpPath();
        }

        return "";
    }

    public String getCachePath() {
        AdDownload download = getDownloadEntity(0);
        if (download != null) {
            return download.getCachePath();
        }

        return "";
    }

    /**
     * Only the resource at idx with a non-empty URL qualifies; otherwise this returns null, which
     * getTmpPath and getCachePath turn into "". A fresh wrapper is built on each call.
     */
    private AdDownload getDownloadEntity(int idx) {
        if (resource != null && resource.size() > idx && !TextUtils.isEmpty(resource.get(idx).url)) {
            return new AdDownload(resource.get(idx));
        }

        return null;
    }

    /**
     * Valid when the start time has passed and the end time has not.
     */
    public boolean isValid() {
        return !isFuture() && !isExpired();
    }

    public boolean isExpired() {
        return compareTime(endTime);
    }

    private boolean isFuture() {
        return !compareTime(startTime);
    }

    /**
     * Times are parsed as epoch milliseconds. A null or unparsable value leaves -1, so the result
     * is true: a missing end time counts as expired, and a missing start time counts as already
     * started. The test is strict, so a time equal to now counts as not passed.
     */
    private boolean compareTime(String time) {
        long millis = -1;
        try {
            millis = Long.valueOf(time);
        } catch (Exception e) {
        }

        long now = Calendar.getInstance().getTimeInMillis();
        return now > millis;
    }

    private class AdDownload implements CacheableDownload {

        private AdResource mAdResource;

        public AdDownload(AdResource resource) {
            mAdResource = resource;
        }

        public String getCachePath() {
            // The file name is the URL's hash code; for example, hash 12345 gives "12345.ad", and
            // a negative hash keeps its minus sign. URLs with equal hashes share one file.
            int id = mAdResource.url.hashCode();
            String dir = BitmapUtils2.getDirPath(13);
            return dir + id + ".ad";
        }

        @Override
        public String getDownloadUrl() {
            return mAdResource.url;
        }

        @Override
        public String getTmpPath() {
            int id = mAdResource.url.hashCode();
            String dir = BitmapUtils2.getDirPath(5);
            return dir + id + ".tmp";
        }

        @Override
        public boolean saveTmp2Cache() {
            // The temporary and cache names use the same hash, so a download finished at the tmp
            // path is moved to its matching cache path.
            String tmp = getTmpPath();
            String cache = getCachePath();
            return FileUtils.moveFile(tmp, cache);
        }

        @Override
        public boolean haveCache() {
            String cache = getCachePath();
            return FileUtils.exists(cache);
        }
    }
}
