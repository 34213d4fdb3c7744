/*
 * Adds one float offset to the red, green and blue of every pixel and keeps alpha. The value is
 * held in a field and sent to the shader as a uniform each time the program draws.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Adds the brightness, -1 to 1, to each colour channel; 0 leaves the image as it is.
 */
public class BrightnessFilter extends BasicFilter {
    private static final String UNIFORM_BRIGHTNESS = "u_Brightness";
    private float brightness;
    private int brightnessHandle;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected String getFragmentShader() {
        // The sum is not clamped in the shader: a channel of 0.8 with brightness 0.3 comes out as
        // 1.1.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_BRIGHTNESS + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4(color.rgb + vec3(u_Brightness), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // glGetUniformLocation returns -1 if the name is missing from the program, and GL then
        // ignores uploads to that location.
        brightnessHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_BRIGHTNESS);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(brightnessHandle, brightness);
    }

    /**
     * Only stores the value; the shader receives it at the next passShaderValues call.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
