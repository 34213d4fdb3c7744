/*
 * Builds a two-texture colour look: each channel of the source pixel is first remapped through a
 * tone-curve image, the remapped colour is then looked up in a 32-step colour table, and the
 * result is blended back with the source by a mix amount. The curve image is listed first and the
 * table second, which matches the shader's inputImageTexture2 (curve) and inputImageTexture3 (lut)
 * labels. The mix value set by setMix is held on the Java side. It reaches the shader in
 * passShaderValues, through the location that initShaderHandles looked up.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * The Japanese look: each channel goes through the mellow tone curve (read along y 0.5), then the
 * result through the mellow 32-step colour table packed 8 by 4 into a 256x128 image; the outcome
 * is blended with the source by u_mix.
 */
public class WeiboJapanFilter extends MultiBmpInputFilter {
    /**
     * The same constant names the uniform in the shader source and in the location lookup, so the
     * two names cannot drift apart.
     */
    private static final String UNIFORM_MIX = "u_mix";
    private int mixHandle;
    /**
     * Starts at 0, which outputs the source unchanged until setMix is called; 1 shows the full
     * look.
     */
    private float mix;

    public WeiboJapanFilter(Context context) {
        setImages(context, new String[]{"file:///android_asset/effects/filter/localFilter/131/mellowcurve.png",
                "file:///android_asset/effects/filter/localFilter/131/mellowlut.png"});
    }

    @Override
    protected String getFragmentShader() {
        // clut splits blue into 32 slices laid out 8 across and 4 down. For example, blue 0.25
        // gives 7.75: slice 7 (column 7, row 0) and slice 8 (column 0, row 1) are sampled and
        // mixed 25 to 75 by fract. Alpha comes from the source, not from the table.
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2; //curve\n"
                + "uniform sampler2D inputImageTexture3; //lut\n"
                + "uniform float " + UNIFORM_MIX + ";\n"
                + "const float width = 256.0;\n"
                + "const float height = 128.0;\n"
                + "const float blockW = 0.125;\n"
                + "const float blockH = 0.25;\n"
                + "vec4 clut(vec4 color, sampler2D lut) {\n"
                + "  float blueColor = color.b * 31.0;\n"
                + "  vec2 quad1;\n"
                + "  quad1.y = floor(floor(blueColor) / 8.0);\n"
                + "  quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
                + "  vec2 quad2;\n"
                + "  quad2.y = floor(ceil(blueColor) / 8.0);\n"
                + "  quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
                + "  vec2 texPos1 = vec2((quad1.x * blockW) + 0.5 / width + ((blockW - 1.0 / width) * color.r),\n"
                + "      (quad1.y * blockH) + 0.5 / height + ((blockH - 1.0 / height) * color.g));\n"
                + "  vec2 texPos2 = vec2((quad2.x * blockW) + 0.5 / width + ((blockW - 1.0 / width) * color.r),\n"
                + "      (quad2.y * blockH) + 0.5 / height + ((blockH - 1.0 / height) * color.g));\n"
                + "  return mix(texture2D(lut, texPos1), texture2D(lut, texPos2), fract(blueColor));\n"
                + "}\n"
                + "void main() {\n"
                + "  vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec4 color = source;\n"
                + "  color.r = texture2D(inputImageTexture2, vec2(color.r, 0.5)).r;\n"
                + "  color.g = texture2D(inputImageTexture2, vec2(color.g, 0.5)).g;\n"
                + "  color.b = texture2D(inputImageTexture2, vec2(color.b, 0.5)).b;\n"
                + "  gl_FragColor = mix(source, vec4(clut(color, inputImageTexture3).rgb, source.a), " + UNIFORM_MIX + ");\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Runs after the parent's handles are set up on the linked program; if the uniform were
        // missing the location would be -1, and glUniform1f ignores that location.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    /**
     * The shader's mix does not clamp this value, so values outside 0 to 1 extrapolate away from
     * the source before the output is clamped.
     */
    public void setMix(float mix) {
        this.mix = mix;
    }
}
