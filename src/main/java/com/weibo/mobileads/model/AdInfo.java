/*
 * Models one ad parsed from a server JSON object. The constructor reads the fields with their
 * defaults, builds the materials, crop region and frequency window, and restores any saved state
 * and counters. It then fetches the ad's resources, unpacking an HTML5 package, to set valid.
 * Counters change through addDisplay, addClick and addClose and can be carried over from an older
 * copy with takeCounts. toJson writes them over a copy of the original JSON under keys the
 * constructor reads back, so a saved ad reloads with its counts.
 */
package com.weibo.mobileads.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ResourceDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One ad as the ad server sends it, with the counters the SDK keeps for it. Building it from
 * JSON downloads the ad's resources into the ad cache; toJson gives it back with the counters.
 */
public class AdInfo {

    public enum AdType {
        EMPTY, TEXT, IMAGE, GIF, VIDEO, HTML5
    }

    public enum BannerAdType {
        BANNERAD_CAN(0), BANNERAD_UNLIMITED(1), FULLSCREENAD_HAND(2);

        private final int value;

        BannerAdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps the numeric bannertype to its constant. An unmatched value such as 5 falls back to
         * BANNERAD_CAN, and so does a missing key, which optInt reads as 0.
         */
        static BannerAdType of(int value) {
            for (BannerAdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return BANNERAD_CAN;
        }
    }

    /** Which networks the ad may be shown on. */
    public enum NetworkLimit {
        All, GSM, WIFI
    }

    /** Tag of a flash click area: the skip button or the ad itself. */
    public enum ClickAreaType {
        SKIP, COMMON
    }

    /**
     * The JSON the ad was built from; toJson copies it rather than changing it.
     */
    private final JSONObject json;
    private final String posId;
    private final String adId;
    private final String adWordId;
    private final String adWord;
    private final String tokenId;
    private final String userId;
    private final AdType type;
    private final BannerAdType bannerAdType;
    private final String url;
    private final String adUrl;
    private final String monitorUrls;
    private final NetworkLimit networkLimit;
    private final int refreshInterval;
    private final int maxShowTimes;
    private final int clickLimit;
    private final long endTime;
    private final int bottomEdge;
    private final int attentionType;
    private final int forwardType;
    private final String packageName;
    private final String className;
    private final int versionCode;
    private final List<AdMaterial> materials = new ArrayList<AdMaterial>();
    private final AdCropRegion cropRegion;
    private final AdFrequency frequency;
    /**
     * Assigned only once, from download in the constructor.
     */
    private boolean valid;
    /**
     * 1 unless the JSON says otherwise; 0 makes isInvalid true.
     */
    private int state;
    private int displayCount;
    private int clickCount;
    private int closeCount;
    private int width;
    private int height;

    public AdInfo(Context context, JSONObject obj) throws JSONException {
        json = obj;
        posId = obj.optString("posid");
        adId = obj.optString("adid");
        adWordId = obj.optString("adwordid");
        adWord = obj.optString("adword");
        tokenId = obj.optString("tokenid");
        userId = obj.optString("uid");
        // The type string is upper-cased and passed to Enum.valueOf, so "html5" gives HTML5 and a
        // missing key gives EMPTY. A name outside AdType makes valueOf throw
        // IllegalArgumentException out of the constructor.
        type = AdType.valueOf(obj.optString("type", "empty").toUpperCase());
        bannerAdType = BannerAdType.of(obj.optInt("bannertype"));
        url = obj.optString("url");
        adUrl = obj.optString("adurl");
        JSONArray monitors = obj.optJSONArray("monitor");
        // The monitor array is kept as its JSON text, or "" when absent.
        monitorUrls = monitors == null ? "" : monitors.toString();
        String network = obj.optString("network", "all");
        // "all" in any case maps to All, and other values are upper-cased for valueOf. So "wifi"
        // gives WIFI, while an unknown name throws IllegalArgumentException.
        networkLimit = "all".equalsIgnoreCase(network) ? NetworkLimit.All : NetworkLimit.valueOf(network.toUpperCase());
        refreshInterval = obj.optInt("refreshinterval");
        // Missing limits default to Integer.MAX_VALUE.
        maxShowTimes = obj.optInt("maxshowtimes", Integer.MAX_VALUE);
        clickLimit = obj.optInt("clicklimit", Integer.MAX_VALUE);
        // 0 when absent, which isExpired treats as having no end time.
        endTime = obj.optLong("endtime");
        bottomEdge = obj.optInt("bottomedge", 100);
        attentionType = obj.optInt("attention");
        forwardType = obj.optInt("forward");
        packageName = obj.optString("packagename");
        className = obj.optString("classname");
        versionCode = obj.optInt("versioncode");
        JSONArray items = obj.optJSONArray("materials");
        // A missing materials array leaves the list empty; an element that is not an object makes
        // getJSONObject throw JSONException.
        for (int i = 0; items != null && i < items.length(); i++) {
            materials.add(new AdMaterial(items.getJSONObject(i)));
        }
        JSONObject crop = obj.optJSONObject("crop");
        cropRegion = crop == null ? null : new AdCropRegion(crop);
        JSONObject freq = obj.optJSONObject("frequency");
        frequency = freq == null ? null : new AdFrequency(freq);
        // State and counters are read from the keys toJson writes, so an ad reloaded from saved
        // JSON resumes its counts. A fresh server object starts at state 1 with zero counts.
        state = obj.optInt("state", 1);
        displayCount = obj.optInt("displaycount");
        clickCount = obj.optInt("clickcount");
        closeCount = obj.optInt("closecount");
        // Runs last because download reads type, url and materials; it calls ResourceDownloader
        // for each resource during construction.
        valid = download(context);
    }

    /** Fetches every resource the ad shows; true when all of them are in the ad cache. */
    private boolean download(Context context) {
        List<String> urls = new ArrayList<String>();
        // EMPTY and TEXT ads have no creative file, so url is fetched only for the other types.
        if (type != AdType.EMPTY && type != AdType.TEXT) {
            urls.add(url);
        }
        for (AdMaterial material : materials) {
            // Each material adds three URLs; the empty ones are skipped below.
            urls.add(material.getImageUrl());
            urls.add(material.getPressUrl());
            urls.add(material.getVideoUrl());
        }
        boolean ok = true;
        for (String resource : urls) {
            if (!TextUtils.isEmpty(resource)) {
                // &= keeps going after a failure, so every resource is still requested. A resource
                // counts only if the download reports success and its cached file exists. With
                // three resources where the second fails, all three are requested and ok ends
                // false.
                ok &= ResourceDownloader.download(context, false, resource)
                        && new File(AdUtil.getAdCachePath(resource)).exists();
            }
        }
        // An HTML5 package is unpacked only when every download succeeded, at the same cache path
        // the download checked.
        if (ok && type == AdType.HTML5) {
            ok = unpack(new File(AdUtil.getAdCachePath(url)));
        }
        return ok;
    }

    /** An HTML5 ad comes as a zip package; it is unpacked into a directory in place of the file. */
    private static boolean unpack(File file) {
        // A directory at the path means an earlier call already unpacked the package, so a
        // reloaded HTML5 ad is not unpacked again.
        if (file.isDirectory()) {
            return true;
        }
        File zip = new File(file.getPath() + ".zip");
        // The downloaded file is renamed aside so the directory can take its path. A failed rename
        // returns false and leaves the file where it was.
        if (!file.renameTo(zip)) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(file, entry.getName());
                // Each entry must resolve, once canonicalized, strictly inside the directory. The
                // appended separator stops a sibling such as abc2 from matching abc. For directory
                // /cache/abc, the entry "../x" resolves to /cache/x and stops the unpack.
                if (!out.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // This also creates the package directory itself on the first file, along with
                    // any nested folders. Files.copy throws if the target already exists.
                    out.getParentFile().mkdirs();
                    Files.copy(in, out.toPath());
                }
            }
            return true;
        } catch (IOException e) {
            // On an I/O failure, the partly written directory is removed and false returned. The
            // finally block deletes the zip in every case, so neither the package nor its contents
            // remain.
            deleteTree(file);
            return false;
        } finally {
            zip.delete();
        }
    }

    private static void deleteTree(File f) {
        // Children are deleted first because File.delete does not remove a non-empty directory.
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }

    /** The ad as JSON, with its current state and counters. */
    public JSONObject toJson() {
        try {
            // The stored JSON is copied through its text, so the puts below leave json itself
            // unchanged.
            JSONObject out = new JSONObject(json.toString());
            out.put("state", state);
            out.put("displaycount", displayCount);
            out.put("clickcount", clickCount);
            out.put("closecount", closeCount);
            // The frequency window is written with its current counts, replacing the one from the
            // server.
            if (frequency != null) {
                out.put("frequency", frequency.toJson());
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Its resources are in the ad cache. */
    public boolean isValid() {
        // True when every resource was in the cache after construction; this is unrelated to
        // isInvalid.
        return valid;
    }

    /** Set to state 0: not to be shown again. */
    public boolean isInvalid() {
        return state == 0;
    }

    public boolean isExpired() {
        // endTime is compared with System.currentTimeMillis, so it is in epoch milliseconds; a
        // value of 0 or less never expires.
        return endTime > 0 && System.currentTimeMillis() > endTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPosId() {
        return posId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdWordId() {
        return adWordId;
    }

    public String getAdWord() {
        return adWord;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUserId() {
        return userId;
    }

    public AdType getType() {
        return type;
    }

    public BannerAdType getBannerAdType() {
        return bannerAdType;
    }

    /** The creative: image, GIF, video or HTML5 package. */
    public String getUrl() {
        return url;
    }

    /** Where a click leads. */
    public String getAdUrl() {
        return adUrl;
    }

    public String getMonitorUrls() {
        return monitorUrls;
    }

    public NetworkLimit getNetworkLimit() {
        return networkLimit;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getMaxShowTimes() {
        return maxShowTimes;
    }

    public int getClickLimit() {
        return clickLimit;
    }

    public int getBottomEdge() {
        return bottomEdge;
    }

    public int getAttentionType() {
        return attentionType;
    }

    public int getForwardType() {
        return forwardType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public List<AdMaterial> getMaterials() {
        return materials;
    }

    public AdCropRegion getCropRegion() {
        return cropRegion;
    }

    public AdFrequency getFrequency() {
        return frequency;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getCloseCount() {
        return closeCount;
    }

    /**
     * Only the ad's own count changes; the frequency window's displayCount is left as it is.
     */
    public void addDisplay() {
        displayCount++;
    }

    public void addClick() {
        clickCount++;
        // A click also counts toward the frequency window, which toJson then saves.
        if (frequency != null) {
            frequency.count++;
        }
    }

    public void addClose() {
        closeCount++;
    }

    /** Goes on from the counts of the same ad fetched before. */
    public void takeCounts(AdInfo old) {
        // Only the three counters carry over; state and the frequency window stay as fetched.
        displayCount = old.displayCount;
        clickCount = old.clickCount;
        closeCount = old.closeCount;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The part of the screen, in percent, a flash video ad plays in. */
    public static class AdCropRegion {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        AdCropRegion(JSONObject obj) {
            left = obj.optInt("left");
            top = obj.optInt("top");
            // Missing right and bottom default to 100 and missing left and top to 0, which covers
            // the whole screen.
            right = obj.optInt("right", 100);
            bottom = obj.optInt("bottom", 100);
        }

        public static boolean isValid(AdCropRegion crop) {
            // Rejects null, edges outside 0..100, and empty or inverted boxes. Left 10, right 90,
            // top 0, bottom 100 passes; left 50, right 50 fails.
            return crop != null && crop.left >= 0 && crop.top >= 0 && crop.right <= 100
                    && crop.bottom <= 100 && crop.left < crop.right && crop.top < crop.bottom;
        }
    }

    /** A time window of the ad with its show and click limits and counts. */
    public static class AdFrequency {
        private long start;
        private long end;
        private int maxShowTimes;
        private int maxCount;
        /**
         * Shows counted in the window; count holds the clicks.
         */
        private int displayCount;
        private int count;
        /**
         * 1 unless set otherwise; setState writes here.
         */
        private int visible = 1;

        AdFrequency(JSONObject obj) {
            start = obj.optLong("start");
            end = obj.optLong("end");
            maxShowTimes = obj.optInt("maxshowtimes", Integer.MAX_VALUE);
            maxCount = obj.optInt("maxcount", Integer.MAX_VALUE);
            displayCount = obj.optInt("displaycount");
            count = obj.optInt("count");
            visible = obj.optInt("visible", 1);
        }

        /**
         * Used only by fromCursor, which then sets every field.
         */
        private AdFrequency() {
        }

        /** Reads a row of the adtimes table. */
        public static AdFrequency fromCursor(Cursor cursor) {
            AdFrequency frequency = new AdFrequency();
            // The table's column names differ from the JSON keys: allowclickcount fills maxCount,
            // allowdisplaycount fills maxShowTimes, currentdisplaycount fills displayCount and
            // currentclickcount fills count.
            frequency.start = cursor.getLong(cursor.getColumnIndex("start"));
            frequency.end = cursor.getLong(cursor.getColumnIndex("end"));
            frequency.maxCount = cursor.getInt(cursor.getColumnIndex("allowclickcount"));
            frequency.maxShowTimes = cursor.getInt(cursor.getColumnIndex("allowdisplaycount"));
            frequency.displayCount = cursor.getInt(cursor.getColumnIndex("currentdisplaycount"));
            frequency.count = cursor.getInt(cursor.getColumnIndex("currentclickcount"));
            frequency.visible = cursor.getInt(cursor.getColumnIndex("visible"));
            return frequency;
        }

        /**
         * Writes the same keys the JSON constructor reads, so a saved window reloads with its
         * counts.
         */
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("start", start).put("end", end)
                    .put("maxshowtimes", maxShowTimes).put("maxcount", maxCount)
                    .put("displaycount", displayCount).put("count", count).put("visible", visible);
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public int getMaxShowTimes() {
            return maxShowTimes;
        }

        /** Clicks allowed in the window. */
        public int getMaxCount() {
            return maxCount;
        }

        /** Clicks so far in the window. */
        public int getCount() {
            return count;
        }

        public int getVisible() {
            return visible;
        }

        public void setState(int state) {
            visible = state;
        }
    }

    /** One image of a flash ad with the screen area, in percent, it covers and where it leads. */
    public static class AdMaterial {
        private final String url;
        private final String imageUrl;
        private final String pressUrl;
        private final String videoUrl;
        private final int startPercent;
        private final int endPercent;
        private final int leftPercent;
        private final int rightPercent;
        private final int imageWidth;
        private final int imageHeight;

        AdMaterial(JSONObject obj) {
            url = obj.optString("url");
            imageUrl = obj.optString("imageurl");
            pressUrl = obj.optString("pressurl");
            videoUrl = obj.optString("videourl");
            startPercent = obj.optInt("start");
            // Missing bounds default to start 0, end 100, left 0 and right 100, the full range on
            // both axes.
            endPercent = obj.optInt("end", 100);
            leftPercent = obj.optInt("left");
            rightPercent = obj.optInt("right", 100);
            // The size given in the JSON, or 0 when absent.
            imageWidth = obj.optInt("width");
            imageHeight = obj.optInt("height");
        }

        /** Where a click on it leads; "wbad://closead" for the skip button. */
        public String getUrl() {
            return url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /** The image shown while it is pressed. */
        public String getPressUrl() {
            return pressUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public int getStartPercent() {
            return startPercent;
        }

        public int getEndPercent() {
            return endPercent;
        }

        public int getLeftPercent() {
            return leftPercent;
        }

        public int getRightPercent() {
            return rightPercent;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }
    }
}
