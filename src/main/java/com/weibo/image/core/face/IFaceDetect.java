package com.weibo.image.core.face;

/**
 * Finds faces in camera, video or still frames; returns null when none is found.
 */
public interface IFaceDetect {
    Face[] trackCamera(byte[] nv21, int width, int height, int orient);

    Face[] trackVideo(byte[] nv21, int width, int height, int orient);

    Face[] trackBitmap(byte[] rgba, int width, int height, int orient);

    void destroy();
}
