/*
 * A single colour pass whose matrix can be swapped at run time. setColourMatrix marks the pass
 * dirty, so the next frame redraws even if the input did not change. The intensity is fixed when
 * the render is built.
 */
package com.weibo.image.core.render;

import android.opengl.GLES20;

/**
 * Multiplies each colour by a 4x4 matrix, written row by row (one row per output channel, the
 * fourth column an offset), and mixes the result with the source by intensity.
 */
public class ColourMatrixRender extends BasicRender {
    private static final String UNIFORM_COLOUR_MATRIX = "colorMatrix";
    private static final String UNIFORM_INTENSITY = "intensity";
    /**
     * Sixteen floats. The array is stored by reference, so writes to it reach the shader on the
     * next redraw.
     */
    private float[] colourMatrix;
    private float intensity;
    private int colourMatrixHandle;
    private int intensityHandle;

    public ColourMatrixRender(float[] colourMatrix, float intensity) {
        this.colourMatrix = colourMatrix;
        this.intensity = intensity;
    }

    public void setColourMatrix(float[] colourMatrix) {
        this.colourMatrix = colourMatrix;
        markAsDirty();
    }

    @Override
    protected String getFragmentShader() {
        // The row vector times the matrix gives output channel j as the dot product of the colour
        // with the j-th group of four floats. Each fourth float multiplies alpha, so the offset is
        // scaled by alpha, which is 1 for opaque pixels. Intensity 0 returns the source, 1 returns
        // the full result, and 0.25 gives a quarter of the change.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform mat4 " + UNIFORM_COLOUR_MATRIX + ";\n"
                + "uniform float " + UNIFORM_INTENSITY + ";\n"
                + "void main() {\n"
                + "  vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec4 outputColor = textureColor * " + UNIFORM_COLOUR_MATRIX + ";\n"
                + "  gl_FragColor = (" + UNIFORM_INTENSITY + " * outputColor) + ((1.0 - " + UNIFORM_INTENSITY + ") * textureColor);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        colourMatrixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_COLOUR_MATRIX);
        intensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INTENSITY);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // With transpose false GL reads the array column by column, which is why each group of
        // four floats acts as one output channel in the shader.
        GLES20.glUniformMatrix4fv(colourMatrixHandle, 1, false, colourMatrix, 0);
        GLES20.glUniform1f(intensityHandle, intensity);
    }
}
