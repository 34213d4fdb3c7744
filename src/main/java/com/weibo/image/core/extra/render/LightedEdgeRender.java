/*
 * Reuses the Sobel render's edge function and edge strength inside its own shader. That shader
 * dims the frame to 30 percent and mixes toward a glow colour by edge magnitude. Each draw sends a
 * hue from a counter that steps once per draw and wraps after 60 draws, so the speed of the colour
 * cycle follows the frame rate.
 */
package com.weibo.image.core.extra.render;

import android.opengl.GLES20;

import com.weibo.image.core.render.SobelEdgeDetectionRender;

/**
 * Glowing edges: the frame darkens and its edges light up in a colour that runs through the hues,
 * once every 60 frames.
 */
public class LightedEdgeRender extends SobelEdgeDetectionRender {
    private static final int LOOP_FRAMES = 60;
    private int mFrame;
    private int mHueHandle;

    @Override
    protected String getFragmentShader() {
        // The glow turns the hue into a fully saturated colour: hue 0 gives (1, 0, 0), red. An
        // edge magnitude of 0 keeps the dimmed pixel, 1 gives pure glow, and alpha always comes
        // from the source.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float texelWidth;\n"
                + "uniform float texelHeight;\n"
                + "uniform float edgeStrength;\n"
                + "uniform float hue;\n"
                + getEdgeFunction()
                + "void main() {\n"
                + "  float mag = clamp(edge(textureCoordinate) * edgeStrength, 0.0, 1.0);\n"
                + "  vec3 glow = clamp(abs(mod(hue * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4(mix(color.rgb * 0.3, glow, mag), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mHueHandle = GLES20.glGetUniformLocation(programHandle, "hue");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The hue is sent before the counter steps, so the first draw uses 0 and later draws run
        // up to 59/60.
        GLES20.glUniform1f(mHueHandle, mFrame * 1f / LOOP_FRAMES);
        mFrame = (mFrame + 1) % LOOP_FRAMES;
    }
}
