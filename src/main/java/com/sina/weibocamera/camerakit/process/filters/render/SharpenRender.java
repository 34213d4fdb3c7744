/*
 * Sharpens with a four-neighbour kernel in a fragment shader that uses the texel width and height
 * uniforms whose names it inherits. Each pixel is scaled by 1 + 4s, then s times the sum of its
 * left, right, upper and lower neighbours is taken off, and the result is clamped to 0..1. adjust
 * maps a slider to s. passShaderValues sends s after the inherited values on each draw.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;

/**
 * Sharpens by pushing each pixel away from the average of its four neighbours; 0 leaves the image
 * unchanged.
 */
public class SharpenRender extends MultiPixelRenderer implements IAdjustable {
    private static final String UNIFORM_SHARPNESS = "u_Sharpness";
    private float sharpness;
    private int sharpnessHandle;

    public SharpenRender(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected String getFragmentShader() {
        // On a flat area the neighbours equal the pixel, so c(1+4s) - 4cs = c and nothing changes.
        // With s 0.5, a pixel of 0.6 among neighbours of 0.4 gives 0.6*3 - 1.6*0.5 = 1.0, and
        // edges grow this way while flat areas stay put.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_TEXELWIDTH + ";\n"
                + "uniform float " + UNIFORM_TEXELHEIGHT + ";\n"
                + "uniform float " + UNIFORM_SHARPNESS + ";\n"
                + "void main() {\n"
                + "  vec2 dx = vec2(" + UNIFORM_TEXELWIDTH + ", 0.0);\n"
                + "  vec2 dy = vec2(0.0, " + UNIFORM_TEXELHEIGHT + ");\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 neighbours = texture2D(inputImageTexture, textureCoordinate - dx).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate + dx).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate + dy).rgb;\n"
                + "  vec3 sharpened = color.rgb * (1.0 + 4.0 * " + UNIFORM_SHARPNESS + ") - neighbours * " + UNIFORM_SHARPNESS + ";\n"
                + "  gl_FragColor = vec4(clamp(sharpened, 0.0, 1.0), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        // The base call comes first so the inherited texel-size locations are found as well.
        super.initShaderHandles();
        sharpnessHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SHARPNESS);
    }

    @Override
    protected void passShaderValues() {
        // The inherited values, from which the shader builds dx and dy, go out before sharpness.
        super.passShaderValues();
        GLES20.glUniform1f(sharpnessHandle, sharpness);
    }

    /**
     * The share of the range: 0 at the start, 1 at the end.
     */
    @Override
    public void adjust(int progress, int min, int max) {
        sharpness = (progress - min) * 1.0f / (max - min);
    }
}
