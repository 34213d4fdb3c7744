/*
 * Produces a vignetted, curve-graded look: the fragment shader blends overlay and multiply lookups
 * driven by two vignette textures into the source, applies a tone curve per channel and a 3x3
 * color matrix, then cross-fades with the original pixel by a strength value. initShaderHandles
 * resolves u_mix once the superclass has compiled the program, and passShaderValues uploads the
 * stored strength. adjust only rewrites that field, so it takes effect at the next upload. The
 * strength starts at 0.0, so the source shows unchanged until adjust is called.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboLomoRender extends MultiBmpInputRender implements IAdjustable {
	private final String UNIFORM_MIX = "u_mix";
	private int mixHandle;
    /**
     * Strength for u_mix; 0 leaves the source and 1 applies the full effect.
     */
    private float mix;

    public WeiboLomoRender(Context context) {
    	super();
        // The order matches the shader's labels for samplers 2 to 6: curve, vignette 1, vignette
        // 2, overlay, multiply.
        setImages(context, new String[]{"file:///android_asset/filter/localFilter/107/lomo.png",
                "file:///android_asset/filter/publicTexture/vignette1.png",
                "file:///android_asset/filter/publicTexture/vignette2.png",
                "file:///android_asset/filter/publicTexture/overlay.png",
                "file:///android_asset/filter/publicTexture/multiply.png"});
    }

    /**
     * Accepts ready-made bitmaps for the extra textures instead of reading the asset files.
     */
    public WeiboLomoRender(Context context, Bitmap[] bitmaps) {
    	super(bitmaps);
    }

    @Override
    protected String getFragmentShader() {
        // The overlay lookup at (vig1 channel, texel channel) is mixed in at 50%, and the multiply
        // lookup at (vig2 channel, texel channel) at 40%, compared with 100% and 30% in the film
        // filter. The curve is then read along y = 0.5. In saturate * texel the matrix is on the
        // left, so red = 1.2103r - 0.1761g - 0.0342b, the transpose of reading the same numbers
        // row-wise. The final mix uses the unscaled source and alpha 1.0 for the filtered color.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +//curve
                "uniform sampler2D inputImageTexture3;\n" +//vig1
                "uniform sampler2D inputImageTexture4;\n" +//vig2
                "uniform sampler2D inputImageTexture5;\n" +//overlay
                "uniform sampler2D inputImageTexture6;\n" +//multiply
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_mix;\n"+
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

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		// Valid only after the program is linked; an absent uniform returns -1, which later
		// glUniform1f calls ignore.
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}
	
	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		// Sends the current mix to the program that is in use, after the superclass's own values.
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	@Override
	public void adjust(int defaultProgress, int min, int max) {
		// Uses progress / (max - min) with no min offset and no clamping: min 0, max 100, progress
		// 80 gives 0.8. An empty range (max == min) divides by zero and yields Infinity or NaN.
		mix = defaultProgress*1.0f/(max-min);
	}
}
