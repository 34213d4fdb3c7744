/*
 * Blends each pixel between its grey value and its own colour by one saturation factor in a
 * fragment shader. The grey value weights the channels unequally, with green weighted most. adjust
 * sets the factor from a slider, and passShaderValues sends it on each draw to the location
 * initShaderHandles looked up.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * Moves each colour toward or away from its grey (luminance); 1 leaves it unchanged, 0 is grey.
 */
public class SaturationRender extends BasicRender implements IAdjustable {
    private static final String UNIFORM_SATURATION = "u_Saturation";
    private float saturation;
    private int saturationHandle;

    public SaturationRender() {
        this(1.0f);
    }

    public SaturationRender(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected String getFragmentShader() {
        // mix(grey, colour, s) is grey + (colour - grey) * s, so s above 1 pushes a channel
        // further from grey. For example, a channel of 0.8 with grey 0.5 and s 1.5 becomes 0.95,
        // written without clamping.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_SATURATION + ";\n"
                + "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float luminance = dot(color.rgb, luminanceWeighting);\n"
                + "  gl_FragColor = vec4(mix(vec3(luminance), color.rgb, " + UNIFORM_SATURATION + "), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The location comes from the built program, so this runs after the base call.
        saturationHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SATURATION);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(saturationHandle, saturation);
    }

    /**
     * Progress is a share of the range added to 1: 0 gives 1, and -100 or 100 of -100..100 give
     * 0.5 or 1.5.
     */
    @Override
    public void adjust(int progress, int min, int max) {
        // Only max - min scales progress and min is not subtracted, so the neutral value 1 sits at
        // progress 0 for any range.
        saturation = progress * 1.0f / (max - min) + 1.0f;
    }
}
