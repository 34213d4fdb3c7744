package com.weibo.image.core.render;

import android.opengl.GLES20;

/**
 * Sobel edge detection: bright lines where the luminance changes, black elsewhere. Edge strength
 * scales the lines.
 */
public class SobelEdgeDetectionRender extends BasicRender {
    private static final String UNIFORM_TEXEL_WIDTH = "texelWidth";
    private static final String UNIFORM_TEXEL_HEIGHT = "texelHeight";
    private static final String UNIFORM_EDGE_STRENGTH = "edgeStrength";
    private int texelWidthHandle;
    private int texelHeightHandle;
    private int edgeStrengthHandle;
    protected float edgeStrength = 1f;

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_TEXEL_WIDTH + ";\n"
                + "uniform float " + UNIFORM_TEXEL_HEIGHT + ";\n"
                + "uniform float " + UNIFORM_EDGE_STRENGTH + ";\n"
                + getEdgeFunction()
                + "void main() {\n"
                + "  float mag = edge(textureCoordinate) * " + UNIFORM_EDGE_STRENGTH + ";\n"
                + "  gl_FragColor = vec4(vec3(mag), 1.0);\n"
                + "}\n";
    }

    /**
     * GLSL function edge(vec2) giving the Sobel magnitude at a point; subclasses use it in their
     * own shaders.
     */
    protected String getEdgeFunction() {
        return "float lum(vec2 c) {\n"
                + "  return dot(texture2D(inputImageTexture, c).rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                + "}\n"
                + "float edge(vec2 c) {\n"
                + "  vec2 w = vec2(" + UNIFORM_TEXEL_WIDTH + ", 0.0);\n"
                + "  vec2 h = vec2(0.0, " + UNIFORM_TEXEL_HEIGHT + ");\n"
                + "  float tl = lum(c - w + h);\n"
                + "  float t = lum(c + h);\n"
                + "  float tr = lum(c + w + h);\n"
                + "  float l = lum(c - w);\n"
                + "  float r = lum(c + w);\n"
                + "  float bl = lum(c - w - h);\n"
                + "  float b = lum(c - h);\n"
                + "  float br = lum(c + w - h);\n"
                + "  float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n"
                + "  float gy = -bl - 2.0 * b - br + tl + 2.0 * t + tr;\n"
                + "  return length(vec2(gx, gy));\n"
                + "}\n";
    }

    public void setEdgeStrength(float edgeStrength) {
        this.edgeStrength = edgeStrength;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        texelWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXEL_WIDTH);
        texelHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXEL_HEIGHT);
        edgeStrengthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EDGE_STRENGTH);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(texelWidthHandle, 1f / Math.max(getWidth(), 1));
        GLES20.glUniform1f(texelHeightHandle, 1f / Math.max(getHeight(), 1));
        GLES20.glUniform1f(edgeStrengthHandle, edgeStrength);
    }
}
