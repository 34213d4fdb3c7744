/*
 * Recolours each pixel through one of two 12 x 12 tiled colour lookup tables, chosen by a slanted
 * split of the image, and blends the result with the original colour by a weight.
 * initShaderHandles finds the u_mix location, and passShaderValues uploads the weight last stored
 * by setMix.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Applies two lookup tables to the image, one on each side of a diagonal split,
 * blended with the original colour by the mix value.
 */
public class TwinsFilter extends MultiBmpInputFilter {
	
	private final String UNIFORM_MIX = "u_mix";
	private int mixHandle;
	/**
	 * Defaults to 0, so until setMix is called every pixel keeps its original colour.
	 */
	private float mix;
	
	public TwinsFilter(Context context, int[][] resIds) {
		setImages(context, resIds);
	}
	
	/**
	 * Blue, clamped to 0.01..0.99 and multiplied by 143, picks two neighbouring tiles. For
	 * example, blue 0.5 gives 71.5, so tile 71 (row 5, column 11) and tile 72 (row 6, column 0)
	 * are blended half and half. Red and green are not clamped and place the sample inside each
	 * tile. With r = 0.6, pixels where x > 0.6 - 0.2y use inputImageTexture2, and the rest use
	 * inputImageTexture3.
	 */
	@Override
	protected String getFragmentShader() {
		return "" +
				"precision highp float;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"uniform sampler2D inputImageTexture2;\n" +
				"uniform sampler2D inputImageTexture3;\n" +
				"varying vec2 textureCoordinate;\n" +
				"uniform float u_mix;\n" +
					
				"void main()" +
				"{\n" +
				"  highp float r = 0.6;\n" +
				"  highp vec4 texColour = texture2D(inputImageTexture,textureCoordinate);\n" +
				"  highp float minv = 0.01;\n" +
				"  highp float maxv = 0.99;\n" +
				"  highp float blueColor = clamp(texColour.b, minv, maxv) * (12.0 * 12.0 - 1.0);\n" +
				"  highp vec2 quad1;\n" +
				"  quad1.y = floor(floor(blueColor) / 12.0);\n" +
				"  quad1.x = floor(blueColor) - (quad1.y * 12.0);\n" +
				"  highp vec2 quad2;\n" +
				"  quad2.y = floor(ceil(blueColor) / 12.0);\n" +
				"  quad2.x = ceil(blueColor) - (quad2.y * 12.0);\n" +
				"  highp vec2 texPos1;\n" +
				"  texPos1.x = (quad1.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n" +
				"  texPos1.y = (quad1.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n" +
				"  highp vec2 texPos2;\n" +
				"  texPos2.x = (quad2.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n" +
				"  texPos2.y = (quad2.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n" +
				"  highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
				"  highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
				"  highp vec4 newColor3 = texture2D(inputImageTexture3, texPos1);\n" +
				"  highp vec4 newColor4 = texture2D(inputImageTexture3, texPos2);\n" +
				"  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n" +
				"  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n" +
				"  if ((1.0 - 2.0 * r) * textureCoordinate.y + r < textureCoordinate.x) { " +
				"    gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
				"  } else { " +
				"    gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
				"  }" +
				"}\n";
	}
	
	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		this.mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}
	
	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	/**
	 * Not clamped, and GLSL mix is linear, so weights outside 0..1 push the colour past either
	 * end.
	 */
	public void setMix(float mix) {
		this.mix = mix;
	}
}
