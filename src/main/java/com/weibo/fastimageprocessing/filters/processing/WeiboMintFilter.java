/*
 * Grades the image with a single 2D-packed 3D color lookup. Blue selects and blends two of 32
 * tiles in an 8 by 4 grid, red and green index inside each tile, and the graded color is blended
 * back over the source by u_mix. The constructors give the one lookup image to the superclass, by
 * asset path or as a bitmap. initShaderHandles caches the u_mix location that passShaderValues
 * uploads, and setMix stores the weight for that upload.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Weibo 薄荷
 * 素材:input1 mint.png
 */
public class WeiboMintFilter extends MultiBmpInputFilter{
    /**
     * Blend weight. At the default 0.0 the output is the source pixel.
     */
    private float mix;
    private int mixHandle;

    /**
     * Single path for inputImageTexture2, the only extra sampler.
     */
    private String [] bmpPaths = {"file:///android_asset/effects/filter/localFilter/204/mint.png"};
    /**
     * Blank final, assigned in each constructor.
     */
    private final String UNIFORM_MIX;

    @Override
    protected String getFragmentShader() {
        // width and height must equal the lookup image's size, 256 by 128, for the half-texel
        // offsets to land on texel centres. For b = 0.25, blueColor = 7.75: floor 7 gives row 0,
        // column 7; ceil 8 gives row 1, column 0; the tiles are mixed 0.25 to 0.75. For b = 0 both
        // tiles are tile 0. Colors are sampled at mediump while the default precision is lowp.
        return "precision lowp float;\n" +
                " varying mediump vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                " mediump float width = 256.0;\n" +
                " mediump float height = 128.0;\n" +
                " \n" +
                " mediump float blockW = 0.125;\n" +
                " mediump float blockH = 0.25;\n" +
                " uniform float u_mix;\n" +
                " \n" +
                " vec4 clut(vec4 textureColor, sampler2D textureLut ) {\n" +
                "     mediump float blueColor = textureColor.b * 31.0;\n" +
                "     \n" +
                "     mediump vec2 quad1;\n" +
                "     quad1.y = floor(floor(blueColor) / 8.0);\n" +
                "     quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
                "     \n" +
                "     mediump vec2 quad2;\n" +
                "     quad2.y = floor(ceil(blueColor) / 8.0);\n" +
                "     quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
                "     \n" +
                "     mediump vec2 texPos1;\n" +
                "     texPos1.x = (quad1.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n" +
                "     texPos1.y = (quad1.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n" +
                "     \n" +
                "     mediump vec2 texPos2;\n" +
                "     texPos2.x = (quad2.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n" +
                "     texPos2.y = (quad2.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n" +
                "     \n" +
                "     mediump vec4 newColor1 = texture2D(textureLut, texPos1);\n" +
                "     mediump vec4 newColor2 = texture2D(textureLut, texPos2);\n" +
                "     \n" +
                "     mediump vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "     return newColor ;\n" +
                " }\n" +
                " \n" +
                " void main()\n" +
                "{\n" +
                "    mediump vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = mix(sourceImageColor,clut(sourceImageColor, inputImageTexture2),u_mix);\n" +
                "}";
    }

    public WeiboMintFilter(Context context) {
        super();
        UNIFORM_MIX = "u_mix";
        // Loads the lookup image from bmpPaths.
        this.setImages(context, bmpPaths);
    }

    public WeiboMintFilter(Context context, Bitmap[] bitmaps) {
        super(bitmaps);
        UNIFORM_MIX = "u_mix";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Caches the u_mix location for passShaderValues.
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        // Applied at the next passShaderValues; 0 keeps the source and 1 gives the full lookup
        // color.
        this.mix = mix;
    }
}
