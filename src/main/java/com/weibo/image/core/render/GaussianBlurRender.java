/*
 * Blurs in two passes joined as a GroupRender. Input reaches the horizontal pass as the group's
 * initial filter, and its texture goes on to the vertical pass. The vertical pass reports back to
 * this group, which passes the result to its own targets. Both passes read the shared mBlurSize at
 * draw time, so setBlurSize only needs to mark them dirty.
 */
package com.weibo.image.core.render;

import android.opengl.GLES20;

/**
 * Gaussian blur in two passes, horizontal then vertical, each a 9-tap kernel whose taps are
 * blurSize pixels apart.
 */
public class GaussianBlurRender extends GroupRender {
    private BlurPass mHorizontal;
    private BlurPass mVertical;
    private float mBlurSize;

    public GaussianBlurRender(float blurSize) {
        mBlurSize = blurSize;
        mHorizontal = new BlurPass(true);
        mVertical = new BlurPass(false);
        mHorizontal.addTarget(mVertical);
        // Making the group the vertical pass's target means GroupRender.newTextureReady sees it as
        // a terminal source and forwards its texture.
        mVertical.addTarget(this);
        registerInitialFilter(mHorizontal);
        registerTerminalFilter(mVertical);
    }

    public float getBlurSize() {
        return mBlurSize;
    }

    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
        // Marked dirty so the next frame redraws with the new spacing even if the input did not
        // change.
        mHorizontal.markAsDirty();
        mVertical.markAsDirty();
    }

    private class BlurPass extends BasicRender {
        private final boolean horizontal;
        private int offsetHandle;

        BlurPass(boolean horizontal) {
            this.horizontal = horizontal;
        }

        @Override
        protected String getFragmentShader() {
            // The weights 0.18 + 2 x (0.15 + 0.12 + 0.09 + 0.05) sum to 1.0, so flat areas keep
            // their brightness.
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform vec2 u_Offset;\n"
                    + "void main() {\n"
                    + "  vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.18;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate - u_Offset) * 0.15;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate + u_Offset) * 0.15;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * u_Offset) * 0.12;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * u_Offset) * 0.12;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * u_Offset) * 0.09;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * u_Offset) * 0.09;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * u_Offset) * 0.05;\n"
                    + "  sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * u_Offset) * 0.05;\n"
                    + "  gl_FragColor = sum;\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            offsetHandle = GLES20.glGetUniformLocation(programHandle, "u_Offset");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            if (horizontal) {
                // The offset is in texture coordinates, where one texel is 1 / width, and getWidth
                // is the pass's own width. Example: blurSize 2 on a pass 1000 pixels wide gives
                // 0.002, so the outermost taps sit 8 pixels from the centre.
                GLES20.glUniform2f(offsetHandle, mBlurSize / getWidth(), 0f);
            } else {
                GLES20.glUniform2f(offsetHandle, 0f, mBlurSize / getHeight());
            }
        }
    }
}
