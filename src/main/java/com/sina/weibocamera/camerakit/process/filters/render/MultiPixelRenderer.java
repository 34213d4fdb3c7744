/*
 * Base for shaders that sample neighbouring pixels. It keeps the size of one texel in texture
 * coordinates and uploads it as the u_TexelWidth and u_TexelHeight uniforms. The sizes are
 * recomputed on each size change, the locations are looked up once the program exists, and both
 * values are uploaded on every pass.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.render.BasicRender;

public abstract class MultiPixelRenderer extends BasicRender {

    protected static final String UNIFORM_TEXELWIDTH = "u_TexelWidth";
    protected static final String UNIFORM_TEXELHEIGHT = "u_TexelHeight";

    protected float texelWidth;

    protected float texelHeight;

    private int texelWidthHandle;

    private int texelHeightHandle;

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();

        // One texel spans 1/width of the 0..1 coordinate range, so a width of 720 gives about
        // 0.00139.
        texelWidth = 1.0f/(float)getWidth();
        texelHeight = 1.0f/(float)getHeight();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        // A subclass shader must declare these uniforms. A missing one yields location -1, and GL
        // ignores uploads to -1.
        texelWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELWIDTH);
        texelHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELHEIGHT);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        GLES20.glUniform1f(texelWidthHandle, texelWidth);
        GLES20.glUniform1f(texelHeightHandle, texelHeight);
    }
}
