/*
 * Fetches an image with HttpURLConnection and decodes it into a Bitmap. Exceptions become a logged
 * null result, and the connection is disconnected on every path out of the try.
 */
package com.sina.push.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.push.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteBitmapLoader {

    /**
     * Downloads and decodes the image; null when the URL is empty, the download fails or the data
     * is no image.
     */
    public static Bitmap loadBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 seconds. A stalled connect or read throws SocketTimeoutException,
            // which the catch below turns into null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws, before the outer finally
                // disconnects.
                in.close();
            }
        } catch (Exception e) {
            LogUtil.error("loadBitmap failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
