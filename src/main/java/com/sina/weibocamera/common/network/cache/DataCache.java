/*
 * Two-level key-value cache for Serializable values, with an in-memory LruCache in front of a
 * DiskCacheStore. A write wraps the value in a CacheEntry, turns it into Base64 text of its
 * serialized bytes and stores it at both levels. A read checks memory first, then decodes from
 * disk and copies a live hit back into memory. The synchronous and AsyncTask-based variants share
 * this path, and they print errors or pass them to callbacks instead of throwing. init must run
 * before any read or write.
 */
package com.sina.weibocamera.common.network.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.LruCache;

import com.sina.weibocamera.common.util.SerializeUtil;

import java.io.Serializable;

public class DataCache {

    /**
     * Created lazily on the first getInstance call.
     */
    private static DataCache instance = null;

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    private LruCache<String, CacheEntry> memoryCache;
    private DiskCacheStore diskCache;

    private DataCache() {
        // Singleton pattern.
    }

    /**
     * Uses the application context, which lives as long as the process.
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        diskCache = new DiskCacheStore(appContext);
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so this limit is
        // measured in entries, not bytes.
        memoryCache = new LruCache<>(2 * 1024 * 1024);
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T get(String key) {
        T value;
        try {
            // Try to get value in memory cache.
            CacheEntry entry = memoryCache.get(key);
            // An expired memory entry is skipped but left in place, and the disk copy is tried
            // next.
            if (entry != null && !entry.isExpired()) {
                value = (T)entry.getValue();
                return value;
            }

            // Try to get value in disk cache, if failed.
            String text = diskCache.getString(key);
            if (text != null) {
                // Disk holds Base64 text of the whole serialized CacheEntry, and expiresAt is an
                // absolute time, so expiry carries across restarts.
                entry = (CacheEntry) decodeObject(text);
                if (entry != null && !entry.isExpired()) {
                    // Promoting the disk hit means the next get for this key is served from
                    // memory.
                    memoryCache.put(key, entry);
                    value = (T)entry.getValue();
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A miss, an expired entry and any exception all return null, so callers cannot tell them
        // apart.
        return null;
    }

    public <T extends Serializable> void getAsync(String key, CacheCallback<T> callback) {
        ReadTask<T> task = new ReadTask<>(key, callback);
        // The task reads on a background thread and delivers the result to the callback on the
        // main thread.
        task.execute();
    }

    public boolean put(String key, Serializable value) {
        // A ttl of -1 stores the value with no expiry.
        return put(key, value, -1);
    }

    public boolean put(String key, Serializable value, int ttlSeconds) {
        boolean flag = false;
        try {
            CacheEntry entry = new CacheEntry(value, ttlSeconds);
            // Encoding happens before either store is touched, so a serialization exception leaves
            // both levels unchanged.
            String text = encodeObject(entry);

            memoryCache.put(key, entry);
            // Memory is updated first, so if the disk write throws, the memory copy stays while
            // put returns false.
            diskCache.putString(key, text);

            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void putAsync(String key, Serializable value) {
        putAsync(key, value, -1, null);
    }

    public void putAsync(String key, Serializable value, WriteCallback callback) {
        putAsync(key, value, -1, callback);
    }

    public void putAsync(String key, Serializable value, int ttlSeconds,
                         WriteCallback callback) {
        WriteTask task = new WriteTask(key, value, ttlSeconds, callback);
        task.execute();
    }

    @SuppressWarnings("unchecked")
    private <T> T decodeObject(String text) {
        byte[] buffer = Base64.decode(text.getBytes(), Base64.DEFAULT);
        Object value = SerializeUtil.deserialize(buffer);
        return value == null ? null : (T)value;
    }

    private String encodeObject(Object value) {
        byte[] buffer = SerializeUtil.serialize(value);
        // When serialization yields null, empty text is stored in its place.
        return buffer != null ? Base64.encodeToString(buffer, Base64.DEFAULT) : "";
    }

    private class ReadTask<T> extends AsyncTask<Void, Void, T> {
        private final String key;
        private final CacheCallback<T> callback;

        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes work done in the
         * background visible to that main-thread callback.
         */
        private Exception error;

        private ReadTask(String key, CacheCallback<T> callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        protected T doInBackground(Void... params) {
            return read(params);
        }

        @Override
        protected void onPostExecute(T value) {
            if (callback != null) {
                // A miss or expired entry produces onSuccess(null); onError fires only when read
                // threw.
                if (error == null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(error);
                }
            }
        }

        @SuppressWarnings("unchecked")
        protected T read(Void... params) {
            try {
                CacheEntry entry = memoryCache.get(key);
                if (entry != null && !entry.isExpired()) {
                    return (T)entry.getValue();
                }

                String text = diskCache.getString(key);
                if (text != null) {
                    entry = (CacheEntry)decodeObject(text);

                    if (entry != null && !entry.isExpired()) {
                        memoryCache.put(key, entry);
                        return (T)entry.getValue();
                    }

                }
            } catch (Exception e) {
                error = e;
            }
            return null;
        }
    }

    private class WriteTask extends AsyncTask<Void, Void, Void> {

        private final String key;

        private final Object value;
        private final int ttl;

        private final WriteCallback callback;

        private Exception error;

        private WriteTask(String key, Object value, int ttl, WriteCallback callback) {
            this.key = key;
            this.value = value;
            this.ttl = ttl;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return write(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            notifyResult(v);
        }

        protected Void write(Void... params) {
            try {
                // Same steps as the synchronous put, but any failure is kept in error for
                // notifyResult to report.
                CacheEntry entry = new CacheEntry(value, ttl);
                String text = encodeObject(entry);

                memoryCache.put(key, entry);
                diskCache.putString(key, text);
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        protected void notifyResult(Void v) {
            if (callback != null) {
                if (error == null) {
                    // onSuccess fires only when encoding and both store writes completed without
                    // throwing.
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }
    }
}
