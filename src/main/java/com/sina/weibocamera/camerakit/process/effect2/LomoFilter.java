/*
 * Builds a film-style look on the GPU from five bundled textures fetched through the shared bitmap
 * cache. The steps are two blend-map passes guided by vignette textures, a tone curve, a fixed
 * colour matrix, and finally a cross-fade with the untouched frame. The shader declares five extra
 * samplers, the same count as the images given to setImages, so adding or removing an image needs
 * a matching shader change. adjust sets the cross-fade weight, which passShaderValues uploads on
 * every draw.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

/**
 * lomo
 */

public class LomoFilter extends MultiBmpInputRender implements IAdjustable {
    public LomoFilter(Context context) {
        super(BitmapMemoryCache.getInstance());
        setImages(context,
                "file:///android_asset/filter/localFilter/107/lomo.png",
                "file:///android_asset/filter/publicTexture/vignette1.png",
                "file:///android_asset/filter/publicTexture/vignette2.png",
                "file:///android_asset/filter/publicTexture/overlay.png",
                "file:///android_asset/filter/publicTexture/multiply.png"
        );
    }

    @Override
    protected String getFragmentShader() {
        // The steps run in a fixed order. First, the input and both vignette samples are scaled by
        // 0.98, so every lookup coordinate stays at or below 0.98. Next, texture5 is read per
        // channel at (vig1, texel) and mixed in at 50 percent, then texture6 at (vig2, texel) at
        // 40 percent. Each channel then passes through a curve stored along the middle row (y =
        // 0.5) of texture2 and is multiplied by the 3x3 matrix, whose constants GLSL fills column
        // by column. The input is sampled again, unscaled, for the final u_mix blend, in which the
        // processed colour carries alpha 1.0.
        return "" +
        "                precision mediump float;\n" +
        "\n" +
        "                          uniform sampler2D inputImageTexture;\n" +
        "                          uniform sampler2D inputImageTexture2;\n" +
        "                          uniform sampler2D inputImageTexture3;\n" +
        "                          uniform sampler2D inputImageTexture4;\n" +
        "                          uniform sampler2D inputImageTexture5;\n" +
        "                          uniform sampler2D inputImageTexture6;\n" +
        "                          varying vec2 textureCoordinate;\n" +
        "                          uniform float u_mix;\n" +
        "                          const mat3 saturate = mat3(\n" +
        "                          1.210300,\n" +
        "                          -0.089700,\n" +
        "                          -0.091000,\n" +
        "                          -0.176100,\n" +
        "                          1.123900,\n" +
        "                          -0.177400,\n" +
        "                          -0.034200,\n" +
        "                          -0.034200,\n" +
        "                          1.265800\n" +
        "                          );\n" +
        "                          float ratio = 0.98;\n" +
        "                    void main (){\n" +
        "                               vec3 texel = texture2D(inputImageTexture,textureCoordinate).rgb;\n" +
        "                               vec3 vig1 = texture2D(inputImageTexture3,textureCoordinate).rgb;\n" +
        "                               vec3 vig2 = texture2D(inputImageTexture4,textureCoordinate).rgb;\n" +
        "                               texel*=ratio;\n" +
        "                               vig1*=ratio;\n" +
        "                               vig2*=ratio;\n" +
        "                               vec3 result;\n" +
        "\n" +
        "                               result.r = texture2D(inputImageTexture5, vec2(vig1.r, texel.r)).r;\n" +
        "                               result.g = texture2D(inputImageTexture5, vec2(vig1.g, texel.g)).g;\n" +
        "                               result.b = texture2D(inputImageTexture5, vec2(vig1.b, texel.b)).b;\n" +
        "                               texel = mix(texel, result, 0.5);\n" +
        "\n" +
        "                               result.r = texture2D(inputImageTexture6, vec2(vig2.r, texel.r)).r;\n" +
        "                               result.g = texture2D(inputImageTexture6, vec2(vig2.g, texel.g)).g;\n" +
        "                               result.b = texture2D(inputImageTexture6, vec2(vig2.b, texel.b)).b;\n" +
        "                               texel = mix(texel, result, 0.4);\n" +
        "                               vec2 lookup;\n" +
        "                               lookup.y = 0.5;\n" +
        "                               lookup.x = texel.r;\n" +
        "                               texel.r = texture2D(inputImageTexture2, lookup).r;\n" +
        "                               lookup.x = texel.g;\n" +
        "                               texel.g = texture2D(inputImageTexture2, lookup).g;\n" +
        "                               lookup.x = texel.b;\n" +
        "                               texel.b = texture2D(inputImageTexture2, lookup).b;\n" +
        "                               texel = saturate * texel;\n" +
        "                               gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),vec4(texel, 1.0),u_mix);\n" +
        "                    }\n" +
        "\n";
    }

    private final String mixUniformName = "u_mix";
    private int mixHandle;
    private float mixValue;
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up once per program. An unmatched name yields -1, which makes the upload in
        // passShaderValues a no-op.
        mixHandle = GLES20.glGetUniformLocation(programHandle, mixUniformName);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle,mixValue);

    }
    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // The weight is progress over the range width: on 0..100, progress 25 keeps 75 percent of
        // the original frame. It starts at 0, so the filter shows no effect until adjust is
        // called.
        mixValue = progress * 1.0f / (maxProgress - minProgress);
    }
}
