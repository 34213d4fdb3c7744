/*
 * Multiplies every RGB channel by a power of two set by one float and keeps alpha. The float is
 * uploaded as a uniform on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Exposure in stops: each channel is multiplied by 2 to the power of the exposure; 0 leaves the
 * image as it is.
 */
public class ExposureFilter extends BasicFilter {
    private static final String UNIFORM_EXPOSURE = "u_Exposure";
    private float exposure;
    private int exposureHandle;

    public ExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    @Override
    protected String getFragmentShader() {
        // Exposure 1 doubles a channel (0.3 becomes 0.6) and -1 halves it (0.3 becomes 0.15). The
        // product is not clamped in the shader.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_EXPOSURE + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4(color.rgb * pow(2.0, u_Exposure), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        exposureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXPOSURE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(exposureHandle, exposure);
    }

    /**
     * Only stores the value; the shader sees it at the next passShaderValues call.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
