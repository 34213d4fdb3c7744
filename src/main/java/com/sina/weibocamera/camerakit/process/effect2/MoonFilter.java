/*
 * Produces a toned look from four bundled textures loaded through the shared bitmap cache. The
 * steps are a blend-map pass guided by an overlay texture, two tone curves combined half and half,
 * and then a cross-fade with the original frame. The four images match the four extra samplers the
 * shader declares. adjust stores the cross-fade weight, which passShaderValues uploads on each
 * draw.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * moon
 */

public class MoonFilter extends MultiBmpInputRender implements IAdjustable {
    public MoonFilter(Context context) {
        super(BitmapMemoryCache.getInstance());
        setImages(context,
                "file:///android_asset/filter/localFilter/106/moon.png",
                "file:///android_asset/filter/publicTexture/background_a.png",
                "file:///android_asset/filter/publicTexture/blendmap.png",
                "file:///android_asset/filter/localFilter/106/moon_adjust.png"
                );
    }

    @Override
    protected String getFragmentShader() {
        // The input is scaled by 0.98, alpha included, before use. Per channel, texture4 is
        // sampled at (overlay value, scaled colour), and that result, scaled by 0.98 again,
        // indexes a curve along the middle row of texture2. In parallel, the scaled colour indexes
        // a curve in the middle row of texture5. The two results are averaged (0.6 and 0.8 give
        // 0.7) with alpha 1.0, and the unscaled original sample is mixed toward this result by
        // u_mix.
        return "precision mediump float;\n" +
                "                varying vec2 textureCoordinate;\n" +
                "                uniform sampler2D inputImageTexture;\n" +
                "                uniform sampler2D inputImageTexture2;\n" +
                "                uniform sampler2D inputImageTexture3;\n" +
                "                uniform sampler2D inputImageTexture4;\n" +
                "                uniform sampler2D inputImageTexture5;\n" +
                "               uniform float u_mix;\n" +
                "               float ratio = 0.98;\n" +
                "                void main (){\n" +
                "                         vec4 color = texture2D(inputImageTexture,textureCoordinate);\n" +
                "                         color*=ratio;\n" +
                "                         vec4 mapColor;\n" +
                "                         vec4 overlayerColor= texture2D(inputImageTexture3,textureCoordinate);\n" +
                "                         mapColor.r = texture2D(inputImageTexture4, vec2(overlayerColor.r, color.r)).r;\n" +
                "                         mapColor.g = texture2D(inputImageTexture4, vec2(overlayerColor.g, color.g)).g;\n" +
                "                         mapColor.b = texture2D(inputImageTexture4, vec2(overlayerColor.b, color.b)).b;\n" +
                "                         mapColor.r = texture2D(inputImageTexture2, vec2(mapColor.r*ratio, 0.5)).r;\n" +
                "                         mapColor.g = texture2D(inputImageTexture2, vec2(mapColor.g*ratio, 0.5)).g;\n" +
                "                         mapColor.b = texture2D(inputImageTexture2, vec2(mapColor.b*ratio, 0.5)).b;\n" +
                "                         mapColor.a = 1.0;\n" +
                "                         vec4 secondMappedColor;\n" +
                "                         secondMappedColor.r = texture2D(inputImageTexture5, vec2(color.r, 0.5)).r;\n" +
                "                         secondMappedColor.g = texture2D(inputImageTexture5, vec2(color.g, 0.5)).g;\n" +
                "                         secondMappedColor.b = texture2D(inputImageTexture5, vec2(color.b, 0.5)).b;\n" +
                "                         secondMappedColor.a = 1.0;\n" +
                "                         gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),vec4(mix(mapColor.rgb,secondMappedColor.rgb,0.5),mapColor.a),u_mix);\n" +
                "                }\n" +
                "\n";
    }

    private final String mixUniformName = "u_mix";
    private int mixHandle;
    private float mixValue;
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Runs after the base class initialises its handles. A name not present in the shader
        // returns -1, and GL ignores uploads to location -1.
        mixHandle = GLES20.glGetUniformLocation(programHandle, mixUniformName);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle,mixValue);

    }
    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // The weight is progress divided by the range width: on 0..100, progress 60 gives 0.6,
        // meaning 60 percent processed colour. mixValue is 0 until adjust is first called, so the
        // frame passes through unchanged.
        mixValue = progress * 1.0f / (maxProgress - minProgress);
    }
}
