package com.sina.weibocamera.common.network.cache;

/**
 * Answer of DataCache.putAsync on the main thread.
 */
public interface WriteCallback {
    void onSuccess();

    void onError(Exception e);
}
