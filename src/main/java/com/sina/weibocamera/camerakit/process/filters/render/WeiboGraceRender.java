/*
 * Applies a color lookup table filter: the fragment shader maps each source pixel through one
 * lookup image tiled into 8 columns by 4 rows of blue slices, then cross-fades with the source by
 * a strength value. initShaderHandles finds u_mix after the superclass has built the program, and
 * passShaderValues sends the stored strength. adjust only updates the field, so a change lands on
 * the next upload. Before any adjust call the strength is 0.0 and the output is the unchanged
 * source.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboGraceRender extends MultiBmpInputRender implements IAdjustable {
    private final String UNIFORM_MIX = "u_mix";
    private int mixHandle;
    /**
     * Cross-fade weight for u_mix; 0 shows the source and 1 shows the full lookup result.
     */
    private float mix;

    public WeiboGraceRender(Context context) {
    	super();
        // The single lookup image is meant for inputImageTexture2; clut's half-texel insets assume
        // it is 256 by 128 pixels.
        setImages(context, new String[]{"file:///android_asset/filter/localFilter/202/f2.png"});
    }
    
    /**
     * Uses caller-supplied bitmaps rather than loading the asset path.
     */
    public WeiboGraceRender(Context context, Bitmap[] bitmaps) {
    	super(bitmaps);
    }

    @Override
    protected String getFragmentShader() {
        // clut picks two of 32 tiles from blue: b * 31 is split into floor and ceil, and each tile
        // index becomes column = index mod 8, row = index / 8. Red and green then position the
        // sample inside the tile, inset by half a texel so it never bleeds into a neighbour.
        // Example: b = 0.5 gives 15.5, so tiles 15 (column 7, row 1) and 16 (column 0, row 2) are
        // blended 50/50 by fract.
        return  "precision lowp float;\n" +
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
        // Runs after the superclass has set up programHandle; if u_mix were missing the location
        // would be -1 and later uploads would have no effect.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Pushes the latest mix into the bound program each time shader values are passed.
        GLES20.glUniform1f(mixHandle, mix);
    }

    @Override
    public void adjust(int defaultProgress, int min, int max) {
        // Progress is divided by max - min with min not subtracted, e.g. 0..100 with progress 25
        // gives 0.25. There is no clamping, and a zero-width range produces Infinity or NaN.
        mix = defaultProgress*1.0f/(max-min);
    }
}
