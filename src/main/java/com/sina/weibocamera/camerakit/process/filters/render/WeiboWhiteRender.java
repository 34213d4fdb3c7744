/*
 * Recolors the image through one lookup-table asset arranged as 32 blue slices in an 8 by 4 grid,
 * interpolating between the two nearest slices, and cross-fades the result with the source by
 * u_mix. The superclass builds the program before initShaderHandles reads the u_mix location.
 * passShaderValues uploads the mix field, which only adjust changes. Before adjust runs, mix is
 * 0.0 and the source is unchanged.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboWhiteRender extends MultiBmpInputRender implements IAdjustable {
	/**
	 * Weight sent to u_mix; 0 is the original and 1 is the full lookup color.
	 */
	private float mix;
	private int mixHandle;
	private final String UNIFORM_MIX = "u_mix";

	public WeiboWhiteRender(Context context) {
		super();
		// The lookup asset bound for inputImageTexture2; clut's offsets assume a 256 by 128 image.
		setImages(context, new String[]{"file:///android_asset/filter/localFilter/201/hb1.png"});
	}

	/**
	 * Alternative entry that takes decoded bitmaps instead of loading the asset path.
	 */
	public WeiboWhiteRender(Context context, Bitmap[] bitmaps) {
		super(bitmaps);
	}

	@Override
	protected String getFragmentShader() {
		// Example through clut: b = 0.25 gives 7.75, so slices 7 (column 7, row 0) and 8 (column
		// 0, row 1) are blended with weight 0.75 toward slice 8. Red sets x and green sets y
		// inside each 0.125 by 0.25 block.
		return "precision lowp float;\n" +
				" varying mediump vec2 textureCoordinate;\n" +
				" uniform sampler2D inputImageTexture;\n" +
				" uniform sampler2D inputImageTexture2;\n" +
				" \n" +
				" mediump float width = 256.0;\n" +
				" mediump float height = 128.0;\n" +
				" \n" +
				" mediump float blockW = 0.125;\n" +
				" mediump float blockH = 0.25;\n" +
				" uniform float u_mix;\n"+
				" \n" +
				" vec4 clut(vec4 textureColor, sampler2D textureLut ) {\n" +
				"     mediump float blueColor = textureColor.b * 31.0;\n" +
				"     \n" +
				"     mediump vec2 quad1;\n" +
				"     quad1.y = floor(floor(blueColor) / 8.0);\n" +
				"     quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
				"     \n" +
				"     mediump vec2 quad2;\n" +
				"     quad2.y = floor(ceil(blueColor) / 8.0);\n" +
				"     quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
				"     \n" +
				"     mediump vec2 texPos1;\n" +
				"     texPos1.x = (quad1.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n" +
				"     texPos1.y = (quad1.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n" +
				"     \n" +
				"     mediump vec2 texPos2;\n" +
				"     texPos2.x = (quad2.x * blockW) + 0.5/width + ((blockW - 1.0/width) * textureColor.r);\n" +
				"     texPos2.y = (quad2.y * blockH) + 0.5/height + ((blockH - 1.0/height) * textureColor.g);\n" +
				"     \n" +
				"     mediump vec4 newColor1 = texture2D(textureLut, texPos1);\n" +
				"     mediump vec4 newColor2 = texture2D(textureLut, texPos2);\n" +
				"     \n" +
				"     mediump vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"     return newColor ;\n" +
				" }\n" +
				" \n" +
				" void main()\n" +
				"{\n" +
				"    mediump vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    gl_FragColor = mix(sourceImageColor,clut(sourceImageColor, inputImageTexture2),u_mix);\n" +
				"}";
	}

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		// Must follow the superclass's program setup; a missing uniform gives -1, which makes
		// glUniform1f do nothing.
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		// Uploads the current mix into the bound program.
		GLES20.glUniform1f(mixHandle, mix);
	}

	
	@Override
	public void adjust(int defaultProgress, int min, int max) {
		// Divides by max - min without offsetting by min: progress 40 over 0..100 gives 0.4. The
		// result is unclamped, and max == min gives Infinity or NaN.
		mix = defaultProgress*1.0f/(max-min);	
	}

}
