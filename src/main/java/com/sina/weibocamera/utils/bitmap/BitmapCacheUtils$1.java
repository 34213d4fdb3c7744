package com.sina.weibocamera.utils.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCacheUtils$1 extends LruCache<String, Bitmap> {
    final BitmapCacheUtils this$0;

    /**
     * maxSize is compared against the summed sizeOf values, so here it is a byte budget.
     */
    BitmapCacheUtils$1(BitmapCacheUtils bitmapCacheUtils, int maxSize) {
        super(maxSize);
        this.this$0 = bitmapCacheUtils;
    }

    // Entries are weighed by the bitmap's pixel memory in bytes
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
