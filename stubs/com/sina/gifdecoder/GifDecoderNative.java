package com.sina.gifdecoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native "gifdecoder" library behind GifDecoder. The GIF is decoded by Glide's
 * Java GIF decoder; handles are keys of the decoders opened here.
 */
final class GifDecoderNative {

    private static final Map<Long, StandardGifDecoder> decoders = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    private GifDecoderNative() {
    }

    /** Opens the file and writes its width and height into size; returns the handle. */
    static long loadGifFile(String path, int[] size, int chunkSize) throws GifException {
        StandardGifDecoder decoder = new StandardGifDecoder(new PlainBitmapProvider());
        byte[] data = new byte[(int) new File(path).length()];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new GifException();
        }
        if (decoder.read(data) != StandardGifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new GifException();
        }
        size[0] = decoder.getWidth();
        size[1] = decoder.getHeight();
        long handle = lastHandle.incrementAndGet();
        decoders.put(handle, decoder);
        return handle;
    }

    /**
     * Draws the next frame into the bitmap. Returns the frame's delay in ms, with the lowest bit
     * set when the frame ends a loop of the animation.
     */
    static long updateFrame(long handle, Bitmap bitmap) {
        StandardGifDecoder decoder = decoders.get(handle);
        if (decoder == null || bitmap.isRecycled()) {
            return 0;
        }
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        if (frame == null) {
            return 0;
        }
        int width = Math.min(frame.getWidth(), bitmap.getWidth());
        int height = Math.min(frame.getHeight(), bitmap.getHeight());
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        int index = decoder.getCurrentFrameIndex();
        long delay = decoder.getDelay(index) & ~1L;
        return index == decoder.getFrameCount() - 1 ? delay | 1 : delay;
    }

    static void recycle(long handle) {
        StandardGifDecoder decoder = decoders.remove(handle);
        if (decoder != null) {
            decoder.clear();
        }
    }

    /** Allocates plainly; nothing is pooled. */
    private static class PlainBitmapProvider implements BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
