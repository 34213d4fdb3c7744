package com.sina.weibocamera.common.network.cache;

/**
 * Answer of DataCache.getAsync on the main thread: the value (null when nothing is cached) or
 * the error met while reading it.
 */
public interface CacheCallback<T> {
    void onSuccess(T value);

    void onError(Exception e);
}
