/*
 * GL filter that recolours each pixel through a lookup image supplied as a drawable resource, then
 * blends the result with the original pixel by a mix factor. The constructor registers the lookup
 * image. initShaderHandles finds the u_mix uniform once the program exists, and passShaderValues
 * uploads the current mix at each draw. setMix only stores the value, so a change takes effect at
 * the next passShaderValues. The mix field starts at 0.0f, so until setMix is called the output
 * equals the input.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class NewLookupFilter
        extends MultiBmpInputFilter {
    private float mix;
    private int mixHandle;

    private final String UNIFORM_MIX = "u_mix";

    public NewLookupFilter(Context context, int lookupResId) {
        super();
        // The lookup resource is passed as the filter's single extra image. The shader samples the
        // lookup through inputImageTexture2.
        int[] images = new int[1];
        images[0] = lookupResId;
        setImages(context, images);
    }


    /**
     * Blue picks two neighbouring tiles out of 144. For example, blue 0.5 gives 0.5*143 = 71.5, so
     * tiles 71 (row 5, col 11) and 72 (row 6, col 0) are mixed 50/50. Clamping blue to
     * 0.005..0.995 keeps this within tiles 0..143. The 0.5/1728 term is half a texel on a 1728-wide
     * image.
     */
    @Override
    protected String getFragmentShader() {
        // In the last line, u_mix 0 gives the original colour and 1 gives the full lookup colour.
        // Alpha always comes from the input pixel. For example, u_mix 0.25 is 75% original plus
        // 25% lookup.
        return "precision highp float;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nvarying vec2 textureCoordinate;\nuniform float u_mix;\nvoid main(){\n  highp vec4 texColour = texture2D(inputImageTexture,textureCoordinate);\n  highp float minv = 0.005;\n  highp float maxv = 0.995;\n  highp float blueColor = clamp(texColour.b, minv, maxv) * (12.0 * 12.0 - 1.0);\n  highp vec2 quad1;\n  quad1.y = floor(floor(blueColor) / 12.0);\n  quad1.x = floor(blueColor) - (quad1.y * 12.0);\n  highp vec2 quad2;\n  quad2.y = floor(ceil(blueColor) / 12.0);\n  quad2.x = ceil(blueColor) - (quad2.y * 12.0);\n  highp vec2 texPos1;\n  texPos1.x = (quad1.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n  texPos1.y = (quad1.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n  highp vec2 texPos2;\n  texPos2.x = (quad2.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n  texPos2.y = (quad2.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n  highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n  highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n  highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n  gl_FragColor = mix(texColour,vec4(newColor.rgb, texColour.a),u_mix);\n}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // This is called after the superclass setup so that programHandle refers to the built
        // program. If "u_mix" is absent, GL returns -1 and later glUniform1f calls on it are
        // ignored.
        mixHandle = GLES20.glGetUniformLocation(this.programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }

    /**
     * The value is not clamped. GLSL mix is linear, so values outside 0..1 push the colour past
     * the original or past the lookup result.
     */
    public void setMix(float mix) {
        this.mix = mix;
    }
}
