/*
 * Decodes bitmaps for ad views: a close-button image from bundled assets, chosen by target height,
 * and images from a file path or a file URI. Both methods swallow failures and return null instead
 * of throwing, so callers must handle a null bitmap. decodeBitmapFile retries once at reduced
 * resolution when the first decode runs out of memory.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public final class BitmapUtil
{
    /**
     * A height of -1 means use the screen height in pixels. Below 50 picks the 40-pixel asset,
     * below 90 the 80-pixel one, and anything else the 120-pixel one; for example, height 60 loads
     * adclosebutton_480x80.png. The method is synchronized on the class, so concurrent calls
     * decode one at a time.
     */
    public static synchronized Bitmap getCloseButtonBitmap(Context context, int height)
    {
        Bitmap bitmap = null;
        try
        {
            int reqHeight = DeviceInfo.getDisplayMetrics(context).heightPixels;
            if (height != -1)
            {
                reqHeight = height;
            }
            AssetManager assetManager = context.getAssets();
            if (reqHeight < 50)
            {
                bitmap = decodeAndClose(assetManager.open("wbres/adclosebutton_240x40.png"));
            }
            else if (reqHeight < 90)
            {
                bitmap = decodeAndClose(assetManager.open("wbres/adclosebutton_480x80.png"));
            }
            else
            {
                bitmap = decodeAndClose(assetManager.open("wbres/adclosebutton_720x120.png"));
            }
            return bitmap;
        }
        catch (Exception ex)
        {
            // A missing asset or a decode error is logged and null is returned.
            AdLog.error(ex.getMessage(), ex);
        }
        return bitmap;
    }

    /**
     * Closes the asset stream even when decoding throws, so none of the branches above leaks it.
     */
    private static Bitmap decodeAndClose(InputStream in) throws IOException
    {
        try
        {
            return BitmapFactory.decodeStream(in);
        }
        finally
        {
            in.close();
        }
    }

    public static Bitmap decodeBitmapFile(String filePath)
    {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(filePath))
        {
            String target = filePath;
            // A file URI is converted to a plain path through java.net.URI, which decodes percent
            // escapes. If the URI is malformed, the prefix is simply stripped.
            if (filePath.startsWith("file://"))
            {
                try
                {
                    URI filePathuri = URI.create(filePath);
                    File imagefile = new File(filePathuri);
                    target = imagefile.getAbsolutePath();
                }
                catch (Exception ex)
                {
                    AdLog.error(ex.getMessage(), ex);
                    target = filePath.substring("file://".length());
                }
            }
            try
            {
                bmp = BitmapFactory.decodeFile(target);
            }
            catch (OutOfMemoryError e)
            {
                // retry once with a downsampled decode
                int minimumSampleSize = 2;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves both width and height, about a quarter of the pixels;
                // a second OutOfMemoryError leaves bmp null.
                options.inSampleSize = minimumSampleSize;
                try
                {
                    bmp = BitmapFactory.decodeFile(target, options);
                }
                catch (OutOfMemoryError ex)
                {

                }
            }
        }
        return bmp;
    }
}
