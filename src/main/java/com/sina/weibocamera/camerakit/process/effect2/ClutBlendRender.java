/*
 * Recolours the image through a colour lookup table and blends the result with the original by an
 * adjustable amount. The constructor loads one table image from assets, initShaderHandles caches
 * where the u_mix uniform lives, passShaderValues sends the current mix value before each draw,
 * and adjust sets that value. The shader reads the table as a 3D colour cube stored as a grid of
 * 2D slices. It interpolates between two neighbouring blue slices for smooth output.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * map adjust, clut render
 */

public class ClutBlendRender extends MultiBmpInputRender implements IAdjustable{


    /**
     * Location of the blend uniform, filled in by initShaderHandles and used on every
     * passShaderValues call.
     */
    private int mixLocation;
    /**
     * Blend weight between the original pixel (0) and the table colour (1).
     */
    private float mix;

    /**
     * Must match the uniform float u_mix declared in the fragment shader, or the lookup returns no
     * location and the blend value is never applied.
     */
    private final String uniformName = "u_mix";

    public ClutBlendRender(Context context) {
        super(BitmapMemoryCache.getInstance());
        // The only image, so it is read through inputImageTexture2 as the lookup table.
        setImages(context,new String[]{
                "file:///android_asset/filter/localFilter/203/food.png",
        });

    }

    @Override
    protected String getFragmentShader() {
        // The table is 256x128 pixels holding 32 slices of 32x32 each, in 8 columns and 4 rows
        // (blockW 0.125, blockH 0.25). Blue picks the slice: blue 0.5 gives 15.5, so floor 15
        // lands in row 1, column 7, and ceil 16 lands in row 2, column 0; the two samples are
        // mixed by fract 0.5. Red and green place the sample inside a block, inset by half a pixel
        // so it stays on pixel centres and never bleeds into the next block.
        return  "precision lowp float;\n" +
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

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        // Called after super so programHandle is the linked program whose uniform is being looked
        // up.
        mixLocation = GLES20.glGetUniformLocation(this.programHandle, uniformName);

    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        GLES20.glUniform1f(mixLocation,mix);
    }

    @Override
    public void adjust(int selectValue, int min, int max) {
        // With min 0 and max 100, a selectValue of 25 gives mix 0.25, so each pixel keeps three
        // quarters of the original colour.
        mix = selectValue * 1.0f / (max - min);
    }
}
