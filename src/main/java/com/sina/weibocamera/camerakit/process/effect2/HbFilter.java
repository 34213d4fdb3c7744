/*
 * Applies a colour look-up table loaded from a bundled PNG, then cross-fades between the original
 * colour and the remapped one by a slider-driven amount. The bitmap is fetched through the shared
 * memory cache. The mix value set by adjust is uploaded on every draw.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * hb
 */

public class HbFilter extends MultiBmpInputRender implements IAdjustable {
    public HbFilter(Context context) {
        super(BitmapMemoryCache.getInstance());
        setImages(context,
                "file:///android_asset/filter/localFilter/201/hb1.png");
    }

    @Override
    protected String getFragmentShader() {
        // The table is read as a 256x128 image split into an 8-by-4 grid of 32 blocks of 32x32
        // texels, one block per blue level, with red and green choosing a point inside the block.
        // Blue is scaled to 0..31, the two nearest blocks are sampled, and the samples are blended
        // by the fraction. For example, blue 0.5 gives 15.5, so block 15 (row 1, column 7) and
        // block 16 (row 2, column 0) are mixed half and half. The half-texel offset and the
        // shortened span keep samples inside each block.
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
        mixHandle = GLES20.glGetUniformLocation(programHandle, mixUniformName);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle,mixValue);

    }
    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // mixValue is progress over the range width and starts at 0, so the output equals the
        // input until adjust runs. On 0..100, progress 40 blends in 40 percent of the looked-up
        // colour.
        mixValue = progress * 1.0f / (maxProgress - minProgress);
    }
}
