/*
 * Computes a pixel's luminance, changes it with one curve for dark tones and another for bright
 * tones, then scales the RGB by new luminance over old luminance. This keeps the ratios between
 * the channels. Both float settings are uploaded as uniforms on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Lightens the shadows and darkens the highlights by luminance. Highlights 1 and shadows 0 leave
 * the image as it is.
 */
public class HighlightShadowFilter extends BasicFilter {
    private static final String UNIFORM_HIGHLIGHTS = "u_Highlights";
    private static final String UNIFORM_SHADOWS = "u_Shadows";
    private float highlights;
    private float shadows;
    private int highlightsHandle;
    private int shadowsHandle;

    public HighlightShadowFilter(float highlights, float shadows) {
        this.highlights = highlights;
        this.shadows = shadows;
    }

    @Override
    protected String getFragmentShader() {
        // Luminance here is 0.3 × (r + g + b). The shadow term is clamped to 0..1, so it can only
        // lighten, and the highlight term to -1..0, so it can only darken. With shadows 0 the
        // shadow term is -0.76 × l² before clamping, so it becomes 0. With shadows 1 and l = 0.25
        // it is 0.5 - 0.19 - 0.25 = 0.06, which lifts the luminance to 0.31. The exponents need
        // shadows above -1 and highlights below 2 to stay finite.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_HIGHLIGHTS + ";\n"
                + "uniform float " + UNIFORM_SHADOWS + ";\n"
                + "const vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float luminance = dot(source.rgb, luminanceWeighting);\n"
                + "  float shadow = clamp((pow(luminance, 1.0 / (u_Shadows + 1.0)) + (-0.76) * pow(luminance, 2.0 / (u_Shadows + 1.0))) - luminance, 0.0, 1.0);\n"
                + "  float highlight = clamp((1.0 - (pow(1.0 - luminance, 1.0 / (2.0 - u_Highlights)) + (-0.8) * pow(1.0 - luminance, 2.0 / (2.0 - u_Highlights)))) - luminance, -1.0, 0.0);\n"
                + "  vec3 result = (luminance + shadow + highlight) * (source.rgb / luminance);\n"
                + "  gl_FragColor = vec4(result, source.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        highlightsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_HIGHLIGHTS);
        shadowsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SHADOWS);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(highlightsHandle, highlights);
        GLES20.glUniform1f(shadowsHandle, shadows);
    }

    /**
     * Both setters only store their value for the next draw.
     */
    public void setHighlight(float highlights) {
        this.highlights = highlights;
    }

    public void setShadow(float shadows) {
        this.shadows = shadows;
    }
}
