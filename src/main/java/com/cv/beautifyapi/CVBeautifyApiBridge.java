/*
 * Declares the beautify library's C entry points as a JNA Library interface, so Java passes byte
 * buffers and handles straight to native code. A caller gets a handle from cv_beautify_create with
 * a model path and passes it to the face operations: eye enlarging, face shrinking, smoothing, or
 * shrinking and enlarging in one call. cv_beautify_destroy releases the handle. The whole-image
 * tone, smoothing and whitening calls take no handle. The image calls read the in buffer and write
 * into out, for the given pixel format and size.
 */
package com.cv.beautifyapi;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The beautify library's C functions, called through JNA. The native library is not shipped, so
 * the instance is its stand-in, CVBeautifyNative.
 */
public interface CVBeautifyApiBridge extends Library {

    /**
     * One shared instance for every caller. As a field of an interface it is static and final, and
     * is set when the interface is first initialized.
     */
    CVBeautifyApiBridge BEAUTIFYSDK_INSTANCE = new CVBeautifyNative();

    Pointer cv_beautify_create(String modelPath);

    void cv_beautify_destroy(Pointer handle);

    void cv_beautify_color_convert(byte[] src, byte[] dst, int width, int height, int format);

    int cv_beautify_enlarge_eye(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                int rotate, byte[] out, float strength);

    int cv_beautify_shrink_face(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                int rotate, byte[] out, float strength);

    int cv_beautify_smooth_face(Pointer handle, byte[] in, int pixelFormat, int width, int height,
                                int rotate, byte[] out, float strength);

    int cv_beautify_shrink_face_enlarge_eye(Pointer handle, byte[] in, int pixelFormat, int width,
                                            int height, int rotate, byte[] out, float shrinkStrength,
                                            float enlargeStrength);

    int cv_beautify_pink_tone_full(byte[] in, int pixelFormat, int width, int height, byte[] out);

    int cv_beautify_smooth_full(byte[] in, int pixelFormat, int width, int height, byte[] out,
                                float strength);

    int cv_beautify_whiten_full(byte[] in, int pixelFormat, int width, int height, byte[] out,
                                float strength);

    int cv_beautify_whiten_and_tone_full(byte[] in, int pixelFormat, int width, int height,
                                         byte[] out, float whiten, float tone);
}
