/*
 * Recolours each pixel through a lookup image that arrives as a second input texture. It blends
 * the two nearest blue tiles, then mixes the result with the original pixel by an intensity
 * uniform. The constructor passes the table's resource id to setImages, and the intensity is
 * uploaded on each draw.
 */
package com.weibo.fastimageprocessing.filters.colour;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Colour lookup: maps each colour through a 512x512 table of 8x8 tiles of 64x64, one tile per
 * blue level, red along x and green along y inside a tile. The result is mixed with the source
 * by the mix, 0 to 1.
 */
public class LookupFilter extends MultiBmpInputFilter {
    private static final String UNIFORM_INTENSITY = "intensity";
    private int mIntensityHandle;
    /**
     * Starts at 1, so the lookup is applied at full strength until setMix lowers it. A value of 0
     * returns the source colour.
     */
    private float mIntensity = 1.0f;

    public LookupFilter(Context context, int lookupTable) {
        setImages(context, new int[]{lookupTable});
    }

    @Override
    protected String getFragmentShader() {
        // Blue scaled to 0..63 picks a tile at row floor(b / 8) and column b - row × 8. For blue
        // 0.5, blueColor is 31.5: floor 31 gives tile (7, 3), ceil 32 gives tile (0, 4), and the
        // two samples are mixed by fract, 0.5. Inside a tile, 0.5 / 512 moves the sample to a
        // texel centre, and the span 0.125 - 1 / 512 stops red or green of 1 from reaching the
        // next tile. Alpha is taken from the source.
        return "precision mediump float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float " + UNIFORM_INTENSITY + ";\n"
                + "void main() {\n"
                + "  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  highp float blueColor = textureColor.b * 63.0;\n"
                + "  highp vec2 quad1;\n"
                + "  quad1.y = floor(floor(blueColor) / 8.0);\n"
                + "  quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
                + "  highp vec2 quad2;\n"
                + "  quad2.y = floor(ceil(blueColor) / 8.0);\n"
                + "  quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
                + "  highp vec2 texPos1;\n"
                + "  texPos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n"
                + "  texPos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n"
                + "  highp vec2 texPos2;\n"
                + "  texPos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n"
                + "  texPos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n"
                + "  lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
                + "  lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
                + "  lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"
                + "  gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), " + UNIFORM_INTENSITY + ");\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mIntensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INTENSITY);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mIntensityHandle, mIntensity);
    }

    /**
     * Only stores the weight for the next draw; it is not clamped.
     */
    public void setMix(float mix) {
        mIntensity = mix;
    }

}
