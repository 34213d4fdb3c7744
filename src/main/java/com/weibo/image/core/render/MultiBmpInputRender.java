package com.weibo.image.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.cache.IBitmapCache;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.util.BitmapUtil;
import com.weibo.image.core.util.TextureBindUtil;

/**
 * Samples the upstream texture on unit 0 plus a fixed list of extra images on units 1..n, named
 * inputImageTexture2..n+1 in the shader. The images come from bitmaps, resource ids or paths and
 * are loaded through the bitmap cache when one is given.
 */
public class MultiBmpInputRender extends BasicRender {
    protected Bitmap[] mBitmaps;
    protected int[] mTextures;
    protected int[] mTextureHandles;
    /**
     * Number of textures including the upstream one; 1 means no extra images.
     */
    protected int mTextureNum = 1;
    protected Context mContext;
    protected int[] mResources;
    protected String[] mPaths;
    protected IBitmapCache mBitmapCache;

    public MultiBmpInputRender() {
    }

    public MultiBmpInputRender(IBitmapCache bitmapCache) {
        mBitmapCache = bitmapCache;
    }

    public MultiBmpInputRender(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            mTextureNum = bitmaps.length + 1;
            mTextureHandles = new int[bitmaps.length];
            mTextures = new int[bitmaps.length];
            mBitmaps = bitmaps;
        }
    }

    public void setImages(Context context, int[] resources) {
        mContext = context;
        if (resources != null) {
            mTextureNum = resources.length + 1;
            mTextureHandles = new int[resources.length];
            mTextures = new int[resources.length];
            mBitmaps = new Bitmap[resources.length];
            mResources = resources;
            mPaths = null;
        }
    }

    public void setImages(Context context, String... paths) {
        mContext = context;
        if (paths != null) {
            mTextureNum = paths.length + 1;
            mTextureHandles = new int[paths.length];
            mTextures = new int[paths.length];
            mBitmaps = new Bitmap[paths.length];
            mPaths = paths;
            mResources = null;
        }
    }

    /**
     * Returns extra image i, loading it (through the cache if any) when missing or recycled.
     */
    protected Bitmap getBitmap(int index) {
        if (mBitmaps[index] == null || mBitmaps[index].isRecycled()) {
            String uri = null;
            if (mResources != null) {
                uri = BitmapUtil.Scheme.DRAWABLE.wrap("" + mResources[index]);
            } else if (mPaths != null) {
                uri = mPaths[index];
            }
            if (uri != null) {
                Bitmap bitmap = mBitmapCache != null ? mBitmapCache.get(uri) : null;
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtil.loadBitmap(mContext, uri);
                    if (mBitmapCache != null) {
                        mBitmapCache.put(uri, bitmap);
                    }
                }
                mBitmaps[index] = bitmap;
            }
        }
        return mBitmaps[index];
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < mTextureNum - 1; i++) {
            mTextureHandles[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int i = 0; i < mTextureNum - 1; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(mTextureHandles[i], i + 1);
        }
    }

    /**
     * Uploads each extra image once, on the first frame that finds its texture missing.
     */
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        for (int i = 0; i < mTextureNum - 1; i++) {
            if (mTextures[i] == 0) {
                mTextures[i] = TextureBindUtil.bindBitmap(getBitmap(i));
            }
        }
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
    }

    /**
     * Frees the textures; cached bitmaps stay in the cache for other renders.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mTextures != null) {
            for (int i = 0; i < mTextures.length; i++) {
                if (mTextures[i] != 0) {
                    GLES20.glDeleteTextures(1, new int[]{mTextures[i]}, 0);
                    mTextures[i] = 0;
                }
            }
        }
    }
}
