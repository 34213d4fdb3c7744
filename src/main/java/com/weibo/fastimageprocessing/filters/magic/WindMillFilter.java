/*
 * Recolours each pixel through one of four 12 x 12 tiled colour lookup tables, chosen by which of
 * four irregular regions holds the pixel, then blends the result toward the original colour by a
 * weight. Each lookup clamps all three channels and blends two neighbouring tiles picked by blue.
 * Four corner rectangles settle most pixels at once, and only pixels in the central cross go on to
 * test four eight-vertex polygons in order. The constructor passes the resource id table to
 * setImages, and initShaderHandles looks up u_mix. setMix stores the weight, and passShaderValues
 * uploads it, so a stored weight reaches the shader only through passShaderValues.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Applies four lookup tables to the image, one per quadrant-shaped polygon region,
 * blended with the original colour by the mix value.
 */
public class WindMillFilter extends MultiBmpInputFilter {
	
	/**
	 * Must match the uniform float u_mix declared in the fragment shader string, or the location
	 * lookup finds nothing.
	 */
	private final String UNIFORM_MIX = "u_mix";
	/**
	 * Location filled in by initShaderHandles and 0 before then. It is -1 if the linked program
	 * has no active u_mix, and in that case glUniform1f ignores the upload.
	 */
	private int mixHandle;
	/**
	 * Blend weight, 0 by default, so before setMix every pixel keeps its original colour. At any
	 * weight the shader keeps the source alpha and blends only rgb.
	 */
	private float mix;
	
	/**
	 * resIds goes straight to the base setImages. Besides the source image, the shader samples
	 * four lookup textures, inputImageTexture2 to inputImageTexture5.
	 */
	public WindMillFilter(Context context, int[][] resIds) {
		setImages(context, resIds);
	}
	
	/**
	 * The fast paths run first. If x < 0.454 and y < 0.45 the pixel uses inputImageTexture2, if x
	 * > 0.58 and y < 0.45 it uses inputImageTexture3, if x < 0.446 and y > 0.56 it uses
	 * inputImageTexture5, and if x > 0.58 and y > 0.56 it uses inputImageTexture4. So (0.2, 0.2)
	 * never reaches the polygons, but (0.5, 0.5) does. Polygons are tried from 1 to 4 and the
	 * first hit wins, so where boxes overlap the lower index takes the pixel. Polygon 1 maps to
	 * texture 2, polygon 2 to texture 3 and polygon 3 to texture 4. Polygon 4, or no polygon at
	 * all, uses texture 5.
	 */
	@Override
	protected String getFragmentShader() {
		// Each polygon vertex is a unit-square shape scaled into its own box. Polygon 1 fills x
		// 0..0.554 and y 0..0.536; for example, 0.9856 * 0.554 ≈ 0.546. Polygon 2 fills x 0.463..1
		// and y 0..0.542, polygon 3 fills x 0.46..1 and y 0.452..1, and polygon 4 fills x 0..0.548
		// and y 0.449..1. Containment is an even-odd ray cast to the right. j starts at the last
		// vertex, so the first edge closes the ring. flag flips between 0.0 and 1.0 at each
		// crossing, which is why the test is flag > 0.1. The half-open edge condition never admits
		// a horizontal edge, so ty - sy is never zero in the division. It also makes a vertex
		// lying on the ray count for only one of its two edges. A point on a vertex, or exactly on
		// a non-horizontal edge, counts as inside. The colour lookup is the same clamped 12 x 12
		// table scheme as the banded filter, with blue capped at 0.995 * 143 = 142.285.
		return "" +
				" precision highp float;\n" +
				" varying vec2 textureCoordinate;\n" +
				" uniform sampler2D inputImageTexture; //原图\n" +
				" uniform sampler2D inputImageTexture2;\n" +
				" uniform sampler2D inputImageTexture3;\n" +
				" uniform sampler2D inputImageTexture4;\n" +
				" uniform sampler2D inputImageTexture5;\n" +
				" uniform float u_mix;\n" +
				" \n" +
				" const highp float minLimit = 0.005;\n" +
				" const highp float maxLimit = 0.995;\n" +
				" const highp float size = 12.0;\n" +
				" const highp float a = 1.0 / size;\n" +
				" const highp float b = 0.5 / 1728.0;\n" +
				" highp vec2 poly[8];\n" +
				" uniform highp vec2 inputSize;\n" +
				" \n" +
				"void main()\n" +
				"{\n" +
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
				"    if (textureCoordinate.x < 0.454 && textureCoordinate.y < 0.45) { //肯定在左上\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"    else if (textureCoordinate.x > 0.58 && textureCoordinate.y < 0.45) { //肯定在右上\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"    else if (textureCoordinate.x < 0.446 && textureCoordinate.y > 0.56) { //肯定在左下\n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture5, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture5, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"    }\n" +
				"    else if (textureCoordinate.x > 0.58 && textureCoordinate.y > 0.56) { //肯定在右下\n" +
				"        \n" +
				"        highp vec4 newColor1 = texture2D(inputImageTexture4, texPos1);\n" +
				"        highp vec4 newColor2 = texture2D(inputImageTexture4, texPos2);\n" +
				"        \n" +
				"        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"\n" +
				"\n" +
				"    }\n" +
				"    else {\n" +
				"        highp int cellIndex = 0;\n" +
				"        \n" +
				"        highp float px = textureCoordinate.x;\n" +
				"        highp float py = textureCoordinate.y;\n" +
				"        highp float flag = 0.0;\n" +
				"        \n" +
				"        for (int index = 1; index <= 4; index++) {\n" +
				"            flag = 0.0;\n" +
				"            if (index == 1) {\n" +
				"                poly[0] = vec2(0.0, 0.0);\n" +
				"                poly[1] = vec2(0.9856 * 0.554, 0.0);\n" +
				"                poly[2] = vec2(0.8357 * 0.554, 0.3302 * 0.536);\n" +
				"                poly[3] = vec2(1.0 * 0.554, 0.7985 * 0.536);\n" +
				"                poly[4] = vec2(0.9134 * 0.554, 0.9291 * 0.536);\n" +
				"                poly[5] = vec2(0.8014 * 0.554, 0.8489 * 0.536);\n" +
				"                poly[6] = vec2(0.3682 * 0.554, 1.0 * 0.536);\n" +
				"                poly[7] = vec2(0.0, 0.8396 * 0.536);\n" +
				"            }\n" +
				"            else if (index == 2) {\n" +
				"                poly[0] = vec2(0.0991 * (1.0 - 0.463) + 0.463, 0.0);\n" +
				"                poly[1] = vec2(1.0 * (1.0 - 0.463) + 0.463, 0.0);\n" +
				"                poly[2] = vec2(1.0 * (1.0 - 0.463) + 0.463, 0.9871 * 0.542);\n" +
				"                poly[3] = vec2(0.6648 * (1.0 - 0.463) + 0.463, 0.8339 * 0.542);\n" +
				"                poly[4] = vec2(0.2048 * (1.0 - 0.463) + 0.463, 1.0 * 0.542);\n" +
				"                poly[5] = vec2(0.0801 * (1.0 - 0.463) + 0.463, 0.9170 * 0.542);\n" +
				"                poly[6] = vec2(0.1676 * (1.0 - 0.463) + 0.463, 0.7897 * 0.542);\n" +
				"                poly[7] = vec2(0.463, 0.3303 * 0.542);\n" +
				"            }\n" +
				"            else if (index == 3) {\n" +
				"                poly[0] = vec2(0.0833 * (1.0 - 0.460) + 0.460, 0.0821 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[1] = vec2(0.2093 * (1.0 - 0.460) + 0.460, 0.1642 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[2] = vec2(0.6667 * (1.0 - 0.460) + 0.460, 0.452);\n" +
				"                poly[3] = vec2(1.0 * (1.0 - 0.460) + 0.460, 0.1515 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[4] = vec2(1.0 * (1.0 - 0.460) + 0.460, 1.0 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[5] = vec2(0.460, 1.0 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[6] = vec2(0.1611 * (1.0 - 0.460) + 0.460, 0.6314 * (1.0 - 0.452) + 0.452);\n" +
				"                poly[7] = vec2(0.0111 * (1.0 - 0.460) + 0.460, 0.1898 * (1.0 - 0.452) + 0.452);\n" +
				"            }\n" +
				"            else if (index == 4) {\n" +
				"                poly[0] = vec2(0.0, 0.449);\n" +
				"                poly[1] = vec2(0.3704 * 0.548, 0.1579 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[2] = vec2(0.8210 * 0.548, 0.0109 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[3] = vec2(0.9234 * 0.548, 0.0889 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[4] = vec2(0.8522 * 0.548, 0.196 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[5] = vec2(1.0 * 0.548, 0.6352 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[6] = vec2(0.8394 * 0.548, 1.0 * (1.0 - 0.449) + 0.449);\n" +
				"                poly[7] = vec2(0.0, 1.0 * (1.0 - 0.449) + 0.449);\n" +
				"            }\n" +
				"            \n" +
				"            for (int i = 0, l = 8, j = l - 1; i < l; j = i, i++) {\n" +
				"                highp float sx = poly[i].x;\n" +
				"                highp float sy = poly[i].y;\n" +
				"                highp float tx = poly[j].x;\n" +
				"                highp float ty = poly[j].y;\n" +
				"                if ((sx == px && sy == py) || (tx == px && ty == py)) {\n" +
				"                    flag = 1.0;\n" +
				"                    break;\n" +
				"                }\n" +
				"                if ((sy < py && ty >= py) || (sy >= py && ty < py)) {\n" +
				"                    highp float x = sx + (py - sy) * (tx - sx) / (ty - sy);\n" +
				"                    if (x == px) {\n" +
				"                        flag = 1.0;\n" +
				"                        break;\n" +
				"                    }\n" +
				"                    if (x > px) {\n" +
				"                        flag = 1.0 - flag;\n" +
				"                    }\n" +
				"                }\n" +
				"            }\n" +
				"            \n" +
				"            if (flag > 0.1) {\n" +
				"                cellIndex = index;\n" +
				"                break;\n" +
				"            }\n" +
				"            else{\n" +
				"                cellIndex = 0;\n" +
				"            }\n" +
				"        }\n" +
				"        \n" +
				"        \n" +
				"        \n" +
				"        if (cellIndex == 1) {\n" +
				"            highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
				"            highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
				"            \n" +
				"            highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"            gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"        }\n" +
				"        else if (cellIndex == 2) {\n" +
				"            highp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);\n" +
				"            highp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);\n" +
				"            \n" +
				"            highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"            gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"        }\n" +
				"        else if (cellIndex == 3) {\n" +
				"            highp vec4 newColor1 = texture2D(inputImageTexture4, texPos1);\n" +
				"            highp vec4 newColor2 = texture2D(inputImageTexture4, texPos2);\n" +
				"            \n" +
				"            highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"            gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"        }\n" +
				"        else {\n" +
				"            highp vec4 newColor1 = texture2D(inputImageTexture5, texPos1);\n" +
				"            highp vec4 newColor2 = texture2D(inputImageTexture5, texPos2);\n" +
				"            \n" +
				"            highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
				"            gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
				"        }\n" +
				"\n" +
				"    }\n" +
				"}";
	}
	
	/**
	 * Runs the base setup first, then reads the u_mix location from programHandle. A location is
	 * only valid once that program is linked.
	 */
	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		this.mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
	}
	
	/**
	 * Uploads the mix field after the base values each time it runs, so a setMix call takes effect
	 * on the next run. glUniform1f writes to the program currently in use.
	 */
	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		
		GLES20.glUniform1f(mixHandle, mix);
	}
	
	/**
	 * Stores the weight and makes no GL call. The value is not clamped, and GLSL mix is linear, so
	 * 1.5 pushes past the table colour: with an original 0.2 and a table colour 0.6, the result is
	 * 0.2 * -0.5 + 0.6 * 1.5 = 0.8.
	 */
	public void setMix(float mix) {
		this.mix = mix;
	}
}
