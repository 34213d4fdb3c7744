/*
 * Gives the image an amber colour grade, blended with the original by a strength from 0 to 1. The
 * four images passed to MultiBmpInputFilter become the shader's second to fifth textures in array
 * order, so the path order must match the shader's sampler comments. The shader runs two colour
 * paths, one through the blend table and then the amber curve, the other through the adjust curve
 * alone. It averages the two and mixes that result with the source by u_mix.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class WeiboAmberFilter extends MultiBmpInputFilter {

    /**
     * Effect strength sent as u_mix: 0 returns the source unchanged and 1 gives the full grade. It
     * starts at 0, so until setMix is called the filter passes the image through as it is.
     */
    private float mix;
    private int mixHandle;

    public WeiboAmberFilter(Context context) {
        super();
        String[] path = new String[]{
                "file:///android_asset/effects/filter/localFilter/102/amber.png",
                "file:///android_asset/effects/filter/publicTexture/background_a.png",
                "file:///android_asset/effects/filter/publicTexture/blendmap.png",
                "file:///android_asset/effects/filter/localFilter/102/amber_adjust.png"
        };
        setImages(context, path);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected String getFragmentShader() {
        // Each blendmap lookup takes the background texel's channel as x and the source channel as
        // y, a table with two inputs. The curve lookups sample row 0.5 of a strip one row high.
        // Example: u_mix 0.6 gives 40% source and 60% of the half-and-half average of the two
        // paths.
        return "varying highp vec2 textureCoordinate;\n"+
                " uniform sampler2D inputImageTexture;\n"+
                " uniform sampler2D inputImageTexture2;//amber\n"+
                " uniform sampler2D inputImageTexture3;//background_a\n"+
                " uniform sampler2D inputImageTexture4;//blendmap\n"+
                " uniform sampler2D inputImageTexture5;//amber_adjust\n"+
                " uniform lowp float u_mix;\n"+
                " \n"+
                " void main()\n"+
                "{\n"+
                "    lowp vec4 mapedColor;\n"+
                "    lowp vec4 overlayer;\n"+
                "    lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "    overlayer = texture2D(inputImageTexture3, textureCoordinate);\n"+
                "    mapedColor.r = texture2D(inputImageTexture4,vec2(overlayer.r,sourceImageColor.r)).r;\n"+
                "    mapedColor.g = texture2D(inputImageTexture4,vec2(overlayer.g,sourceImageColor.g)).g;\n"+
                "    mapedColor.b = texture2D(inputImageTexture4,vec2(overlayer.b,sourceImageColor.b)).b;\n"+
                "    mapedColor.r = texture2D(inputImageTexture2, vec2(mapedColor.r, 0.5)).r;\n"+
                "    mapedColor.g = texture2D(inputImageTexture2, vec2(mapedColor.g, 0.5)).g;\n"+
                "    mapedColor.b = texture2D(inputImageTexture2, vec2(mapedColor.b, 0.5)).b;\n"+
                "    mapedColor.a = 1.0;\n"+
                "    lowp vec4 secondMappedColor;\n"+
                "    secondMappedColor.r = texture2D(inputImageTexture5, vec2(sourceImageColor.r, 0.5)).r;\n"+
                "    secondMappedColor.g = texture2D(inputImageTexture5, vec2(sourceImageColor.g, 0.5)).g;\n"+
                "    secondMappedColor.b = texture2D(inputImageTexture5, vec2(sourceImageColor.b, 0.5)).b;\n"+
                "    secondMappedColor.a = 1.0;\n"+
                "    \n"+
                "    mediump vec4 fragColor = vec4(mix(mapedColor.rgb, secondMappedColor.rgb, 0.5), mapedColor.a);\n"+
                "    gl_FragColor = mix(sourceImageColor, fragColor, u_mix);\n"+
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        // A name the shader does not declare gives location -1, and glUniform1f on -1 is ignored,
        // so the mix would have no effect.
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        GLES20.glUniform1f(mixHandle, mix);
    }
}
