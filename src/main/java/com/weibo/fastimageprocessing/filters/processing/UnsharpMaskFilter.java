/*
 * Combines the source with a Gaussian-blurred copy of itself. The constructor routes an inner
 * GaussianBlurFilter into this filter, newTextureReady binds the upstream source to input slot 0
 * and the blur to slot 1, and the shader pushes the sharp value away from the blurred one by
 * intensity. Intensity is read on each draw, so setIntensity applies from the next frame; the blur
 * size is fixed at construction.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;
import com.weibo.fastimageprocessing.filters.CompositeFilter;

/**
 * Unsharp mask: the image minus a blurred copy of itself, scaled by intensity; 1 leaves the image
 * unchanged, larger values bring out structure.
 */
public class UnsharpMaskFilter extends CompositeFilter {
    private static final String UNIFORM_INTENSITY = "u_Intensity";
    private float intensity;
    private int intensityHandle;
    private GaussianBlurFilter blur;

    public UnsharpMaskFilter(float blurSize, float intensity) {
        // Two inputs: the sharp source and the blurred copy.
        super(2);
        this.intensity = intensity;
        blur = new GaussianBlurFilter(blurSize);
        blur.addTarget(this);
        registerInitialFilter(blur);
        registerTerminalFilter(blur);
    }

    @Override
    protected String getFragmentShader() {
        // With intensity 1.5, sharp 0.6 and blurred 0.5 give 0.9 − 0.25 = 0.65; the clamp keeps
        // results in 0 to 1, and alpha comes from the sharp input.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_INTENSITY + ";\n"
                + "void main() {\n"
                + "  vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 blurred = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
                + "  gl_FragColor = vec4(clamp(sharp.rgb * " + UNIFORM_INTENSITY + " + blurred * (1.0 - "
                + UNIFORM_INTENSITY + "), 0.0, 1.0), sharp.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        intensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INTENSITY);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // source is input 0, the blurred copy input 1
        if (filterLocations.size() < 2 || !filterLocations.contains(source)) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(blur, 1);
            registerInputOutputFilter(source);
        }
        super.newTextureReady(texture, source, newData);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(intensityHandle, intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
