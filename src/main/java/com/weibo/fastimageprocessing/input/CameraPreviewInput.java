/*
 * Turns the camera's preview into the first texture of a processing chain. initWithGLContext
 * creates an external OES texture, wraps it in a SurfaceTexture, sizes the renderer from the
 * preview size and starts the preview. Each new camera frame calls onFrameAvailable, which only
 * asks the GLSurfaceView to render. On that render, drawFrame latches the newest frame and its
 * transform matrix, and passShaderValues feeds the strip, the current rotation's texture
 * coordinates, the external texture and that matrix to the shader. destroy releases the
 * SurfaceTexture and deletes the texture.
 */
package com.weibo.fastimageprocessing.input;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.sensetime.stmobile.STImageFilterNative;

import java.io.IOException;

/**
 * Feeds the camera preview into the pipeline: on its first frame it starts the camera's preview
 * into a SurfaceTexture on an external texture, and each new camera frame asks the view to draw.
 * The landscape camera frames are turned upright for the portrait screen.
 */
public class CameraPreviewInput extends GLTextureOutputRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private GLSurfaceView mView;
    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Refilled from the SurfaceTexture before every draw and applied to the texture coordinates in
     * the vertex shader.
     */
    private final float[] mMatrix = new float[16];
    private int mMatrixHandle;
    /**
     * Optional; when it is null the preview still starts, with no notice sent.
     */
    private ICameraPreviewListener mListener;

    public CameraPreviewInput(GLSurfaceView view, Camera camera, STImageFilterNative stImageFilterNative) {
        mView = view;
        mCamera = camera;
        mStImageFilterNative = stImageFilterNative;
    }

    public void setICameraPreviewListener(ICameraPreviewListener listener) {
        mListener = listener;
    }

    @Override
    protected String getVertexShader() {
        // The SurfaceTexture matrix maps the strip's 0 to 1 coordinates onto the part of the
        // camera buffer that holds the frame, including any flip the producer needs.
        return "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform mat4 u_Matrix;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  textureCoordinate = (u_Matrix * inputTextureCoordinate).xy;\n"
                + "  gl_Position = position;\n"
                + "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // Camera frames arrive as an external image, so this shader needs the OES extension and
        // samplerExternalOES rather than sampler2D.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}\n";
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // texture_in holds the camera texture, which is why passShaderValues binds it to
        // GL_TEXTURE_EXTERNAL_OES and not to GL_TEXTURE_2D.
        texture_in = textures[0];
        mSurfaceTexture = new SurfaceTexture(texture_in);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // The render size follows the camera's preview size, for example 1280x720, and then one
        // clockwise quarter turn is set.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        setRenderSize(size.width, size.height);
        rotateClockwise90Degrees(1);
        // If the preview texture cannot be set, the method returns before startPreview, so the
        // listener is not told either.
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mCamera.startPreview();
        if (mListener != null) {
            mListener.startPreview();
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_Matrix");
    }

    /**
     * Replaces the parent's version instead of calling super, because the input must be bound to
     * the external target. Each strip vertex is two floats, so the stride is 8 bytes.
     */
    @Override
    protected void passShaderValues() {
        renderVertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMatrix, 0);
    }

    /**
     * Takes the newest camera frame before drawing it.
     */
    @Override
    protected void drawFrame() {
        // updateTexImage must run on the GL thread that owns the texture. markAsDirty is needed
        // because texture_in keeps the same name while its image changes.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mMatrix);
            markAsDirty();
        }
        super.drawFrame();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This can be called on a thread other than the GL thread, so it only requests a render
        // and leaves the texture update to drawFrame.
        mView.requestRender();
    }

    @Override
    public void destroy() {
        // The parent is torn down first. The SurfaceTexture is then released before its texture is
        // deleted, and both fields are cleared so a second call skips them.
        super.destroy();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
    }
}
