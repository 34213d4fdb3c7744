package com.sina.weibocamera.utils.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.weibocamera.common.util.BitmapUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as a JPEG file of the given quality and returns its Uri, or null when the write
 * fails.
 */
public class BitmapFileUtils {

    public static Uri save(Bitmap bitmap, int quality) {
        File file = new File(BitmapUtils2.getDirectory(3) + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
