/*
 * Process-wide singleton that forwards ad tracking URLs to the TrackingReporter the host sets and
 * log events to an AdLogger. trackUrl, reportUrl and their list forms all end in sendUrl, which
 * passes only network URLs and the extra monitor map to the tracker; the list forms take each
 * ThirdPartyMonitor's click URL or show URL respectively.
 */
package com.weibo.mobileads.ads;

import android.os.Bundle;
import android.webkit.URLUtil;

import com.weibo.mobileads.TrackingReporter;
import com.weibo.mobileads.model.ThirdPartyMonitor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AdUrlReporter implements Serializable {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile AdUrlReporter instance;
    private TrackingReporter tracker;
    private AdLogger eventListener;

    private AdUrlReporter() {
    }

    public static AdUrlReporter getInstance() {

        if (instance == null) {
            synchronized (AdUrlReporter.class) {
                if (instance == null) {
                    instance = new AdUrlReporter();
                }
            }
        }
        return instance;
    }

    /** The host hands in the tracker that sends the click and show URLs. */
    public void setTracker(TrackingReporter tracker) {
        this.tracker = tracker;
    }

    /**
     * Does nothing while no logger is set.
     */
    public void logEvent(String eventTag, String eventLabel, Bundle params) {
        if (eventListener != null) {
            eventListener.logEvent(eventTag, eventLabel, params);
        }
    }

    public void trackUrl(String weiboClickUrl, Map<String, String> monitorExt) {
        sendUrl(weiboClickUrl, monitorExt);
    }

    public void trackUrls(List<ThirdPartyMonitor> clickUrls) {
        trackUrlsWith(clickUrls, null);
    }

    /**
     * A null or empty list is a no-op and null entries are skipped; the same monitorExt map goes
     * with every URL.
     */
    public void trackUrlsWith(List<ThirdPartyMonitor> clickUrls, Map<String, String> monitorExt) {
        if (clickUrls != null && clickUrls.size() > 0) {
            for (int i = 0; i < clickUrls.size(); i++) {
                ThirdPartyMonitor trackUrl = clickUrls.get(i);
                if (trackUrl != null) {
                    this.trackUrl(trackUrl.getClickUrl(), monitorExt);
                }
            }
        }
    }

    public void reportUrl(String weiboShowUrl, Map<String, String> monitorExt) {
        sendUrl(weiboShowUrl, monitorExt);
    }

    public void reportUrls(List<ThirdPartyMonitor> showUrls) {
        reportUrlsWith(showUrls, null);
    }

    public void reportUrlsWith(List<ThirdPartyMonitor> showUrls, Map<String, String> monitorExt) {
        if (showUrls != null && showUrls.size() > 0) {
            for (int i = 0; i < showUrls.size(); i++) {
                if (showUrls.get(i) != null) {
                    this.reportUrl(showUrls.get(i).getShowUrl(), monitorExt);
                }
            }
        }

    }


    /**
     * Sends the URL to the tracker if it is a network URL.
     */
    private void sendUrl(String url, Map<String, String> params) {
        // isNetworkUrl accepts only http and https URLs, so null or other schemes are dropped
        // silently, as is everything while no tracker is set; tracker exceptions are printed and
        // swallowed.
        if (URLUtil.isNetworkUrl(url)) {
            try {
                if (tracker != null) {
                    tracker.trackEvent(url, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
