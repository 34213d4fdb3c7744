package com.weibo.fastimageprocessing.output;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * End of a chain that reads each frame it receives back into a bitmap for the callback, on the GL
 * thread. Its render size is the size of the bitmap.
 */
public class BitmapOutput extends BasicFilter {
    private BitmapOutputCallback mCallback;

    public interface BitmapOutputCallback {
        void bitmapCreated(Bitmap bitmap);
    }

    public void setBitmapOutputCallback(BitmapOutputCallback callback) {
        mCallback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        markAsDirty();
        super.newTextureReady(texture, source, newData);
        if (frameBuffer == null || mCallback == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // GL rows run bottom up and hold RGBA bytes; bitmap rows run top down as ARGB ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                pixels[row + x] = ((buffer.get(i + 3) & 0xff) << 24) | ((buffer.get(i) & 0xff) << 16)
                        | ((buffer.get(i + 1) & 0xff) << 8) | (buffer.get(i + 2) & 0xff);
            }
        }
        mCallback.bitmapCreated(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }
}
