/*
 * Replaces pixels of the incoming image with a second bitmap wherever a first mask bitmap marks
 * them. setMaskBmp only stores the bitmaps; newTextureReady turns each stored bitmap into a fresh
 * GL texture before forwarding the frame; passShaderValues binds those textures; destroy deletes
 * whatever textures remain.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.helper.ImageHelper;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

/**
 * Brush mask blend: where the first mask's blue channel lies in (0, 0.8) the pixel comes from the
 * second mask, elsewhere the image is kept. The masks are uploaded again on each frame, so new
 * strokes show on the next one.
 */
public class PixelBlendFilter extends BasicFilter {
    /**
     * Slot 0 holds the marking mask and slot 1 the replacement; slot i feeds sampler
     * inputImageTexture(i + 1) on texture unit 1 + i.
     */
    private static final int MASK_NUM = 2;
    private Bitmap[] mMasks = new Bitmap[MASK_NUM];
    private int[] mTextureHandle = new int[MASK_NUM];
    /**
     * A value of 0 means no texture is held for that slot.
     */
    private int[] mTexture = new int[MASK_NUM];

    @Override
    protected String getFragmentShader() {
        // Mask lookups flip y: bitmap rows are uploaded top row first.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture1;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  vec2 maskCoordinate = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
                + "  vec4 original = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec4 mask = texture2D(inputImageTexture1, maskCoordinate);\n"
                + "  vec4 replace = texture2D(inputImageTexture2, maskCoordinate);\n"
                + "  if (mask.b > 0.0 && mask.b < 0.8) {\n"
                + "    gl_FragColor = replace;\n"
                + "  } else {\n"
                + "    gl_FragColor = original;\n"
                + "  }\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < MASK_NUM; i++) {
            // Names start at 1 because inputImageTexture on unit 0 is the incoming frame.
            mTextureHandle[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 1));
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        for (int i = 0; i < MASK_NUM; i++) {
            // The previous upload is deleted before a new one is made, so uploading on each frame
            // does not pile up textures.
            if (mTexture[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTexture[i]}, 0);
                mTexture[i] = 0;
            }
            // A slot with no usable bitmap stays 0 after the delete above.
            if (mMasks[i] != null && !mMasks[i].isRecycled()) {
                mTexture[i] = ImageHelper.bitmapToTexture(mMasks[i]);
            }
        }
        // Passes true whatever the caller gave, so the freshly uploaded masks count as new data
        // even when the source frame is unchanged.
        super.newTextureReady(texture, source, true);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int i = 0; i < MASK_NUM; i++) {
            // Units start at 1 so unit 0 stays with the incoming frame.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[i]);
            GLES20.glUniform1i(mTextureHandle[i], i + 1);
        }
    }

    /**
     * A null or recycled bitmap leaves the earlier one in its place.
     */
    public void setMaskBmp(Bitmap mask, Bitmap replaceMask) {
        // Only the reference is kept; the bitmap is read again at the next newTextureReady, so
        // drawing into it later changes the next frame.
        if (mask != null && !mask.isRecycled()) {
            mMasks[0] = mask;
        }
        if (replaceMask != null && !replaceMask.isRecycled()) {
            mMasks[1] = replaceMask;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the textures from the last upload; the stored bitmaps are left to the caller.
        for (int i = 0; i < MASK_NUM; i++) {
            if (mTexture[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTexture[i]}, 0);
                mTexture[i] = 0;
            }
        }
    }
}
