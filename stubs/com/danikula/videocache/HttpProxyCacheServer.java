/*
 * Unlike the library, which streams an uncached url through a local proxy server while it fills
 * the cache, this stub returns such a url unchanged, so playback reads it straight from the
 * network while a separate download runs.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served). Instead of a local proxy it
 * caches plainly: a url already stored in the cache directory is handed out as that file's uri;
 * any other url is handed out unchanged while a background download stores it for next time.
 * Listeners of a url hear when its file is complete; the directory is trimmed to the file count
 * and byte limits, oldest files first.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final FileNameGenerator nameGenerator;
    private final long maxSize;
    private final int maxCount;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> downloading = new HashSet<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        nameGenerator = builder.nameGenerator;
        maxSize = builder.maxSize;
        maxCount = builder.maxCount;
        cacheRoot.mkdirs();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, nameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http")) {
            download(url, file);
        }
        return url;
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private synchronized void download(String url, File file) {
        if (!downloading.add(url)) {
            return;
        }
        executor.execute(() -> {
            File tmp = new File(file.getPath() + ".download");
            boolean done = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    connection.disconnect();
                }
                done = tmp.renameTo(file);
            } catch (Exception e) {
                tmp.delete();
            }
            List<CacheListener> toNotify;
            synchronized (this) {
                downloading.remove(url);
                List<CacheListener> list = listeners.get(url);
                toNotify = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            if (done) {
                trim();
                for (CacheListener listener : toNotify) {
                    // Listeners hear once, with 100, after the whole file is stored, not with
                    // growing percentages as the library reports them.
                    listener.onCacheAvailable(file, url, 100);
                }
            }
        });
    }

    private void trim() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
            if (i >= maxCount || size > maxSize) {
                files[i].delete();
            }
        }
    }

    public static class Builder {
        private File cacheRoot;
        /**
         * The library's default generator names files by the url's MD5; this stub uses
         * String.hashCode, so urls with equal hash codes share one cache file.
         */
        private FileNameGenerator nameGenerator = url -> String.valueOf(url.hashCode());
        private long maxSize = 512L * 1024 * 1024;
        private int maxCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            maxSize = bytes;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCount = count;
            return this;
        }

        public Builder cacheDirectory(File directory) {
            cacheRoot = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
