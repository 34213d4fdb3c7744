package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.EffectManager;
import com.sina.weibocamera.camerakit.manager.FiltersDataManager;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.process.CameraProcessExt;
import com.sina.weibocamera.camerakit.process.STFaceDetector;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.ui.adapter.EffectListAdapter;
import com.sina.weibocamera.camerakit.util.CameraHolder;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.async.BackgroundTask;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessTextureView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera (route /camera/camera): a live preview through the filter pipeline, filters by swipe
 * or from the strip, four beauty levels, face-tracked stickers, pinch zoom, flash and the front
 * camera. The shutter takes the rendered frame and opens the picture editor with it.
 * <p>
 * Extras: key_uri (weibocamera://takephoto?filterid&amp;stickerids, the filter and the dynamic
 * sticker to start with), key_from_weibo, key_topic_name and key_no_select_bar.
 */
public class CameraActivity extends BaseActivity implements CameraFilterBeautyHelper.ICameraFilterCallBack,
        CameraEffectHelper.ICameraEffectListener {

    /**
     * What a shot was taken with: the sticker, the filter and the beauty levels.
     */
    public static class StickerInfo implements Serializable {
        public String stickerId;
        public boolean is3d;
        public int filterId;
        public int skinLevel;
        public int whiteLevel;
        public int faceLevel;
        public int eyesLevel;
    }

    private static final String PAGE_ID = "30000183";

    private ProcessRelativeContainer mPreviewContainer;
    private CameraProcessExt mProcessing;
    private CameraFilterBeautyHelper mFilterHelper;
    private CameraEffectHelper mEffectHelper;
    private CameraStickerHelper mStickerHelper;
    private CameraZoomHelper mZoomHelper;
    private EffectListAdapter mEffectAdapter;
    private RecyclerView mEffectList;
    private TextView mEffectNameView;
    private ImageView mFlashView;

    private Camera mCamera;
    private Camera.Parameters mParameters;
    private int mCameraId = -1;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int mFilterId;
    private String mUseDynamicStickerID = "";
    private boolean mFromWeibo;
    private String mTopicName;
    private boolean mCapturing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Intent intent = getIntent();
        mFromWeibo = intent.getBooleanExtra("key_from_weibo", false);
        mTopicName = intent.getStringExtra("key_topic_name");

        ToolFilterManager.getInstance().init(this);
        ToolFilterManager.getInstance().resetCamera(this);
        FiltersDataManager.getInstance().requestFilters(null);

        mPreviewContainer = (ProcessRelativeContainer) findViewById(R.id.camera_preview_container);
        ProcessTextureView previewView = (ProcessTextureView) findViewById(R.id.camera_preview);
        mProcessing = new CameraProcessExt(mPreviewContainer, previewView);
        mProcessing.setFaceDetect(new STFaceDetector(this, null));

        mFilterHelper = new CameraFilterBeautyHelper(this, this);
        mEffectHelper = new CameraEffectHelper(this, mProcessing, this);
        mStickerHelper = new CameraStickerHelper(this);
        mZoomHelper = new CameraZoomHelper(this);
        mFilterHelper.useDefaultLevel();

        mEffectNameView = (TextView) findViewById(R.id.effect_name);
        mEffectList = (RecyclerView) findViewById(R.id.effect_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectList.setLayoutManager(layoutManager);
        mEffectAdapter = new EffectListAdapter(this, PAGE_ID, mEffectHelper);
        mEffectList.setAdapter(mEffectAdapter);
        mEffectAdapter.setData(EffectManager.getInstance().getEffects());
        EffectManager.getInstance().fetchEffects(new EffectManager.EffectLoadCallback() {
            @Override
            public void onLoaded(ArrayList<JsonEffect> effects) {
                mEffectAdapter.setData(effects);
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // A pinch zooms the camera; any other touch swipes between filters.
        mPreviewContainer.setOnTouchListener((v, event) -> {
            if (mCamera != null && mParameters != null) {
                mZoomHelper.onZoomTouchEvent(event, mCamera, mParameters);
            }
            if (mZoomHelper.getZoomMode() != CameraZoomHelper.MODE_ZOOM || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mFilterHelper.onGestureTouchEvent(event);
            }
            return true;
        });

        findViewById(R.id.camera_close).setOnClickListener(v -> finish());
        findViewById(R.id.camera_shutter).setOnClickListener(v -> takePicture());
        findViewById(R.id.camera_switch).setOnClickListener(v -> switchCamera());
        mFlashView = (ImageView) findViewById(R.id.camera_flash);
        mFlashView.setOnClickListener(v -> switchFlash());
        findViewById(R.id.camera_filter).setOnClickListener(v -> {
            mEffectList.setVisibility(View.GONE);
            mFilterHelper.showFilterBarLayout(!mFilterHelper.isShowFilterBarLayout());
        });
        findViewById(R.id.camera_effect).setOnClickListener(v -> {
            mFilterHelper.showFilterBarLayout(false);
            mEffectList.setVisibility(mEffectList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        mCameraId = CameraHolder.getInstance().getBackCameraId();
        if (mCameraId == -1) {
            mCameraId = CameraHolder.getInstance().getFrontCameraId();
        }
        applyUri((Uri) intent.getParcelableExtra("key_uri"));
    }

    /**
     * filterid picks the filter to start with, and the first of stickerids (split by "_" or ",")
     * the dynamic sticker.
     */
    private void applyUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String filterId = uri.getQueryParameter("filterid");
        if (!TextUtils.isEmpty(filterId)) {
            mFilterHelper.useFilter(NumberUtil2.parseIntOrDefault(filterId, -1), 100, true);
        }
        String stickerIds = uri.getQueryParameter("stickerids");
        if (!TextUtils.isEmpty(stickerIds)) {
            long id = NumberUtil2.parseLongOrDefault(stickerIds.split("[_,]")[0], 0);
            if (id > 0) {
                setUseDynamicStickerID(String.valueOf(id));
                EffectManager.getInstance().loadEffect(id, new EffectManager.EmptyEffectListener() {
                    @Override
                    public void onReady(JsonEffect effect, Effect rs) {
                        mEffectHelper.useEffect(rs, effect);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        mEffectHelper.resumeVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEffectHelper.pauseVoice();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEffectHelper.releaseVoice();
        mProcessing.destroy();
    }

    private void openCamera() {
        if (mCamera != null || mCameraId == -1) {
            return;
        }
        mCamera = CameraHolder.openCamera(mCameraId);
        if (mCamera == null) {
            return;
        }
        mParameters = mCamera.getParameters();
        Camera.Size previewSize = choosePreviewSize(mParameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            mParameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = mParameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mProcessing.startPreview(mCamera, getFrameRotation(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * The largest 16:9 size up to 1920 wide, since a shot is cut to 16:9; null keeps the camera's
     * own.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width * 9 == size.height * 16 && size.width <= 1920
                        && (best == null || size.width > best.width)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            CameraHolder.getInstance().stopCamera();
            mCamera = null;
            mParameters = null;
        }
    }

    private boolean isFrontCamera() {
        return mCameraId == CameraHolder.getInstance().getFrontCameraId();
    }

    /**
     * How far the camera's frames turn clockwise to stand upright on the screen.
     */
    private int getFrameRotation() {
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfos()[mCameraId];
        int degrees = getDisplayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int getDisplayRotation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void switchCamera() {
        int front = CameraHolder.getInstance().getFrontCameraId();
        int back = CameraHolder.getInstance().getBackCameraId();
        int next = mCameraId == back ? front : back;
        if (next != -1 && next != mCameraId) {
            closeCamera();
            mCameraId = next;
            openCamera();
        }
    }

    /**
     * Off, auto, on, off … The helper turns "on" into a torch while the frame is taken.
     */
    private void switchFlash() {
        if (Camera.Parameters.FLASH_MODE_OFF.equals(mFlashMode)) {
            mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
            mFlashView.setImageResource(R.drawable.camera_topbar_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(mFlashMode)) {
            mFlashMode = Camera.Parameters.FLASH_MODE_ON;
            mFlashView.setImageResource(R.drawable.camera_topbar_flash);
        } else {
            mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            mFlashView.setImageResource(R.drawable.camera_topbar_flash_off);
        }
        if (mParameters != null && mParameters.getSupportedFlashModes() != null
                && mParameters.getSupportedFlashModes().contains(mFlashMode)) {
            mParameters.setFlashMode(mFlashMode);
        }
    }

    private void takePicture() {
        if (mCamera == null || mCapturing) {
            return;
        }
        mCapturing = true;
        mFilterHelper.capture(mCamera, mParameters, mFlashMode, getFrameRotation(), 1f, isFrontCamera(),
                (original, preview, orientation) -> openEditor(original));
    }

    /**
     * Writes the shot to a file and opens the editor with it, the filter and sticker it was taken
     * with, and the topics and tags of the stickers on it.
     */
    private void openEditor(final Bitmap bitmap) {
        final String topic = joinTopics(mTopicName, mEffectHelper.getStickerTopic());
        final ArrayList<JsonPicTag> tags = mStickerHelper.getStickerTags();
        new BackgroundTask() {
            private String path;

            @Override
            protected void doInBackground() {
                path = BitmapUtils2.saveToFile(bitmap);
            }

            @Override
            protected void onPostExecute() {
                mCapturing = false;
                if (TextUtils.isEmpty(path) || isFinishing()) {
                    return;
                }
                JsonPublishPhoto photo = new JsonPublishPhoto(Uri.fromFile(new File(path)).toString());
                ARouter.getInstance().build("/camera/picture_edit")
                        .withSerializable("key_pic_info", photo)
                        .withInt("key_camera_filter_id", mFilterId)
                        .withBoolean("key_camera_from_weibo", mFromWeibo)
                        .withString("key_used_dynamic_sticker", mUseDynamicStickerID)
                        .withString("key_dynamic_sicker_topic", topic)
                        .withSerializable("key_merge_tags", tags)
                        .navigation(CameraActivity.this);
            }
        }.execute();
    }

    private static String joinTopics(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + "," + second;
    }

    public void setUseDynamicStickerID(String id) {
        mUseDynamicStickerID = id;
    }

    public String getUseDynamicStickerID() {
        return mUseDynamicStickerID;
    }

    @Override
    public String getPageId() {
        return PAGE_ID;
    }

    @Override
    public CameraProcessExt getCameraFastImageProcessing() {
        return mProcessing;
    }

    @Override
    public void currentFilter(int filterId) {
        mFilterId = filterId;
    }

    @Override
    public void showEffectName(String name) {
        mEffectNameView.setText(name);
        mEffectNameView.setVisibility(View.VISIBLE);
        mEffectNameView.postDelayed(() -> mEffectNameView.setVisibility(View.GONE), 1500);
    }

    @Override
    public void useEffect(Effect effect) {
        // the pipeline draws the effect; nothing else changes on screen
    }

    @Override
    public void cancelEffect() {
        mEffectNameView.setVisibility(View.GONE);
    }
}
