/*
 * Recolours each pixel through one of three colour tables laid out as 12 by 12 tile grids, and
 * blends the result with the original by the u_mix strength. The table is chosen by which of three
 * vertical bands the pixel falls in, and the band edges are two slightly slanted lines fixed in
 * the shader. The Java side supplies the table images through setImages and finds the u_mix
 * location after the base handles. It also uploads the stored mix after the base values on each
 * passShaderValues.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class GridFilter extends MultiBmpInputFilter {
    public GridFilter(Context mContext, int[][] images) {
        this.setImages(mContext, images);
    }

    private final String UNIFORM_MIX = "u_mix";

    private int mixHandle;
    /**
     * Starts at 0, which outputs the input unchanged. At 1 the table colour fully replaces RGB,
     * and alpha always stays the input's.
     */
    private float mix;

    @Override
    protected String getFragmentShader() {
        // Blue is clamped to 0.01 to 0.99 and scaled by 143, which names a tile n at x = n mod 12,
        // y = n div 12. Red and green place the point inside that tile, kept 0.5/1728 from its
        // edges. For example, blue 0.25 gives 35.75: tiles 35 (x 11, y 2) and 36 (x 0, y 3),
        // weighted 0.25 and 0.75. The band edges are x = 0.3 + 0.05y and x = 0.7 - 0.05y. At y 0.5
        // they sit at 0.325 and 0.675, so x 0.2 reads texture 2, x 0.5 reads texture 3, and x 0.8
        // reads texture 4.
        return  "precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_mix;\n" +
                "void main(){\n" +
                "  highp float tr1 = 0.35;\n" +
                "  highp float tr2 = 0.65;\n" +
                "  highp float br1 = 0.3;\n" +
                "  highp float br2 = 0.7;\n" +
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
                "  highp vec4 newColor5 = texture2D(inputImageTexture4, texPos1);\n" +
                "  highp vec4 newColor6 = texture2D(inputImageTexture4, texPos2);\n" +
                "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n" +
                "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n" +
                "  highp vec4 newColorMix3 = mix(newColor5, newColor6, fract(blueColor));\n" +
                "  if (textureCoordinate.x < (tr1 - br1) * textureCoordinate.y + br1) {"+
                "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "  } else if ((textureCoordinate.x > (tr1 - br1) * textureCoordinate.y + br1) && (textureCoordinate.x < (tr2 - br2) * textureCoordinate.y + br2)) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "  } else {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix3.rgb, texColour.a),u_mix);\n" +
                "  }" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up in the same linked program after the base handles. If the name does not match
        // the shader, the location is -1 and the upload becomes a no-op.
        mixHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix=mix;
    }
}
