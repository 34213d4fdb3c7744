/*
 * Adds per-pixel pseudo-random noise whose pattern depends only on the texture coordinate, so it
 * stays the same from one frame to the next. adjust turns the slider into a strength that scales
 * the noise, and passShaderValues uploads it on each draw.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * Film grain: adds fixed noise to each pixel, up to a quarter of the brightness range at the high
 * end of the slider.
 */
public class GrainRender extends BasicRender implements IAdjustable {
    private static final String UNIFORM_STRENGTH = "u_Strength";
    private float strength;
    private int strengthHandle;

    @Override
    protected String getFragmentShader() {
        // noise is a fraction minus 0.5, so it runs from -0.5 to just under 0.5. The sum is
        // clamped to 0..1 and the source alpha kept.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_STRENGTH + ";\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
                + "  gl_FragColor = vec4(clamp(source.rgb + noise * " + UNIFORM_STRENGTH + ", 0.0, 1.0), source.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        strengthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_STRENGTH);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(strengthHandle, strength);
    }

    @Override
    public void adjust(int progress, int min, int max) {
        // progress at max gives 0.5, and times the noise that gives at most ±0.25. On 0..100, a
        // progress of 50 gives strength 0.25, i.e. ±0.125. min must differ from max.
        strength = 0.5f * (progress - min) / (max - min);
    }
}
