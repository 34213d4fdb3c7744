/*
 * Blends every RGB channel toward 1 by one float weight and keeps alpha. The weight is uploaded as
 * a uniform on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Fades the colours toward white: 0 leaves them, 1 makes the image white.
 */
public class FadeFilter extends BasicFilter {
    private static final String UNIFORM_FADE = "u_Fade";
    /**
     * No constructor sets this field, so it stays 0 until setFade is called, and until then the
     * filter passes the image through unchanged.
     */
    private float fade;
    private int fadeHandle;

    @Override
    protected String getFragmentShader() {
        // With fade 0.5, a channel of 0.2 becomes 0.5 + 0.5 × 0.2 = 0.6.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_FADE + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4(vec3(u_Fade) + (1.0 - u_Fade) * color.rgb, color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        fadeHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FADE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(fadeHandle, fade);
    }

    /**
     * Only stores the value for the next draw.
     */
    public void setFade(float fade) {
        this.fade = fade;
    }
}
