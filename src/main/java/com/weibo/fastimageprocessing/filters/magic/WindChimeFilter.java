package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Applies three lookup tables to the image in diagonal bands,
 * blended with the original colour by the mix value.
 */
public class WindChimeFilter extends MultiBmpInputFilter {
	
	/**
	 * Must match the uniform name declared in the fragment shader.
	 */
	private final String UNIFORM_MIX = "u_mix";
	private int mixHandle;
	/**
	 * Starts at 0, so output equals the source colour until setMix is called.
	 */
	private float mix;
	
	public WindChimeFilter(Context context, int[][] resIds) {
		setImages(context, resIds);
	}
	
	/**
	 * Uses the same 12 x 12, 1728-pixel lookup layout as the twin-table filter, but blue, red and
	 * green are all clamped to 0.005..0.995 first. Blue therefore reaches at most 0.995 * 143 =
	 * 142.285, so the last tile (row 11, column 11) is read too. Pixels above the line y = 0.5x
	 * + 0.5 use inputImageTexture2. Pixels between that line and y = 1.2x - 0.5 use
	 * inputImageTexture3, and the rest use inputImageTexture4. A pixel lying exactly on the first
	 * line fails both strict comparisons and falls to inputImageTexture4.
	 */
	@Override
	protected String getFragmentShader() {
		return "" +
				"precision highp float;\n" +
				" varying vec2 textureCoordinate;\n" +
				" uniform sampler2D inputImageTexture; //原图\n" +
				" uniform sampler2D inputImageTexture2;\n" +
				" uniform sampler2D inputImageTexture3;\n" +
				" uniform sampler2D inputImageTexture4;\n" +
				" uniform float u_mix;\n" +
				" \n" +
				" const highp float minLimit = 0.005;\n" +
				" const highp float maxLimit = 0.995;\n" +
				" const highp float size = 12.0;\n" +
				" const highp float a = 1.0 / size;\n" +
				" const highp float b = 0.5 / 1728.0;\n" +
				" \n" +
				" uniform highp vec2 inputSize;\n" +
				" \n" +
				" void main()\n" +
				"{\n" +
				"    highp float rate1 = -0.5;\n" +
				"    highp float rate2 = 0.5;\n" +
				"    \n" +
				"    highp float rate3 = 0.7;\n" +
				"    highp float rate4 = 1.0;\n" +
				"    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    highp float blueColor = clamp(textureColor.b, minLimit, maxLimit) * (size * size - 1.0);\n" +
				"    \n" +
				"    highp vec2 quad1;\n" +
				"    quad1.y = floor(floor(blueColor) * a);\n" +
				"    quad1.x = floor(blueColor) - (quad1.y * size);\n" +
				"    \n" +
				"    highp vec2 quad2;\n" +
				"    quad2.y = floor(ceil(blueColor) * a);\n" +
				"    quad2.x = ceil(blueColor) - (quad2.y * size);\n" +
				"    \n" +
				"    highp vec2 texPos1;\n" +
				"    texPos1.x = (quad1.x * a) + b + ((a - b * 2.0) * clamp(textureColor.r, minLimit, maxLimit));\n" +
				"    texPos1.y = (quad1.y * a) + b + ((a - b * 2.0) * clamp(textureColor.g, minLimit, maxLimit));\n" +
				"    \n" +
				"    highp vec2 texPos2;\n" +
				"    texPos2.x = (quad2.x * a) + b + ((a - b * 2.0) * clamp(textureColor.r, minLimit, maxLimit));\n" +
				"    texPos2.y = (quad2.y * a) + b + ((a - b * 2.0) * clamp(textureColor.g, minLimit, maxLimit));\n" +
				"    \n" +
				"    \n" +
				"    if (textureCoordinate.y > (rate4 - rate2) * textureCoordinate.x + rate2) {\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"    else if((textureCoordinate.y < (rate4 - rate2) * textureCoordinate.x + rate2) && (textureCoordinate.y > (rate3 - rate1) * textureCoordinate.x + rate1)){\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"    else {\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture4, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture4, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"}";	}
	
	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		// Returns -1 if u_mix is not in the linked program, and glUniform1f then does nothing.
		this.mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}
	
	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	/**
	 * Not clamped. A value outside 0 to 1 extrapolates beyond the source colour or the graded
	 * colour.
	 */
	public void setMix(float mix) {
		this.mix = mix;
	}
}
