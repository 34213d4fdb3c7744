/*
 * Gives the image a faded look and blends it with the source by an adjustable amount. The extra
 * textures are either three bundled images or caller-supplied bitmaps. The shader dims the source
 * slightly and remaps each channel through an overlay map indexed by the dimmed colour and a
 * vignette texture. It then mixes the channels with a fixed 3 by 3 matrix and runs the result
 * through a curve. adjust sets the weight kept in mix, which passShaderValues uploads as u_mix
 * once initShaderHandles has found its location.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.MultiBmpInputRender;

public class WeiboFadingRender extends MultiBmpInputRender implements IAdjustable {

    private final String UNIFORM_MIX = "u_mix";

    private float mix;
    private int mixHandle;

    public WeiboFadingRender(Context context) {
        super();
        // The shader reads these as inputImageTexture2, 3 and 4 (curve, vignette and overlay map),
        // so the order of entries decides which lookup uses which image.
        String[] path = new String[]{
                "file:///android_asset/filter/localFilter/189/fading.png",
                "file:///android_asset/filter/publicTexture/vignette4.png",
                "file:///android_asset/filter/publicTexture/overlay.png"
        };
        setImages(context, path);
    }

    /**
     * Uses the given bitmaps instead of the assets; context goes unused here.
     */
    public WeiboFadingRender(Context context, Bitmap[] texture) {
        super(texture);
    }

    @Override
    public void adjust(int now, int min, int max) {
        // Only now is scaled, so with min 0 a value of now 25 out of 0..100 gives a weight of
        // 0.25.
        mix = now*1.0f/(max-min);
    }

    @Override
    protected String getFragmentShader() {
        // Unlike the amber shader, the overlay map here is read with the colour channel as x and
        // the vignette channel as y. The constant matrix multiplies the colour as a row vector, so
        // each output channel is a weighted sum of all three inputs. The final mix samples the
        // source again, so the 0.98 dimming affects only the filtered side, and u_mix 0 returns
        // the source unchanged.
        return "precision mediump float;\n"+
                " varying vec2 textureCoordinate;\n"+
                " uniform sampler2D inputImageTexture;\n"+
                " uniform sampler2D inputImageTexture2;//curve\n"+
                " uniform sampler2D inputImageTexture3;//vignette3\n"+
                " uniform sampler2D inputImageTexture4;//overlaymap\n"+
                " const mat3 saturate = mat3(\n"+
                "                             0.72344,\n"+
                "                             0.24376,\n"+
                "                             0.0328,\n"+
                "                             0.12344,\n"+
                "                             0.84376,\n"+
                "                             0.0328,\n"+
                "                             0.12344,\n"+
                "                             0.24376,\n"+
                "                             0.6328);\n"+
                " \n"+
                " float ratio = 0.98;\n"+
                " uniform float u_mix;\n"+
                " void main()\n"+
                "{\n"+
                "    vec4 color = texture2D(inputImageTexture,textureCoordinate);\n"+
                "    color *= ratio;\n"+
                "    vec3 mapedColor;\n"+
                "    vec4 secondMappedColor;\n"+
                "    vec4 overlayer;\n"+
                "    overlayer = texture2D(inputImageTexture3, textureCoordinate);\n"+
                "    \n"+
                "    mapedColor.r = texture2D(inputImageTexture4, vec2(color.r, overlayer.r)).r;\n"+
                "    mapedColor.g = texture2D(inputImageTexture4, vec2(color.g, overlayer.g)).g;\n"+
                "    mapedColor.b = texture2D(inputImageTexture4, vec2(color.b, overlayer.b)).b;\n"+
                "    \n"+
                "    mapedColor =  mapedColor *saturate ;\n"+
                "    \n"+
                "    secondMappedColor.r = texture2D(inputImageTexture2, vec2(mapedColor.r, 0.5)).r;\n"+
                "    secondMappedColor.g = texture2D(inputImageTexture2, vec2(mapedColor.g, 0.5)).g;\n"+
                "    secondMappedColor.b = texture2D(inputImageTexture2, vec2(mapedColor.b, 0.5)).b;\n"+
                "    secondMappedColor.a = 1.0;\n"+
                "    \n"+
                "    gl_FragColor = mix(texture2D(inputImageTexture,textureCoordinate),secondMappedColor,u_mix);\n"+
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        // Looked up once the program exists; passShaderValues depends on this handle.
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        // Uploads the current weight each pass, so an adjust call takes effect on the next draw.
        GLES20.glUniform1f(mixHandle, mix);
    }
}
