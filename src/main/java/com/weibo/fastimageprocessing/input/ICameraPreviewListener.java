package com.weibo.fastimageprocessing.input;

/**
 * Told once the camera input has started the camera's preview, on the GL thread.
 */
public interface ICameraPreviewListener {
    void startPreview();
}
