/*
 * Wraps a cached value with an optional expiry time in whole epoch seconds.
 */
package com.sina.weibocamera.common.network.cache;

import java.io.Serializable;

class CacheEntry implements Serializable {
    private Object value;
    private int ttlSeconds;
    private int expiresAt;

    public CacheEntry(Object value, int ttl) {
        // A ttl of zero or less becomes -1, which means the entry never expires.
        this.ttlSeconds = (ttl <= 0) ? -1 : ttl;
        int now = (int)(System.currentTimeMillis() / 1000);
        this.expiresAt = ttl > 0 ? now + this.ttlSeconds : -1;
        this.value = value;
    }

    public boolean isExpired() {
        int now = (int) (System.currentTimeMillis() / 1000);
        // With a ttl of 60 created at second 1000, expiresAt is 1060, and the entry reads as
        // expired from second 1061.
        return ttlSeconds < 0 ? false : expiresAt < now;
    }

    public Object getValue() {
        return value;
    }
}
