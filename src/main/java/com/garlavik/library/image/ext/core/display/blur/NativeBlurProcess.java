package com.garlavik.library.image.ext.core.display.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap into a new one. The native blur library is not shipped, so the blur runs here:
 * three box-blur passes in each direction, which come close to a gaussian blur of the radius.
 */
public class NativeBlurProcess {

    private static final int PASSES = 3;

    /**
     * Returns a blurred copy, or null when the bitmap is missing or recycled. The original stays
     * untouched.
     */
    public Bitmap blur(Bitmap original, float radius) {
        if (original == null || original.isRecycled()) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        int r = Math.max(1, Math.round(radius / PASSES));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with the edge pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[start + clamp(k, length) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int add = in[start + clamp(i + r + 1, length) * step];
                int remove = in[start + clamp(i - r, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                blue += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
