/*
 * Blends each frame with its own colour-table lookup in the food table, by the mix amount. The
 * constructor hands the table image path to the multi-bitmap base through setImages.
 * initShaderHandles finds u_mix after the base's handles, and passShaderValues sends the current
 * mix on each draw, so a setMix call shows at the next frame.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class WeiboDeliciousFilter extends MultiBmpInputFilter {

    private final String UNIFORM_MIX = "u_mix";

    /**
     * Stays 0 until setMix is called, so by default the output equals the source; 1 shows the full
     * lookup, and values in between blend linearly.
     */
    private float mix;
    private int mixHandle;

    public WeiboDeliciousFilter(Context context) {
        super();
        String[] path = new String[]{
                "file:///android_asset/effects/filter/localFilter/203/food.png"
        };
        setImages(context, path);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected String getFragmentShader() {
        // The table is 256x128 texels, an 8x4 grid of 32x32 blocks (blockW 0.125, blockH 0.25).
        // Blue scaled to 0..31 picks two neighbouring blocks: blue 0.5 gives 15.5, so block 15
        // (row 1, column 7) and block 16 (row 2, column 0) are each sampled and mixed half and
        // half. Red and green place the sample inside a block, inset half a texel so filtering
        // stays inside it.
        return "precision lowp float;\n" +
                " varying mediump vec2 textureCoordinate;\n"+
                " uniform sampler2D inputImageTexture;\n"+
                " uniform sampler2D inputImageTexture2;\n"+
                " \n"+
                " mediump float width = 256.0;\n"+
                " mediump float height = 128.0;\n"+
                " \n"+
                " mediump float blockW = 0.125;\n"+
                " mediump float blockH = 0.25;\n"+
                " uniform float u_mix;\n"+
                " \n"+
                " vec4 clut(vec4 textureColor, sampler2D textureLut ) {\n"+
                "     mediump float blueColor = textureColor.b * 31.0;\n"+
                "     \n"+
                "     mediump vec2 quad1;\n"+
                "     quad1.y = floor(floor(blueColor) / 8.0);\n"+
                "     quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"+
                "     \n"+
                "     mediump vec2 quad2;\n"+
                "     quad2.y = floor(ceil(blueColor) / 8.0);\n"+
                "     quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"+
                "     \n"+
                "     mediump vec2 texPos1;\n"+
                "     texPos1.x = (quad1.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n"+
                "     texPos1.y = (quad1.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n"+
                "     \n"+
                "     mediump vec2 texPos2;\n"+
                "     texPos2.x = (quad2.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n"+
                "     texPos2.y = (quad2.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n"+
                "     \n"+
                "     mediump vec4 newColor1 = texture2D(textureLut, texPos1);\n"+
                "     mediump vec4 newColor2 = texture2D(textureLut, texPos2);\n"+
                "     \n"+
                "     mediump vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"+
                "     return newColor ;\n"+
                " }\n"+
                " \n"+
                " void main()\n"+
                "{\n"+
                "    mediump vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "    gl_FragColor = mix(sourceImageColor,clut(sourceImageColor, inputImageTexture2),u_mix);\n"+
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        // If the shader lacks u_mix this is -1, and the glUniform1f call in passShaderValues then
        // does nothing.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        GLES20.glUniform1f(mixHandle, mix);
    }
}
