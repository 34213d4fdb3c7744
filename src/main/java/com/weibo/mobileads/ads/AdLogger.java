package com.weibo.mobileads.ads;

import android.os.Bundle;

/**
 * Receives ad events, which AdUrlReporter forwards to it only when one is set.
 */
public interface AdLogger {
    /**
     * Logs an ad event.
     */
    void logEvent(String eventTag, String eventLabel, Bundle params);
}
