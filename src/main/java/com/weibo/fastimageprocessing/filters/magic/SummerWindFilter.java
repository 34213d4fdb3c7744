/*
 * Recolours each frame through one of two lookup-table textures, chosen by which half of the
 * texture coordinates a pixel lies in, then blends with the original by the amount set through
 * setMix. initShaderHandles finds u_mix once the program is linked, and passShaderValues sends the
 * stored value before each draw.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class SummerWindFilter extends MultiBmpInputFilter {
	private final String UNIFORM_MIX = "u_mix";

	private int mixHandle;
	/**
	 * Blend weight; it is 0 by default, which leaves the image unchanged until setMix is called.
	 */
	private float mix;
	
	public SummerWindFilter(Context context, int[][] images) {
		setImages(context, images);
	}

	// Uses the first lookup table for the upper half of the texture coordinates and the second one for the lower half.
	@Override
	protected String getFragmentShader() {
		// Blue picks two cells of a 12 by 12 lookup grid, and red and green pick the point within
		// each. For blue 0.25, blueColor is 35.75, so cell (11,2) counts a quarter and cell (0,3)
		// three quarters. A pixel exactly at y 0.5 takes the second table. Alpha always comes from
		// the original pixel.
		return "precision highp float;\n"
				+ "uniform sampler2D inputImageTexture;\n" + // original
				"uniform sampler2D inputImageTexture2;\n" + // lookup table for y > 0.5
				"uniform sampler2D inputImageTexture3;\n" + // lookup table for y <= 0.5
				"varying vec2 textureCoordinate;\n" +
				"uniform float u_mix;\n" +

				"void main(){\n" +
				"  highp vec4 texColour = texture2D(inputImageTexture,textureCoordinate);\n"
				+ "  highp float minv = 0.01;\n"
				+ "  highp float maxv = 0.99;\n"
				+ "  highp float blueColor = clamp(texColour.b, minv, maxv) * (12.0 * 12.0 - 1.0);\n"
				+ "  highp vec2 quad1;\n"
				+ "  quad1.y = floor(floor(blueColor) / 12.0);\n"
				+ "  quad1.x = floor(blueColor) - (quad1.y * 12.0);\n"
				+ "  highp vec2 quad2;\n"
				+ "  quad2.y = floor(ceil(blueColor) / 12.0);\n"
				+ "  quad2.x = ceil(blueColor) - (quad2.y * 12.0);\n"
				+ "  highp vec2 texPos1;\n"
				+ "  texPos1.x = (quad1.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n"
				+ "  texPos1.y = (quad1.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n"
				+ "  highp vec2 texPos2;\n"
				+ "  texPos2.x = (quad2.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n"
				+ "  texPos2.y = (quad2.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n"
				+ "  highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
				+ "  highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
				+ "  highp vec4 newColor3 = texture2D(inputImageTexture3, texPos1);\n"
				+ "  highp vec4 newColor4 = texture2D(inputImageTexture3, texPos2);\n"
				+ "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n"
				+ "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n"
				+ "  if (textureCoordinate.y > 0.5) {"
				+ "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "  } else {"
				+ "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "  }" +

				"}\n";
	}

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		// The superclass handles are set first; a u_mix missing from the shader gives -1, which
		// glUniform1f ignores.
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	public void setMix(float mix)
	{
		// Only stores the value; GL sees it at the next passShaderValues call.
		this.mix = mix;
	}
}
