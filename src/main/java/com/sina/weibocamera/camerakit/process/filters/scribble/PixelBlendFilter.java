/*
 * Replaces pixels of the input image with pixels from a second image wherever a selector mask
 * allows it, using an OpenGL ES 2.0 fragment shader. Callers hand over two bitmaps through
 * setMaskBmp. On every newTextureReady the filter deletes its old mask textures and uploads the
 * current bitmaps again. It then takes its size from the source and draws. During the draw,
 * passShaderValues binds the input to unit 0 and the masks to units 1 and 2, so initShaderHandles
 * must have run on the same GL context first.
 */
package com.sina.weibocamera.camerakit.process.filters.scribble;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;

public class PixelBlendFilter extends BasicRender {
    /**
     * Sets the length of all three arrays below. Index 0 holds the selector mask and index 1 the
     * replacement image. The shader declares only inputImageTexture1 and inputImageTexture2, so
     * changing this count also needs new samplers in the shader.
     */
    private int mMaskNum = 2;
    private Bitmap[] mMasks = new Bitmap[mMaskNum];
    private int[] mTextureHandle = new int[mMaskNum];
    private int[] mTexture = new int[mMaskNum];

    /**
     * Needs a current GL context. It leaves the new texture bound on whatever unit is active, with
     * linear filtering and repeat wrapping. The caller owns the returned id and must delete it.
     */
    public static int bindBitmap(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    @Override
    public void destroy() {
        super.destroy();
        // Zeroing each slot after deleting it means a second destroy, or a later newTextureReady,
        // will not delete the same id again.
        for (int i = 0; i < mTexture.length; i++) {
            if (mTexture[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTexture[i]}, 0);
                mTexture[i] = 0;
            }
        }
    }

    /**
     * Where the first mask's blue channel lies in (0, 0.8), the pixel is taken
     * from the second mask; elsewhere the original image is kept.
     */
    @Override
    protected String getFragmentShader() {
        // Masks are read at a y-flipped coordinate while the input is not, so input point (0.3,
        // 0.1) samples the masks at (0.3, 0.9). Both bounds are strict, so a blue of exactly 0.0
        // keeps the original pixel.
        return "precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture1;\nuniform sampler2D inputImageTexture2;\nvarying vec2 textureCoordinate;\nvoid main(){\n   highp vec2 textureCoord = vec2(textureCoordinate.x,1.0-textureCoordinate.y);\n   vec4 originalImageColor = texture2D(inputImageTexture, textureCoordinate);\n   vec4 maskImageColor = texture2D(inputImageTexture1, textureCoord );\n   vec4 maskImage2Color = texture2D(inputImageTexture2, textureCoord );\n   if(maskImageColor.b > 0.0 && maskImageColor.b < 0.8){\n     gl_FragColor = maskImage2Color;\n   }else{\n     gl_FragColor = originalImageColor;\n   }\n}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < mMaskNum; i++) {
            // Index i here lines up with mTexture[i] and unit GL_TEXTURE1 + i in passShaderValues.
            mTextureHandle[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 1));
        }
    }

    @Override
    public void newTextureReady(int texture_in, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        this.texture_in = texture_in;
        // Mask textures are rebuilt on every frame, so a bitmap passed to setMaskBmp shows up on
        // the next frame. A null or recycled bitmap leaves its slot at 0, and texture 0 is then
        // bound for that sampler.
        for (int i = 0; i < mTexture.length; i++) {
            if (mTexture[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTexture[i]}, 0);
                mTexture[i] = 0;
            }
            if (mMasks[i] != null && !mMasks[i].isRecycled()) {
                mTexture[i] = bindBitmap(mMasks[i]);
            }
        }
        // The size is copied from the source before drawing so the output matches the input frame.
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Masks are bound to texture units 1 and up; unit 0 holds the input image.
        for (int i = 0; i < mMaskNum; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[i]);
            GLES20.glUniform1i(mTextureHandle[i], i + 1);
        }
    }

    /**
     * A null or recycled argument is ignored and the earlier bitmap for that slot is kept. The
     * bitmaps are stored, not uploaded, so they must stay unrecycled until the next
     * newTextureReady.
     */
    public void setMaskBmp(Bitmap mask, Bitmap replaceMask) {
        if (mask != null && !mask.isRecycled()) {
            mMasks[0] = mask;
        }
        if (replaceMask != null && !replaceMask.isRecycled()) {
            mMasks[1] = replaceMask;
        }
    }
}
