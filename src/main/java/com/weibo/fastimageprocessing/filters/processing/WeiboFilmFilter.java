/*
 * Builds a film-style grading pass. It runs the source through an overlay map, a partial multiply
 * map, a per-channel curve and a channel-mixing matrix, then blends over the source by u_mix. The
 * constructors supply the five extra images, either from asset paths through setImages or as
 * bitmaps to the superclass. initShaderHandles caches the u_mix location that passShaderValues
 * uploads, so it must run before any upload. setMix only stores the weight for the next upload.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Weibo 胶片
 * 素材:input1 film.png
 *    input2 vignette1.png
 *    input3 vignette2.png
 *    input4 overlay.png
 *    input5 multiply.png
 */
public class WeiboFilmFilter extends MultiBmpInputFilter {
    /**
     * Blend weight for u_mix. At its default 0.0 the output equals the source pixel until setMix
     * changes it.
     */
    private float mix;
    /**
     * u_mix location. It is 0 until initShaderHandles runs.
     */
    private int mixHandle;
    /**
     * Five paths, matching the five samplers inputImageTexture2 through inputImageTexture6. The
     * array is initialized before the constructor body, so setImages receives it filled.
     */
    private String [] bmpPaths = {"file:///android_asset/effects/filter/localFilter/112/film.png",
            "file:///android_asset/effects/filter/publicTexture/vignette1.png",
            "file:///android_asset/effects/filter/publicTexture/vignette2.png",
            "file:///android_asset/effects/filter/publicTexture/overlay.png",
            "file:///android_asset/effects/filter/publicTexture/multiply.png"};
    /**
     * Blank final, assigned "u_mix" in both constructors as Java requires.
     */
    private final String UNIFORM_MIX;
    /**
     * Each column of saturate sums to 1.0; for example, the first is 1.10371 - 0.09141 - 0.0123.
     * Gray (0.5, 0.5, 0.5) therefore stays gray, while the negative off-diagonals spread unequal
     * channels further apart. The 30% multiply blend works like this: a channel at 0.6 whose
     * multiply lookup returns 0.4 becomes 0.6 × 0.7 + 0.4 × 0.3 = 0.54. The final mix reads
     * inputImageTexture again, so the blend uses the unscaled source rather than the 0.98-scaled
     * copy.
     */
    @Override
    protected String getFragmentShader() {
        // The source and both vignettes are scaled by 0.98, so no lookup coordinate exceeds 0.98.
        // The overlay map takes the vignette as x and the color as y, and its result replaces the
        // color. The multiply map is then blended in at only 30%. The curve is read per channel
        // along the row at y 0.5. With a column-major mat3, color * saturate makes each output
        // channel the dot product of the color with one column. Alpha is forced to 1.0, so the
        // output is opaque at u_mix 1.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2; //curve\n" +
                "uniform sampler2D inputImageTexture3; //vig1\n" +
                "uniform sampler2D inputImageTexture4; //vig2\n" +
                "uniform sampler2D inputImageTexture5; //overlay\n" +
                "uniform sampler2D inputImageTexture6; //multiply\n" +
                " \n" +
                "const mat3 saturate = mat3(\n" +
                "                            1.10371,\n" +
                "                            -0.0914099999999999,\n" +
                "                            -0.0123,\n" +
                "                            -0.04629,\n" +
                "                            1.05859,\n" +
                "                            -0.0123,\n" +
                "                            -0.04629,\n" +
                "                            -0.0914099999999999,\n" +
                "                            1.1377);\n" +
                " float ratio = 0.98;\n" +
                " uniform float u_mix;\n" +
                "void main()\n" +
                " {\n" +
                "     vec3 color = texture2D(inputImageTexture,textureCoordinate).rgb;\n" +
                "     vec3 vig1 = texture2D(inputImageTexture3, textureCoordinate).rgb;\n" +
                "     vec3 vig2 = texture2D(inputImageTexture4, textureCoordinate).rgb;\n" +
                "     color*=ratio;\n" +
                "     vig1*=ratio;\n" +
                "     vig2*=ratio;\n" +
                "     \n" +
                "     vec3 result;\n" +
                "     \n" +
                "     result.r = texture2D(inputImageTexture5, vec2(vig1.r, color.r)).r;\n" +
                "     result.g = texture2D(inputImageTexture5, vec2(vig1.g, color.g)).g;\n" +
                "     result.b = texture2D(inputImageTexture5, vec2(vig1.b, color.b)).b;\n" +
                "     color = result;\n" +
                "     \n" +
                "     result.r = texture2D(inputImageTexture6, vec2(vig2.r, color.r)).r;\n" +
                "     result.g = texture2D(inputImageTexture6, vec2(vig2.g, color.g)).g;\n" +
                "     result.b = texture2D(inputImageTexture6, vec2(vig2.b, color.b)).b;\n" +
                "     color = mix(color,result,0.3);\n" +
                "     \n" +
                "     vec2 lookup;\n" +
                "     lookup.y = 0.5;\n" +
                "     lookup.x = color.r;\n" +
                "     color.r = texture2D(inputImageTexture2, lookup).r;\n" +
                "     lookup.x = color.g;\n" +
                "     color.g = texture2D(inputImageTexture2, lookup).g;\n" +
                "     lookup.x = color.b;\n" +
                "     color.b = texture2D(inputImageTexture2, lookup).b;\n" +
                "     \n" +
                "     color = color * saturate;\n" +
                "     \n" +
                "     gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),vec4(color, 1.0),u_mix);\n" +
                "\n" +
                " }";
    }
    public WeiboFilmFilter(Context context) {
        super();
        UNIFORM_MIX = "u_mix";
        // Only this constructor loads images from bmpPaths.
        this.setImages(context, bmpPaths);
    }

    public WeiboFilmFilter(Context context, Bitmap[] bitmaps) {
        // The caller's bitmaps take the place of bmpPaths. Their count should match the five extra
        // samplers the shader reads.
        super(bitmaps);
        UNIFORM_MIX = "u_mix";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looks up by the literal name, which must match the uniform declared in
        // getFragmentShader.
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Sent after the superclass values, using the weight last set by setMix.
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        // Takes effect only at the next passShaderValues. Values outside 0 to 1 make GLSL mix
        // extrapolate past the source or graded color.
        this.mix = mix;
    }
}
