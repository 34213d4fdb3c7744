/*
 * Recolors each pixel through a lookup image chosen by screen half and blends it with the original
 * by u_mix. Blue selects two neighbouring tiles of a 12 by 12 grid, and red and green place the
 * sample inside each tile. The two reads are interpolated by the fractional part of the blue
 * index. setMix stores the weight, which passShaderValues uploads once initShaderHandles has found
 * its location.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class DoubleSceneFilter extends MultiBmpInputFilter {

    /**
     * Defaults to 0, which outputs the unchanged input; values are not clamped, so GLSL mix
     * extrapolates beyond 0..1.
     */
    private float mix;
    private final String UNIFORM_MIX = "u_mix";
    private int mixHandle;


    public DoubleSceneFilter(Context context, int[][] res) {
       setImages(context, res);
    }

    /**
     * Example: blue 0.25 scales to 35.75, so tile 35 (row 2, column 11) and tile 36 (row 3, column
     * 0) are read and weighted 0.25 and 0.75. Red 0 lands 0.5/1728 past the tile's left edge, and
     * red 1 lands the same distance before its right edge. Pixels with x below 0.5 use
     * inputImageTexture2, the rest inputImageTexture3.
     */
    @Override
    protected String getFragmentShader() {
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_mix;\n" +
                "void main(){\n" +
                "  highp vec4 texColour = texture2D(inputImageTexture,textureCoordinate);\n" +
                "  highp float minv = 0.01;\n" +
                "  highp float maxv = 0.99;\n" +
                "  highp float blueColor = clamp(texColour.b, minv, maxv) * (12.0 * 12.0 - 1.0);\n" +
                "  highp vec2 quad1;\n" +
                "  quad1.y = floor(floor(blueColor) / 12.0);\n" +
                "  quad1.x = floor(blueColor) - (quad1.y * 12.0);\n" +
                "  highp vec2 quad2;\n" +
                "  quad2.y = floor(ceil(blueColor) / 12.0);\n" +
                "  quad2.x = ceil(blueColor) - (quad2.y * 12.0);\n" +
                "  highp vec2 texPos1;\n" +
                "  texPos1.x = (quad1.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n" +
                "  texPos1.y = (quad1.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n" +
                "  highp vec2 texPos2;\n" +
                "  texPos2.x = (quad2.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n" +
                "  texPos2.y = (quad2.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n" +
                "  highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
                "  highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
                "  highp vec4 newColor3 = texture2D(inputImageTexture3, texPos1);\n" +
                "  highp vec4 newColor4 = texture2D(inputImageTexture3, texPos2);\n" +
                "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n" +
                "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n" +
                "  if (textureCoordinate.x < 0.5) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "  } else {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "  }" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }
}
