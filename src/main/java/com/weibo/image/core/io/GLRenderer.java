/*
 * A subclass defines a stage by overriding the shader sources and the handle and value hooks.
 * onDrawFrame drives every draw. On the first call, or after reInitialize or destroy, it compiles
 * and links the program and reads its handles. When a size setter has flagged a change it calls
 * handleSizeChange. Then drawFrame sets the viewport, clears, passes the vertex, texture and
 * uniform values and leaves the draw call to afterDrawFrame. width and height follow setWidth and
 * setHeight until setRenderSize pins them, and odd quarter turns swap them. Every GL call here
 * needs the GL thread with a current context.
 */
package com.weibo.image.core.io;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of every GL stage: compiles its shader program on first draw, binds the full-screen quad and
 * the input texture, and draws. Sizes and the texture rotation are kept here.
 */
public abstract class GLRenderer {
    protected static final String ATTRIBUTE_POSITION = "position";
    protected static final String ATTRIBUTE_TEXCOORD = "inputTextureCoordinate";
    protected static final String UNIFORM_TEXTURE0 = "inputImageTexture";

    protected int programHandle;
    protected int vertexShaderHandle;
    protected int fragmentShaderHandle;
    protected int textureHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    /**
     * Full-screen quad in clip space, with corners in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    protected FloatBuffer renderVertices;
    /**
     * Texture coordinates for 0, 90, 180 and 270 degrees; curRotation picks one.
     */
    protected FloatBuffer[] textureVertices;
    /**
     * A value from 0 to 3 that selects one of the textureVertices tables.
     */
    protected int curRotation;
    protected int texture_in;
    protected float red;
    protected float green;
    protected float blue;
    /**
     * Clear colour used by drawFrame; the defaults give opaque black.
     */
    protected float alpha;

    protected int width;
    protected int height;
    /**
     * Set by setRenderSize and never cleared here; once set, setWidth and setHeight do nothing.
     */
    private boolean customSizeSet;
    private boolean initialized;
    /**
     * Set by any size change and consumed by onDrawFrame, which calls handleSizeChange before the
     * next draw.
     */
    private boolean sizeChanged;

    public GLRenderer() {
        renderVertices = toBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        textureVertices = new FloatBuffer[4];
        textureVertices[0] = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        // Each table gives the texture corners for the quad corners in the same order, and each
        // later table moves every corner one quarter turn on from the one before.
        textureVertices[1] = toBuffer(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f});
        textureVertices[2] = toBuffer(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f});
        textureVertices[3] = toBuffer(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f});
        alpha = 1f;
    }

    protected static FloatBuffer toBuffer(float[] data) {
        // A direct buffer in native byte order, 4 bytes per float, because glVertexAttribPointer
        // reads client data only from direct buffers. The position is reset to 0 so GL starts at
        // the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  textureCoordinate = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", textureCoordinate);\n"
                + "}\n";
    }

    protected void bindShaderAttributes() {
        // Fixes position at location 0 and texture coordinates at 1. This only works because
        // initWithGLContext calls it after attaching the shaders and before linking.
        GLES20.glBindAttribLocation(programHandle, 0, ATTRIBUTE_POSITION);
        GLES20.glBindAttribLocation(programHandle, 1, ATTRIBUTE_TEXCOORD);
    }

    protected void initShaderHandles() {
        // Needs a linked program; names absent from the shader come back as -1.
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
    }

    protected void passShaderValues() {
        renderVertices.position(0);
        // Two floats per vertex, so the stride is 8 bytes (2 x 4). The position is rewound on
        // every draw because the same buffers are reused.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // The input is bound on unit 0, and the sampler uniform is set to 0 so it reads from that
        // unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    /**
     * Returns the shader id, or 0 when creation or compilation fails, after logging the compiler's
     * info log.
     */
    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(getClass().getSimpleName(), "shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    protected void initWithGLContext() {
        vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            bindShaderAttributes();
            GLES20.glLinkProgram(programHandle);
            int[] status = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
            // A failed link is logged, not thrown; the handles are read either way.
            if (status[0] == 0) {
                Log.e(getClass().getSimpleName(), "program: " + GLES20.glGetProgramInfoLog(programHandle));
            }
        }
        initShaderHandles();
    }

    /**
     * Draws one frame on the GL thread, building the program first and resizing when needed.
     */
    public void onDrawFrame() {
        if (!initialized) {
            // Deleting the previous program and shaders first means a rebuild after reInitialize
            // does not leave the old objects alive. On the first call the ids are 0, which GL
            // ignores.
            GLES20.glDeleteProgram(programHandle);
            GLES20.glDeleteShader(vertexShaderHandle);
            GLES20.glDeleteShader(fragmentShaderHandle);
            initWithGLContext();
            initialized = true;
        }
        if (sizeChanged) {
            // Runs before drawFrame so that size-dependent objects, such as an output framebuffer,
            // are rebuilt at the new size before anything is drawn into them.
            handleSizeChange();
            sizeChanged = false;
        }
        drawFrame();
    }

    protected void drawFrame() {
        // There is no input texture yet, so nothing is drawn or cleared.
        if (texture_in == 0) {
            return;
        }
        // The viewport takes this stage's size, not the surface's, so each stage draws at its own
        // resolution.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        passShaderValues();
        afterDrawFrame();
    }

    /**
     * Issues the draw call once the program and its values are set.
     */
    protected void afterDrawFrame() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void handleSizeChange() {
    }

    public void destroy() {
        // Cleared so the next onDrawFrame builds a fresh program, which lets a destroyed renderer
        // be drawn again.
        initialized = false;
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
        if (vertexShaderHandle != 0) {
            GLES20.glDeleteShader(vertexShaderHandle);
            vertexShaderHandle = 0;
        }
        if (fragmentShaderHandle != 0) {
            GLES20.glDeleteShader(fragmentShaderHandle);
            fragmentShaderHandle = 0;
        }
    }

    /**
     * The program is built again on the next draw, e.g. after the shader source changed.
     */
    public void reInitialize() {
        initialized = false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Follows the input size unless a render size was set.
     */
    public void setWidth(int width) {
        // A change is flagged only when the value differs, so passing the same input size every
        // frame rebuilds nothing.
        if (!customSizeSet && this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    public void setHeight(int height) {
        if (!customSizeSet && this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    /**
     * Fixes the output size; later input sizes no longer change it.
     */
    public void setRenderSize(int width, int height) {
        customSizeSet = true;
        this.width = width;
        this.height = height;
        sizeChanged = true;
    }

    public void rotateClockwise90Degrees(int numOfTimes) {
        // Example: curRotation 3 turned twice gives (3 + 2) % 4 = 1. An odd count swaps a 1280x720
        // size to 720x1280, and the swap happens even after setRenderSize.
        curRotation = (curRotation + numOfTimes) % 4;
        if (numOfTimes % 2 == 1) {
            int temp = width;
            width = height;
            height = temp;
            sizeChanged = true;
        }
    }
}
