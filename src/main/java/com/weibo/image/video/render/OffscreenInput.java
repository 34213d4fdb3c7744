package com.weibo.image.video.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.face.IFaceDetect;
import com.weibo.image.core.io.CameraInput;

import java.nio.ByteBuffer;

/**
 * Feeds decoded video frames into a chain: the decoder writes into getSurfaceTexture() and each
 * onDrawFrame() draws the newest frame. With a face detector, the faces of each frame are found
 * before the chain draws it.
 */
public class OffscreenInput extends CameraInput {
    public interface FaceListener {
        void onFaces(Face[] faces);
    }

    private final int mWidth;
    private final int mHeight;
    private SurfaceTexture mSurfaceTexture;
    private IFaceDetect mFaceDetect;
    private FaceListener mFaceListener;

    public OffscreenInput(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Made on first use; call on the GL thread.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = createSurfaceTexture(mWidth, mHeight);
        }
        return mSurfaceTexture;
    }

    public void setFaceDetect(IFaceDetect faceDetect, FaceListener listener) {
        mFaceDetect = faceDetect;
        mFaceListener = listener;
    }

    @Override
    protected void onFrameDrawn() {
        if (mFaceDetect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // GL rows run bottom up; the detector reads top down.
        byte[] rgba = new byte[width * height * 4];
        int row = width * 4;
        for (int y = 0; y < height; y++) {
            System.arraycopy(buffer.array(), (height - 1 - y) * row, rgba, y * row, row);
        }
        mFaceListener.onFaces(mFaceDetect.trackBitmap(rgba, width, height, 0));
    }
}
