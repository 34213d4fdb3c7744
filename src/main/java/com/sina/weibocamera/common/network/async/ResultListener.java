package com.sina.weibocamera.common.network.async;

/**
 * Progress of a DownloadTask, on the main thread.
 */
public interface ResultListener {
    void onResult(DownloadTask.Result result);
}
