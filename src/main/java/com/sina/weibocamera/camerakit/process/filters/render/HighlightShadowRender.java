/*
 * Applies a shadow and highlight correction on the GPU in one fragment shader. For each pixel it
 * computes a grey level, derives a shadow lift of zero or more and a highlight cut of zero or
 * less, and rescales the pixel's colour so its grey level becomes the corrected one.
 * initShaderHandles reads the two uniform locations from programHandle, so it runs after the base
 * class has built the program. passShaderValues copies the current highlights and shadows fields
 * into those locations on each draw. adjust, here and in subclasses, only rewrites the fields, so
 * a change shows on the next draw.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * Lightens the shadows and darkens the highlights by luminance. Highlights 1 and shadows 0 leave
 * the image unchanged.
 */
public class HighlightShadowRender extends BasicRender implements IAdjustable {
    private static final String UNIFORM_HIGHLIGHTS = "u_Highlights";
    private static final String UNIFORM_SHADOWS = "u_Shadows";
    /**
     * Protected so subclasses that move only one of the two values can write it in their own
     * adjust.
     */
    protected float highlights;
    protected float shadows;
    private int highlightsHandle;
    private int shadowsHandle;

    public HighlightShadowRender(float highlights, float shadows) {
        this.highlights = highlights;
        this.shadows = shadows;
    }

    @Override
    protected String getFragmentShader() {
        // shadow is clamped to 0..1 and highlight to -1..0, so the first can only brighten and the
        // second only darken. With shadows 0 the shadow term is l - 0.76*l² - l = -0.76*l²,
        // clamped to 0. With highlights 1 the highlight term is 0.8*(1-l)², clamped to 0. That is
        // why 1 and 0 are neutral. The last line scales rgb by new grey over old grey, so the
        // channels keep their ratios.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_HIGHLIGHTS + ";\n"
                + "uniform float " + UNIFORM_SHADOWS + ";\n"
                + "const vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float luminance = dot(source.rgb, luminanceWeighting);\n"
                + "  float shadow = clamp((pow(luminance, 1.0 / (" + UNIFORM_SHADOWS + " + 1.0)) + (-0.76) * pow(luminance, 2.0 / ("
                + UNIFORM_SHADOWS + " + 1.0))) - luminance, 0.0, 1.0);\n"
                + "  float highlight = clamp((1.0 - (pow(1.0 - luminance, 1.0 / (2.0 - " + UNIFORM_HIGHLIGHTS + ")) + (-0.8) * pow(1.0 - luminance, 2.0 / (2.0 - "
                + UNIFORM_HIGHLIGHTS + ")))) - luminance, -1.0, 0.0);\n"
                + "  vec3 result = vec3(0.0) + (luminance + shadow + highlight) * ((source.rgb - vec3(0.0)) / (luminance - 0.0));\n"
                + "  gl_FragColor = vec4(result, source.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        // The base look-ups run first; both handles come from the same programHandle, and a name
        // that doesn't match the shader text gives location -1.
        super.initShaderHandles();
        highlightsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_HIGHLIGHTS);
        shadowsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SHADOWS);
    }

    @Override
    protected void passShaderValues() {
        // The base values go first, then the two floats exactly as the fields hold them at draw
        // time.
        super.passShaderValues();
        GLES20.glUniform1f(highlightsHandle, highlights);
        GLES20.glUniform1f(shadowsHandle, shadows);
    }

    /**
     * The share of the range lifts the shadows and lowers the highlights alike: at the end,
     * shadows 1 and highlights 0.
     */
    @Override
    public void adjust(int progress, int min, int max) {
        // Example: progress 30 in 0..100 gives share 0.3, so shadows 0.3 and highlights 0.7.
        float share = (progress - min) * 1.0f / (max - min);
        shadows = share;
        highlights = 1.0f - share;
    }
}
