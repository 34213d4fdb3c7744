/*
 * Runs the capture screen around three parallel lists. Each finished video part adds its file, its
 * length and a StickerInfo at the same index, and undo removes all three at once. The camera opens
 * in onResume and closes in onPause, which first ends any part being recorded, so mCamera and
 * mParameters are null while paused and every camera action checks them. mBusy covers writing a
 * part or joining the parts. showRecordState redraws the buttons after each change, and a 50 ms
 * tick on mHandler drives the progress bar and the time limit.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.EffectManager;
import com.sina.weibocamera.camerakit.manager.FiltersDataManager;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.media.VideoExporter;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.process.CameraProcessExt;
import com.sina.weibocamera.camerakit.process.STFaceDetector;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.ui.activity.gallery.GalleryActivity;
import com.sina.weibocamera.camerakit.ui.activity.music.MusicChooseActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.camerakit.ui.adapter.EffectListAdapter;
import com.sina.weibocamera.camerakit.ui.view.TimeCountDownView;
import com.sina.weibocamera.camerakit.util.CameraHolder;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.async.BackgroundTask;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessTextureView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The camera (route /camera/camera): a live preview through the filter pipeline, filters by swipe
 * or from the strip, four beauty levels, face-tracked stickers, pinch zoom, flash and the front
 * camera. A tap on the shutter takes the rendered frame and opens the picture editor with it;
 * holding it (or the timer) records a part of a video through the same processing, with the music
 * chosen here playing. Undo drops the last part; done joins the parts and opens the video editor
 * with what each part was shot with. The album opens the gallery.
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
        /**
         * True only with a sticker id set and the current effect in the 3D category.
         */
        public boolean is3d;
        public int filterId;
        /**
         * The four levels are the filter-beauty helper's at the moment the part starts.
         */
        public int skinLevel;
        public int whiteLevel;
        public int faceLevel;
        public int eyesLevel;
    }

    /**
     * Given to the effect list adapter and returned by getPageId.
     */
    private static final String PAGE_ID = "30000183";
    /** The longest video the camera records, all parts together, in milliseconds. */
    private static final long MAX_DURATION = 15 * 1000;
    /** VideoExporter's speed for a part played as recorded. */
    private static final int NORMAL_SPEED = 3;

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

    /**
     * Null while paused or when opening failed; each camera action checks it first.
     */
    private Camera mCamera;
    /**
     * Read fresh on each open, handed to zoom and capture, and dropped with the camera.
     */
    private Camera.Parameters mParameters;
    /**
     * -1 means no camera was found; openCamera then does nothing.
     */
    private int mCameraId = -1;
    /**
     * Goes to capture with each photo; written into mParameters only when the camera supports it.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * The last filter id reported through currentFilter; getFilterId falls back to it.
     */
    private int mFilterId;
    /**
     * Empty until a sticker is chosen or given by the start URI.
     */
    private String mUseDynamicStickerID = "";
    private boolean mFromWeibo;
    private String mTopicName;
    /**
     * Set while a photo is taken and saved, so further taps are ignored until openEditor's task
     * ends.
     */
    private boolean mCapturing;

    private CameraRecordHelper mRecorder;
    /** The recorded parts: their files, lengths and what each was shot with. */
    private final ArrayList<String> mParts = new ArrayList<>();
    /**
     * Milliseconds per part, same order as mParts.
     */
    private final ArrayList<Long> mPartDurations = new ArrayList<>();
    /**
     * Same order as mParts; handed to the video editor.
     */
    private final ArrayList<StickerInfo> mStickers = new ArrayList<>();
    /**
     * Taken when a part starts, so changes made during the part don't alter what is recorded for
     * it.
     */
    private StickerInfo mRecordingSticker;
    /** Recording since the shutter was pressed and held: letting go ends the part. */
    private boolean mHeld;
    /** A part is being written or the parts are being joined. */
    private boolean mBusy;
    /**
     * Created with the activity, so its callbacks run on the main thread; onDestroy clears it.
     */
    private final Handler mHandler = new Handler();
    private ProgressBar mProgressView;
    private TextView mMusicView;
    private View mAlbumView;
    private View mUndoView;
    private View mDoneView;
    private View mTimerView;
    private TimeCountDownView mCountDownView;
    private Music mMusic;
    /**
     * The cut file the player plays and the draft carries; set only by the music event.
     */
    private String mMusicPath;
    private MediaPlayer mMusicPlayer;
    private MediaActionSound mShutterSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Intent intent = getIntent();
        mFromWeibo = intent.getBooleanExtra("key_from_weibo", false);
        mTopicName = intent.getStringExtra("key_topic_name");

        ToolFilterManager.getInstance().init(this);
        ToolFilterManager.getInstance().resetCamera(this);
        // The filter list is requested with no callback.
        FiltersDataManager.getInstance().requestFilters(null);

        mPreviewContainer = (ProcessRelativeContainer) findViewById(R.id.camera_preview_container);
        ProcessTextureView previewView = (ProcessTextureView) findViewById(R.id.camera_preview);
        mProcessing = new CameraProcessExt(mPreviewContainer, previewView);
        // Face detection is attached before the preview starts in onResume, so stickers can follow
        // faces from the first frame.
        mProcessing.setFaceDetect(new STFaceDetector(this, null));

        mFilterHelper = new CameraFilterBeautyHelper(this, this);
        mEffectHelper = new CameraEffectHelper(this, mProcessing, this);
        mStickerHelper = new CameraStickerHelper(this);
        mZoomHelper = new CameraZoomHelper(this);
        // Levels take their defaults before applyUri, at the end of onCreate, may pick a filter.
        mFilterHelper.useDefaultLevel();

        mEffectNameView = (TextView) findViewById(R.id.effect_name);
        mEffectList = (RecyclerView) findViewById(R.id.effect_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectList.setLayoutManager(layoutManager);
        mEffectAdapter = new EffectListAdapter(this, PAGE_ID, mEffectHelper);
        mEffectList.setAdapter(mEffectAdapter);
        // The cached effects show at once; a successful fetch replaces them, a failed one keeps
        // them.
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
            // The zoom helper sees every event while a camera is open, so it can tell a pinch from
            // a swipe.
            if (mCamera != null && mParameters != null) {
                mZoomHelper.onZoomTouchEvent(event, mCamera, mParameters);
            }
            // The filter swipe gets events unless a pinch is under way, and always the DOWN that
            // begins a gesture.
            if (mZoomHelper.getZoomMode() != CameraZoomHelper.MODE_ZOOM || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mFilterHelper.onGestureTouchEvent(event);
            }
            // Returning true keeps the rest of each gesture coming to this listener.
            return true;
        });

        findViewById(R.id.camera_close).setOnClickListener(v -> finish());
        mRecorder = new CameraRecordHelper(mProcessing);
        mShutterSound = new MediaActionSound();
        mShutterSound.load(MediaActionSound.SHUTTER_CLICK);
        View shutter = findViewById(R.id.camera_shutter);
        // A tap takes a photo, or ends a part the timer started; holding records a part.
        shutter.setOnClickListener(v -> {
            if (mRecorder.isRecording()) {
                stopRecording();
            } else {
                takePicture();
            }
        });
        shutter.setOnLongClickListener(v -> {
            // mHeld is true only when recording really started, so letting go stops only parts
            // begun by holding.
            mHeld = startRecording();
            return true;
        });
        shutter.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            // A part started by the timer has mHeld false and runs on until a tap, a pause or the
            // time limit.
            if (mHeld && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                stopRecording();
            }
            // Returning false leaves click and long-click detection to the view.
            return false;
        });
        mProgressView = (ProgressBar) findViewById(R.id.record_progress);
        // The bar counts milliseconds, 0 to 15000.
        mProgressView.setMax((int) MAX_DURATION);
        mAlbumView = findViewById(R.id.camera_album);
        mAlbumView.setOnClickListener(v -> {
            StatisticsManager.onEvent(this, StatisticsManager.EVENT_ID_CLICK_ALBUM);
            startActivity(new Intent(this, GalleryActivity.class));
        });
        mUndoView = findViewById(R.id.camera_undo);
        mUndoView.setOnClickListener(v -> undo());
        mDoneView = findViewById(R.id.camera_done);
        mDoneView.setOnClickListener(v -> joinParts());
        mMusicView = (TextView) findViewById(R.id.camera_music);
        mMusicView.setText(R.string.camera_music);
        mMusicView.setOnClickListener(v -> {
            StatisticsManager.onEvent(this, StatisticsManager.EVENT_ID_CAMERA_JUMP_MUSIC);
            Intent music = new Intent(this, MusicChooseActivity.class);
            music.putExtra(MusicChooseActivity.KEY_IS_FROM_CAMERA, true);
            startActivity(music);
        });
        mCountDownView = (TimeCountDownView) findViewById(R.id.time_count_down);
        mCountDownView.setCountDownTimeListener(new TimeCountDownView.CountDownListener() {
            @Override
            public void onCountDownFinished() {
                Map<String, String> map = new HashMap<>();
                // The chosen delay goes with the statistics event.
                map.put("type", String.valueOf(mCountDownView.getChooseTime()));
                StatisticsManager.onEvent(CameraActivity.this, StatisticsManager.EVENT_ID_TIME_COUNT, map);
                // puts the picker back for the next time, and hides it
                mCountDownView.stopCountDown();
                // The result is ignored and mHeld stays false, so only a tap, a pause or the limit
                // ends this part.
                startRecording();
            }

            @Override
            public void onCountDownCancelled() {
            }
        });
        mTimerView = findViewById(R.id.camera_timer);
        mTimerView.setOnClickListener(v -> mCountDownView.setVisibility(View.VISIBLE));
        // Removed in onDestroy; music chosen later arrives through onEvent.
        EventBusUtils.registerSafely(this);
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

        // The back camera is the default; the front one is used only when there is no back camera.
        mCameraId = CameraHolder.getInstance().getBackCameraId();
        if (mCameraId == -1) {
            mCameraId = CameraHolder.getInstance().getFrontCameraId();
        }
        // Runs last, once the filter and effect helpers it calls exist.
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
            // An id that doesn't parse is passed on as -1.
            mFilterHelper.useFilter(NumberUtil2.parseIntOrDefault(filterId, -1), 100, true);
        }
        String stickerIds = uri.getQueryParameter("stickerids");
        if (!TextUtils.isEmpty(stickerIds)) {
            // Example: stickerids=123_456 or 123,456 gives 123; text or 0 gives 0 and no sticker
            // is used.
            long id = NumberUtil2.parseLongOrDefault(stickerIds.split("[_,]")[0], 0);
            if (id > 0) {
                // The id is stored before the effect loads, so a shot taken meanwhile already
                // reports it.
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
        // onPause closed the camera, so each resume opens it again; openCamera returns early if
        // one is already open.
        openCamera();
        mEffectHelper.resumeVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A part under way is ended before the camera closes; the call does nothing when none is.
        stopRecording();
        if (mCountDownView.getVisibility() == View.VISIBLE) {
            // An open picker or running countdown is reset.
            mCountDownView.stopCountDown();
        }
        mEffectHelper.pauseVoice();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
        // Drops a pending progress tick and the hide of the effect name.
        mHandler.removeCallbacksAndMessages(null);
        // The recorder is released before the pipeline it was built on is destroyed.
        mRecorder.release();
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        mShutterSound.release();
        mEffectHelper.releaseVoice();
        mProcessing.destroy();
    }

    private void openCamera() {
        // Nothing to do when a camera is already open or none exists.
        if (mCamera != null || mCameraId == -1) {
            return;
        }
        mCamera = CameraHolder.openCamera(mCameraId);
        // Opening can fail; the preview then stays off until the next resume or switch.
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
        // Settings the device rejects are logged, and the preview starts with the camera's current
        // settings.
        try {
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The rotation and the screen size tell the pipeline how to turn and fit the frames.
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
                // Example: of 2560x1440, 1920x1080 and 1280x720, 2560 is too wide and 1920x1080
                // wins; 1440x1080 fails the 16:9 test, as 1440*9 = 12960 but 1080*16 = 17280.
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
            // The frame callback is cleared before the holder stops the camera.
            mCamera.setPreviewCallback(null);
            CameraHolder.getInstance().stopCamera();
            mCamera = null;
            // With both null, camera actions do nothing until openCamera runs again.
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
        // Indexed by camera id.
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfos()[mCameraId];
        int degrees = getDisplayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front frames are mirrored, so the angle runs the other way: sensor 270 with the
            // screen at 0 gives (360 - 270) % 360 = 90. For the back, sensor 90 with the screen at
            // 90 gives 0.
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
        // From the back the next camera is the front one; from any other id it is the back one.
        int next = mCameraId == back ? front : back;
        // With a single camera, next is -1 or the current id, and nothing changes.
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
        // The mode and icon cycle even on a camera without that mode; only the parameters are then
        // left alone.
        if (mParameters != null && mParameters.getSupportedFlashModes() != null
                && mParameters.getSupportedFlashModes().contains(mFlashMode)) {
            // mParameters is changed but not applied here; it goes to capture together with
            // mFlashMode.
            mParameters.setFlashMode(mFlashMode);
        }
    }

    private void takePicture() {
        // A second tap while a shot is pending is ignored.
        if (mCamera == null || mCapturing) {
            return;
        }
        mCapturing = true;
        StatisticsManager.onEvent(this, StatisticsManager.EVENT_ID_CLICK_GALLERY_CAMERA);
        if (AppSettings.isTakePhotoSound()) {
            mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        // Of the two bitmaps and the orientation the callback gets, only the first bitmap reaches
        // the editor.
        mFilterHelper.capture(mCamera, mParameters, mFlashMode, getFrameRotation(), 1f, isFrontCamera(),
                (original, preview, orientation) -> openEditor(original));
    }

    /**
     * Writes the shot to a file and opens the editor with it, the filter and sticker it was taken
     * with, and the topics and tags of the stickers on it.
     */
    private void openEditor(final Bitmap bitmap) {
        // Topic and tags are read on the main thread before the task starts, so they describe the
        // screen at the moment of the shot.
        final String topic = joinTopics(mTopicName, mEffectHelper.getStickerTopic());
        final ArrayList<JsonPicTag> tags = mStickerHelper.getStickerTags();
        new BackgroundTask() {
            private String path;

            @Override
            protected void doInBackground() {
                // The editor's copy is written first; the album copy is made only when that
                // setting is on.
                path = BitmapUtils2.saveToFile(bitmap);
                if (AppSettings.isSaveToAlbum()) {
                    String saved = BitmapUtils2.saveBitmap(bitmap);
                    if (saved != null) {
                        ListUtils.scanFile(CameraActivity.this, saved);
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Cleared even when saving failed, so the shutter works again.
                mCapturing = false;
                // No file, or the activity closing, means no editor.
                if (TextUtils.isEmpty(path) || isFinishing()) {
                    return;
                }
                JsonPublishPhoto photo = new JsonPublishPhoto(Uri.fromFile(new File(path)).toString());
                ARouter.getInstance().build("/camera/picture_edit")
                        .withSerializable("key_pic_info", photo)
                        .withInt("key_camera_filter_id", getFilterId())
                        .withBoolean("key_camera_from_weibo", mFromWeibo)
                        .withString("key_used_dynamic_sticker", mUseDynamicStickerID)
                        .withString("key_dynamic_sicker_topic", topic)
                        .withSerializable("key_merge_tags", tags)
                        .navigation(CameraActivity.this);
            }
        }.execute();
    }

    /**
     * Starts a part at the preview's size standing upright, as a shot is taken; false when the
     * camera isn't ready, a part is being written or the video is full.
     */
    private boolean startRecording() {
        if (mCamera == null || mParameters == null || mRecorder.isRecording() || mBusy
                || getRecordedDuration() >= MAX_DURATION) {
            return false;
        }
        Camera.Size size = mParameters.getPreviewSize();
        mRecordingSticker = getStickerInfo();
        // The preview's height goes first and its width second, each rounded down to even:
        // 1920x1080 gives 1080 and 1920, and 1279x719 would give 718 and 1278.
        mRecorder.start(size.height / 2 * 2, size.width / 2 * 2);
        if (mMusicPlayer != null) {
            // the music goes on where the parts so far end
            mMusicPlayer.seekTo((int) getRecordedDuration());
            mMusicPlayer.start();
        }
        showRecordState();
        // The first tick runs at once and then reschedules itself every 50 ms.
        mHandler.post(mProgressTick);
        return true;
    }

    /**
     * Ends the part being recorded; it joins the parts once written.
     */
    private void stopRecording() {
        // Cleared on every call, so an old hold can't stop a later part.
        mHeld = false;
        if (!mRecorder.isRecording()) {
            return;
        }
        mHandler.removeCallbacks(mProgressTick);
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
        // Stays true until the recorder calls back, keeping undo, done and new parts off
        // meanwhile.
        mBusy = true;
        // Captured now, as the next start replaces mRecordingSticker.
        final StickerInfo sticker = mRecordingSticker;
        mRecorder.stop((path, durationMs) -> {
            mBusy = false;
            // A failed part adds nothing, so the three lists stay aligned.
            if (path != null) {
                mParts.add(path);
                mPartDurations.add(durationMs);
                mStickers.add(sticker);
            } else {
                ToastUtils.showToast(R.string.video_combine_failed);
            }
            showRecordState();
        });
        // Redrawn now to hide the buttons while the part is written, and again in the callback.
        showRecordState();
    }

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            // Finished parts plus the part in progress: 12000 done and 3050 recording gives 15050,
            // past the limit, so the part stops.
            long total = getRecordedDuration() + mRecorder.getDuration();
            mProgressView.setProgress((int) total);
            if (total >= MAX_DURATION) {
                stopRecording();
            } else {
                mHandler.postDelayed(this, 50);
            }
        }
    };

    private long getRecordedDuration() {
        long total = 0;
        for (long duration : mPartDurations) {
            total += duration;
        }
        return total;
    }

    /**
     * The filter on the preview: the helper's index follows swipes as well as the strip.
     */
    private int getFilterId() {
        List<FilterExt> filters = ToolFilterManager.getInstance().getCameraFilters();
        int index = mFilterHelper.getCurrentFilterIndex();
        // An index outside the list, such as -1, falls back to the id last reported through
        // currentFilter.
        return index >= 0 && index < filters.size() ? filters.get(index).getId() : mFilterId;
    }

    /**
     * What the next part is shot with: the sticker, the filter and the beauty levels.
     */
    private StickerInfo getStickerInfo() {
        StickerInfo info = new StickerInfo();
        info.stickerId = mUseDynamicStickerID;
        JsonEffect effect = EffectManager.getInstance().getCurrentEffect();
        // Needs both a sticker id and a current effect in the 3D category.
        info.is3d = !TextUtils.isEmpty(mUseDynamicStickerID) && effect != null
                && effect.category == JsonEffect.D3_CATEGORY;
        info.filterId = getFilterId();
        info.skinLevel = mFilterHelper.getBuffingLevel();
        info.whiteLevel = mFilterHelper.getWhiteLevel();
        info.faceLevel = mFilterHelper.getShapeFaceLevel();
        info.eyesLevel = mFilterHelper.getEyeLevel();
        return info;
    }

    /**
     * The album and the music before the first part, undo and done once there are parts; none of
     * them while a part records or is written.
     */
    private void showRecordState() {
        boolean recording = mRecorder.isRecording();
        boolean idle = !recording && !mBusy;
        boolean hasParts = !mParts.isEmpty();
        mAlbumView.setVisibility(idle && !hasParts ? View.VISIBLE : View.GONE);
        mMusicView.setVisibility(idle && !hasParts ? View.VISIBLE : View.GONE);
        // The timer also shows while a part is being written, not only when idle.
        mTimerView.setVisibility(!recording ? View.VISIBLE : View.GONE);
        mUndoView.setVisibility(idle && hasParts ? View.VISIBLE : View.GONE);
        mDoneView.setVisibility(idle && hasParts ? View.VISIBLE : View.GONE);
        if (!recording) {
            // While recording the tick sets the bar; otherwise it shows the finished parts.
            mProgressView.setProgress((int) getRecordedDuration());
        }
    }

    /**
     * Drops the last part.
     */
    private void undo() {
        if (mParts.isEmpty() || mBusy || mRecorder.isRecording()) {
            return;
        }
        StatisticsManager.onEvent(this, StatisticsManager.EVENT_ID_ROLLBACK);
        int last = mParts.size() - 1;
        // The file is deleted and the same index leaves all three lists.
        FileUtils.deleteFile(mParts.remove(last));
        mPartDurations.remove(last);
        mStickers.remove(last);
        showRecordState();
    }

    /**
     * Joins the parts into one video and opens the video editor with it, the music chosen here and
     * what each part was shot with.
     */
    private void joinParts() {
        if (mParts.isEmpty() || mBusy || mRecorder.isRecording()) {
            return;
        }
        StatisticsManager.onEvent(this, StatisticsManager.EVENT_ID_FINISH_CAMREA);
        // Blocks undo, new parts and a second join until the task ends.
        mBusy = true;
        showProgressDialog(R.string.combining);
        // Copies, so undo or new parts after this point don't change what the task and the editor
        // get.
        final ArrayList<String> parts = new ArrayList<>(mParts);
        final ArrayList<StickerInfo> stickers = new ArrayList<>(mStickers);
        new BackgroundTask() {
            private String path;

            @Override
            protected void doInBackground() {
                HashMap<String, Integer> speeds = new HashMap<>();
                for (String part : parts) {
                    // Every part is joined at the normal speed.
                    speeds.put(part, NORMAL_SPEED);
                }
                path = VideoExporter.concatVideos(parts, speeds, CameraActivity.this);
            }

            @Override
            protected void onPostExecute() {
                // Cleared before the result is checked, so a failed join lets the user try again.
                mBusy = false;
                dismissProgressDialog();
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showToast(R.string.video_combine_failed);
                    return;
                }
                VideoDraft draft = new VideoDraft();
                draft.videoPath = path;
                // with music chosen here, the music is the video's sound
                draft.isKeepVoice = mMusic == null;
                draft.isCameraMusic = mMusic != null;
                draft.music = mMusic;
                draft.musicPath = mMusicPath;
                draft.topic = mTopicName;
                VideoEditActivity.launch(CameraActivity.this, draft, stickers);
            }
        }.execute();
    }

    /**
     * Music chosen in the picker opened here plays with the recording, in place of a sticker's own
     * sound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        // Only music picked from this screen's picker is taken.
        if (!event.mIsFromCamera || event.mMusic == null) {
            return;
        }
        mMusic = event.mMusic;
        mMusicPath = event.mCutMusicPath;
        mMusicView.setText(mMusic.name);
        // The sticker's own sound is turned off so the chosen music plays alone.
        mEffectHelper.setPlayBackground(false);
        mEffectHelper.pauseVoice();
        if (mMusicPlayer != null) {
            // A player for an earlier choice is released before the new one is made.
            mMusicPlayer.release();
        }
        mMusicPlayer = new MediaPlayer();
        try {
            mMusicPlayer.setDataSource(mMusicPath);
            // Prepared synchronously, so playback can start as soon as a part begins.
            mMusicPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to load leaves no player, and recording runs without music.
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    private static String joinTopics(String first, String second) {
        // Example: a and b give "a,b"; empty and b give b; a and null give a; when both are empty
        // the second is returned as passed.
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
        // Hidden again 1.5 s after each call.
        mEffectNameView.postDelayed(() -> mEffectNameView.setVisibility(View.GONE), 1500);
    }

    @Override
    public void useEffect(Effect effect) {
        // the pipeline draws the effect; nothing else changes on screen
    }

    @Override
    public void cancelEffect() {
        // Hides the effect name at once instead of waiting for its timed hide.
        mEffectNameView.setVisibility(View.GONE);
    }
}
