/*
 * Sharpens with a five-tap kernel: the centre weighs 1 + 4a and each direct neighbour -a, so the
 * weights sum to 1 and flat areas keep their colour. The amount a comes from the constructor or
 * setSharperAmount and is sent on each draw together with the size of one texel.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Sharpens by taking the four neighbours away from the pixel, as much as the amount; 0 leaves the
 * image as it is.
 */
public class SharpenFilter extends BasicFilter {
    /**
     * The shader text splices this constant in, so the declared uniform and the lookup below
     * always use the same name.
     */
    private static final String UNIFORM_SHARPERAMOUNT = "u_Sharpness";
    private float sharperAmount;
    private int sharperAmountHandle;

    public SharpenFilter(float sharperAmount) {
        this.sharperAmount = sharperAmount;
    }

    @Override
    protected String getFragmentShader() {
        // With amount 0.5, a centre of 0.6 and neighbours of 0.4 give 0.6 × 3 − 1.6 × 0.5 = 1.0;
        // the clamp caps overshoot at edges, and alpha is copied unchanged.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_SHARPERAMOUNT + ";\n"
                + "uniform float u_TexelWidth;\n"
                + "uniform float u_TexelHeight;\n"
                + "void main() {\n"
                + "  vec2 dx = vec2(u_TexelWidth, 0.0);\n"
                + "  vec2 dy = vec2(0.0, u_TexelHeight);\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 neighbours = texture2D(inputImageTexture, textureCoordinate - dx).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate + dx).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate + dy).rgb;\n"
                + "  vec3 sharpened = color.rgb * (1.0 + 4.0 * u_Sharpness) - neighbours * u_Sharpness;\n"
                + "  gl_FragColor = vec4(clamp(sharpened, 0.0, 1.0), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        sharperAmountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SHARPERAMOUNT);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(sharperAmountHandle, sharperAmount);
        // One texel is 1 / size, so the taps land on adjacent pixels; the floor of 1 avoids
        // dividing by zero. These two locations are looked up on every draw, not cached.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programHandle, "u_TexelWidth"), 1f / Math.max(getWidth(), 1));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programHandle, "u_TexelHeight"), 1f / Math.max(getHeight(), 1));
    }

    public void setSharperAmount(float sharperAmount) {
        this.sharperAmount = sharperAmount;
    }
}
