/*
 * Recolours each frame through two lookup-table textures. The table is chosen per pixel by whether
 * the pixel lies inside a regular hexagon centred on the image, and the result is blended with the
 * original by an adjustable amount. initShaderHandles looks up the aspect-ratio and mix uniforms
 * once the program is linked. passShaderValues sends the current aspect ratio and stored mix
 * before each draw, so a setMix call takes effect on the next frame.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class MemoryFilter extends MultiBmpInputFilter {

	private final String UNIFORM_MIX = "u_mix";

	protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
	private int aspectRatioHandle;

	private int mixHandle;
	/**
	 * Blend weight for u_mix: 0 keeps the original colour and 1 uses the looked-up colour fully.
	 * It starts at 0, so until setMix is called the output matches the input.
	 */
	private float mix;

	/**
	 * The array goes to setImages unchanged; the shader samples the tables as inputImageTexture2
	 * and inputImageTexture3.
	 */
	public MemoryFilter(Context context, int[][] images) {
		setImages(context, images);
	}

	// Uses the first lookup table inside a centred hexagon and the second one outside it.
	@Override
	protected String getFragmentShader() {
		// Blue, clamped to 0.01..0.99 and scaled by 143, picks two neighbouring cells of a 12 by
		// 12 grid, and red and green place the sample inside each cell, inset by half a 1/1728
		// step. For blue 0.5, blueColor is 71.5, so cells (11,5) and (0,6) are blended half and
		// half. The hexagon has circumradius r = 0.4 in units of the shorter side, because the
		// longer axis is rescaled by u_AspectRatio. Its corners lie on the centre line and its
		// flat edges are about 0.346 from the centre.
		return "precision highp float;\n" +
				"uniform sampler2D inputImageTexture;\n" + // original
				"uniform sampler2D inputImageTexture2;\n" + // lookup table inside the hexagon
				"uniform sampler2D inputImageTexture3;\n" + // lookup table outside the hexagon
				"uniform float u_AspectRatio;\n" +
				"varying vec2 textureCoordinate;\n" +
				"uniform float u_mix;\n" +

				"void main(){\n" +
				"  highp float r = 0.4;\n" +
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
				+ "  if (u_AspectRatio < 1.0) {"
				+ "     if ((textureCoordinate.y > 0.5 - r / 2.0 * sqrt(3.0))"
				+ "         && (textureCoordinate.y < 0.5 + r / 2.0 * sqrt(3.0)) "
				+ "         && (textureCoordinate.y > -textureCoordinate.x / u_AspectRatio * sqrt(3.0) + 0.5 + (0.5 / u_AspectRatio - r) * sqrt(3.0))"
				+ "         && (textureCoordinate.y < -textureCoordinate.x / u_AspectRatio * sqrt(3.0) + 0.5 + (0.5 / u_AspectRatio - r) * sqrt(3.0) + 2.0 * sqrt(3.0) * r)"
				+ "         && (textureCoordinate.y < textureCoordinate.x / u_AspectRatio * sqrt(3.0) + 0.5 - (0.5 / u_AspectRatio - r) * sqrt(3.0))"
				+ "         && (textureCoordinate.y > textureCoordinate.x / u_AspectRatio * sqrt(3.0) + 0.5 - (0.5 / u_AspectRatio - r) * sqrt(3.0) - 2.0 * sqrt(3.0) * r)"
				+ "         && ((textureCoordinate.x - 0.5) / u_AspectRatio > -r) "
				+ "         && ((textureCoordinate.x - 0.5) / u_AspectRatio < r)) {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "     } else {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "     }"
				+ "  } else {"
				+ "     if (((textureCoordinate.y - 0.5) * u_AspectRatio > -r / 2.0 * sqrt(3.0)) "
				+ "         && ((textureCoordinate.y - 0.5) * u_AspectRatio < r / 2.0 * sqrt(3.0)) "
				+ "         && ((textureCoordinate.y - 0.5) * u_AspectRatio > -textureCoordinate.x * sqrt(3.0) + (0.5 - r) * sqrt(3.0))"
				+ "         && ((textureCoordinate.y - 0.5) * u_AspectRatio < -textureCoordinate.x * sqrt(3.0) + (0.5 - r) * sqrt(3.0) + 2.0 * sqrt(3.0) * r)"
				+ "         && ((textureCoordinate.y - 0.5) * u_AspectRatio < textureCoordinate.x * sqrt(3.0) - (0.5 - r) * sqrt(3.0))"
				+ "         && ((textureCoordinate.y - 0.5) * u_AspectRatio > textureCoordinate.x * sqrt(3.0) - (0.5 - r) * sqrt(3.0) - 2.0 * sqrt(3.0) * r)"
				+ "         && (textureCoordinate.x - 0.5 > -r) "
				+ "         && (textureCoordinate.x - 0.5 < r)) {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "     } else {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "     }" + "  }" +

				"}\n";
	}

	@Override
	protected void initShaderHandles() {
		// Superclass handles come first, and programHandle must already be linked for these
		// lookups. A name absent from the shader yields location -1, and glUniform calls on -1 are
		// ignored.
		super.initShaderHandles();
		aspectRatioHandle = GLES20.glGetUniformLocation(programHandle,
				UNIFORM_ASPECT_RATIO);
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		// Height over width, so values below 1 select the shader branch for output wider than
		// tall; a 1920 by 1080 output sends 0.5625.
		GLES20.glUniform1f(aspectRatioHandle, getHeight() * 1.0f / getWidth());
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	/**
	 * Only stores the value; it reaches GL in the next passShaderValues call.
	 */
	public void setMix(float mix)
	{
		this.mix = mix;
	}
}
