/*
 * Rotates the input about its centre in the fragment shader. Each output coordinate is centred,
 * divided by u_Scale, rotated in a frame where y is stretched by height over width so the turn is
 * round in pixels, then shifted back and sampled. rotate stores the angle in radians, and
 * passShaderValues derives the aspect ratio and the zoom from the current size on each draw.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Straightens the picture: turns it by an angle in degrees about its centre, scaled up just enough
 * that no empty corner shows.
 */
public class RotationFilter extends BasicFilter {
    private static final String UNIFORM_ANGLE = "u_Angle";
    private static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    private static final String UNIFORM_SCALE = "u_Scale";
    private float angle;
    private int angleHandle;
    private int aspectRatioHandle;
    private int scaleHandle;

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_ANGLE + ";\n"
                + "uniform float " + UNIFORM_ASPECT_RATIO + ";\n"
                + "uniform float " + UNIFORM_SCALE + ";\n"
                + "void main() {\n"
                + "  vec2 p = (textureCoordinate - vec2(0.5)) / " + UNIFORM_SCALE + ";\n"
                + "  p.y *= " + UNIFORM_ASPECT_RATIO + ";\n"
                + "  float c = cos(" + UNIFORM_ANGLE + ");\n"
                + "  float s = sin(" + UNIFORM_ANGLE + ");\n"
                + "  p = vec2(c * p.x - s * p.y, s * p.x + c * p.y);\n"
                + "  p.y /= " + UNIFORM_ASPECT_RATIO + ";\n"
                + "  gl_FragColor = texture2D(inputImageTexture, p + vec2(0.5));\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        angleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ANGLE);
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ASPECT_RATIO);
        scaleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SCALE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // At least 1, so the ratio and scale below never divide by zero before a size is known.
        float w = Math.max(getWidth(), 1);
        float h = Math.max(getHeight(), 1);
        // Only the size of the angle matters to the zoom. For a square at 45°, both terms are cos
        // 45° + sin 45° ≈ 1.414, so the image is enlarged by about √2; at 0° the scale is 1.
        double rad = Math.abs(angle);
        // the turned frame must still cover the whole output
        float scale = (float) Math.max((w * Math.cos(rad) + h * Math.sin(rad)) / w,
                (w * Math.sin(rad) + h * Math.cos(rad)) / h);
        GLES20.glUniform1f(angleHandle, angle);
        // The shader multiplies y by this before rotating and divides after, so the turn is not
        // skewed on non-square frames.
        GLES20.glUniform1f(aspectRatioHandle, h / w);
        GLES20.glUniform1f(scaleHandle, scale);
    }

    /**
     * @param degrees clockwise, -90 to 90
     */
    public void rotate(int degrees) {
        // Stored in radians because the shader feeds it straight to cos and sin.
        angle = (float) Math.toRadians(degrees);
    }
}
