/*
 * Places one 3D model on each detected face using the RenderLib scene renderer. setFaces stores
 * the faces and flattens their landmarks with y flipped. Each frame, afterDrawFrame first matches
 * the set of models to the face count through loadObjectModel, then positions each model from its
 * face and renders the scene. Models load on background threads, so the loading state and counter
 * let recycle wait for pending loads before the scene is destroyed.
 */
package com.sina.weibocamera.camerakit.process.effect;

import android.content.Context;

import com.weldavan.sticker3d.RenderLib;
import com.weibo.image.core.extra.util.Accelerometer;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class Sticker3DRender extends BasicRender implements IRequireFace {

    private final static int STATE_INIT = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_FINISH = 2;


    private Context mContext;
    private String mModelPath;
    private String mObjectId;
    private int mScreenWidth;

    private Face[] mFaces;
    private int mModelSize;
    private HashMap<String, Boolean> mModelVisibleMap = new HashMap<>();// 标识每个模型当前是否显示
    private Vector<String> mLoadFinishObjects = new Vector<>();   // 已经加载完毕的模型
    private List<float[]> mFacePoints = new ArrayList<>();

    /**
     * Handle of the native scene; -1 means none exists, so recycle skips DestroySceneRender.
     */
    private long mSDKAddress = -1;
    /**
     * Starts true so setFaces ignores faces until initWithGLContext has created a scene.
     */
    private boolean mIsDestroy = true;
    /**
     * Volatile because loader threads set it while the render thread reads it; mLoadingCount
     * counts running loads so only the last one to finish sets STATE_FINISH.
     */
    private volatile int mLoadModelState = STATE_INIT;
    private final AtomicInteger mLoadingCount = new AtomicInteger();

    public Sticker3DRender(Context context, String modelPath, String objectId, int screenWidth) {
        mContext = context;
        mModelPath = modelPath;
        mObjectId = objectId;
        mScreenWidth = screenWidth;
    }

    @Override
    public void destroy() {
        super.destroy();
        recycle();
        mIsDestroy = true;
    }

    private void recycle() {
        // While loads are running, this polls every 10 ms until the last loader thread reports
        // STATE_FINISH, so the scene is not destroyed under a pending LoadObject.
        if (mLoadModelState == STATE_LOADING && mSDKAddress != -1) {
            while (mLoadModelState != STATE_FINISH) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            RenderLib.DestroySceneRender(mSDKAddress);
        } else if (mLoadModelState == STATE_FINISH && mSDKAddress != -1) {
            RenderLib.DestroySceneRender(mSDKAddress);
        }
        mSDKAddress = -1;
        mModelVisibleMap.clear();
        mLoadFinishObjects.clear();
        mLoadModelState = STATE_INIT;
    }

    protected void initWithGLContext() {
        super.initWithGLContext();
        recycle();

        // 初始化SDK接口
        mSDKAddress = RenderLib.createSceneRender(mContext, 0, 0, width, height);
        mIsDestroy = false;
        mModelSize = 0;
    }


    private void loadObjectModel(final int newSize) {
        // 加载之前没有加载过的模型
        for (int i = 0; i < newSize; i++) {
            // Keys are the object id with the face index appended, so "hat" and index 2 give
            // "hat2". A key already in the map was loaded before, whether it is now visible or
            // hidden, so it is not loaded twice.
            if (!mModelVisibleMap.containsKey(mObjectId + i)) {
                final int finalI = i;
                mLoadingCount.incrementAndGet();
                mLoadModelState = STATE_LOADING;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RenderLib.LoadObject(mModelPath, mObjectId + finalI);
                        mLoadFinishObjects.add(mObjectId + finalI);
                        if (mLoadingCount.decrementAndGet() == 0) {
                            mLoadModelState = STATE_FINISH;
                        }
                    }
                }).start();
            }
            // 将可见属性设置为TRUE
            if (!mModelVisibleMap.containsKey(mObjectId + i) || !mModelVisibleMap.get(mObjectId + i)) {
                RenderLib.SetAttribute(mObjectId + i, 1);
                mModelVisibleMap.put((mObjectId + i), true);
            }
        }

        // 将可见属性设置为false，但不卸载资源，以便之后加载
        for (int i = newSize; i < mModelSize; i++) {
            if (mModelVisibleMap.containsKey(mObjectId + i) && mModelVisibleMap.get(mObjectId + i)) {
                RenderLib.SetAttribute(mObjectId + i, 0);
            }
            // Hidden models stay in the map so they can be shown again without reloading. Going
            // from 2 faces to 1 hides index 1; going on to 3 shows index 1 again and loads only
            // index 2.
            mModelVisibleMap.put((mObjectId + i), false);
        }

        // 将新加载模型的属性进行初始化
        while (!mLoadFinishObjects.isEmpty()) {
            // Runs on the render thread for every load finished so far; loads that finish after
            // this drain are initialized on a later frame.
            RenderLib.InitObject(mLoadFinishObjects.remove(0));
        }

        mModelSize = newSize;
    }

    protected void afterDrawFrame() {
        try {
            // 加载模型
            int personNum = mFacePoints.size();
            loadObjectModel(personNum);

            // 渲染帧数据
            for (int i = 0; i < mFacePoints.size(); ++i) {
                // setFaces fills mFaces and mFacePoints in the same order, so index i is the same
                // face in both.
                Face faceInfo = mFaces[i];
                int orientation = Accelerometer.getDirection();
                if (orientation == 1) {
                    // Scale converts the face rect width from frame to screen width: a 200 px face
                    // in a 720 px frame on a 1080 px screen gives 300. Each orientation maps yaw
                    // and pitch to different axes and signs, and roll is offset by 180. Any other
                    // direction value leaves that model's position unchanged.
                    RenderLib.SetPosByFaceInfo(mObjectId + i, mFacePoints.get(i),
                            faceInfo.mFaceRect.width() * mScreenWidth * 1.0f / width,
                            faceInfo.mYaw, faceInfo.mPitch, 180f + faceInfo.mRoll, 1.0f, 1.0f, 1.0f);
                } else if (orientation == 2) {
                    RenderLib.SetPosByFaceInfo(mObjectId + i, mFacePoints.get(i),
                            faceInfo.mFaceRect.width() * mScreenWidth * 1.0f / width,
                            faceInfo.mPitch, -faceInfo.mYaw, 180f + faceInfo.mRoll, 1.0f, 1.0f, 1.0f);
                } else if (orientation == 3) {
                    RenderLib.SetPosByFaceInfo(mObjectId + i, mFacePoints.get(i),
                            faceInfo.mFaceRect.width() * mScreenWidth * 1.0f / width,
                            -faceInfo.mYaw, -faceInfo.mPitch, 180f + faceInfo.mRoll, 1.0f, 1.0f, 1.0f);
                } else if (orientation == 0) {
                    RenderLib.SetPosByFaceInfo(mObjectId + i, mFacePoints.get(i),
                            faceInfo.mFaceRect.width() * mScreenWidth * 1.0f / width,
                            -faceInfo.mPitch, faceInfo.mYaw, 180f + faceInfo.mRoll, 1.0f, 1.0f, 1.0f);
                }
            }

            RenderLib.UpdateRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFaces(Face[] faces) {
        // Faces that arrive before initWithGLContext or after destroy are dropped.
        if (mIsDestroy) {
            return;
        }

        this.mFaces = faces;
        mFacePoints.clear();
        if (faces != null) {
            for (Face faceInfo : faces) {
                // Sized for 106 landmarks stored as x,y pairs. y is flipped to count from the
                // bottom, so y 300 in a frame 1280 high becomes 980.
                float[] points = new float[106 * 2];
                for (int i = 0; i < faceInfo.mFacePointArray.length; i++) {
                    points[2 * i] = faceInfo.mFacePointArray[i].x;
                    points[2 * i + 1] = height - faceInfo.mFacePointArray[i].y;
                }
                mFacePoints.add(points);
            }
        }
    }
}
