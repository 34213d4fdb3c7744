package com.sina.weibo.net.http;

/**
 * HttpClient delivers all callbacks on the main thread, and onFinish also after a failure.
 */
public interface HttpListener {

    void onStart();

    /**
     * 读取http返回的流进度回调
     * 
     * @param data
     * @param offset
     * @param count
     * @param contentLength
     */
    void onProgress(byte[] data, int offset, int count, int contentLength);

    void onFinish(HttpResult result);

}
