/*
 * Builds a GPU photo filter: its fragment shader runs each pixel through an overlay lookup, a
 * partial multiply lookup, a per-channel tone curve and a fixed 3x3 color matrix, then blends that
 * result with the untouched source by a strength value. initShaderHandles resolves the u_mix
 * location once the superclass has built the program, and passShaderValues uploads the current
 * strength. adjust only stores the strength in a field, so a new value reaches the shader at the
 * next passShaderValues call. Until adjust runs, the field stays 0.0 and the output equals the
 * source image.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboFilmRender extends MultiBmpInputRender implements IAdjustable {
    private final String UNIFORM_MIX = "u_mix";
    private int mixHandle;
    /**
     * Filter strength sent to u_mix: 0 keeps the source pixel, 1 gives the full effect, and values
     * in between cross-fade linearly.
     */
    private float mix;

    public WeiboFilmRender(Context context) {
    	super();
        // The five asset paths are listed in the same order as the shader's own labels for
        // inputImageTexture2 through inputImageTexture6: curve, two vignettes, overlay and
        // multiply.
        setImages(context, new String[]{"file:///android_asset/filter/localFilter/112/film.png",
                "file:///android_asset/filter/publicTexture/vignette1.png",
                "file:///android_asset/filter/publicTexture/vignette2.png",
                "file:///android_asset/filter/publicTexture/overlay.png",
                "file:///android_asset/filter/publicTexture/multiply.png"});
    }
    
    /**
     * Hands prebuilt bitmaps to the superclass in place of the asset loading done by the other
     * constructor.
     */
    public WeiboFilmRender(Context context, Bitmap[] bitmaps) {
    	super(bitmaps);
    }

    /**
     * The final mix reads the source sample again without the 0.98 scale, so at u_mix 0 the output
     * is the exact input pixel, alpha included, while the filtered color always carries alpha 1.0.
     */
    @Override
    protected String getFragmentShader() {
        // Per pixel, the source, vig1 and vig2 are scaled by 0.98. The overlay texture is sampled
        // at (vig1 channel, source channel) for each of r, g and b. The multiply texture is
        // sampled the same way with vig2 and mixed in at 30%. Each channel then indexes the curve
        // texture along its middle row (y = 0.5). In color * saturate the vector is on the left,
        // so each output channel is a dot product with a matrix column, e.g. red = 1.10371r -
        // 0.09141g - 0.0123b.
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
                " uniform float u_mix;\n"+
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

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Must run after programHandle refers to the linked program. A name with no active uniform
        // yields -1, which glUniform1f silently ignores.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // glUniform1f writes to the program currently in use, so this has to run while this
        // filter's program is bound.
        GLES20.glUniform1f(mixHandle, mix);
    }

    @Override
    public void adjust(int defaultProgress, int min, int max) {
        // Divides progress by the range width without subtracting min: with min 0 and max 100,
        // progress 60 gives 0.6. No clamping is done, and if max equals min the divisor is 0, so
        // the float result is Infinity or NaN rather than an exception.
        mix = defaultProgress*1.0f/(max-min);
    }
}
