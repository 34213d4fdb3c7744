/*
 * Recolours each frame through three lookup-table textures, picking one per pixel by its band
 * between two slanted lines, then blends with the original by the amount set through setMix.
 * initShaderHandles finds u_mix after the program is linked, and passShaderValues sends the stored
 * value before every draw.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class ThreeColorFilter extends MultiBmpInputFilter {
	private final String UNIFORM_MIX = "u_mix";

	private int mixHandle;
	/**
	 * Blend weight: 0, the default, keeps the original colour; 1 uses the looked-up colour fully.
	 */
	private float mix;
	
	public ThreeColorFilter(Context context, int[][] images) {
		setImages(context, images);
	}

	// Splits the image into three bands by two slanted lines, each band using its own lookup table.
	@Override
	protected String getFragmentShader() {
		// The first line runs from y 0.7 at x 0 to y 0.8 at x 1, and the second from 0.4 down to
		// 0.3. At x 0.5 they sit at 0.75 and 0.35, so y 0.6 takes the middle table and y 0.2 the
		// third. A pixel exactly on the first line fails both strict tests and falls to the third
		// table. Lookup uses the 12 by 12 grid: blue picks and blends two cells, red and green the
		// point within each.
		return "precision highp float;\n"
				+ "uniform sampler2D inputImageTexture;\n" + // original
				"uniform sampler2D inputImageTexture2;\n" + // lookup table for the upper band
				"uniform sampler2D inputImageTexture3;\n" + // lookup table for the middle band
				"uniform sampler2D inputImageTexture4;\n" + // lookup table for the lower band
				"varying vec2 textureCoordinate;\n" +
				"uniform float u_mix;\n" + 
				
				"void main(){\n" +
				"  highp float lr1 = 0.4;\n" +
				"  highp float lr2 = 0.7;\n" +
				"  highp float rr1 = 0.3;\n" +
				"  highp float rr2 = 0.8;\n" +
		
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
				+ "  highp vec4 newColor5 = texture2D(inputImageTexture4, texPos1);\n"
				+ "  highp vec4 newColor6 = texture2D(inputImageTexture4, texPos2);\n"
				+ "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n"
				+ "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n"
				+ "  highp vec4 newColorMix3 = mix(newColor5, newColor6, fract(blueColor));\n"
				+ "  if (textureCoordinate.y > (rr2 - lr2) * textureCoordinate.x + lr2) {"
				+ "     gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "  } else if ((textureCoordinate.y < (rr2 - lr2) * textureCoordinate.x + lr2) && (textureCoordinate.y > (rr1 - lr1) * textureCoordinate.x + lr1)) {"
				+ "     gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "  } else {"
				+ "     gl_FragColor = mix(texColour,vec4(newColorMix3.rgb, texColour.a),u_mix);\n"
				+ "  }" +

				"}\n";
	}

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		// Needs the linked program, so it runs after the superclass sets up programHandle.
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	public void setMix(float mix)
	{
		// Only stores the value; it reaches the shader when passShaderValues next runs.
		this.mix = mix;
	}
}
