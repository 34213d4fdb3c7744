package com.sina.weibocamera.common.network.async;

/**
 * End of a DownloadTask, on the main thread: DownloadTask.STATUS_DONE or STATUS_FAILED.
 */
public interface StatusListener {
    void onStatus(int status);
}
