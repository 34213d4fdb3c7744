/*
 * Applies a SenseTime sticker effect to each frame. setFaces turns the detector's Face results
 * into an STHumanAction, and afterDrawFrame hands that action and the input texture to the native
 * sticker engine, which draws into texture_out[0]. The native instance must be created in
 * initWithGLContext before any frame is processed, and destroy releases it. The face action is the
 * only state shared between the face callback and the draw step.
 */
package com.sina.weibocamera.camerakit.process.effect;

import android.content.Context;

import com.sensetime.stmobile.STHumanAction;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STMobileFaceInfo;
import com.sensetime.stmobile.model.STPoint;
import com.sensetime.stmobile.model.STRect;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

public class ST3DRender extends BasicRender implements IRequireFace {
    /**
     * Allocated with the object but only used after createInstance in initWithGLContext, which
     * loads the sticker found at mPath.
     */
    private STMobileStickerNative mStStickerNative = new STMobileStickerNative();

    /**
     * Rebuilt on every setFaces call that has faces; null means no face, which makes
     * afterDrawFrame skip the sticker pass.
     */
    private STHumanAction mSTHumanAction;
    private Context mContext;
    private String mPath;

    public ST3DRender(Context context, String path) {
        this.mContext = context;
        this.mPath = path;
    }

    protected void initWithGLContext() {
        super.initWithGLContext();
        mStStickerNative.createInstance(mContext, mPath);
    }

    protected void afterDrawFrame() {
        super.afterDrawFrame();
        if (mSTHumanAction != null) {
            // Runs after the base class draw step, reading texture_in and writing into
            // texture_out[0] at the current frame size.
            mStStickerNative.processTexture(texture_in, mSTHumanAction, 2, width, height, false, texture_out[0]);
        }
    }

    public void destroy() {
        super.destroy();
        mStStickerNative.destroyInstance();
    }

    @Override
    public void setFaces(Face[] faceResults) {
        if (faceResults != null && faceResults.length > 0) {
            mSTHumanAction = new STHumanAction();
            mSTHumanAction.faceCount = faceResults.length;
            mSTHumanAction.faces = new STMobileFaceInfo[faceResults.length];
            for (int i = 0; i < faceResults.length; i++) {
                STMobileFaceInfo faceInfo = new STMobileFaceInfo();
                Face face = faceResults[i];
                faceInfo.faceAction = face.mFaceAction;
                STRect rect = new STRect(face.mFaceRect.left, face.mFaceRect.top, face.mFaceRect.right, face.mFaceRect.bottom);
                // The point count follows each Face's own array rather than a fixed 106.
                STPoint[] facePoints = new STPoint[face.mFacePointArray.length];
                for (int j = 0; j < face.mFacePointArray.length; j++) {
                    facePoints[j] = new STPoint(face.mFacePointArray[j].x, face.mFacePointArray[j].y);
                }
                STMobile106 sTMobile106 = new STMobile106(rect, face.mScore, facePoints, face.mYaw, face.mPitch, face.mRoll, face.mEyeDistance, face.mFaceId);
                faceInfo.face106 = sTMobile106;
                mSTHumanAction.faces[i] = faceInfo;
            }
        } else {
            mSTHumanAction = null;
        }
    }
}
