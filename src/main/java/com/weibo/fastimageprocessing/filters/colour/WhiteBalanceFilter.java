/*
 * Converts each pixel to YIQ, shifts its tint there and converts back to RGB. It then blends
 * toward a warm-toned version of the pixel by the temperature. Both floats are uploaded as
 * uniforms on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * White balance: the temperature warms the picture toward orange (above 0) or cools it (below
 * 0); the tint moves it along green and magenta.
 */
public class WhiteBalanceFilter extends BasicFilter {
    private static final String UNIFORM_TEMPERATURE = "u_Temperature";
    private static final String UNIFORM_TINT = "u_Tint";
    private float temperature;
    private float tint;
    private int temperatureHandle;
    private int tintHandle;

    public WhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    @Override
    protected String getFragmentShader() {
        // GLSL mat3 constructors fill the matrix column by column. The tint moves the third YIQ
        // component by tint × 0.05226, clamped to ±0.5226. Each channel c is then combined with a
        // fixed warm colour w: below 0.5 the result is 2 × c × w, otherwise 1 - 2 × (1 - c) × (1 -
        // w). Blue 0.3 becomes 0, blue 0.7 becomes 0.4, and red 0.4 becomes 0.744. Temperature 0
        // returns the tinted RGB, 1 returns the warm version, and negative values extrapolate away
        // from it.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_TEMPERATURE + ";\n"
                + "uniform float " + UNIFORM_TINT + ";\n"
                + "const vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
                + "const mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n"
                + "const mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 yiq = RGBtoYIQ * source.rgb;\n"
                + "  yiq.b = clamp(yiq.b + u_Tint * 0.5226 * 0.1, -0.5226, 0.5226);\n"
                + "  vec3 rgb = YIQtoRGB * yiq;\n"
                + "  vec3 processed = vec3(\n"
                + "      (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n"
                + "      (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n"
                + "      (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n"
                + "  gl_FragColor = vec4(mix(rgb, processed, u_Temperature), source.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        temperatureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEMPERATURE);
        tintHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TINT);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(temperatureHandle, temperature);
        GLES20.glUniform1f(tintHandle, tint);
    }

    /**
     * Both setters only store their values for the next draw.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }
}
