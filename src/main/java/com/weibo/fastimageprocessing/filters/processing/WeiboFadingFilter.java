/*
 * Builds a GLES20 grading pass. Its fragment shader remaps each channel through two texture
 * lookups and a channel-mixing matrix, then blends the result over the untouched source by the
 * u_mix uniform. Either constructor gives the extra images to MultiBmpInputFilter, as asset paths
 * or as ready bitmaps. initShaderHandles stores the u_mix location in mixHandle, which
 * passShaderValues reads, so it has to run first. setMix only records the weight, which reaches
 * the shader at the next passShaderValues.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Weibo 衰亡
 * 素材:input1 fading.png
 *    input2 vignette4.png
 *    input3 overlay.png
 *
 */
public class WeiboFadingFilter extends MultiBmpInputFilter {
    /**
     * Blend weight uploaded as u_mix. At its default 0.0 the shader returns the source pixel; at
     * 1.0 it returns the full graded color; at 0.5 it returns the halfway point.
     */
    private float mix;
    /**
     * Location of u_mix in programHandle. It stays 0 until initShaderHandles assigns it.
     */
    private int mixHandle;

    /**
     * Three paths for the three samplers the shader declares beyond inputImageTexture. Field
     * initializers run right after super() returns, so the array is filled before the first
     * constructor passes it to setImages.
     */
    private String [] bmpPaths = {"file:///android_asset/effects/filter/localFilter/189/fading.png",
            "file:///android_asset/effects/filter/publicTexture/vignette4.png",
            "file:///android_asset/effects/filter/publicTexture/overlay.png"};
    /**
     * Blank final, so the language requires every constructor to assign it.
     */
    private final String UNIFORM_MIX;

    @Override
    protected String getFragmentShader() {
        // The source is scaled by 0.98 before it is used as a lookup coordinate, so a channel at
        // 1.0 reads at 0.98. Here inputImageTexture4 takes the color as x and inputImageTexture3
        // as y. mapedColor * saturate multiplies a row vector by a column-major matrix, so each
        // output channel is the dot product with one column. Each column sums to 1.0, so gray
        // (0.5, 0.5, 0.5) stays 0.5. The final curve reads inputImageTexture2 along the row at y
        // 0.5.
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;//curve\n" +
                " uniform sampler2D inputImageTexture3;//vignette3\n" +
                " uniform sampler2D inputImageTexture4;//overlaymap\n" +
                " const mat3 saturate = mat3(\n" +
                "                             0.72344,\n" +
                "                             0.24376,\n" +
                "                             0.0328,\n" +
                "                             0.12344,\n" +
                "                             0.84376,\n" +
                "                             0.0328,\n" +
                "                             0.12344,\n" +
                "                             0.24376,\n" +
                "                             0.6328);\n" +
                " \n" +
                " float ratio = 0.98;\n" +
                " uniform float u_mix;\n" +
                " void main()\n" +
                "{\n" +
                "    vec4 color = texture2D(inputImageTexture,textureCoordinate);\n" +
                "    color *= ratio;\n" +
                "    vec3 mapedColor;\n" +
                "    vec4 secondMappedColor;\n" +
                "    vec4 overlayer;\n" +
                "    overlayer = texture2D(inputImageTexture3, textureCoordinate);\n" +
                "    \n" +
                "    mapedColor.r = texture2D(inputImageTexture4, vec2(color.r, overlayer.r)).r;\n" +
                "    mapedColor.g = texture2D(inputImageTexture4, vec2(color.g, overlayer.g)).g;\n" +
                "    mapedColor.b = texture2D(inputImageTexture4, vec2(color.b, overlayer.b)).b;\n" +
                "    \n" +
                "    mapedColor =  mapedColor *saturate ;\n" +
                "    \n" +
                "    secondMappedColor.r = texture2D(inputImageTexture2, vec2(mapedColor.r, 0.5)).r;\n" +
                "    secondMappedColor.g = texture2D(inputImageTexture2, vec2(mapedColor.g, 0.5)).g;\n" +
                "    secondMappedColor.b = texture2D(inputImageTexture2, vec2(mapedColor.b, 0.5)).b;\n" +
                "    secondMappedColor.a = 1.0;\n" +
                "    \n" +
                "    gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),secondMappedColor,u_mix);\n" +
                "}";
    }
    public WeiboFadingFilter(Context context) {
        super();
        UNIFORM_MIX = "u_mix";
        // Loads from bmpPaths. The bitmap constructor skips this and passes its images to the
        // superclass instead.
        this.setImages(context, bmpPaths);
    }

    public WeiboFadingFilter(Context context, Bitmap[] bitmaps) {
        super(bitmaps);
        UNIFORM_MIX = "u_mix";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Runs after the superclass upload and sends the value last given to setMix.
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }
}
