/*
 * Loads an image from a content Uri, rescales a bitmap either uniformly to a height or stretched
 * to an exact size, and encodes a bitmap as PNG bytes. The methods share no state, and the loading
 * and resizing ones return null on failure instead of throwing.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /**
     * 通过 Uri 加载图片数据
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap bmp = null;
        try {
            // Any exception from the resolver, such as an unreadable Uri, is printed and the
            // method returns null.
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        Bitmap result = null;

        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // One factor for both axes keeps the aspect ratio: a 400x200 bitmap with height 100
            // gives scale 0.5 and a 200x100 result.
            float scale = ((float) height) / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return result;
    }

    public static Bitmap scaleToSize(Bitmap original, int targetWidth, int targetHeight) {
        Bitmap result = null;

        if (original != null) {
            // Separate factors stretch to the exact target: 200x100 to 100x100 gives scaleX 0.5
            // and scaleY 1.
            float scaleX = targetWidth * 1f / original.getWidth();
            float scaleY = targetHeight * 1f / original.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            try {
                // RGB_565 has no alpha channel, so transparent areas of the original do not stay
                // transparent.
                Bitmap resized = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
                Canvas cavas = new Canvas(resized);
                cavas.drawBitmap(original, matrix, null);
                result = resized;
            } catch (OutOfMemoryError e) {
                // out of memory: return null
            }
        }
        return result;
    }

    public static byte[] toPngBytes(Bitmap bitmap, boolean recyleIfNeed) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (recyleIfNeed) {
            // Recycling happens only after compress has written the data, and the caller must not
            // draw this bitmap afterwards.
            bitmap.recycle();
        }
        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        return bytes;
    }
}
