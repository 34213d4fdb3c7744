/*
 * Stretches or flattens pixel values around mid-grey on the GPU, using a contrast factor that is
 * set from a slider and uploaded on every draw.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.opengl.GLES20;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;

/**
 * 用于调节图像对比度
 */
public class ContrastFilter extends BasicRender implements IAdjustable {

    // 对比度
    private float contrast = 1.0f;

    private static final String UNIFORM_CONTRAST_NAME = "u_Contrast";
    private int contrastHandle;

    @Override
    protected String getFragmentShader() {
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float " + UNIFORM_CONTRAST_NAME + ";\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture,textureCoordinate);\n" +
                "   gl_FragColor = vec4(((color.rgb - vec3(0.5)) * u_Contrast + vec3(0.5)), color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Runs after the base handles so the uniform comes from the same program. If the name does
        // not match the shader declaration, the location is -1 and GL ignores the upload.
        contrastHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_CONTRAST_NAME);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(contrastHandle, contrast);
    }

    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // The factor is 1 plus progress divided by the range width, and minProgress is not
        // subtracted, so progress 0 leaves the image unchanged. On 0..100, progress 50 gives 1.5,
        // and a channel value of 0.8 becomes (0.3 * 1.5) + 0.5 = 0.95.
        contrast = (progress * 1.0f / (maxProgress - minProgress)) + 1.0f;
    }

}
