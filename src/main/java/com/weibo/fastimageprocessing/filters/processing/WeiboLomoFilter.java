/*
 * Builds a lomo-style grading pass. Its fragment shader half-blends an overlay lookup, blends a
 * second lookup at 40%, applies a per-channel curve and a channel-mixing matrix, then mixes over
 * the source by u_mix. The constructors provide the five extra images from asset paths or bitmaps.
 * initShaderHandles records the u_mix location used by passShaderValues, and setMix stores the
 * weight for the next upload.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Weibo  Lomo
 * 素材:input1 lomo.png
 *    input2 vignette1.png
 *    input3 vignette2.png
 *    input4 overlay.png
 *    input5 multiply.png
 */
public class WeiboLomoFilter extends MultiBmpInputFilter {
    /**
     * u_mix weight. It is 0.0 until setMix is called, so the output starts equal to the source.
     */
    private float mix;
    private int mixHandle;
    /**
     * Five paths, one for each of inputImageTexture2 to inputImageTexture6. The array is set
     * before the constructor body runs setImages.
     */
    private String [] bmpPaths = {"file:///android_asset/effects/filter/localFilter/107/lomo.png",
            "file:///android_asset/effects/filter/publicTexture/vignette1.png",
            "file:///android_asset/effects/filter/publicTexture/vignette2.png",
            "file:///android_asset/effects/filter/publicTexture/overlay.png",
            "file:///android_asset/effects/filter/publicTexture/multiply.png"};
    /**
     * Blank final, so both constructors assign it.
     */
    private final String UNIFORM_MIX;
    @Override
    protected String getFragmentShader() {
        // Unlike the shaders that compute color * saturate, this one computes saturate * texel, so
        // each output channel is a row of the transposed layout. The result is r = 1.2103r -
        // 0.1761g - 0.0342b, and the rows for red and green sum to 1.0. The blue row sums to
        // 0.9974, so gray 0.5 becomes (0.5, 0.5, 0.4987). The blends weight the lookup results by
        // 0.5 and then 0.4. For example, a channel at 0.6 with a 0.4 lookup becomes 0.6 × 0.6 +
        // 0.4 × 0.4 = 0.52.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "uniform sampler2D inputImageTexture5;\n" +
                "uniform sampler2D inputImageTexture6;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_mix;\n" +
                "const mat3 saturate = mat3(1.210300, -0.089700, -0.091000, -0.176100, 1.123900, -0.177400, -0.034200, -0.034200, 1.265800);\n" +
                "float ratio = 0.98;\n" +
                "void main (){\n" +
                "     vec3 texel = texture2D(inputImageTexture,textureCoordinate).rgb;\n" +
                "     vec3 vig1 = texture2D(inputImageTexture3,textureCoordinate).rgb;\n" +
                "     vec3 vig2 = texture2D(inputImageTexture4,textureCoordinate).rgb;\n" +
                "     texel*=ratio;\n" +
                "     vig1*=ratio;\n" +
                "     vig2*=ratio;\n" +
                "     vec3 result;\n" +
                "     result.r = texture2D(inputImageTexture5, vec2(vig1.r, texel.r)).r;\n" +
                "     result.g = texture2D(inputImageTexture5, vec2(vig1.g, texel.g)).g;\n" +
                "     result.b = texture2D(inputImageTexture5, vec2(vig1.b, texel.b)).b;\n" +
                "     texel = mix(texel, result, 0.5);\n" +
                "     result.r = texture2D(inputImageTexture6, vec2(vig2.r, texel.r)).r;\n" +
                "     result.g = texture2D(inputImageTexture6, vec2(vig2.g, texel.g)).g;\n" +
                "     result.b = texture2D(inputImageTexture6, vec2(vig2.b, texel.b)).b;\n" +
                "     texel = mix(texel, result, 0.4);\n" +
                "     vec2 lookup;\n" +
                "     lookup.y = 0.5;\n" +
                "     lookup.x = texel.r;\n" +
                "     texel.r = texture2D(inputImageTexture2, lookup).r;\n" +
                "     lookup.x = texel.g;\n" +
                "     texel.g = texture2D(inputImageTexture2, lookup).g;\n" +
                "     lookup.x = texel.b;\n" +
                "     texel.b = texture2D(inputImageTexture2, lookup).b;\n" +
                "     texel = saturate * texel;\n" +
                "     gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),vec4(texel, 1.0),u_mix);\n" +
                "}\n";
    }
    public WeiboLomoFilter(Context context) {
        super();
        UNIFORM_MIX = "u_mix";
        // Loads the five images listed in bmpPaths.
        this.setImages(context, bmpPaths);
    }

    public WeiboLomoFilter(Context context, Bitmap[] bitmaps) {
        // Caller-supplied bitmaps take the place of bmpPaths.
        super(bitmaps);
        UNIFORM_MIX = "u_mix";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Must run before passShaderValues, because mixHandle stays 0 until then.
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Sends the stored weight after the superclass values.
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }
}
