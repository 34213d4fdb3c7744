/*
 * Streams one address into a file on an AsyncTask worker and returns a status code as the task's
 * result. doInBackground reads the body in 8 KB chunks and publishes a percentage only when the
 * server sends a length. The framework then calls onProgressUpdate and onPostExecute on the main
 * thread, where listeners run in the order they were added; listeners added after execute can miss
 * reports.
 */
package com.sina.weibocamera.common.network.async;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one url into savePath in the background, reporting progress (0 to 100) to its result
 * listeners and the end to its status listeners. A cancelled task reports nothing more.
 */
public class DownloadTask extends AsyncTask<ArgumentMap, DownloadTask.Result, Integer> {
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = 3;

    public static class Result {
        private final int progress;

        Result(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }

    private final String url;
    private final String savePath;
    private final List<ResultListener> resultListeners = new ArrayList<>();
    private final List<StatusListener> statusListeners = new ArrayList<>();

    public DownloadTask(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void addResultListener(ResultListener listener) {
        resultListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    @Override
    protected Integer doInBackground(ArgumentMap... args) {
        HttpURLConnection connection = null;
        // Made before the try, so the catch can delete a partly written file.
        File file = new File(savePath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_FAILED;
            }
            // -1 when the server sends no length, and then no progress is published.
            long total = connection.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per chunk, so a cancel takes effect after at most one more 8 KB
                    // read.
                    if (isCancelled()) {
                        return STATUS_FAILED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplies before dividing, in long, so small fractions don't truncate
                        // to 0: 4096 of 8192 bytes gives 409600 / 8192 = 50.
                        publishProgress(new Result((int) (done * 100 / total)));
                    }
                }
            }
            return STATUS_DONE;
        } catch (IOException e) {
            file.delete();
            return STATUS_FAILED;
        } finally {
            // Runs on every exit, including both early STATUS_FAILED returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Result... values) {
        for (ResultListener listener : resultListeners) {
            // publishProgress is always given a single Result, so only the first element is read.
            listener.onResult(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        for (StatusListener listener : statusListeners) {
            listener.onStatus(status);
        }
    }
}
