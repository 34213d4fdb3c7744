/*
 * Lightens a frame in its fragment shader by passing every colour channel through a log curve
 * whose base is the u_Beta uniform. adjust turns the slider into that base, initShaderHandles
 * finds the uniform in the built program, and passShaderValues sends the current base on each
 * draw, so a new value shows at the next draw.
 */
package com.weibo.image.core.extra.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * 美白: brightens through a log curve, log(c * (b - 1) + 1) / log(b), that lifts the dark and
 * middle tones most. The strength, 0 to 1, sets b from 1 (no change) to 5.
 */
public class FaceWhiteningRender extends BasicRender implements IAdjustable {
    private static final String UNIFORM_BETA = "u_Beta";
    private float mBeta = 1.0f;
    private int mBetaHandle;

    @Override
    protected String getFragmentShader() {
        // The curve runs only when the base is above 1, because log(1) is 0 and would be the
        // divisor. Channels 0 and 1 map to themselves, and with a base of 5 a channel of 0.25
        // becomes log(2) / log(5), about 0.43.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_BETA + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  if (" + UNIFORM_BETA + " > 1.0) {\n"
                + "    color.rgb = log(color.rgb * (" + UNIFORM_BETA + " - 1.0) + vec3(1.0)) / log(" + UNIFORM_BETA + ");\n"
                + "  }\n"
                + "  gl_FragColor = color;\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mBetaHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_BETA);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mBetaHandle, mBeta);
    }

    @Override
    public void adjust(int progress, int start, int end) {
        // Maps the slider linearly onto the base: with start 0 and end 100, progress 50 gives 3.
        mBeta = 1.0f + 4.0f * (progress - start) / (end - start);
    }
}
