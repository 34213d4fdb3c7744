package com.sina.gifdecoder;

import android.graphics.Bitmap;

public class GifDecoder {
    private final int chunkSize = 15;
    private String filePath;
    private FrameListener listener;
    private long nativeHandle = 0;

    public interface FrameListener {
    }

    // The native "gifdecoder" library is not shipped; its stand-in GifDecoderNative does the work.
    private long nativeLoadGifFile(String path, int[] size, int chunkSize) throws GifException {
        return GifDecoderNative.loadGifFile(path, size, chunkSize);
    }

    private void nativeRecycle(long handle) {
        GifDecoderNative.recycle(handle);
    }

    private long nativeUpdateFrame(long handle, Bitmap bitmap) {
        return GifDecoderNative.updateFrame(handle, bitmap);
    }

    /**
     * The native load writes the width into size[0] and the height into size[1], which is how
     * GifDrawable reads them. Every later call on this object uses the returned handle.
     */
    public synchronized boolean loadFile(String path, int[] size) throws GifException {
        this.filePath = path;
        this.nativeHandle = nativeLoadGifFile(path, size, 15);
        return true;
    }

    public synchronized long updateFrame(Bitmap bitmap) {
        return nativeUpdateFrame(this.nativeHandle, bitmap);
    }

    public synchronized void recycle() {
        nativeRecycle(this.nativeHandle);
    }

    public void setListener(FrameListener frameListener) {
        this.listener = frameListener;
    }
}
