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
    private long nativeLoadGifFile(String str, int[] iArr, int i) throws GifException {
        return GifDecoderNative.loadGifFile(str, iArr, i);
    }

    private void nativeRecycle(long j) {
        GifDecoderNative.recycle(j);
    }

    private long nativeUpdateFrame(long j, Bitmap bitmap) {
        return GifDecoderNative.updateFrame(j, bitmap);
    }

    /**
     * The native load writes the width into iArr[0] and the height into iArr[1], which is how
     * GifDrawable reads them. Every later call on this object uses the returned handle.
     */
    public synchronized boolean loadFile(String str, int[] iArr) throws GifException {
        this.filePath = str;
        this.nativeHandle = nativeLoadGifFile(str, iArr, 15);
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
