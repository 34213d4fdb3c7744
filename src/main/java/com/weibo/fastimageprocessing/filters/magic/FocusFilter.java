/*
 * Recolors an image through one of five lookup images, chosen per pixel by which of five
 * quadrilaterals covers it, and blends the result with the original by u_mix. The shader first
 * turns the pixel's color into two tile positions in a 12 by 12 grid. It then runs an even-odd
 * ray-crossing test against each quadrilateral in order and stops at the first hit. Quadrilaterals
 * one to four sit at the corners; the fifth is a diamond with vertices near (0.51, 0.13), (0.89,
 * 0.51), (0.51, 0.89) and (0.13, 0.51). setMix stores the weight, and initShaderHandles and
 * passShaderValues carry it to the shader.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Blue, clamped to 0.005..0.995 and scaled by 143, picks two neighbouring tiles: 0.5 gives 71.5,
 * so tile 71 (row 5, column 11) and tile 72 (row 6, column 0) are read and mixed half and half by
 * fract. Red and green, clamped the same way, place the sample within a span of 1/12 - 1/1728 that
 * starts 0.5/1728 inside each tile.
 */
public class FocusFilter extends MultiBmpInputFilter {

    /**
     * Blend weight for u_mix: 0 keeps the original color, 1 uses the looked-up color with the
     * original alpha; it starts at 0 until setMix is called.
     */
    private float mix;
    /**
     * Must match the uniform name declared in the shader string.
     */
    private final String UNIFORM_MIX = "u_mix";
    /**
     * Read by passShaderValues, so it holds a real location only once initShaderHandles has run
     * against programHandle.
     */
    private int mixHandle;


    /**
     * Passes context and res to setImages; the shader samples five images beyond the input,
     * inputImageTexture2 through inputImageTexture6.
     */
    public FocusFilter(Context context, int[][] res) {
       setImages(context, res);
    }

    /**
     * The test runs in (x, 1 - y) space. For each edge straddling py, the edge's x at py is
     * computed, and each crossing right of the point flips flag; a point on a vertex or edge
     * counts as inside. Regions one to four read inputImageTexture2 to inputImageTexture5. Region
     * five, and any pixel outside all regions, falls to the else branch and reads
     * inputImageTexture6. For example, the centre (0.5, 0.5) misses regions one to four and
     * crosses region five once, at x about 0.88, so it uses inputImageTexture6. textureCoordinate
     * (0.1, 0.9) maps to (0.1, 0.1) inside region one and uses inputImageTexture2.
     */
    @Override
    protected String getFragmentShader() {
        // Blue is clamped to 0.995, so the highest index is 0.995 * 143 = 142.285 and the last
        // tile, 143, is sampled too. The minimum 0.005 gives 0.715.
        return " precision highp float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture; //原图\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform sampler2D inputImageTexture4;\n" +
                " uniform sampler2D inputImageTexture5;\n" +
                " uniform sampler2D inputImageTexture6;\n" +
                " uniform float u_mix;\n" +
                " \n" +
                " const highp float minLimit = 0.005;\n" +
                " const highp float maxLimit = 0.995;\n" +
                " const highp float size = 12.0;\n" +
                " const highp float a = 1.0 / size;\n" +
                " const highp float b = 0.5 / 1728.0;\n" +
                " highp vec2 poly[4];\n" +
                " uniform highp vec2 inputSize;\n" +
                " \n" +
                "\n" +
                " void main()\n" +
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
                "    highp int cellIndex = 0;\n" +
                "    \n" +
                "    //计算\n" +
                "    highp float px = textureCoordinate.x;\n" +
                "    highp float py = 1.0 - textureCoordinate.y;\n" +
                "    highp float flag = 0.0;\n" +
                "    \n" +
                "    for (int index = 1; index <= 5; index++) {\n" +
                "        flag = 0.0;\n" +
                "        if (index == 1) {\n" +
                "            poly[0] = vec2(0.0, 0.0);\n" +
                "            poly[1] = vec2(1.0 * 0.63, 0.0);\n" +
                "            poly[2] = vec2(0.2063 * 0.63, 0.7937 * 0.63);\n" +
                "            poly[3] = vec2(0.0, 0.5873 * 0.63);\n" +
                "        }\n" +
                "        else if (index == 2) {\n" +
                "            poly[0] = vec2(0.4127 * (1.0 - 0.37) + 0.37, 0.0);\n" +
                "            poly[1] = vec2(1.0 * (1.0 - 0.37) + 0.37, 0.0);\n" +
                "            poly[2] = vec2(1.0 * (1.0 - 0.37) + 0.37, 1.0 * 0.63);\n" +
                "            poly[3] = vec2(0.2063 * (1.0 - 0.37) + 0.37, 0.2063 * 0.63);\n" +
                "        }\n" +
                "        else if (index == 3) {\n" +
                "            poly[0] = vec2(0.7937 * (1.0 - 0.37) + 0.37, 0.2063 * (1.0 - 0.37) + 0.37);\n" +
                "            poly[1] = vec2(1.0 * (1.0 - 0.37) + 0.37, 0.4127 * (1.0 - 0.37) + 0.37);\n" +
                "            poly[2] = vec2(1.0 * (1.0 - 0.37) + 0.37, 1.0 * (1.0 - 0.37) + 0.37);\n" +
                "            poly[3] = vec2(0.37, 1.0 * (1.0 - 0.37) + 0.37);\n" +
                "        }\n" +
                "        else if (index == 4) {\n" +
                "            poly[0] = vec2(0.0, 0.37);\n" +
                "            poly[1] = vec2(0.7937 * 0.63, 0.7937 * (1.0 - 0.37) + 0.37);\n" +
                "            poly[2] = vec2(0.5873 * 0.63, 1.0 * (1.0 - 0.37) + 0.37);\n" +
                "            poly[3] = vec2(0.0, 1.0 * (1.0 - 0.37) + 0.37);\n" +
                "        }\n" +
                "        else if (index == 5) {\n" +
                "            poly[0] = vec2(0.5 * 0.87 * (1.0 - 0.13) + 0.13, 0.13);\n" +
                "            poly[1] = vec2(1.0 * 0.87 * (1.0 - 0.13) + 0.13, 0.5 * 0.87 * (1.0 - 0.13) + 0.13);\n" +
                "            poly[2] = vec2(0.5 * 0.87 * (1.0 - 0.13) + 0.13, 1.0 * 0.87 * (1.0 - 0.13) + 0.13);\n" +
                "            poly[3] = vec2(0.13, 0.5 * 0.87 *(1.0 - 0.13) + 0.13);\n" +
                "        }\n" +
                "        \n" +
                "        for (int i = 0, l = 4, j = l - 1; i < l; j = i, i++) {\n" +
                "            highp float sx = poly[i].x;\n" +
                "            highp float sy = poly[i].y;\n" +
                "            highp float tx = poly[j].x;\n" +
                "            highp float ty = poly[j].y;\n" +
                "            if ((sx == px && sy == py) || (tx == px && ty == py)) {\n" +
                "                flag = 1.0;\n" +
                "                break;\n" +
                "            }\n" +
                "            if ((sy < py && ty >= py) || (sy >= py && ty < py)) {\n" +
                "                highp float x = sx + (py - sy) * (tx - sx) / (ty - sy);\n" +
                "                if (x == px) {\n" +
                "                    flag = 1.0;\n" +
                "                    break;\n" +
                "                }\n" +
                "                if (x > px) {\n" +
                "                    flag = 1.0 - flag;\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        if (flag > 0.1) {\n" +
                "            cellIndex = index;\n" +
                "            break;\n" +
                "        }\n" +
                "        else{\n" +
                "            cellIndex = 0;\n" +
                "        }\n" +
                "\n" +
                "   }\n" +
                "    \n" +
                "    \n" +
                "    \n" +
                "    if (cellIndex == 1) {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "    else if (cellIndex == 2) {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "    else if (cellIndex == 3) {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture4, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture4, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "    else if (cellIndex == 4){\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture5, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture5, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "    else {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture6, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture6, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "}";
    }

    /**
     * Calls the parent first so its handles are found, then looks up u_mix in the same
     * programHandle.
     */
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Yields -1 if the linked program has no active u_mix, and GL ignores glUniform1f calls on
        // location -1.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    /**
     * Sets u_mix after the parent's values, so a setMix call reaches the shader only when this
     * next runs.
     */
    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Each call uploads the field's current value, so no change tracking is needed.
        GLES20.glUniform1f(mixHandle, mix);
    }

    /**
     * Only stores the value without clamping; GLSL mix extrapolates outside 0..1, so 1.5 pushes
     * the color half again past the looked-up one.
     */
    public void setMix(float mix) {
        this.mix = mix;
    }
}
