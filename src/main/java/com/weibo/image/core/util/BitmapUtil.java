package com.weibo.image.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads the images renders use from URIs: "drawable://id", "assets://path",
 * "file:///android_asset/path", "file:///path" or a plain file path.
 */
public class BitmapUtil {
    private static final String ANDROID_ASSET = "file:///android_asset/";

    public enum Scheme {
        FILE("file://"), ASSETS("assets://"), DRAWABLE("drawable://");

        private final String scheme;

        Scheme(String scheme) {
            this.scheme = scheme;
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.startsWith(scheme);
        }

        public String wrap(String path) {
            return scheme + path;
        }

        public String crop(String uri) {
            return uri.substring(scheme.length());
        }
    }

    /**
     * @return the decoded bitmap, or null when the URI can't be read
     */
    public static Bitmap loadBitmap(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        try {
            if (uri.startsWith(ANDROID_ASSET) || Scheme.ASSETS.belongsTo(uri)) {
                String path = uri.startsWith(ANDROID_ASSET) ? uri.substring(ANDROID_ASSET.length()) : Scheme.ASSETS.crop(uri);
                InputStream in = context.getAssets().open(path);
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } else if (Scheme.DRAWABLE.belongsTo(uri)) {
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(Scheme.DRAWABLE.crop(uri)), options);
            } else if (Scheme.FILE.belongsTo(uri)) {
                return BitmapFactory.decodeFile(Scheme.FILE.crop(uri), options);
            }
            return BitmapFactory.decodeFile(uri, options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
