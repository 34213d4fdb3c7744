package com.weibo.image.process;

import android.graphics.Bitmap;

import com.weibo.image.core.extra.io.BitmapOutput;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.io.ImageInput;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;

import java.nio.ByteBuffer;

/**
 * Edits one photo: the container takes the photo's aspect ratio, the used filters draw it on the
 * view, and getOutputBitmap renders it at full size.
 */
public class PhotoProcess extends RenderProcess {
    private ImageInput mInput = new ImageInput();

    public interface OnImageSetListener {
        void onImageSet(Bitmap bitmap);
    }

    public PhotoProcess(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    @Override
    protected GLTextureOutputRenderer getInput() {
        return mInput;
    }

    public void setImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        setImage(bitmap, maxWidth, maxHeight, null);
    }

    /**
     * Shows the bitmap within maxWidth x maxHeight; faces are looked for on the GL thread before
     * the first frame and the listener is told there.
     */
    public void setImage(final Bitmap bitmap, int maxWidth, int maxHeight, final OnImageSetListener listener) {
        mContainerView.setAspectRatio(bitmap.getWidth() * 1.0f / bitmap.getHeight(), maxWidth, maxHeight);
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mInput.setImage(bitmap);
                mFaces = null;
                if (mFaceDetect != null) {
                    ByteBuffer rgba = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(rgba);
                    mFaces = mFaceDetect.trackBitmap(rgba.array(), bitmap.getWidth(), bitmap.getHeight(), 0);
                }
                if (listener != null) {
                    listener.onImageSet(bitmap);
                }
            }
        });
        refreshAllFilters();
    }

    public Bitmap getBitmap() {
        return mInput.getBitmap();
    }

    /**
     * Renders the photo through the used filters at its own size.
     */
    public void getOutputBitmap(BitmapOutput.BitmapOutputCallback callback) {
        Bitmap bitmap = getBitmap();
        getOutputBitmap(callback, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
    }
}
