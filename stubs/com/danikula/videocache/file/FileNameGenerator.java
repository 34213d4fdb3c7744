package com.danikula.videocache.file;

/**
 * Part of the AndroidVideoCache stand-in (see HttpProxyCacheServer): names the cache file of a url.
 */
public interface FileNameGenerator {
    String generate(String url);
}
