/*
 * Moves every pixel's RGB toward or away from its own grey by one float and keeps alpha. The float
 * is uploaded as a uniform on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Mixes each colour with its grey: saturation 0 is grey, 1 leaves the image, above 1 is more
 * vivid.
 */
public class SaturationFilter extends BasicFilter {
    private static final String UNIFORM_SATURATION = "u_Saturation";
    private float saturation;
    private int saturationHandle;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected String getFragmentShader() {
        // The luminance weights sum to 1, so a grey pixel keeps its value. mix gives l + (c - l) ×
        // s: with l = 0.4 and a channel of 0.6, saturation 2 gives 0.8, and saturation 0 gives 0.4
        // for every channel.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_SATURATION + ";\n"
                + "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float luminance = dot(color.rgb, luminanceWeighting);\n"
                + "  gl_FragColor = vec4(mix(vec3(luminance), color.rgb, u_Saturation), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        saturationHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SATURATION);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(saturationHandle, saturation);
    }

    /**
     * Only stores the value; the shader sees it at the next draw.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
