/*
 * Blends each pixel of the source image with an amber-toned version whose strength is set through
 * adjust. The constructor loads four images that the shader uses as a background texture, a 2D
 * blend table and two colour curves. After linking, initShaderHandles looks up the u_mix location,
 * passShaderValues uploads the current mix on each draw, and adjust changes that value between
 * draws. The amber result comes from two paths that are averaged and then blended with the
 * untouched source by u_mix.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 *
 * 102效果
 **/

public class AmberMapRender extends MultiBmpInputRender implements IAdjustable {

    /**
     * Location of u_mix, set by initShaderHandles and read by passShaderValues.
     */
    private int mixLocation;
    /**
     * Effect strength that the shader uses as the blend weight: 0 returns the source pixel, 1
     * returns the full amber result.
     */
    private float mix;


    public AmberMapRender(Context context) {
        super(BitmapMemoryCache.getInstance());
        // The order of these paths decides which sampler each image feeds, as named in the shader
        // comments; swapping two of them swaps the tables the lookups read.
        setImages(context,new String[]{
                "file:///android_asset/filter/localFilter/102/amber.png",
                "file:///android_asset/filter/publicTexture/background_a.png",
                "file:///android_asset/filter/publicTexture/blendmap.png",
                "file:///android_asset/filter/localFilter/102/amber_adjust.png",
        });
    }

    @Override
    protected String getFragmentShader() {
        // Path one reads each channel from the blend map, using the background value as x and the
        // source value as y, then runs that result through the amber curve on its middle row. Path
        // two runs the source channel straight through amber_adjust. The two paths are averaged
        // 50/50.
        return "varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;//amber\n" +
                " uniform sampler2D inputImageTexture3;//background_a\n" +
                " uniform sampler2D inputImageTexture4;//blendmap\n" +
                " uniform sampler2D inputImageTexture5;//amber_adjust\n" +
                " uniform lowp float u_mix;\n" +
                " \n" +
                " void main()\n" +
                "{\n" +
                "    lowp vec4 mapedColor;\n" +
                "    lowp vec4 overlayer;\n" +
                "    lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    overlayer = texture2D(inputImageTexture3, textureCoordinate);\n" +
                "    mapedColor.r = texture2D(inputImageTexture4,vec2(overlayer.r,sourceImageColor.r)).r;\n" +
                "    mapedColor.g = texture2D(inputImageTexture4,vec2(overlayer.g,sourceImageColor.g)).g;\n" +
                "    mapedColor.b = texture2D(inputImageTexture4,vec2(overlayer.b,sourceImageColor.b)).b;\n" +
                "    mapedColor.r = texture2D(inputImageTexture2, vec2(mapedColor.r, 0.5)).r;\n" +
                "    mapedColor.g = texture2D(inputImageTexture2, vec2(mapedColor.g, 0.5)).g;\n" +
                "    mapedColor.b = texture2D(inputImageTexture2, vec2(mapedColor.b, 0.5)).b;\n" +
                "    mapedColor.a = 1.0;\n" +
                "    lowp vec4 secondMappedColor;\n" +
                "    secondMappedColor.r = texture2D(inputImageTexture5, vec2(sourceImageColor.r, 0.5)).r;\n" +
                "    secondMappedColor.g = texture2D(inputImageTexture5, vec2(sourceImageColor.g, 0.5)).g;\n" +
                "    secondMappedColor.b = texture2D(inputImageTexture5, vec2(sourceImageColor.b, 0.5)).b;\n" +
                "    secondMappedColor.a = 1.0;\n" +
                "    \n" +
                "    mediump vec4 fragColor = vec4(mix(mapedColor.rgb, secondMappedColor.rgb, 0.5), mapedColor.a);\n" +
                "    gl_FragColor = mix(sourceImageColor, fragColor, u_mix);\n" +
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up after the base setup so programHandle refers to the linked program; the cached
        // location is reused on every draw.
        mixLocation = GLES20.glGetUniformLocation(this.programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixLocation,mix);
    }

    @Override
    public void adjust(int selectValue, int min, int max) {
        // With min 0 and max 100, a selectValue of 50 gives mix 0.5, so each output pixel is half
        // source and half amber.
        mix = selectValue * 1.0f/(max - min);
    }
}
