package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

/**
 * Recolours the area inside a fixed wavy-edged polygon with inputImageTexture2 and the rest of the
 * frame with inputImageTexture3.
 */
public class HotWaveFilter extends MultiBmpInputFilter {
    private final String UNIFORM_MIX = "u_mix";

    private int mixHandle;
    private float mix;

    public HotWaveFilter(Context mContext, int[][] images) {
        this.setImages(mContext, images);
    }

    @Override
    protected String getFragmentShader() {
        // Unlike the other filters, blue, red and green are all clamped to 0.005 to 0.995. Blue
        // therefore reaches at most 0.995 * 143 = 142.285, so the last tile, 143, is read too. b
        // is half of 1/1728, so a - 2b equals the 1/12 - 1/1728 span used elsewhere. rayCasting is
        // an even-odd test. Edges are walked as (j, i), so the last vertex closes back to the
        // first. Each edge crossed by the horizontal line through the point, to the right of the
        // point, flips flag. The y coordinate is flipped first, so poly measures y from the
        // opposite edge. A point on a vertex, or exactly on a crossed edge, counts as inside.
        // Polygon x values are scaled by 0.554, which gives a right edge wandering between about
        // 0.46 and 0.554. The 0.1 threshold only separates the results 0 and 1.
        return  "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture; //原图\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform float u_mix;\n" +
                "const highp float minLimit = 0.005;\n" +
                "const highp float maxLimit = 0.995;\n" +
                "const highp float size = 12.0;\n" +
                "const highp float a = 1.0 / size;\n" +
                "const highp float b = 0.5 / 1728.0;\n" +
                "highp vec2 poly[8];\n" +
                "highp float rayCasting(highp vec2 p)\n" +
                "{\n" +
                "    highp float px = p.x;\n" +
                "    highp float py = 1.0-p.y;\n" +
                "    highp float flag = 0.0;\n" +
                "    poly[0] = vec2(0.9856 * 0.554,0.0);\n" +
                "    poly[1] = vec2(0.8375 * 0.554,0.179);\n" +
                "    poly[2] = vec2(1.00 * 0.554,0.428);\n" +
                "    poly[3] = vec2(0.8430 * 0.554,0.556);\n" +
                "    poly[4] = vec2(0.9874 * 0.554,0.797);\n" +
                "    poly[5] = vec2(0.8321 * 0.554,1.00);\n" +
                "    poly[6] = vec2(0.0,1.00);\n" +
                "    poly[7] = vec2(0.0,0.0);\n" +
                "    \n" +
                "    for (int i = 0, l = 8, j = l - 1; i < l; j = i, i++) {\n" +
                "        highp float sx = poly[i].x;\n" +
                "        highp float sy = poly[i].y;\n" +
                "        highp float tx = poly[j].x;\n" +
                "        highp float ty = poly[j].y;\n" +
                "        if ((sx == px && sy == py) || (tx == px && ty == py)) {\n" +
                "            return 1.0;\n" +
                "        }\n" +
                "        if ((sy < py && ty >= py) || (sy >= py && ty < py)) {\n" +
                "            highp float x = sx + (py - sy) * (tx - sx) / (ty - sy);\n" +
                "            if (x == px) {\n" +
                "                return 1.0;\n" +
                "            }\n" +
                "            if (x > px) {\n" +
                "                flag = 1.0 - flag;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    \n" +
                "    return flag;\n" +
                "}\n" +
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
                "    if (rayCasting(textureCoordinate) > 0.1) {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "    else {\n" +
                "        highp vec4 newColor1 = texture2D(inputImageTexture3, texPos1);\n" +
                "        highp vec4 newColor2 = texture2D(inputImageTexture3, texPos2);\n" +
                "        \n" +
                "        highp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                "        gl_FragColor = mix(textureColor,vec4(newColor.rgb, textureColor.a),u_mix);\n" +
                "    }\n" +
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // If the shader omits u_mix, the location is -1 and the glUniform1f below ignores it.
        mixHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Pushed after the base values. 0, the value before setMix, keeps the original.
        GLES20.glUniform1f(mixHandle, mix);
    }

    /**
     * No clamping; the value is read on the next passShaderValues.
     */
    public void setMix(float mix) {
        this.mix=mix;
    }
}
