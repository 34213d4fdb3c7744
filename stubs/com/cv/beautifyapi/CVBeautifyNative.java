/*
 * Implements the bridge in plain Java: cv_beautify_create gives a null handle and
 * cv_beautify_destroy does nothing. cv_beautify_color_convert handles six format codes pixel by
 * pixel, and for any other code it returns without writing. The effect calls copy in to out when
 * the two are different arrays.
 */
package com.cv.beautifyapi;

import com.sun.jna.Pointer;

/**
 * Stand-in for the native beautify library. Colour conversions between the formats the callers
 * use are done for real; the face and skin effects hand their input on unchanged and report
 * success (0).
 */
final class CVBeautifyNative implements CVBeautifyApiBridge {

    @Override
    public Pointer cv_beautify_create(String modelPath) {
        return null;
    }

    @Override
    public void cv_beautify_destroy(Pointer handle) {
    }

    @Override
    public void cv_beautify_color_convert(byte[] src, byte[] dst, int width, int height, int format) {
        int pixels = width * height;
        int[] rgb = new int[3];
        for (int i = 0; i < pixels; i++) {
            switch (format) {
                case CVConvertFormat.CV_NV21_BGRA:
                    nv21(src, width, height, i, rgb);
                    put(dst, i * 4, rgb[2], rgb[1], rgb[0], 255);
                    break;
                case CVConvertFormat.CV_NV21_BGR:
                    nv21(src, width, height, i, rgb);
                    put(dst, i * 3, rgb[2], rgb[1], rgb[0], -1);
                    break;
                case CVConvertFormat.CV_NV21_RGBA:
                    nv21(src, width, height, i, rgb);
                    put(dst, i * 4, rgb[0], rgb[1], rgb[2], 255);
                    break;
                case CVConvertFormat.CV_BGRA_NV21:
                    bgraToNv21(src, dst, width, height, i);
                    break;
                case CVConvertFormat.CV_BGR_RGBA:
                    // Backwards, so src and dst may be the same array.
                    int j = pixels - 1 - i;
                    put(dst, j * 4, src[j * 3 + 2] & 0xff, src[j * 3 + 1] & 0xff, src[j * 3] & 0xff, 255);
                    break;
                case CVConvertFormat.CV_BGRA_RGBA:
                case CVConvertFormat.CV_RGBA_BGRA:
                    put(dst, i * 4, src[i * 4 + 2] & 0xff, src[i * 4 + 1] & 0xff, src[i * 4] & 0xff,
                            src[i * 4 + 3] & 0xff);
                    break;
                default:
                    return;
            }
        }
    }

    /** BT.601 YUV of pixel i of an NV21 image (Y plane, then interleaved V and U) to RGB. */
    private static void nv21(byte[] src, int width, int height, int i, int[] rgb) {
        int x = i % width;
        int y = i / width;
        int uv = width * height + (y / 2) * width + (x & ~1);
        float luma = src[i] & 0xff;
        float v = (src[uv] & 0xff) - 128;
        float u = (src[uv + 1] & 0xff) - 128;
        rgb[0] = clamp(luma + 1.402f * v);
        rgb[1] = clamp(luma - 0.344f * u - 0.714f * v);
        rgb[2] = clamp(luma + 1.772f * u);
    }

    /**
     * Pixel i of a BGRA image into an NV21 image, the inverse of nv21(): its luma, and for the
     * top-left pixel of each 2x2 block the block's V and U.
     */
    private static void bgraToNv21(byte[] src, byte[] dst, int width, int height, int i) {
        int b = src[i * 4] & 0xff;
        int g = src[i * 4 + 1] & 0xff;
        int r = src[i * 4 + 2] & 0xff;
        float luma = 0.299f * r + 0.587f * g + 0.114f * b;
        dst[i] = (byte) clamp(luma);
        int x = i % width;
        int y = i / width;
        if ((x & 1) == 0 && (y & 1) == 0) {
            int uv = width * height + (y / 2) * width + x;
            dst[uv] = (byte) clamp((r - luma) / 1.402f + 128);
            dst[uv + 1] = (byte) clamp((b - luma) / 1.772f + 128);
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static void put(byte[] dst, int offset, int c0, int c1, int c2, int c3) {
        dst[offset] = (byte) c0;
        dst[offset + 1] = (byte) c1;
        dst[offset + 2] = (byte) c2;
        if (c3 >= 0) {
            dst[offset + 3] = (byte) c3;
        }
    }

    private static int passThrough(byte[] in, byte[] out) {
        if (in != out) {
            System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        }
        return 0;
    }

    @Override
    public int cv_beautify_enlarge_eye(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                       int rotate, byte[] out, float strength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_shrink_face(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                       int rotate, byte[] out, float strength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_smooth_face(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                       int rotate, byte[] out, float strength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_shrink_face_enlarge_eye(Pointer handle, byte[] in, int pixelFormat, int width,
                                                   int height, int rotate, byte[] out, float shrinkStrength,
                                                   float enlargeStrength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_pink_tone_full(byte[] in, int pixelFormat, int width, int height, byte[] out) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_smooth_full(byte[] in, int pixelFormat, int width, int height, byte[] out,
                                       float strength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_whiten_full(byte[] in, int pixelFormat, int width, int height, byte[] out,
                                       float strength) {
        return passThrough(in, out);
    }

    @Override
    public int cv_beautify_whiten_and_tone_full(byte[] in, int pixelFormat, int width, int height,
                                                byte[] out, float whiten, float tone) {
        return passThrough(in, out);
    }
}
