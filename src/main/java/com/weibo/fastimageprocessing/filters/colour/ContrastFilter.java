/*
 * Stretches or flattens every RGB channel around mid grey by one float factor and keeps alpha. The
 * factor is uploaded as a uniform on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Scales each channel around 0.5 by the contrast; 1 leaves the image as it is.
 */
public class ContrastFilter extends BasicFilter {
    private static final String UNIFORM_CONTRAST = "u_Contrast";
    private float contrast;
    private int contrastHandle;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected String getFragmentShader() {
        // Mid grey is the fixed point. With contrast 2, 0.5 stays 0.5 and 0.8 becomes (0.3 × 2) +
        // 0.5 = 1.1. Contrast 0 turns every channel into 0.5.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_CONTRAST + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4((color.rgb - vec3(0.5)) * u_Contrast + vec3(0.5), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        contrastHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_CONTRAST);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(contrastHandle, contrast);
    }

    /**
     * Only stores the value; it is used at the next draw.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
