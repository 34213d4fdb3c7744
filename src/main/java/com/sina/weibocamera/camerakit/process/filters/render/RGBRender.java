/*
 * Scales each colour channel of every pixel by its own gain in a fragment shader, leaving alpha as
 * read; setRGB stores the three gains and marks the render dirty, and passShaderValues copies them
 * on each draw into the uniform locations initShaderHandles looked up.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.opengl.GLES20;

import com.weibo.image.core.render.BasicRender;

/**
 * Multiplies the red, green and blue channels by their own gains; 1 leaves a channel as it is.
 */
public class RGBRender extends BasicRender {
    private static final String UNIFORM_RED = "u_Red";
    private static final String UNIFORM_GREEN = "u_Green";
    private static final String UNIFORM_BLUE = "u_Blue";
    private float red;
    private float green;
    private float blue;
    private int redHandle;
    private int greenHandle;
    private int blueHandle;

    public RGBRender(float red, float green, float blue) {
        // The constructor goes through setRGB, so the render starts out marked dirty with its
        // first gains.
        setRGB(red, green, blue);
    }

    public void setRGB(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        markAsDirty();
    }

    @Override
    protected String getFragmentShader() {
        // The products are written unclamped: gain 1.2 on a red of 0.9 gives 1.08.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float " + UNIFORM_RED + ";\n"
                + "uniform float " + UNIFORM_GREEN + ";\n"
                + "uniform float " + UNIFORM_BLUE + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  gl_FragColor = vec4(color.r * " + UNIFORM_RED + ", color.g * " + UNIFORM_GREEN
                + ", color.b * " + UNIFORM_BLUE + ", color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Must follow the base call; each name must match its uniform in the shader text, or
        // glGetUniformLocation gives -1.
        redHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_RED);
        greenHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_GREEN);
        blueHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_BLUE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The three gains go out on every draw, whatever changed.
        GLES20.glUniform1f(redHandle, red);
        GLES20.glUniform1f(greenHandle, green);
        GLES20.glUniform1f(blueHandle, blue);
    }
}
