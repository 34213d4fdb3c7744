package com.weibo.image.core.io;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.util.TextureBindUtil;

/**
 * Feeds one bitmap into a chain at the bitmap's own size. The bitmap is uploaded on the GL thread
 * at the next draw.
 */
public class ImageInput extends GLTextureOutputRenderer {
    private Bitmap mBitmap;
    private boolean mNewBitmap;

    public ImageInput() {
        // Bitmaps are uploaded top row first, so the texture is read upside down.
        textureVertices[0] = toBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mNewBitmap = true;
        setRenderSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void drawFrame() {
        if (mNewBitmap && mBitmap != null && !mBitmap.isRecycled()) {
            if (texture_in != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            }
            texture_in = TextureBindUtil.bindBitmap(mBitmap);
            mNewBitmap = false;
            markAsDirty();
        }
        super.drawFrame();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        mNewBitmap = true;
    }
}
