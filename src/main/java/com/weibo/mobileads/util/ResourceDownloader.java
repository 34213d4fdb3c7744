/*
 * Downloads a resource URL into the ad cache directory unless a file or directory already exists
 * at its cache path. downloadWithCallback makes sure the cache directory exists, checks for an
 * existing entry, applies the Wi-Fi requirement and then calls fetchToFile. fetchToFile requests
 * the stream and passes it to writeStreamToFile, which writes a temporary file and renames it into
 * place. The callback reports whether the request succeeded, before the body is written.
 */
package com.weibo.mobileads.util;

import android.content.Context;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.net.WeiboApi;
import com.sina.weibo.http.request.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ResourceDownloader
{
    private static Map<String, String> paramCache = null;

    public static boolean download(Context ctx, boolean isWifi, String url)
    {

        // Passes a no-op callback, so only the boolean result signals success.
        return downloadWithCallback(ctx, isWifi, url, new DownloadCallback()
        {
            @Override
            public void onResult(boolean success, String message)
            {
            }
        });
    }

    public static boolean downloadWithCallback(Context ctx, boolean isWifi, String url, DownloadCallback callback)
    {
        boolean ret = false;
        if (!FileUtil.isDirExist(AdUtil.getAdCacheDir()))
            FileUtil.makeDirs(new File(AdUtil.getAdCacheDir()));
        String savePath = AdUtil.getAdCachePath(url);
        // An existing file or directory counts as success with no network traffic. A leftover
        // "_temp" file does not count, because only the final name is checked.
        boolean exist = FileUtil.isFileExist(savePath) || FileUtil.isDirExist(savePath);
        if (exist)
        {
            ret = true;
        }
        else
        {
            // When isWifi is true, Wi-Fi is required: if the connection class is not
            // CONNECTION_WIFI, nothing is fetched and false is returned.
            if (!isWifi || NetworkUtil.getNetworkClass(ctx) == NetworkUtil.CONNECTION_WIFI)
            {
                if (fetchToFile(ctx, url, new File(savePath), callback))
                    ret = true;
            }
        }

        return ret;
    }

    private static boolean fetchToFile(Context ctx, String url, File savePath, DownloadCallback callback)
    {
        String errmsg;
        try
        {
            // Any exception from the request skips the success callback and goes to the failure
            // path below.
            InputStream in = WeiboApi.requestStream(ctx.getApplicationContext(), url, "GET", null, null, null, 903, false);
            // onResult(true, "") fires as soon as the stream is obtained, before any bytes are
            // written. A later write failure can therefore return false after a success callback.
            if (callback != null)
                callback.onResult(true, "");
            return writeStreamToFile(in, savePath);
        }
        catch (WeiboException e)
        {
            errmsg = e.getMessage().toString();
        }
        catch (HttpException e)
        {
            errmsg = e.getMessage().toString();
        }
        catch (Exception e)
        {
            // String.valueOf turns a null message into the text "null".
            errmsg = String.valueOf(e.getMessage());
        }
        if (callback != null)
            callback.onResult(false, errmsg);
        return false;
    }

    /**
     * Bytes go to dest plus "_temp", e.g. ".../abc" becomes ".../abc_temp". The rename to dest
     * runs in finally after both streams close, unless an IO error occurred. A null stream or an
     * IO error returns false.
     */
    private static boolean writeStreamToFile(InputStream in, File dest)
    {
        boolean ret = true;
        InputStream in0 = in;
        OutputStream fos0 = null;
        File tempDest = null;
        if (in != null)
        {
            try
            {
                tempDest = new File(dest.getAbsolutePath() + "_temp");
                fos0 = new FileOutputStream(tempDest);
                // Copies in 8 KB chunks until read returns -1.
                byte[] buf = new byte[8 * 1024];
                while (true)
                {
                    int len = in.read(buf);
                    if (len == -1)
                        break;
                    fos0.write(buf, 0, len);
                }
                fos0.flush();
            }
            catch (IOException e)
            {
                ret = false;
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                AdLog.error("NetResource OOM Error." + e.getMessage(), e);
            }
            finally
            {
                if (in0 != null)
                {
                    try
                    {
                        in0.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fos0 != null)
                {
                    try
                    {
                        fos0.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (ret && tempDest != null)
                    tempDest.renameTo(dest);
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    public interface DownloadCallback
    {
        public void onResult(boolean success, String message);
    }
}
