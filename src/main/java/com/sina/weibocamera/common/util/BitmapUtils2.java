package com.sina.weibocamera.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's working directories by number and saving bitmaps into them. Each directory path ends
 * with a separator, so a file name can be appended directly.
 */
public class BitmapUtils2 {
    private static final String TAG = "BitmapUtils2";

    /**
     * Folder names by number: 1 pictures handed over for editing, 2 the edited picture, 3 and 5
     * temporary files, 6 drafts, 11 video cache, 13 splash ads, 22 magic templates, 23 filters,
     * 24 effects; 0 is the root. Other numbers get a folder named after the number.
     */
    private static String name(int type) {
        switch (type) {
            case 0: return "";
            case 1: return "pic";
            case 2: return "edit";
            case 3:
            case 5: return "tmp";
            case 4: return "photo";
            case 6: return "draft";
            case 11: return "video";
            case 13: return "ad";
            case 22: return "magic";
            case 23: return "filter";
            case 24: return "effect";
            default: return String.valueOf(type);
        }
    }

    private static File root() {
        File dir = BaseApplication.instance.getExternalFilesDir(null);
        return dir != null ? dir : BaseApplication.instance.getFilesDir();
    }

    public static String getDirectory(int type) {
        String name = name(type);
        File dir = TextUtils.isEmpty(name) ? root() : new File(root(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDir(int type) {
        return getDirectory(type);
    }

    public static String getDirPath(int type) {
        return getDirectory(type);
    }

    public static String getCacheDir(int type) {
        return getDirectory(type);
    }

    /**
     * The directory without the trailing separator.
     */
    public static String getFilePath(int type) {
        String dir = getDirectory(type);
        return dir.substring(0, dir.length() - 1);
    }

    /**
     * Saves into the public pictures folder, as a user's saved photo.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return save(bitmap, new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath(), 0);
    }

    public static String saveBitmapToFile(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    /**
     * Saves rotated by degree to path, or to a new temporary file when path is null.
     */
    public static String saveBitmap(Bitmap bitmap, String path, int degree) {
        return save(bitmap, path != null ? path : newTempPath(), degree);
    }

    public static String saveToFile(Bitmap bitmap) {
        return save(bitmap, newTempPath(), 0);
    }

    public static String saveToTempFile(Bitmap bitmap) {
        return save(bitmap, newTempPath(), 0);
    }

    private static String newTempPath() {
        return getDirectory(3) + System.currentTimeMillis() + ".jpg";
    }

    /**
     * JPEG at quality 95; null when the bitmap is missing or the write fails.
     */
    private static String save(Bitmap bitmap, String path, int degree) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap out = bitmap;
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (OutputStream stream = new FileOutputStream(path)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                return null;
            }
            return path;
        } catch (IOException e) {
            LogUtil2.logException(TAG, e);
            return null;
        } finally {
            if (out != bitmap) {
                out.recycle();
            }
        }
    }
}
