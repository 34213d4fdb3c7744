/*
 * Base for filters that sample neighbouring pixels: it gives the shader the size of one texel in
 * texture coordinates, recomputed on every size change and uploaded on every draw.
 */
package com.weibo.fastimageprocessing.filters;

import android.opengl.GLES20;

public abstract class MultiPixelRenderer extends BasicFilter {

  protected float texelWidth, texelHeight;

  protected static final String UNIFORM_TEXELWIDTH = "u_TexelWidth";
  protected static final String UNIFORM_TEXELHEIGHT = "u_TexelHeight";


  private int texelWidthHandle, texelHeightHandle;


  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    texelWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELWIDTH);
    texelHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELHEIGHT);
  }

  @Override
  protected void handleSizeChange() {
    super.handleSizeChange();
    // A width of 640 gives 1/640 = 0.0015625, the step between adjacent pixel centres; a zero size
    // would give infinity.
    texelWidth = 1.0f / (float) getWidth();
    texelHeight = 1.0f / (float) getHeight();
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform1f(texelWidthHandle, texelWidth);
    GLES20.glUniform1f(texelHeightHandle, texelHeight);
  }

}
