/*
 * Runs a render process whose input is the camera. startPreview sets the view's aspect ratio at
 * once on the calling thread. It then queues onto the GL thread the creation of the input's
 * SurfaceTexture, the rotation, and the hookup of the camera's preview texture and preview
 * callback, followed by the start of the preview. Frame-available events request a render. When a
 * face detector is set, each preview buffer is passed to it, and the faces are applied back on the
 * GL thread.
 */
package com.weibo.image.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.io.CameraInput;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.process.RenderProcess;

import java.io.IOException;

/**
 * Shows the camera preview through the used filters. Each preview frame is also handed to the face
 * detector, and the faces go to the renders that need them.
 */
public class CameraOnscreenProcess extends RenderProcess {
    private CameraInput mInput = new CameraInput();

    public CameraOnscreenProcess(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    @Override
    protected GLTextureOutputRenderer getInput() {
        return mInput;
    }

    /**
     * Starts showing the camera's preview. The preview size is the camera's; {@code rotation} is
     * how far the frames must turn clockwise (0, 90, 180 or 270) to stand upright.
     */
    public void startPreview(final Camera camera, final int rotation, final int maxWidth, final int maxHeight) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // At 90 or 270 the frame's sides swap, so the ratio becomes height over width. For
        // example, a 1280x720 preview turned 90 gives 720/1280 = 0.5625.
        final boolean sideways = rotation % 180 != 0;
        float ratio = sideways ? size.height * 1.0f / size.width : size.width * 1.0f / size.height;
        mContainerView.setAspectRatio(ratio, maxWidth, maxHeight);
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Creating the SurfaceTexture needs the GL context, which is why this block is
                // queued and not run directly.
                SurfaceTexture surfaceTexture = mInput.createSurfaceTexture(size.width, size.height);
                // rotation / 90 gives the number of quarter turns; for example, 270 gives 3.
                mInput.rotateClockwise90Degrees(rotation / 90);
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestRender();
                    }
                });
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (mFaceDetect != null) {
                            // The detector runs on the camera callback's thread with the raw
                            // preview bytes; only setFaces is moved onto the GL thread.
                            final Face[] faces = mFaceDetect.trackCamera(data, size.width, size.height, rotation);
                            mRenderView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    setFaces(faces);
                                }
                            });
                        }
                    }
                });
                camera.startPreview();
            }
        });
        // Runs on the caller's thread right after queueing, not inside the queued camera setup.
        refreshAllFilters();
    }
}
