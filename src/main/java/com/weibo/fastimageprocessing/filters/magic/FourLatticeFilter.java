/*
 * Recolours each pixel of the input through one of four colour tables laid out as 12 by 12 tile
 * grids, picking the table by which quarter of the frame the pixel is in, then blends that colour
 * with the original by a strength value. The constructor hands the table images to the base filter
 * through setImages. initShaderHandles looks up the u_mix location in programHandle, and
 * passShaderValues uploads the stored mix, each after running its base version.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class FourLatticeFilter extends MultiBmpInputFilter {
    /**
     * The images array goes straight to the base filter. Besides the input, the shader reads four
     * table samplers, inputImageTexture2 to inputImageTexture5.
     */
    public FourLatticeFilter(Context mContext, int[][] images) {
        this.setImages(mContext, images);
    }

    /**
     * Must match the uniform name declared in the shader string, or the location lookup finds
     * nothing.
     */
    private final String UNIFORM_MIX = "u_mix";

    /**
     * Stays 0 until initShaderHandles runs. Under OpenGL ES rules, a location of -1 makes the
     * upload in passShaderValues do nothing.
     */
    private int mixHandle;
    /**
     * This is the blend weight. 0 keeps the input, 1 gives the table colour, and 0.5 gives an even
     * mix. It starts at 0, so the image is unchanged until setMix is called. Values outside 0 to 1
     * are clamped neither here nor by GLSL mix, so they extrapolate.
     */
    private float mix;

    @Override
    protected String getFragmentShader() {
        // Blue picks a tile in a 12 by 12 grid, and red and green address a point inside that
        // tile, inset by 0.5/1728 on each side. For example, blue 0.5 scales to 71.5. Floor 71 is
        // tile x 11, y 5, and ceil 72 is tile x 0, y 6; fract blends the two half and half.
        // Quadrants: x<0.5 and y<0.5 use texture 2, x<0.5 and y>0.5 use texture 3, x>0.5 and y<0.5
        // use texture 4, and the rest, x>0.5 and y>0.5 or on a 0.5 line, use texture 5.
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "uniform sampler2D inputImageTexture5;\n" +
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
                "  highp vec4 newColor5 = texture2D(inputImageTexture4, texPos1);\n" +
                "  highp vec4 newColor6 = texture2D(inputImageTexture4, texPos2);\n" +
                "  highp vec4 newColor7 = texture2D(inputImageTexture5, texPos1);\n" +
                "  highp vec4 newColor8 = texture2D(inputImageTexture5, texPos2);\n" +
                "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n" +
                "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n" +
                "  highp vec4 newColorMix3 = mix(newColor5, newColor6, fract(blueColor));\n" +
                "  highp vec4 newColorMix4 = mix(newColor7, newColor8, fract(blueColor));\n" +
                "  if (textureCoordinate.x < 0.5 && textureCoordinate.y < 0.5) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "  } else if(textureCoordinate.x < 0.5 && textureCoordinate.y > 0.5) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "  } else if(textureCoordinate.x > 0.5 && textureCoordinate.y < 0.5) {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix3.rgb, texColour.a),u_mix);\n" +
                "  } else {" +
                "     gl_FragColor = mix(texColour,vec4(newColorMix4.rgb, texColour.a),u_mix);\n" +
                "  }" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        // The base handles are set up first, then the extra u_mix location is looked up in the
        // same program.
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // glUniform1f writes to the program currently in use, so that program must be bound when
        // this runs. The value sent is whatever the last setMix stored.
        GLES20.glUniform1f(mixHandle, mix);
    }

    /**
     * Only stores the value and makes no GL call, so it can be called without a GL context. The
     * shader sees the value on the next passShaderValues.
     */
    public void setMix(float mix) {
        this.mix=mix;
    }

}
