/*
 * Recolours each pixel through one of two colour tables laid out as 12 by 12 tile grids, split
 * along the diagonal where the texture x and y coordinates are equal, then blends with the
 * original by the u_mix strength. The Java part passes the table images to the base filter and
 * finds the u_mix location after the base handles. It uploads the stored mix after the base
 * values.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class HorizonFilter extends MultiBmpInputFilter {
    public HorizonFilter(Context mContext, int[][] images) {
        this.setImages(mContext, images);
    }

    private final String UNIFORM_MIX = "u_mix";

    private int mixHandle;
    /**
     * Defaults to 0, which leaves the picture as it was. It is not clamped before upload.
     */
    private float mix;

    @Override
    protected String getFragmentShader() {
        // Blue is clamped to 0.01 to 0.99, so only tiles 1 to 142 are reached. For example, blue
        // 1.0 gives 141.57: tiles 141 (x 9, y 11) and 142 (x 10, y 11), weighted 0.43 and 0.57.
        // Points with x below y, such as (0.2, 0.7), read texture 2. The rest read texture 3,
        // including points where x equals y and points such as (0.7, 0.2).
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

                "  if (textureCoordinate.x < textureCoordinate.y) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "  } else {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "  }" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        // Only stored; the shader sees it on the next passShaderValues.
        this.mix=mix;
    }
}
