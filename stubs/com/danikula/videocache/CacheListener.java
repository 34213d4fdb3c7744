package com.danikula.videocache;

import java.io.File;

/**
 * Part of the AndroidVideoCache stand-in (see HttpProxyCacheServer).
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
