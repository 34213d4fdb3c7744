/*
 * Renders a skin-smoothing pass. For each pixel the shader takes a 5 by 5 grid of samples and
 * weights each one by how close its colour is to the centre's, so neighbours across a strong edge
 * count for little. The step between samples and the strength reach the shader in
 * passShaderValues, and adjust turns a slider position into the strength.
 */
package com.weibo.image.core.extra.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * 磨皮: smooths skin by averaging each pixel with the neighbours of similar colour (edges keep
 * their contrast), mixed with the source by the strength, 0 to 1.
 */
public class FaceBuffingRender extends BasicRender implements IAdjustable {
    private static final String UNIFORM_STEP = "u_Step";
    private static final String UNIFORM_STRENGTH = "u_Strength";
    /**
     * Starts at 0, so the render passes the image through unchanged until adjust is called.
     */
    private float mStrength;
    private int mStepHandle;
    private int mStrengthHandle;

    @Override
    protected String getFragmentShader() {
        // The centre starts with weight 1 and is sampled again by the grid at (0, 0), so it counts
        // twice. A tap's weight falls linearly with its RGB distance from the centre and reaches 0
        // at 0.25; for example, distance 0.1 gives 1 - 0.4 = 0.6.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 " + UNIFORM_STEP + ";\n"
                + "uniform float " + UNIFORM_STRENGTH + ";\n"
                + "void main() {\n"
                + "  vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 sum = center.rgb;\n"
                + "  float weights = 1.0;\n"
                + "  for (int x = -2; x <= 2; x++) {\n"
                + "    for (int y = -2; y <= 2; y++) {\n"
                + "      vec3 tap = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * " + UNIFORM_STEP + ").rgb;\n"
                + "      float w = 1.0 - clamp(distance(tap, center.rgb) * 4.0, 0.0, 1.0);\n"
                + "      sum += tap * w;\n"
                + "      weights += w;\n"
                + "    }\n"
                + "  }\n"
                + "  gl_FragColor = vec4(mix(center.rgb, sum / weights, " + UNIFORM_STRENGTH + "), center.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up after the parent's handles; passShaderValues reuses these two locations.
        mStepHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_STEP);
        mStrengthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_STRENGTH);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Samples two pixels apart, so the 5x5 taps cover about a 9-pixel square.
        GLES20.glUniform2f(mStepHandle, 2.0f / getWidth(), 2.0f / getHeight());
        GLES20.glUniform1f(mStrengthHandle, mStrength);
    }

    @Override
    public void adjust(int progress, int start, int end) {
        // Maps progress linearly from start..end onto 0..1; for example, 30 on 0 to 100 gives 0.3.
        // If start equals end, the float division gives infinity or NaN.
        mStrength = (progress - start) * 1.0f / (end - start);
    }
}
