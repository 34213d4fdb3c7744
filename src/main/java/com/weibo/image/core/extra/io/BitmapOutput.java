package com.weibo.image.core.extra.io;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * End of a chain that reads the frame it receives back into a bitmap and hands it to the callback,
 * on the GL thread.
 */
public class BitmapOutput extends BasicRender {
    private final BitmapOutputCallback mCallback;

    public interface BitmapOutputCallback {
        void bitmapOutput(Bitmap bitmap);
    }

    public BitmapOutput(BitmapOutputCallback callback) {
        mCallback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        markAsDirty();
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
        if (frameBuffer == null) {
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
                int r = buffer.get(i) & 0xff;
                int g = buffer.get(i + 1) & 0xff;
                int b = buffer.get(i + 2) & 0xff;
                int a = buffer.get(i + 3) & 0xff;
                pixels[row + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        mCallback.bitmapOutput(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }
}
