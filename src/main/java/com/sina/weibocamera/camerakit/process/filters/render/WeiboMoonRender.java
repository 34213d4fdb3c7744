/*
 * Builds a two-path tonal filter: one path looks up each channel in a blend map keyed by a
 * background texture and then through a curve, the other applies a second curve directly. The two
 * results are averaged and cross-faded with the source by u_mix. initShaderHandles fetches the
 * u_mix location after the superclass creates the program, passShaderValues uploads the stored
 * strength, and adjust just updates it. The strength defaults to 0.0, so the source is shown until
 * adjust is called.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboMoonRender extends MultiBmpInputRender implements IAdjustable {
    private final String UNIFORM_MIX = "u_mix";
    private int mixHandle;
    private float mix;

    /**
     * Java inserts the superclass no-arg constructor call before setImages, so this behaves like
     * the explicit super() in the sibling filters.
     */
    public WeiboMoonRender(Context context) {
        // Four assets are listed, matching the shader's samplers inputImageTexture2 to
        // inputImageTexture5.
        setImages(context, new String[]{"file:///android_asset/filter/localFilter/106/moon.png",
                "file:///android_asset/filter/publicTexture/background_a.png",
                "file:///android_asset/filter/publicTexture/blendmap.png",
                "file:///android_asset/filter/localFilter/106/moon_adjust.png"});
    }
    
    /**
     * Uses bitmaps already supplied by the caller instead of the four asset files.
     */
    public WeiboMoonRender(Context context, Bitmap[] bitmaps) {
    	super(bitmaps);
    }

    @Override
    protected String getFragmentShader() {
        // The whole vec4 source, alpha included, is scaled by 0.98. The blend map (sampler 4) is
        // sampled at (background channel, color channel), and that value, scaled by 0.98 again,
        // indexes the curve in sampler 2 at y = 0.5. Separately, sampler 5 maps the scaled color
        // at y = 0.5. The two rgb results are averaged 50/50 with alpha 1.0, and u_mix blends this
        // with the unscaled source.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +//curve
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +//overlay
                "uniform sampler2D inputImageTexture5;\n" +//curve
                "uniform float u_mix;\n"+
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

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Depends on the program already being linked; if the shader had no active u_mix, the -1
        // location would make uploads no-ops.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Runs after the base values, pushing the current mix to the program in use.
        GLES20.glUniform1f(mixHandle, mix);
    }

	@Override
	public void adjust(int defaultProgress, int min, int max) {
		// progress / (max - min) with no min offset or clamp: 30 over 0..100 gives 0.3. A
		// zero-width range divides by zero and yields Infinity or NaN.
		mix = defaultProgress*1.0f/(max-min);
		
	}
}
