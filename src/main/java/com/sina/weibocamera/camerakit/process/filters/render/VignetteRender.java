/*
 * Draws a vignette in one fragment shader. For each pixel it measures the distance from a centre
 * in texture coordinates and blends toward one colour with a smooth step between a start and an
 * end distance. Centre, colour and both distances are fields that passShaderValues sends each draw
 * to the locations initShaderHandles found. adjust and setStart move only the start, so raising
 * the slider widens the blended band inward.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * Darkens toward the edges: from the distance start (from the centre, in texture units) the colour
 * fades to the vignette colour, reaching it at end.
 */
public class VignetteRender extends BasicRender implements IAdjustable {
    private PointF center;
    /**
     * Read as three components, so it needs at least three entries.
     */
    private float[] color;
    private float start;
    private float end;
    private int centerHandle;
    private int colorHandle;
    private int startHandle;
    private int endHandle;

    public VignetteRender(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void setStart(float start) {
        this.start = start;
    }

    @Override
    protected String getFragmentShader() {
        // smoothstep gives 0 up to start, 1 from end and a smooth curve between. A corner is about
        // 0.707 from the centre, so with start 0.7 and end 0.85 it gets only about 0.006 and no
        // pixel reaches the full colour. With start 0.35, a pixel 0.5 from the centre already gets
        // about 0.22.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 u_VignetteCenter;\n"
                + "uniform vec3 u_VignetteColor;\n"
                + "uniform float u_VignetteStart;\n"
                + "uniform float u_VignetteEnd;\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  float d = distance(textureCoordinate, u_VignetteCenter);\n"
                + "  float percent = smoothstep(u_VignetteStart, u_VignetteEnd, d);\n"
                + "  gl_FragColor = vec4(mix(source.rgb, u_VignetteColor, percent), source.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        centerHandle = GLES20.glGetUniformLocation(programHandle, "u_VignetteCenter");
        colorHandle = GLES20.glGetUniformLocation(programHandle, "u_VignetteColor");
        startHandle = GLES20.glGetUniformLocation(programHandle, "u_VignetteStart");
        endHandle = GLES20.glGetUniformLocation(programHandle, "u_VignetteEnd");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Centre as x and y, colour from its first three entries.
        GLES20.glUniform2f(centerHandle, center.x, center.y);
        GLES20.glUniform3f(colorHandle, color[0], color[1], color[2]);
        GLES20.glUniform1f(startHandle, start);
        GLES20.glUniform1f(endHandle, end);
    }

    /**
     * The share of the range brings the start in: 0.7 at the low end, 0.35 at the high end.
     */
    @Override
    public void adjust(int progress, int min, int max) {
        // Example: halfway through the range the share is 0.5, so start = 0.7 * (1 - 0.25) =
        // 0.525.
        start = 0.7f * (1 - (progress - min) * 1.0f / (max - min) / 2.0f);
    }
}
