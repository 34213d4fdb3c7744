/*
 * Blends each pixel toward a fixed colour along a smooth ramp based on its distance from a centre
 * point. The centre, colour, start and end are uploaded as uniforms on each draw, and only start
 * has a setter.
 */
package com.weibo.fastimageprocessing.filters.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Darkens toward the edges: from the distance start (from the centre, in texture units) the colour
 * fades to the vignette colour, reaching it at end.
 */
public class VignetteFilter extends BasicFilter {
    private static final String UNIFORM_CENTER = "u_VignetteCenter";
    private static final String UNIFORM_COLOR = "u_VignetteColor";
    private static final String UNIFORM_START = "u_VignetteStart";
    private static final String UNIFORM_END = "u_VignetteEnd";
    private PointF center;
    /**
     * Needs at least three entries; only indexes 0 to 2 are sent, as RGB. This array and the
     * center PointF are both held by reference.
     */
    private float[] color;
    private float start;
    private float end;
    private int centerHandle;
    private int colorHandle;
    private int startHandle;
    private int endHandle;

    public VignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    protected String getFragmentShader() {
        // Distance is measured in raw texture units, so on a non-square output the ramp forms an
        // ellipse in pixels. smoothstep gives 0 up to start, 1 from end, and an S-curve between
        // them: start 0.3, end 0.75 and d 0.525 give 0.5. GLSL leaves smoothstep undefined when
        // start is not below end.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 " + UNIFORM_CENTER + ";\n"
                + "uniform vec3 " + UNIFORM_COLOR + ";\n"
                + "uniform float " + UNIFORM_START + ";\n"
                + "uniform float " + UNIFORM_END + ";\n"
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
        centerHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_CENTER);
        colorHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_COLOR);
        startHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_START);
        endHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_END);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform2f(centerHandle, center.x, center.y);
        GLES20.glUniform3f(colorHandle, color[0], color[1], color[2]);
        GLES20.glUniform1f(startHandle, start);
        GLES20.glUniform1f(endHandle, end);
    }

    /**
     * Only stores the value; it is used at the next draw.
     */
    public void setStart(float start) {
        this.start = start;
    }
}
