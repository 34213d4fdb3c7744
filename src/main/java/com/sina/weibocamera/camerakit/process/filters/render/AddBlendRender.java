/*
 * Blends one extra image, the id handed to setImages, over each frame as a second texture. The
 * shader adds the overlay's colour weighted by its own alpha and by u_mix. It then clamps to 0..1
 * and keeps the frame's alpha. adjust sets the mix from the slider, and passShaderValues uploads
 * it on each draw.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * Adds an image (such as film grain) onto the frame, scaled by the mix.
 */
public class AddBlendRender extends MultiBmpInputRender implements IAdjustable {
    private static final String UNIFORM_MIX = "u_mix";
    private float mix;
    private int mixHandle;

    public AddBlendRender(Context context, int image) {
        setImages(context, new int[]{image});
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_MIX + ";\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n"
                + "  gl_FragColor = vec4(clamp(base.rgb + overlay.rgb * overlay.a * " + UNIFORM_MIX + ", 0.0, 1.0), base.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Stores the uniform location once, so passShaderValues can reuse it on every draw.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Uploaded on every draw, so a new slider value shows on the next frame.
        GLES20.glUniform1f(mixHandle, mix);
    }

    @Override
    public void adjust(int progress, int min, int max) {
        // Maps progress linearly onto 0..1. With min 0 and max 100, progress 25 gives mix 0.25 and
        // 100 adds the full overlay. min must differ from max.
        mix = (progress - min) * 1.0f / (max - min);
    }
}
