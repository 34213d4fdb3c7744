/*
 * Remaps colours through a bundled look-up-table image, shared via the bitmap memory cache, and
 * blends the result with the untouched input. adjust sets the blend weight, and passShaderValues
 * uploads it on each draw alongside the base class's values.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * mint
 */

public class MintFilter extends MultiBmpInputRender implements IAdjustable {
    public MintFilter(Context context) {
        super(BitmapMemoryCache.getInstance());
        setImages(context,
                "file:///android_asset/filter/localFilter/204/mint.png");
    }

    @Override
    protected String getFragmentShader() {
        // clut treats the second texture as 32 blocks of 32x32 texels, laid out 8 across and 4
        // down in a 256x128 image. Each block holds one blue level, with red along x and green
        // along y. Blue selects the blocks just below and above blueColor, and fract(blueColor)
        // interpolates between them. For example, blue 1.0 gives 31.0, so both indices are 31 (row
        // 3, column 7) and the fraction is 0. The 0.5/width inset together with the (blockW -
        // 1.0/width) span keeps red 0 and red 1 on texel centres within the same block.
        return "" +
        "precision lowp float;\n" +
        "\n" +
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
    private final String mixUniformName = "u_mix";
    private int mixHandle;
    private float mixValue;
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // If the shader lacks u_mix, the location is -1 and glUniform1f then does nothing.
        mixHandle = GLES20.glGetUniformLocation(programHandle, mixUniformName);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle,mixValue);

    }
    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // The blend weight is progress divided by the range width, with minProgress not
        // subtracted. A weight of 0, the initial value, shows the source alone, and 1 shows the
        // full look-up result.
        mixValue = progress * 1.0f / (maxProgress - minProgress);
    }

}
