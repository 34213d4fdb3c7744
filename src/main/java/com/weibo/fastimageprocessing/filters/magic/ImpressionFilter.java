/*
 * Recolours the picture with one colour table inside a centred circle and another outside it, then
 * blends with the original by the u_mix strength. Both tables are read as 12 by 12 tile grids. An
 * aspect ratio keeps the circle round on screen, and passShaderValues recomputes it from the
 * current height and width each time it runs, alongside the stored mix. Both uniform locations are
 * fetched in initShaderHandles after the base filter's handles.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;

public class ImpressionFilter extends MultiBmpInputFilter {
    public ImpressionFilter(Context mContext, int[][] images) {
        this.setImages(mContext, images);
    }

    /**
     * Protected and static, so subclasses share the uniform name. It must match the declaration in
     * the shader string.
     */
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";

    private final String UNIFORM_MIX = "u_mix";

    private int aspectRatioHandle;
    private int mixHandle;
    /**
     * Defaults to 0, under which the output equals the input colour.
     */
    private float mix;

    @Override
    protected String getFragmentShader() {
        // Distances are measured in units of the shorter side, and r is 0.4 of that side. When
        // height over width is below 1, the x offset is divided by it; otherwise the y offset is
        // multiplied by it. For a 1000 by 500 frame the ratio is 0.5. At x 0.65, y 0.5 the
        // distance is 0.15 / 0.5 = 0.3, under 0.4, so texture 2 is used. In pixels that is 150
        // from the centre against a 200 radius. Points at exactly r or beyond use texture 3.
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform float u_AspectRatio;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_mix;\n" +

                "void main(){\n" +
                "  highp float r = 0.4;\n" +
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
                "  if (u_AspectRatio < 1.0) {" +
                "     if (sqrt(pow((textureCoordinate.x - 0.5) / u_AspectRatio, 2.0) + pow(textureCoordinate.y - 0.5, 2.0)) < r) {" +
                "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "     } else {" +
                "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "     }" +
                "  } else {" +
                "     if (sqrt(pow(textureCoordinate.x - 0.5, 2.0) + pow((textureCoordinate.y - 0.5) * u_AspectRatio, 2.0)) < r) {" +
                "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n" +
                "     } else {" +
                "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n" +
                "     }" +
                "  }" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_ASPECT_RATIO);
        mixHandle = GLES20.glGetUniformLocation(programHandle,
                UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Multiplying by 1.0f first makes the division floating point, so 1080 high by 1920 wide
        // gives 0.5625 rather than 0. A zero width gives infinity or NaN instead of an exception.
        GLES20.glUniform1f(aspectRatioHandle, 1.0f * getHeight()
                / getWidth()); // 传递纵横比到着色器
        GLES20.glUniform1f(mixHandle, mix);
    }

    public void setMix(float mix) {
        this.mix=mix;
    }
}
