/*
 * Lifts the black point toward white on the GPU, blending each channel linearly toward 1 by a fade
 * amount set from a slider.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * 用于实现褪色效果
 */

public class FadeFilter extends BasicRender implements IAdjustable {
    /**
     * 褪色程度 1 完全褪色为白色 0 不褪色
     */
    private float fade;
    private static final String UNIFORM_FADE_NAME = "u_Fade";
    private int fadeHandle;

    @Override
    protected String getFragmentShader() {
        // Each channel becomes u_Fade + (1 - u_Fade) * value, so black rises to u_Fade while white
        // stays at 1. Alpha is forced to 1.0, which drops any transparency in the input.
        return "" +
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float " + UNIFORM_FADE_NAME + ";\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float r = u_Fade + (1.0 - u_Fade) * color.r;\n" +
                "    float g = u_Fade + (1.0 - u_Fade) * color.g;\n" +
                "    float b = u_Fade + (1.0 - u_Fade) * color.b;\n" +
                "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        fadeHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FADE_NAME);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(fadeHandle, fade);
    }

    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // Dividing by 3 caps the fade at one third: on 0..100, progress 100 gives 0.333, so black
        // reads about 0.33. fade starts at 0, so colours stay untouched until adjust runs.
        fade = progress * 1.0f / (maxProgress - minProgress) / 3.0f;
    }
}
