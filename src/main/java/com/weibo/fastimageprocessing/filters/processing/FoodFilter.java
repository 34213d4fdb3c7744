/*
 * Applies brightness, contrast, saturation and a small warm shift one after another, all driven by
 * one strength value through adjust. Each stage starts at its neutral setting, so the group leaves
 * the image unchanged until adjust is called.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.colour.BrightnessFilter;
import com.weibo.fastimageprocessing.filters.colour.ContrastFilter;
import com.weibo.fastimageprocessing.filters.colour.SaturationFilter;

/**
 * The food look: a little brighter, more contrast and colour, and warmer, all growing with the
 * strength.
 */
public class FoodFilter extends GroupFilter {
    private BrightnessFilter mBrightness = new BrightnessFilter(0f);
    private ContrastFilter mContrast = new ContrastFilter(1f);
    private SaturationFilter mSaturation = new SaturationFilter(1f);
    private Warm mWarm = new Warm();

    /**
     * Adds a fixed offset to red and takes one from blue, as much as the strength.
     */
    private static class Warm extends BasicFilter {
        private float strength;
        private int strengthHandle;

        @Override
        protected String getFragmentShader() {
            // At strength 1, red rises by 0.0235 and blue falls by 0.0274; the result is not
            // clamped in the shader.
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform float u_Strength;\n"
                    + "void main() {\n"
                    + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "  gl_FragColor = vec4(color.rgb + vec3(0.0235, 0.0, -0.0274) * u_Strength, color.a);\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            strengthHandle = GLES20.glGetUniformLocation(programHandle, "u_Strength");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(strengthHandle, strength);
        }
    }

    public FoodFilter() {
        // The chain of addTarget links sets the order in which the stages are applied.
        mBrightness.addTarget(mContrast);
        mContrast.addTarget(mSaturation);
        mSaturation.addTarget(mWarm);
        mWarm.addTarget(this);
        registerInitialFilter(mBrightness);
        registerFilter(mContrast);
        registerFilter(mSaturation);
        registerTerminalFilter(mWarm);
    }

    /**
     * @param range 0 to 1
     */
    public void adjust(float range) {
        // Range 1 gives brightness 0.0667, contrast 1.3, saturation 1.3 and warm strength 1. Range
        // 0 restores the neutral values 0, 1, 1 and 0. Values outside 0..1 are not clamped.
        mBrightness.setBrightness(0.1f * range * 2.0f / 3.0f);
        mContrast.setContrast(1.0f + 0.3f * range);
        mSaturation.setSaturation(1.0f + 0.3f * range);
        mWarm.strength = range;
    }
}
