/*
 * Chains a lookup pass and a grain pass inside one group. LookupFilter targets NoiseAdd, which in
 * turn targets the group itself. A single setMix call sets the strength of both passes.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;

/**
 * Black and white film: the heibaidianying lookup table, then film grain from the noise mask added
 * on top.
 */
public class FilmFilter extends GroupFilter {
    private LookupFilter mLookup;
    private NoiseAdd mNoise;

    /**
     * Adds the mask image to the picture, as much as the mix.
     */
    private static class NoiseAdd extends MultiBmpInputFilter {
        /**
         * Defaults to 0, so no grain is added until setMix is called. The outer class writes this
         * field directly.
         */
        private float mix;
        private int mixHandle;

        NoiseAdd(Context context) {
            setImages(context, new int[]{R.drawable.noise_mask});
        }

        @Override
        protected String getFragmentShader() {
            // The mask is sampled at the same coordinate as the picture, so it is stretched over
            // the whole frame. With mix 0.5, a mask value of 0.4 adds 0.2, and the sum is clamped
            // to 0..1.
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform sampler2D inputImageTexture2;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform float u_mix;\n"
                    + "void main() {\n"
                    + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "  vec4 noise = texture2D(inputImageTexture2, textureCoordinate);\n"
                    + "  gl_FragColor = vec4(clamp(color.rgb + noise.rgb * u_mix, 0.0, 1.0), color.a);\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(mixHandle, mix);
        }
    }

    public FilmFilter(Context context) {
        mLookup = new LookupFilter(context, R.drawable.heibaidianying);
        mNoise = new NoiseAdd(context);
        mLookup.addTarget(mNoise);
        mNoise.addTarget(this);
        registerInitialFilter(mLookup);
        registerTerminalFilter(mNoise);
    }

    /**
     * Before the first call, the lookup runs at full strength and the grain at none. A mix of 0
     * turns off both passes.
     */
    public void setMix(float mix) {
        mLookup.setMix(mix);
        mNoise.mix = mix;
    }
}
