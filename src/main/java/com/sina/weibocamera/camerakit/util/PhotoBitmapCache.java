/*
 * Singleton cache of photo bitmaps keyed by each photo's hash string, with separate thumbnail and
 * original layers. Each layer is an LRU of nine bitmaps plus a map from key to a file Uri.
 * saveBitmap puts a bitmap into the thumbnail LRU at once, writes it to a file on a background
 * thread and then records that file's Uri. getThumbnail and getOriginal look in the LRU, then in
 * the recorded Uri, then in the photo's own Uri, and cache whatever they decode. Decoding
 * downsamples to the screen size, applies EXIF rotation, fits the image to the screen and rounds
 * odd sides up to even.
 */
package com.sina.weibocamera.camerakit.util;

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
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.task.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PhotoBitmapCache {
    /**
     * Screen size in pixels, read once when the class loads, so a later change of screen
     * orientation does not change the bounds used for decoding.
     */
    private static final Point screenSize = new Point(BaseApplication.instance.getResources().getDisplayMetrics().widthPixels, BaseApplication.instance.getResources().getDisplayMetrics().heightPixels);
    /**
     * LruCache is not given a sizeOf here, so each entry counts as 1, and this caps each layer at
     * nine bitmaps, not nine bytes.
     */
    private final int cacheSize = 9;
    private LruCache<String, Bitmap> thumbnailCache;// photo.hashCodeToHold --> bitmap
    private LruCache<String, Bitmap> originalCache;
    /**
     * thumbnailUris is written from the background task in saveBitmap, so its reads and writes
     * lock on the map itself.
     */
    private HashMap<String, Uri> thumbnailUris;
    private HashMap<String, Uri> originalUris;

    private static PhotoBitmapCache instance = new PhotoBitmapCache();

    private PhotoBitmapCache() {
        thumbnailCache = new LruCache<>(cacheSize);
        originalCache = new LruCache<>(cacheSize);
        thumbnailUris = new HashMap<>();
        originalUris = new HashMap<>();
    }

    public static PhotoBitmapCache getInstance() {
        return instance;
    }

    /**
     * Empties both Uri maps and evicts both LRUs; a saveBitmap task still running can record its
     * Uri after this returns.
     */
    public void clear() {
        synchronized (thumbnailUris) {
            thumbnailUris.clear();
        }
        originalUris.clear();
        thumbnailCache.evictAll();
        originalCache.evictAll();
    }

    public void saveBitmap(final Bitmap bitmap, final JsonPublishPhoto photo) {
        if (bitmap == null || photo == null) {
            return;
        }
        // The key comes from the photo, so two photos with the same hash string share one slot.
        final String key = photo.getHashCodeToHold();
        //将图片保存到系统文件文件中，并且把photo中的imageUri指向该文件
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                String path = BitmapUtils2.saveToFile(bitmap);
                photo.setImageUri(path);
                synchronized (thumbnailUris) {
                    thumbnailUris.put(key, Uri.fromFile(new File(path)));
                }
            }
        }.execute();
        // Runs before the background save finishes, so the bitmap is served from memory while the
        // file and photo.imageUri are not yet set.
        thumbnailCache.put(key, bitmap);
    }

    public Bitmap getThumbnail(JsonPublishPhoto photo) {
        if (photo == null) {
            return null;
        }
        String key = photo.getHashCodeToHold();
        Bitmap bitmap;
        Uri savedUri;
        synchronized (thumbnailUris) {
            savedUri = thumbnailUris.get(key);
        }
        // Lookup order is the thumbnail LRU, then the Uri recorded by saveBitmap, then the photo's
        // own imageUri string.
        if (thumbnailCache.get(key) != null) {//如果之前就已经加载过了图片，直接返回
            bitmap = thumbnailCache.get(key);
        } else if (savedUri != null) {//如果已经拍摄出图片，直接返回
            Uri uri = savedUri;
            // First tries a full-size decode through MediaStore, which logs and swallows any
            // exception; the screen-sized sampled decode runs only if that returns null.
            bitmap = loadBitmapFromUri(uri);
            if (bitmap != null) {
                thumbnailCache.put(key, bitmap);
                return bitmap;
            }
            bitmap = decodeSampledBitmap(screenSize.x, screenSize.y, uri);
            if (bitmap != null) {
                thumbnailCache.put(key, bitmap);
            }

        } else {//否则从photo的imageUri解码
            // Only a non-null result is cached, so a failed decode is retried on the next call.
            Uri uri = Uri.parse(photo.getImageUri());
            bitmap = decodeSampledBitmap(screenSize.x, screenSize.y, uri);
            if (bitmap != null) {
                thumbnailCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap getOriginal(JsonPublishPhoto photo) {
        if (photo == null) {
            return null;
        }
        String key = photo.getHashCodeToHold();
        Bitmap bitmap;
        // Same three-step lookup as getThumbnail, against the original LRU and Uri map, with the
        // photo's original Uri as the last fallback.
        if (originalCache.get(key) != null) {//如果之前就已经加载过了图片，直接返回
            bitmap = originalCache.get(key);
        } else if (originalUris.get(key) != null) {//如果已经拍摄出图片，直接返回
            Uri uri = originalUris.get(key);
            bitmap = loadBitmapFromUri(uri);
            if (bitmap != null) {
                originalCache.put(key, bitmap);
                return bitmap;
            }
            bitmap = decodeSampledBitmap(screenSize.x, screenSize.y, uri);
            if (bitmap != null) {
                originalCache.put(key, bitmap);
            }
        } else {
            Uri uri = photo.getImageUriOriginalUri();
            bitmap = decodeSampledBitmap(screenSize.x, screenSize.y, uri);
            if (bitmap != null) {
                originalCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(BaseApplication.instance.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * In the bounds pass, inJustDecodeBounds fills only outWidth and outHeight and allocates no
     * pixels.
     */
    private Bitmap decodeSampledBitmap(int screenWith, int screenHeight, Uri uri) {
        String path = FileUtils.getPathFromUri(BaseApplication.instance, uri);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int widthScale = options.outWidth / screenWith;
        // Integer division: a 4000x3000 file on a 1080x1920 screen gives 3 and 1, so scale 3.
        // BitmapFactory rounds inSampleSize down to a power of two, so it decodes at half size,
        // 2000x1500. Images smaller than the screen give 0 and are clamped to 1.
        int heightScale = options.outHeight / screenHeight;
        int scale = widthScale > heightScale ? widthScale : heightScale;
        if (scale < 1) {
            scale = 1;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap src = BitmapFactory.decodeFile(path, options);
        // Null when the path cannot be read or decoded as an image.
        if (src == null) {
            return null;
        }

        int rotate = 0;
        float rateScale;

        // Taking the smaller ratio fits the whole image on screen, and the result can exceed 1,
        // which enlarges small images. For example, 2000x1500 on 1080x1920 gives 0.54 and 1.28, so
        // 0.54 is used. For a 90 or 270 degree rotation the ratios use the rotated size.
        float rateWidth = ((float) screenWith) / (((float) src.getWidth()) * 1.0f);
        float rateHeight = ((float) screenHeight) / (((float) src.getHeight()) * 1.0f);
        //保证图片完整填充进screen
        rateScale = rateWidth < rateHeight ? rateWidth : rateHeight;

        // 读取图片的exif，旋转存储数据，保证正确显示
        try {
            // Only the 90, 180 and 270 rotations are mapped; every other EXIF orientation,
            // mirrored ones included, and a read failure leave rotate at 0.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                default:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            rotate = 0;
        }
        // A quarter turn swaps the bitmap's sides, so the screen is compared with the swapped
        // sides: 2000x1500 rotated 90 gives 1080/1500 = 0.72 and 1920/2000 = 0.96, so 0.72 and a
        // 1080x1440 result.
        if (rotate == 90 || rotate == 270) {
            rateWidth = ((float) screenWith) / ((float) src.getHeight());
            rateHeight = ((float) screenHeight) / ((float) src.getWidth());
            rateScale = rateWidth < rateHeight ? rateWidth : rateHeight;
        }

        Bitmap target;
        // The matrix copy is skipped only when nothing rotates and the scale is exactly 1;
        // otherwise rotation and then scaling are applied in one filtered createBitmap.
        if (rotate == 0 && rateScale == 1.0f) {
            target = scaleToEven(src);
        } else {
            Matrix m = new Matrix();
            m.postRotate(rotate);
            m.postScale(rateScale, rateScale);
            target = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            target = scaleToEven(target);
        }
        return target;
    }

    private Bitmap scaleToEven(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean changed = false;
        // An odd side grows by one pixel, so 1081x1441 is stretched to 1082x1442; a bitmap whose
        // sides are already even is returned as is.
        if (width % 2 != 0) {
            width += 1;
            changed = true;
        }
        if (height % 2 != 0) {
            height += 1;
            changed = true;
        }
        if (changed) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
