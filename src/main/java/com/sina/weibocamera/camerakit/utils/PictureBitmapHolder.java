/*
 * Caches screen-sized bitmaps of publish photos, keeping processed and original versions apart,
 * each keyed by the photo's hash-code-to-hold string. A lookup tries the bitmap LRU cache, then a
 * recorded file Uri, then the photo's own image Uri, and stores whatever it decodes back into the
 * cache. Decoding from a file goes through getBitmap, which subsamples, fits to the screen,
 * applies EXIF rotation and evens out the size in fixBitmap. saveProcessedImageAsync fills the
 * processed cache at once and records the saved file's Uri later from a background task, which is
 * why mProcessImages is locked on every access.
 */
package com.sina.weibocamera.camerakit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.FileUtil;
import com.sina.weibocamera.common.utils.Storage;
import com.sina.weibocamera.common.utils.task.SimpleTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PictureBitmapHolder {
    /**
     * LruCache counts each entry as 1 by default, so each cache holds at most nine bitmaps
     * whatever their byte size.
     */
    private final int MAX_CACHE_SIZE = 9;

    /**
     * Read once when the class loads, so this stays the screen size of that moment even if the
     * display later rotates.
     */
    private static final Point SCREEN_SIZE = new Point(BaseApplication.gContext.getResources().getDisplayMetrics().widthPixels,
            BaseApplication.gContext.getResources().getDisplayMetrics().heightPixels);

    private static PictureBitmapHolder mInstance = new PictureBitmapHolder();

    private LruCache<String, Bitmap> mProcessBitmapCache = new LruCache<>(MAX_CACHE_SIZE);
    private LruCache<String, Bitmap> mOriginalBitmapCache = new LruCache<>(MAX_CACHE_SIZE);

    private HashMap<String, Uri> mProcessImages = new HashMap<>();
    private HashMap<String, Uri> mOriginalImages = new HashMap<>();

    private PictureBitmapHolder() {
    }

    public static PictureBitmapHolder getInstance() {
        return mInstance;
    }

    /**
     * mProcessImages is locked because the background save task writes to it.
     */
    public void clear() {
        synchronized (mProcessImages) {
            mProcessImages.clear();
        }
        mOriginalImages.clear();
        mProcessBitmapCache.evictAll();
        mOriginalBitmapCache.evictAll();
    }

    /**
     * Get processed bitmap from bitmap cache, if get null, get from image uri and save to bitmap cache
     */
    public Bitmap getProcessedImage(JsonPublishPhoto photo) {
        if (photo == null) {
            return null;
        }

        String hashCodeToHold = photo.getHashCodeToHold();
        Bitmap result;
        Uri processUri;
        synchronized (mProcessImages) {
            // The Uri is copied out under the lock so the decoding below runs without holding it.
            processUri = mProcessImages.get(hashCodeToHold);
        }
        if (mProcessBitmapCache.get(hashCodeToHold) != null) {
            result = mProcessBitmapCache.get(hashCodeToHold);
        } else if (processUri != null) {
            Uri uri = processUri;
            // A recorded Uri is first read whole through MediaStore; only if that fails is it
            // decoded from its file path at screen size.
            result = getTempPng(uri);
            if (result != null) {
                mProcessBitmapCache.put(hashCodeToHold, result);
            } else {
                result = getBitmap(SCREEN_SIZE.x, SCREEN_SIZE.y, uri);
                if (result != null) {
                    mProcessBitmapCache.put(hashCodeToHold, result);
                }
            }
        } else {
            // No cached bitmap and no saved file yet, so decode from the Uri string the photo
            // carries.
            result = getBitmap(SCREEN_SIZE.x, SCREEN_SIZE.y, Uri.parse(photo.getImageUri()));
            if (result != null) {
                mProcessBitmapCache.put(hashCodeToHold, result);
            }
        }

        return result;
    }

    /**
     * Get original bitmap from bitmap cache, if get null, get from image uri and save to original bitmap cache
     */
    public Bitmap getOriginalImage(JsonPublishPhoto photo) {
        if (photo == null) {
            return null;
        }

        String hashCodeToHold = photo.getHashCodeToHold();
        Bitmap result;
        if (mOriginalBitmapCache.get(hashCodeToHold) != null) {
            result = mOriginalBitmapCache.get(hashCodeToHold);
        } else if (mOriginalImages.get(hashCodeToHold) != null) {
            Uri uri = mOriginalImages.get(hashCodeToHold);
            result = getTempPng(uri);
            if (result != null) {
                mOriginalBitmapCache.put(hashCodeToHold, result);
            } else {
                result = getBitmap(SCREEN_SIZE.x, SCREEN_SIZE.y, uri);
                if (result != null) {
                    mOriginalBitmapCache.put(hashCodeToHold, result);
                }
            }
        } else {
            result = getBitmap(SCREEN_SIZE.x, SCREEN_SIZE.y, photo.getImageUriOriginalUri());
            if (result != null) {
                mOriginalBitmapCache.put(hashCodeToHold, result);
            }
        }

        return result;
    }

    /**
     * Save processed image and save to imageuri and image cache. Process in background
     */
    public void saveProcessedImageAsync(final Bitmap bitmap, final JsonPublishPhoto photoInfo) {
        if (bitmap == null || photoInfo == null) {
            return;
        }

        final String hashCodeToHold = photoInfo.getHashCodeToHold();

        new SimpleTask() {
            @Override
            protected void doInBackground() {
                // Runs off the calling thread; until it finishes, the cache entry put below is the
                // only record of the processed image and the photo's image Uri keeps its earlier
                // value.
                String imagePath = Storage.saveTempImage(bitmap);
                photoInfo.setImageUri(imagePath);
                synchronized (mProcessImages) {
                    mProcessImages.put(hashCodeToHold, Uri.fromFile(new File(imagePath)));
                }
            }
        }.execute();

        // Cached at once, so a getProcessedImage call right after this returns the bitmap without
        // waiting for the file write.
        mProcessBitmapCache.put(hashCodeToHold, bitmap);
    }

    private Bitmap getTempPng(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Any failure yields null, and callers then fall back to getBitmap.
            bitmap = MediaStore.Images.Media.getBitmap(BaseApplication.gContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Get bitmap from uri, adjust to ui size
     *
     * @param uiWidth  UI width
     * @param uiHeight UI height
     * @param uri      image uri
     * @return Bitmap
     */
    private Bitmap getBitmap(int uiWidth, int uiHeight, Uri uri) {
        String picturePath = FileUtil.getPathFromUri(BaseApplication.gContext, uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are decoded.
        BitmapFactory.decodeFile(picturePath, options);
        // Integer division, clamped to at least 1. Example on a 1080x1920 screen: a 2160x3840
        // photo gives max(2, 2) = 2 and decodes to 1080x1920; a 540x960 photo gives max(0, 0),
        // raised to 1.
        int scale = Math.max(1, Math.max(options.outWidth / uiWidth, options.outHeight / uiHeight));
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        if (bitmap == null) {
            return null;
        }
        // Factor that fits the bitmap inside the screen and may exceed 1: the 1080x1920 bitmap
        // above gives 1.0, the 540x960 one gives min(2.0, 2.0) = 2.0, so small photos are scaled
        // up.
        float imageScale = Math.min(uiWidth / (bitmap.getWidth() * 1f), uiHeight / (bitmap.getHeight() * 1f));

        int degree;
        try {
            ExifInterface exif = new ExifInterface(picturePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations are applied; flipped or transposed orientations fall
            // to 0, as an unreadable file does.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            degree = 0;
        }

        // Nothing to rotate or scale, so the decoded bitmap is only evened out.
        if (degree == 0 && imageScale == 1) {
            bitmap = fixBitmap(bitmap);

            return bitmap;
        }

        Matrix matrix = new Matrix();
        // Rotation comes first and the uniform scale after it, with filtering on in createBitmap.
        matrix.postRotate(degree);
        matrix.postScale(imageScale, imageScale);

        return fixBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * Scale bitmap up to even width and height if needed
     *
     * @param bitmap source bitmap
     * @return bitmap with even width and height, or null if bitmap is null
     */
    private Bitmap fixBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        boolean isFix = false;
        int fixWidth = bitmap.getWidth();
        int fixHeight = bitmap.getHeight();
        // Example: a 1079x1920 bitmap becomes 1080x1920 through a filtered rescale.
        if (fixWidth % 2 != 0) {
            fixWidth++;
            isFix = true;
        }
        if (fixHeight % 2 != 0) {
            fixHeight++;
            isFix = true;
        }
        if (isFix) {
            bitmap = Bitmap.createScaledBitmap(bitmap, fixWidth, fixHeight, true);
        }
        return bitmap;
    }
}
