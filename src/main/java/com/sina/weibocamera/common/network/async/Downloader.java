package com.sina.weibocamera.common.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads CacheableDownload entities one after another on a worker thread: the file is written
 * to getTmpPath() and then moved into the cache with saveTmp2Cache(). Each callback gets the
 * entity and a status: STATUS_DOWNLOADING when the transfer starts, then STATUS_DONE or
 * STATUS_FAILED. The queue holds one entry per getTmpPath(), so entities sharing an address each
 * get their own copy. pause() stops the transfers and keeps the queue, and downloads asked for
 * meanwhile wait in it, until resume(); stop() drops the queue.
 */
public class Downloader {
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = 3;

    public interface Callback {
        void onStatus(CacheableDownload entity, int status);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, List<Callback>> queue = new LinkedHashMap<>();
    private final Map<String, CacheableDownload> entities = new LinkedHashMap<>();
    private boolean backgroundMode;
    private boolean useCache;
    private boolean callbackOnUiThread;
    private volatile boolean paused;

    public Downloader(Context context) {
    }

    /** Runs the transfers at background thread priority. */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    /** Answers STATUS_DONE at once for an entity already in the cache. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /** Delivers the callbacks on the main thread instead of the worker thread. */
    public void setCallbackOnUiThread(boolean callbackOnUiThread) {
        this.callbackOnUiThread = callbackOnUiThread;
    }

    public void download(CacheableDownload entity, Callback callback) {
        if (useCache && entity.haveCache()) {
            deliver(callback, entity, STATUS_DONE);
            return;
        }
        synchronized (queue) {
            List<Callback> callbacks = queue.get(entity.getTmpPath());
            if (callbacks != null) {
                callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<>();
            callbacks.add(callback);
            queue.put(entity.getTmpPath(), callbacks);
            entities.put(entity.getTmpPath(), entity);
        }
        executor.execute(this::runNext);
    }

    public boolean isDownloading(CacheableDownload entity) {
        synchronized (queue) {
            return queue.containsKey(entity.getTmpPath());
        }
    }

    public boolean isDownloaded(CacheableDownload entity) {
        return entity.haveCache();
    }

    public void cancel(CacheableDownload entity) {
        synchronized (queue) {
            queue.remove(entity.getTmpPath());
            entities.remove(entity.getTmpPath());
        }
    }

    public void pause() {
        paused = true;
    }

    /** Lifts a pause: the kept queue goes on from its first entry. */
    public void resume() {
        synchronized (queue) {
            paused = false;
        }
        executor.execute(this::runNext);
    }

    public void stop() {
        synchronized (queue) {
            paused = true;
            queue.clear();
            entities.clear();
        }
    }

    private void runNext() {
        CacheableDownload entity;
        synchronized (queue) {
            if (paused || entities.isEmpty()) {
                return;
            }
            entity = entities.values().iterator().next();
        }
        if (backgroundMode) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        String key = entity.getTmpPath();
        notifyAll(key, entity, STATUS_DOWNLOADING, false);
        boolean done = transfer(entity.getDownloadUrl(), key) && entity.saveTmp2Cache();
        if (!paused || done) {
            notifyAll(key, entity, done ? STATUS_DONE : STATUS_FAILED, true);
        }
    }

    /** False when the transfer failed or was paused or cancelled midway. */
    private boolean transfer(String url, String tmpPath) {
        HttpURLConnection connection = null;
        File tmp = new File(tmpPath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (tmp.getParentFile() != null) {
                tmp.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (paused || !isQueued(tmpPath)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isQueued(String key) {
        synchronized (queue) {
            return queue.containsKey(key);
        }
    }

    private void notifyAll(String key, CacheableDownload entity, int status, boolean finished) {
        List<Callback> callbacks;
        synchronized (queue) {
            callbacks = queue.get(key);
            if (callbacks == null) {
                return;
            }
            callbacks = new ArrayList<>(callbacks);
            if (finished) {
                queue.remove(key);
                entities.remove(key);
            }
        }
        for (Callback callback : callbacks) {
            deliver(callback, entity, status);
        }
        if (finished) {
            executor.execute(this::runNext);
        }
    }

    private void deliver(Callback callback, CacheableDownload entity, int status) {
        if (callback == null) {
            return;
        }
        if (callbackOnUiThread) {
            mainHandler.post(() -> callback.onStatus(entity, status));
        } else {
            callback.onStatus(entity, status);
        }
    }
}
