/*
 * Builds a grading pass that averages two routes. In the first, an overlay lookup feeds a curve;
 * in the second, a direct curve is applied to the source. The average is then mixed over the
 * source by u_mix. The constructors supply four extra images through setImages or as bitmaps.
 * initShaderHandles caches the u_mix location that passShaderValues needs, and setMix records the
 * weight for the next upload.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Weibo 月亮
 * 素材:input1 moon.png
 *    input2 background_a.png
 *    input3 blendmap.png
 *    input4 moon_adjust.png
 */
public class WeiboMoonFilter extends MultiBmpInputFilter{
    /**
     * u_mix weight. At the default 0.0 the source pixel passes through.
     */
    private float mix;
    private int mixHandle;

    /**
     * Four paths for samplers inputImageTexture2 through inputImageTexture5. The field is set
     * before the constructor calls setImages.
     */
    private String [] bmpPaths = {"file:///android_asset/effects/filter/localFilter/106/moon.png",
            "file:///android_asset/effects/filter/publicTexture/background_a.png",
            "file:///android_asset/effects/filter/publicTexture/blendmap.png",
            "file:///android_asset/effects/filter/localFilter/106/moon_adjust.png"};
    /**
     * Blank final, so each constructor must assign it.
     */
    private final String UNIFORM_MIX;
    @Override
    protected String getFragmentShader() {
        // The first route scales by 0.98 twice. A source channel at 1.0 becomes 0.98, is remapped
        // by inputImageTexture4 with the overlay as x, and the result is scaled again before the
        // curve in inputImageTexture2 reads it at y 0.5. The second route reads inputImageTexture5
        // directly from the once-scaled color. The two routes are averaged, so channels of 0.8 and
        // 0.4 give 0.6. Alpha is forced to 1.0 before the u_mix blend.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "uniform sampler2D inputImageTexture5;\n" +
                "uniform float u_mix;\n" +
                "float ratio = 0.98;\n" +
                "void main (){\n" +
                "     vec4 color = texture2D(inputImageTexture,textureCoordinate);\n" +
                "     color*=ratio;\n" +
                "     vec4 mapColor;\n" +
                "     vec4 overlayerColor= texture2D(inputImageTexture3,textureCoordinate);\n" +
                "     mapColor.r = texture2D(inputImageTexture4, vec2(overlayerColor.r, color.r)).r;\n" +
                "     mapColor.g = texture2D(inputImageTexture4, vec2(overlayerColor.g, color.g)).g;\n" +
                "     mapColor.b = texture2D(inputImageTexture4, vec2(overlayerColor.b, color.b)).b;\n" +
                "     mapColor.r = texture2D(inputImageTexture2, vec2(mapColor.r*ratio, 0.5)).r;\n" +
                "     mapColor.g = texture2D(inputImageTexture2, vec2(mapColor.g*ratio, 0.5)).g;\n" +
                "     mapColor.b = texture2D(inputImageTexture2, vec2(mapColor.b*ratio, 0.5)).b;\n" +
                "     mapColor.a = 1.0;\n" +
                "     vec4 secondMappedColor;\n" +
                "     secondMappedColor.r = texture2D(inputImageTexture5, vec2(color.r, 0.5)).r;\n" +
                "     secondMappedColor.g = texture2D(inputImageTexture5, vec2(color.g, 0.5)).g;\n" +
                "     secondMappedColor.b = texture2D(inputImageTexture5, vec2(color.b, 0.5)).b;\n" +
                "     secondMappedColor.a = 1.0;\n" +
                "     gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),vec4(mix(mapColor.rgb,secondMappedColor.rgb,0.5),mapColor.a),u_mix);\n" +
                "}\n";
    }

    public WeiboMoonFilter(Context context) {
        super();
        UNIFORM_MIX = "u_mix";
        // Loads the four images named in bmpPaths.
        this.setImages(context, bmpPaths);
    }

    public WeiboMoonFilter(Context context, Bitmap[] bitmaps) {
        super(bitmaps);
        UNIFORM_MIX = "u_mix";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Must precede passShaderValues, because mixHandle stays 0 until it runs.
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Sends the weight last stored by setMix.
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }
}
