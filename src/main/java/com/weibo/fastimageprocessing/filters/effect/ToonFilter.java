/*
 * Finds edges with a Sobel gradient of luminance and paints those pixels black. All other pixels
 * are posterised to a set number of levels per channel. The texel size is taken from the current
 * output size at each draw.
 */
package com.weibo.fastimageprocessing.filters.effect;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Cartoon look: edges stronger than the threshold turn black, other colours are cut to a few
 * levels per channel.
 */
public class ToonFilter extends BasicFilter {
    private static final String UNIFORM_THRESHOLD = "u_Threshold";
    private static final String UNIFORM_QUANTIZATION_LEVELS = "u_QuantizationLevels";
    private static final String UNIFORM_TEXEL = "u_Texel";
    private float threshold;
    private float quantizationLevels;
    private int thresholdHandle;
    private int quantizationLevelsHandle;
    private int texelHandle;

    public ToonFilter(float threshold, float quantizationLevels) {
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;
    }

    @Override
    protected String getFragmentShader() {
        // gx weighs the right column of neighbours against the left column with weights 1, 2, 1,
        // and gy weighs the row at +y against the row at -y. edge becomes 1 once the gradient
        // length reaches the threshold, which zeroes the colour. Posterising rounds to the nearest
        // level: with 10 levels, 0.46 gives floor(5.1) / 10 = 0.5. The level count must be
        // non-zero because the shader divides by it.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_THRESHOLD + ";\n"
                + "uniform float " + UNIFORM_QUANTIZATION_LEVELS + ";\n"
                + "uniform vec2 " + UNIFORM_TEXEL + ";\n"
                + "float lum(vec2 c) {\n"
                + "  return dot(texture2D(inputImageTexture, c).rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                + "}\n"
                + "void main() {\n"
                + "  vec2 w = vec2(u_Texel.x, 0.0);\n"
                + "  vec2 h = vec2(0.0, u_Texel.y);\n"
                + "  vec2 c = textureCoordinate;\n"
                + "  float gx = -lum(c - w + h) - 2.0 * lum(c - w) - lum(c - w - h) + lum(c + w + h) + 2.0 * lum(c + w) + lum(c + w - h);\n"
                + "  float gy = -lum(c - w - h) - 2.0 * lum(c - h) - lum(c + w - h) + lum(c - w + h) + 2.0 * lum(c + h) + lum(c + w + h);\n"
                + "  vec4 color = texture2D(inputImageTexture, c);\n"
                + "  vec3 posterized = floor(color.rgb * u_QuantizationLevels + 0.5) / u_QuantizationLevels;\n"
                + "  float edge = step(u_Threshold, length(vec2(gx, gy)));\n"
                + "  gl_FragColor = vec4(posterized * (1.0 - edge), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        thresholdHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_THRESHOLD);
        quantizationLevelsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_QUANTIZATION_LEVELS);
        texelHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXEL);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(thresholdHandle, threshold);
        GLES20.glUniform1f(quantizationLevelsHandle, quantizationLevels);
        // One texel in texture units: a 640-wide output gives 1/640. Math.max stops a zero size
        // from causing a divide by zero, so width 0 gives 1.
        GLES20.glUniform2f(texelHandle, 1f / Math.max(getWidth(), 1), 1f / Math.max(getHeight(), 1));
    }
}
