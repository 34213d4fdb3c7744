/*
 * Runs a live camera screen: it opens a camera, renders its preview through a GPU processing view,
 * overlays stickers and filters, and after a capture hands the picture with its sticker and filter
 * settings to ImageProcessingActivity. onCreate calls initViews, which opens the camera on a
 * helper thread while the views are built and then starts the preview. It then calls initStickers,
 * which loads the sticker list and parses the launch intent. cameraState is shared by the touch,
 * key, shutter and focus callbacks and gates them, and the touch, focus and capture paths are
 * refused while it is 3. onPause stops and closes the camera, and onResume reopens it when
 * cameraState is 0.
 */
package com.sina.weibocamera.ui.activity.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavik.library.a.c.b.h;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FocusManager;
import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.controller.LocationHelper;
import com.sina.weibocamera.controller.StickerManager;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.receiver.MediaButtonReceiver;
import com.sina.weibocamera.model.event.CameraOverEvent;
import com.sina.weibocamera.model.event.CloseCameraEvent;
import com.sina.weibocamera.model.event.MediaCaptureEvent;
import com.sina.weibocamera.model.event.WeiBoEvent;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.ImageProcessingActivity;
import com.sina.weibocamera.ui.activity.camera.gallery.GalleryActivity;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;
import com.sina.weibocamera.ui.activity.camera.view.RotateLayout;
import com.sina.weibocamera.ui.activity.camera.view.ShutterButton;
import com.sina.weibocamera.ui.activity.helper.BottomBarHelper;
import com.sina.weibocamera.ui.activity.helper.PreviewHelper;
import com.sina.weibocamera.ui.activity.helper.StickerFilterManager;
import com.sina.weibocamera.ui.activity.helper.StickerHelper;
import com.sina.weibocamera.ui.activity.helper.TouchHelper;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsPrefs;
import com.sina.weibocamera.ui.adapter.CameraStickersAdapter;
import com.sina.weibocamera.ui.adapter.ItemClickListener;
import com.sina.weibocamera.ui.view.NineGridLineView;
import com.sina.weibocamera.ui.view.StickerView;
import com.sina.weibocamera.utils.CameraUtils;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.MessageUtils;
import com.sina.weibocamera.utils.PreferenceUtils;
import com.sina.weibocamera.utils.SoundPlayer;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.exception.CameraConnectException;
import com.sina.weibocamera.exception.CameraDisabledException;
import com.weibo.fastimageprocessing.CameraFastImageProcessing;
import com.weibo.fastimageprocessing.FastImageProcessingView;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the touch listener of the processing view, the focus listener of FocusManager, and the
 * shutter and long-press listener of the shutter button, so all of those callbacks meet in the
 * cameraState logic below.
 */
public class CameraActivity extends BaseActivity implements View.OnTouchListener,
        FocusManager.FocusListener, ShutterButton.ShutterListener, ShutterButton.LongPressListener {

    /**
     * Delay after which the MSG_RESUME_SCREEN_LOCK scheduled by keepScreenOn clears the
     * keep-screen-on flag; each keepScreenOn call restarts it.
     */
    private static final int EXIT_DELAY = 120000;

    /**
     * Message codes handled by uiHandler: the first lets the screen turn off again, the second
     * plays the shutter bars animation.
     */
    private static final int MSG_RESUME_SCREEN_LOCK = 1;
    private static final int MSG_PLAY_SHOOT_MOTION = 2;

    /**
     * Hardware ids from CameraHolder. switchCamera always sets cameraId to one of these two, and
     * cameraId indexes CameraHolder's camera info array in initViews.
     */
    private int backCameraId;
    private int frontCameraId;
    private int cameraId;
    /**
     * Caller code read from the FROM extra, default 5. The value 6 makes both finishing paths
     * return the intent to the caller with setResult(13) instead of starting the editor.
     */
    private int fromSource = 5;
    private String topicId, topicTag;
    private int maxPhotoCount;
    private boolean fromHomeTab;
    private String homeSchema;
    /**
     * Filter id kept when a deep link asks for an id of 1000000 or more. The live preview then
     * uses filter 0, and the handoff falls back to this id when no other filter is in use.
     */
    private int defaultFilterId;
    /**
     * Preview width over height: 0.5625 is 9:16, 0.75 is 3:4 and 1.0 is square. The ratio button
     * and the sticker ratio callback pass one of these to setPreviewAspectRatio.
     */
    private float aspectRatio = 0.5625F;
    /**
     * 0 means no preview is running. startPreview sets 1, onFocusStart and onFocusCancel move
     * between 2 and 1, onCapture sets 3, and stopPreview and closeCamera return it to 0.
     */
    private int cameraState = 0; // 1 预览中 2 自动对焦中 3 拍照中
    /**
     * Smoothed device orientation from OrientationListener, -1 until the first reading. onCapture
     * also uses it as the picture's rotation.
     */
    private int lastOrientation = -1;
    /**
     * Rotation passed to Camera.setDisplayOrientation. It is recomputed on each startPreview and
     * read by focus init and the sticker preview helper.
     */
    private int displayRotation;

    private int displayOrientation = 0;
    /**
     * Persisted flash mode. updateCameraParameters writes it to the camera only while the back
     * camera is open.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int flashIndex = 0; // 0=off, 1=auto, 2=on

    private LocationHelper locationManager;
    private FocusManager focusManager;
    private StickerFilterManager stickerFilterManager;
    private StickerHelper stickerHelper;
    private BottomBarHelper bottomBarHelper;
    private OrientationListener orientationListener;
    private Camera.Parameters cameraParameters;
    /**
     * Filled by startPreview from the open camera's capabilities. They decide whether focus and
     * metering areas are written and whether a lifted finger can trigger touch focus.
     */
    private boolean focusAreasSupported;
    private boolean meteringAreasSupported;
    private PreviewFrameLayout previewFrame;
    private NineGridLineView gridView;
    /**
     * One callback instance each, reused for every autofocus request and error registration.
     */
    private final AutoFocusCallbackImpl autoFocusCallback = new AutoFocusCallbackImpl();
    private final ErrorCallbackImpl errorCallback = new ErrorCallbackImpl();

    /**
     * Set by handleIntent when a deep link carries stickers or a filter. They decide whether
     * sticker data and KEY_FILTER_ID/KEY_FILTER_LENGTH go into the handoff intent.
     */
    private boolean hasStickers = false;
    private boolean hasFilter = false;
    /**
     * At most one of these is true at a time, because opening either panel in onBottomBtnClicked
     * closes the other.
     */
    private boolean stickerPanelOpen, filterPanelOpen;
    private RelativeLayout stickersLayout;
    private RecyclerView stickersList;
    private ImageView hideStickersButton;
    private RotateLayout rotateLayout;
    private ImageView gridButton;
    private TouchHelper touchHelper;
    private ImageView ratioButton;
    private PreviewHelper previewHelper;
    private ImageView pasterButton;
    private ImageView filterButton;
    /**
     * Flash icons indexed by flashIndex. The gray set is shown while the front camera is active
     * and the normal set for the back camera.
     */
    private int[] flashOffIcons = new int[] {R.drawable.camera_topbar_flash_off_gray,
            R.drawable.camera_topbar_flash_auto_gray, R.drawable.camera_topbar_flash_gray};

    private int[] flashOnIcons = new int[] {R.drawable.camera_topbar_flash_off,
            R.drawable.camera_topbar_flash_auto, R.drawable.camera_topbar_flash};

    /**
     * Width of one sticker cell, three sixteenths of the screen width. It also sets the height of
     * the sticker strip.
     */
    private float stickerItemWidth;

    /**
     * Two bars that slide off the preview after each resume. onPause puts them back so the
     * animation can replay.
     */
    private ImageView shootMotionDown, shootMotionUp;

    /**
     * Main-thread handler for delayed work. Returning true marks every message as handled,
     * including unknown codes.
     */
    private final DelayedHandler uiHandler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESUME_SCREEN_LOCK:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_PLAY_SHOOT_MOTION:
                    animateShootMotionBars();
                    break;
            }
            return true;
        }
    });
    /**
     * Sticker strip adapter. Tapping a cell applies that sticker together with the filter stored
     * alongside it.
     */
    private CameraStickersAdapter stickersAdapter =
            new CameraStickersAdapter(this, new ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int position, Object data) {
                    JsonSPMixed model = (JsonSPMixed) stickersAdapter.getStickers().get(position);
                    JsonSticker sticker = model.getSticker();
                    // A cell with no sticker is the clear entry: all stickers are removed and the
                    // filter is reset to id 0 at strength 100, and apply is not called here.
                    if (sticker == null) {
                        stickerHelper.clear();
                        stickerFilterManager.setFilter(0, 100);
                    } else {
                        stickerHelper.addSticker(sticker, aspectRatio);
                        int filterId = model.getFilterId();
                        int strength = model.getFilterStrength();
                        // Filter ids of 1000000 or more are not passed to the preview. Filter 0 is
                        // used with the requested strength instead.
                        if (filterId >= 1000000) {
                            stickerFilterManager.setFilter(0, strength);
                        } else {
                            stickerFilterManager.setFilter(filterId, strength);
                        }
                        stickerFilterManager.apply();
                    }

                    // Stickers with style "15" lock the ratio button, and choosing any other cell
                    // unlocks it.
                    if (sticker != null && "15".equals(sticker.getStyle())) {
                        ratioButton.setEnabled(false);
                    } else {
                        ratioButton.setEnabled(true);
                    }
                }
            });

    /**
     * The open camera, or null while closed. openCameraThread writes it during initViews and
     * openCamera writes it afterwards.
     */
    protected Camera camera;
    /**
     * Opens the camera once, in parallel with view setup in initViews. Failures are recorded in
     * the two flags below rather than thrown. initViews reads the flags after join, which makes
     * the thread's writes visible to the main thread. The field is then set to null, so the thread
     * runs only once.
     */
    private Thread openCameraThread = new Thread(new Runnable() {
        public void run() {
            try {
                camera = CameraHolder.open(CameraActivity.this, cameraId);
            } catch (CameraConnectException ex) {
                cameraConnectFailed = true;
            } catch (CameraDisabledException ex) {
                cameraDisabled = true;
            }
        }
    });
    private boolean cameraConnectFailed;
    private boolean cameraDisabled;
    /**
     * Handles returned by StickerManager for the list load and for the deep-link sticker lookup.
     * cancelStickerTasks calls f on each one that is non-null.
     */
    private h stickerLoadTask;
    private h stickerRequest;

    /**
     * True from onCapture until its picture callback ends. Volume keys and MediaCaptureEvent
     * refuse to capture while it is set.
     */
    private boolean capturing = false;

    /**
     * Shows the bottom bar while either panel is open and hides it when both are closed.
     */
    private void updateBottomBar() {
        if (stickerPanelOpen || filterPanelOpen) {
            bottomBarHelper.showBar();
        } else {
            bottomBarHelper.hideBar();
        }
    }

    /**
     * Called after aspectRatio has been set but before previewFrame gets the new value, so it
     * compares the new ratio with the old one. For example, switching from 0.75 to 1.0 compares
     * 1.0 with 0.75 and adjusts a visible panel. With those steps reordered the check could never
     * fire.
     */
    private void refreshFilterForRatio() {
        if (aspectRatio != previewFrame.getAspectRatio()) {
            if (stickerFilterManager.isShown()) {
                stickerFilterManager.adjustRatio();
            }
        }
    }

    /**
     * Routes media button presses to MediaButtonReceiver while the screen is resumed.
     * unregisterMediaButton undoes this in onPause.
     */
    @SuppressWarnings("deprecation")
    private void registerMediaButton() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ComponentName name = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(name);
    }

    @SuppressWarnings("deprecation")
    private void unregisterMediaButton() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ComponentName name = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.unregisterMediaButtonEventReceiver(name);
    }

    /**
     * Needs previewFrame, which is assigned only in updateCameraParameters, so it must run after
     * the first startPreview. initViews posts its first call after startPreview has run.
     */
    private void setPreviewAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // The square preview is pushed 48dp down below the top bar, while 9:16 and 3:4 sit at the
        // top. Any ratio other than 1.0 and 0.5625 gets the 3:4 icon.
        if (aspectRatio == 1.0F) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            params.topMargin = Math.round(DensityUtils.dpToPx(48.0F));
            previewFrame.setLayoutParams(params);
            ratioButton.setImageResource(R.drawable.selector_camera_topbar_11);
        } else if (aspectRatio == 0.5625F) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            params.topMargin = 0;
            previewFrame.setLayoutParams(params);
            ratioButton.setImageResource(R.drawable.selector_camera_topbar_916);
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            params.topMargin = 0;
            previewFrame.setLayoutParams(params);
            ratioButton.setImageResource(R.drawable.selector_camera_topbar_34);
        }
        refreshFilterForRatio();
        previewFrame.setAspectRatio(this.aspectRatio);
    }

    /**
     * Reads the launch extras. If the intent carries a data Uri, it is treated as a deep link that
     * can switch camera, preload stickers, and preset the filter, vignette and blur. Without a
     * Uri, or without a signed-in account, the last saved filter is restored. It runs from
     * initStickers and again from onNewIntent, so it relies on the helpers built by initViews.
     */
    private void handleIntent(Intent data) {
        if (data != null) {
            fromHomeTab = data.getBooleanExtra("IS_FROM_HOME_TAB", false);
            homeSchema = data.getStringExtra("KEY_HOME_SCHEMA");
            fromSource = data.getIntExtra("FROM", 5);
            topicId = data.getStringExtra("KEY_TOPIC_ID");
            topicTag = data.getStringExtra("KEY_TOPIC_TAG");
            maxPhotoCount = data.getIntExtra("KEY_TOTAL_NUM", 9);
            boolean needApplyLast = true;
            Uri uri = data.getData();
            if (uri != null) {
                LogUtils.debug("CameraActivity", "dealIntent:" + uri.toString());
                // Deep links are honoured only with an account. Otherwise LeaderActivity is
                // launched and needApplyLast stays true, so the last filter is still applied
                // below.
                if (CameraApplication.instance != null
                        && CameraApplication.instance.getAccount() != null) {
                    needApplyLast = false;

                    final JsonSPMixed mixed = new JsonSPMixed();
                    final String stickerIds = uri.getQueryParameter("stickerids");
                    final String filterIdParam = uri.getQueryParameter("filterid");
                    final String filterStrengthParam = uri.getQueryParameter("filterstrength");
                    final String cameraIdParam = uri.getQueryParameter("cameraid");
                    final String isVignette = uri.getQueryParameter("isvignette");
                    final String isVague = uri.getQueryParameter("isvague");

                    // cameraid "1" asks for the back camera and "2" for the front. switchCamera
                    // runs only when the open camera differs, for example cameraid=2 while the
                    // back camera is open.
                    if (("1".equals(cameraIdParam) && cameraId != backCameraId) ||
                            ("2".equals(cameraIdParam) && cameraId != frontCameraId)) {
                        switchCamera();
                    }

                    if (!TextUtils.isEmpty(stickerIds)) {
                        hasStickers = true;
                        // Underscore-separated ids become a comma-separated list, so "12_34_56"
                        // becomes "12,34,56".
                        String[] ids = stickerIds.split("_");
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < ids.length; i++) {
                            builder.append(ids[i]);
                            if (i != ids.length - 1) {
                                builder.append(",");
                            }
                        }
                        final List<JsonSticker> stickerList = new ArrayList<>();
                        // A lookup still pending from an earlier intent gets f before a new one
                        // replaces it.
                        if (stickerRequest != null) {
                            stickerRequest.f();
                        }
                        // The callback reads stickerList, passed as the last argument. Only its
                        // first entry is added to the preview and pinned as the first adapter
                        // cell.
                        stickerRequest = StickerManager.getInstance().loadStickersByIds(builder.toString(), new Runnable() {
                            @Override
                            public void run() {
                                if (!stickerList.isEmpty()) {
                                    JsonSticker sticker = stickerList.get(0);
                                    stickerHelper.addSticker(sticker, aspectRatio);
                                    mixed.setSticker(sticker);
                                    mixed.setIconUrl(sticker.getIconUrl());
                                    setFirstSticker(mixed);
                                }
                            }
                        }, stickerList);
                    }
                    if (!TextUtils.isEmpty(filterIdParam)) {
                        hasFilter = true;
                    }

                    // Filter setup is posted first to the decor view and then to uiHandler, so it
                    // runs later on the main thread rather than inline during this call.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // strength stays -1 when filterstrength is absent or empty,
                                    // and is parsed by CommonUtils otherwise.
                                    int filterId = CommonUtils.parseInt(filterIdParam, 0);
                                    int strength = -1;
                                    if (!TextUtils.isEmpty(filterStrengthParam)) {
                                        strength = CommonUtils.parseStrength(filterStrengthParam);
                                    }
                                    if (filterId >= 1000000) {
                                        // The third argument is true only when the link requested
                                        // no stickers.
                                        stickerFilterManager.setFilter(0, 100, TextUtils.isEmpty(stickerIds));
                                        defaultFilterId = filterId;
                                    } else {
                                        stickerFilterManager.setFilter(filterId, strength, TextUtils.isEmpty(stickerIds));
                                    }
                                    // The mixed model records the requested id and strength even
                                    // when the preview uses filter 0. setFirstSticker ignores it
                                    // unless a sticker has been attached to it by then.
                                    mixed.setFilterId(filterId);
                                    mixed.setFilterStrength(strength);
                                    setFirstSticker(mixed);
                                    Log.e("CameraActivity", "filterId" + filterId);
                                    if ("1".equals(isVignette)) {
                                        stickerFilterManager.showVignette();
                                        stickerFilterManager.setVignetteVisible(true);
                                    }

                                    if ("1".equals(isVague)) {
                                        stickerFilterManager.showVague();
                                        stickerFilterManager.setVagueVisible(true);
                                    }
                                    // apply is skipped here while the filter panel is open.
                                    if (!filterPanelOpen) {
                                        stickerFilterManager.apply();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    LeaderActivity.launchWithoutDelay(this);
                }
            }

            if (needApplyLast) {
                applyLastFilter();
            }
        }
    }

    /**
     * Builds the editor handoff for a fresh capture. It picks the filter id and strength, saves
     * the bitmap to a temporary Uri, adds sticker data, and then either returns the intent to the
     * caller or starts the editor, and finishes. The bitmap is recycled right after saving, so it
     * must not be used afterwards.
     */
    private void goToImageProcessing(Bitmap bitmap, int orientation) {
        Filter usedFilter = processingView.getUsedFilter();
        int filterId = 0;
        int length = 100;

        // No filter, or filter 0, falls back to defaultFilterId at strength 100 and leaves the
        // preferences alone. Any other filter is remembered with its adjuster progress: filter 7
        // at progress 60 stores 7 and 60 for applyLastFilter next time.
        if (usedFilter == null || usedFilter.getId() == 0) {
            filterId = defaultFilterId;
        } else {
            filterId = usedFilter.getId();
            Adjuster adjuster = usedFilter.getAdjuster();
            if (adjuster != null) {
                length = adjuster.getProgress();
            }
            PreferenceUtils.setFilterId(filterId);
            PreferenceUtils.setFilterStrength(length);
        }

        Intent intent = new Intent(this, ImageProcessingActivity.class);

        intent.putExtra("FROM", fromSource);
        intent.putExtra("KEY_TOPIC_ID", topicId);
        intent.putExtra("KEY_TOPIC_TAG", topicTag);

        String mergeStickerIds = stickerHelper.getMergeStickerIds();
        if (!TextUtils.isEmpty(mergeStickerIds)) {
            intent.putExtra("KEY_MERGE_STICKER_IDS", mergeStickerIds);
        }
        String mergeFrameId = stickerHelper.getMergeFrameId();
        if (!TextUtils.isEmpty(mergeFrameId)) {
            intent.putExtra("KEY_MERGE_FRAME_ID", mergeFrameId);
        }
        String mergeWatermarkId= stickerHelper.getMergeWatermarkId();
        if (!TextUtils.isEmpty(mergeWatermarkId)) {
            intent.putExtra("KEY_MERGE_WATERMARK_ID", mergeWatermarkId);
        }
        intent.putExtra("KEY_MERGE_TAGS", stickerHelper.getMergeTags());

        Uri uri = FileUtils.saveTempBitmap(this, bitmap, locationManager.getLocation(),
                bitmap.getWidth(), bitmap.getHeight(), orientation);
        bitmap.recycle();

        // If the temporary file cannot be read back, a toast is shown and the activity stays open,
        // with the bitmap already recycled.
        if (!FileUtils.checkUriReadable(this, uri)) {
            ToastUtils.showShortTextToast(R.string.open_image_wrong);
            return;
        }

        bottomBarHelper.updateThumbnail(uri);

        intent.putExtra("URI", uri);

        // A capture with no filter or the Normal filter is also sent as the original picture.
        if (usedFilter == null || usedFilter instanceof Normal) {
            intent.putExtra("KEY_PIC_ORIGINAL", uri);
        }

        if (stickerHelper.hasStickers() && stickerHelper.hasSticker()) {
            intent.putExtra("KEY_PIC_CHANGE", uri);
        }

        intent.putExtra("KEY_CAMERA_FILTER_ID", filterId);
        intent.putExtra("KEY_CAMERA_FILTER_LENGTH", length);

        // Java groups this as (hasStickers && !hasSticker) || hasStickerLayer. At most one sticker
        // is sent: either the active view with its 3x3 matrix values and flip flag, or the sticker
        // layer's sticker with empty matrix and flip lists.
        if (stickerHelper.hasStickers() &&
                !stickerHelper.hasSticker() || stickerHelper.hasStickerLayer()) {
            ArrayList<JsonSticker> stickers = new ArrayList<>();
            ArrayList<float[]> matrix = new ArrayList<>();
            ArrayList<Boolean> flip = new ArrayList<>();
            StickerView view = stickerHelper.getActiveView();

            if (view != null) {
                stickers.add((JsonSticker) view.getTag(R.id.sticker));
                // Matrix.getValues writes its nine entries row by row into this array.
                float[] value = new float[9];
                view.getStickerMatrix().getValues(value);
                matrix.add(value);
                flip.add(view.isFlipped());
            } else if (stickerHelper.hasStickerLayer()) {
                stickers.add(stickerHelper.getStickerLayer().getSticker());
            }

            intent.putExtra("KEY_STICKERS", stickers);
            intent.putExtra("KEY_MATRIX", matrix);
            intent.putExtra("KEY_FLIP", flip);
        }

        if (hasFilter) {
            intent.putExtra("KEY_FILTER_ID", filterId);
            intent.putExtra("KEY_FILTER_LENGTH", length);
        }

        // Caller code 6 gets the intent back as result 13, and every other caller starts the
        // editor. Either way this screen closes.
        if (fromSource == 6) {
            setResult(13, intent);
        } else {
            startActivity(intent);
        }
        finish();
    }

    /**
     * Only models that carry a sticker are pinned as the adapter's first cell.
     */
    private void setFirstSticker(JsonSPMixed model) {
        if (model.getSticker() != null) {
            stickersAdapter.setFirst(model);
        }
    }

    private CameraFastImageProcessing processingView;

    /**
     * Runs the given task at once on the calling thread, and ignores a null task.
     */
    private void runIfReady(Runnable run) {
        if (run != null) {
            run.run();
        }
    }

    /**
     * Forwards the hardware autofocus result to FocusManager, which drives the next focus or
     * capture step.
     */
    private final class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            focusManager.onAutoFocusResult(b);
        }
    }

    public class ErrorCallbackImpl implements Camera.ErrorCallback {
        @Override
        public void onError(int error, Camera camera) {}
    };

    /**
     * Turns sensor orientation into the rotation used by the focus indicator, the processing view
     * and the sticker preview. rotateLayout is rotated only when the value changes, while the
     * other two receive it on every known reading.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                // The previous smoothed value is fed back in, so each reading depends on the last
                // one. Unknown readings are skipped entirely.
                lastOrientation = CameraUtils.smoothOrientation(orientation, lastOrientation);
                // Adds the current screen rotation to the smoothed device orientation.
                int newOrientation = lastOrientation + CameraUtils.getDisplayRotation(CameraActivity.this);

                if (displayOrientation != newOrientation) {
                    displayOrientation = newOrientation;
                    if (rotateLayout != null) {
                        rotateLayout.setOrientation(displayOrientation);
                    }
                }
                if (processingView != null) {
                    processingView.setOrientation(newOrientation);
                }

                previewHelper.setOrientation(displayOrientation, displayRotation,
                        cameraId == frontCameraId);
            }
        }
    }

    /**
     * Membership check that also accepts a null list. Camera.Parameters returns null for
     * capability lists a camera does not support.
     */
    private static boolean listContains(String target, List<String> list) {
        return list != null && list.indexOf(target) >= 0;
    }

    /**
     * Handoff for a photo saved from the bottom bar. Like goToImageProcessing it records the
     * filter choice. It expects the caller's intent to already hold the URI, and for caller codes
     * other than 6 it sets the editor class here.
     */
    private void finishWithIntent(Intent intent) {
        int filterId = 0;
        int length = 100;

        Filter usedFilter = processingView.getUsedFilter();
        if (usedFilter == null || usedFilter.getId() == 0) {
            filterId = defaultFilterId;
        } else {
            filterId = usedFilter.getId();
            Adjuster adjuster = usedFilter.getAdjuster();
            if (adjuster != null) {
                length = adjuster.getProgress();
            }
            PreferenceUtils.setFilterId(filterId);
            PreferenceUtils.setFilterStrength(length);
        }
        intent.putExtra("FROM", fromSource);
        intent.putExtra("KEY_TOPIC_ID", topicId);
        intent.putExtra("KEY_TOPIC_TAG", topicTag);
        // Unlike the capture path, sticker data is added only for deep-linked stickers, and it
        // covers every sticker stickerHelper collects, with its matrix, flip and text.
        if (hasStickers) {
            ArrayList<JsonSticker> stickers = new ArrayList<>();
            ArrayList<float[]> matrix = new ArrayList<>();
            ArrayList<Boolean> flip = new ArrayList<>();
            ArrayList<String> textContent = new ArrayList<>();
            stickerHelper.collectStickers(stickers, matrix, flip, textContent);
            intent.putExtra("KEY_STICKERS", stickers);
            intent.putExtra("KEY_MATRIX", matrix);
            intent.putExtra("KEY_FLIP", flip);
            intent.putExtra("KEY_TEXT", textContent);
        }
        if (hasFilter) {
            intent.putExtra("KEY_FILTER_ID", filterId);
            intent.putExtra("KEY_FILTER_LENGTH", length);
        }

        if (fromSource == 6) {
            setResult(13, intent);
        } else {
            intent.setClass(this, ImageProcessingActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Builds all helpers and views, opens the camera and starts the preview. The open thread
     * starts first so opening overlaps view setup. startPreview needs both the camera and
     * processingView, and focusManager.init needs the displayRotation that startPreview computes.
     * After a connect or disable failure it stops after a toast, so focus init, filter
     * registration and the ratio post do not happen.
     */
    private void initViews() {
        cameraId = PreferenceUtils.getCameraId();
        backCameraId = CameraHolder.getInstance().getBackCameraId();
        frontCameraId = CameraHolder.getInstance().getFrontCameraId();

        // The front-camera preference overrides the saved camera id.
        if (PreferenceUtils.isFrontCameraDefault()) {
            cameraId = frontCameraId;
        }

        openCameraThread.start();

        locationManager = LocationHelper.getInstance();
        focusManager = new FocusManager(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        FastImageProcessingView view = (FastImageProcessingView) findViewById(R.id.processing_view);
        view.setOnTouchListener(this);
        processingView =
                new CameraFastImageProcessing(this, view, CameraApplication.instance.getProcessingConfig());
        // The manager asks back through this callback for panel state and the processing view, and
        // shows or hides the strip and close button through it.
        stickerFilterManager =
        		new StickerFilterManager(this, new StickerFilterManager.ViewCallback() {
		    @Override
		    public void onShowView() {
		        stickersLayout.setVisibility(View.VISIBLE);
		    }
		
		    @Override
		    public void onHideView() {
		        stickersLayout.setVisibility(View.INVISIBLE);
		    }
		
		    @Override
		    public void onShowCloseButton() {
		        hideStickersButton.setVisibility(View.VISIBLE);
		    }
		
		    @Override
		    public boolean isFilterMode() {
		        return filterPanelOpen;
		    }
		
		    @Override
		    public boolean isStickerMode() {
                		return stickerPanelOpen;
		    }
		
		    @Override
		    public CameraFastImageProcessing getProcessingView() {
		        return processingView;
		    }
		});
        
        // Maps the saved mode to an icon index. Torch counts as on, and any other mode leaves
        // flashIndex at its initial 0.
        flashMode = PreferenceUtils.getFlashMode();
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            flashIndex = 1;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ||
                flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            flashIndex = 2;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            flashIndex = 0;
        }
        if (cameraId == frontCameraId) {
            ((ImageView) findViewById(R.id.camera_topbar_flash))
                    .setImageResource(flashOffIcons[flashIndex]);
        } else {
            ((ImageView) findViewById(R.id.camera_topbar_flash))
                    .setImageResource(flashOnIcons[flashIndex]);
        }
        ratioButton = ((ImageView) findViewById(R.id.camera_topbar_ratio));
        gridView = (NineGridLineView) findViewById(R.id.camera_grid_view);
        // Grid visibility and button state both come from the saved preference, and
        // onTopbarBtnClicked keeps them in step.
        gridView.setVisibility(PreferenceUtils.isGridShown() ? View.VISIBLE : View.GONE);
        gridButton = (ImageView) findViewById(R.id.camera_topbar_grid);
        gridButton.setSelected(PreferenceUtils.isGridShown());
        touchHelper = new TouchHelper(this);
        previewHelper = new PreviewHelper(this);
        // The provider reads stickerHelper only when called, so creating stickerHelper a few lines
        // later works as long as previewHelper does not ask for the view before then.
        previewHelper.setStickerViewProvider(new PreviewHelper.StickerViewProvider() {
            @Override
            public StickerView getStickerView() {
                return stickerHelper.getStickerView();
            }
        });
        stickerHelper = new StickerHelper(this);
        stickerHelper.setPreviewHelper(previewHelper);
        // Losing the selection resets the adapter highlight to cell 0. A sticker that sets a ratio
        // applies it and locks the ratio button until the selection changes.
        stickerHelper.setStickerListener(new StickerHelper.StickerListener() {
            @Override
            public void onStickerSelectionChanged(boolean selection) {
                if (!selection) {
                    stickersAdapter.setSelected(0);
                }
                ratioButton.setEnabled(true);
            }

            @Override
            public void onRatioChanged(float ratio) {
                setPreviewAspectRatio(ratio);
                ratioButton.setEnabled(false);
            }
        });

        stickerFilterManager.setStickerHelper(stickerHelper);
        pasterButton = (ImageView) findViewById(R.id.camera_paster);
        filterButton = (ImageView) findViewById(R.id.camera_filter);

        // A red tip marks the sticker button until it is tapped for the first time.
        if (!PreferenceUtils.isPasterClicked()) {
            pasterButton.setImageResource(R.drawable.camera_bottombar_paster_red_tip);
        } else {
            pasterButton.setImageResource(R.drawable.camera_bottombar_paster);
        }

        // Both bottom bar actions run at once through runIfReady. A saved photo finishes through
        // finishWithIntent. The gallery button opens GalleryActivity only when the camera was
        // launched from the home tab, and otherwise just closes the camera.
        bottomBarHelper = new BottomBarHelper(this, new BottomBarHelper.BottomBarListener() {
            @Override
            public void onPhotoSaved(final Uri uri) {
                runIfReady(new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.logEvent(CameraActivity.this, "1120");
                        Intent intent = new Intent();
                        intent.putExtra("URI", uri);
                        finishWithIntent(intent);
                    }
                });
            }

            @Override
            public void onGalleryClicked() {
                runIfReady(new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.logEvent(CameraActivity.this, "1121");
                        if (fromHomeTab) {
                            Intent intent = new Intent();
                            intent.setClass(CameraActivity.this, GalleryActivity.class);
                            intent.putExtra("KEY_SHOW_CAMERA", false);
                            intent.putExtra("FROM", 3);
                            if (!TextUtils.isEmpty(homeSchema)) {
                                intent.putExtra("KEY_SCHEMA", homeSchema);
                            }
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                });
            }
        });

        // For example, a screen 1080px wide gives 202.5px cells.
        stickerItemWidth = getResources().getDisplayMetrics().widthPixels * 3 / 16.0f;

        stickersLayout = (RelativeLayout) findViewById(R.id.stickers_or_filters_layout);
        stickersList = (RecyclerView) findViewById(R.id.stickers_or_filters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        stickersList.setLayoutManager(layoutManager);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) stickersLayout.getLayoutParams();
        // The strip is one cell tall plus 28dp: 202.5 + 28 × 3.0 = 286.5, rounded to 287px.
        params.height = Math.round(stickerItemWidth + 28 * DensityUtils.getDensity(this));
        stickersLayout.setLayoutParams(params);
        hideStickersButton = (ImageView) findViewById(R.id.hide_stickers_or_flters);
        // Closing the panel clears it and applies the current choice, then resets both panel flags
        // and both button states.
        hideStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerFilterManager.hidePanel();
                stickersLayout.setVisibility(View.GONE);
                bottomBarHelper.hideBar();
                hideStickersButton.setVisibility(View.GONE);
                stickerFilterManager.clearPanel();
                stickerFilterManager.apply();
                if(filterPanelOpen) {
                	filterPanelOpen = false;
                }
                if(stickerPanelOpen) {
                	stickerPanelOpen = false;
                }
                filterButton.setSelected(filterPanelOpen);
                pasterButton.setSelected(stickerPanelOpen);
                
            }
        });

        shootMotionUp = (ImageView) findViewById(R.id.shoot_motion_up);
        shootMotionDown = (ImageView) findViewById(R.id.shoot_motion_down);

        // Enabled only after previewHelper exists, because every known orientation reading calls
        // it.
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        locationManager.setEnabled(true);

        ShutterButton shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        shutterButton.setOnShutterButtonListener(this);
        shutterButton.setOnShutterButtonLongPressListener(this);
        shutterButton.setVisibility(View.VISIBLE);
        rotateLayout = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);

        // The join waits for the opening thread, after which its failure flags can be read here.
        stickerFilterManager.resume();
        try {
            openCameraThread.join();
            openCameraThread = null;
            if (cameraConnectFailed) {
                MessageUtils.showToast(this, R.string.cannot_connect_camera);
                return;
            } else if (cameraDisabled) {
                MessageUtils.showToast(this, R.string.camera_disabled);
                return;
            }
        } catch (InterruptedException e) {
        }
        
        // startPreview dereferences camera, so it runs only after a successful open.
        startPreview();

        // Focus setup needs the lens facing and displayRotation, and displayRotation is known only
        // after startPreview.
        focusManager.init(rotateLayout, view, this, CameraHolder.getInstance().getCameraInfo()[cameraId].facing ==
                Camera.CameraInfo.CAMERA_FACING_FRONT, displayRotation);

        stickerFilterManager.register(this);

        // Every session starts at 3:4 whatever the field's 9:16 default. The double post runs it
        // after the current main-thread work.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewAspectRatio(0.75F);
                    }
                });
            }
        });
    }

    /**
     * Called from onDestroy. Either handle is null if its load was never started.
     */
    private void cancelStickerTasks() {
        if (stickerLoadTask != null) {
            stickerLoadTask.f();
        }
        if (stickerRequest != null) {
            stickerRequest.f();
        }
    }

    /**
     * Starts the sticker list load, whose callback fills the adapter, then handles the launch
     * intent. handleIntent must follow initViews because it uses the helpers built there.
     */
    private void initStickers() {
        stickerLoadTask = StickerManager.getInstance().loadStickers(new Runnable() {
            @Override
            public void run() {
                stickersAdapter.setStickers(StickerManager.getInstance().getStickers());
            }
        });
        handleIntent(getIntent());
    }

    /**
     * Opens synchronously for onResume and switchCamera and starts the preview. On failure a toast
     * is shown, camera is not assigned and false is returned. switchCamera uses the result to
     * decide whether to save and bind the new camera.
     */
    private boolean openCamera() {
        try {
            camera = CameraHolder.open(this, cameraId);
            startPreview();
        } catch (CameraConnectException ex) {
            MessageUtils.showToast(this, R.string.cannot_connect_camera);
            return false;
        } catch (CameraDisabledException ex) {
            MessageUtils.showToast(this, R.string.camera_disabled);
            return false;
        }
        return true;
    }

    /**
     * A saved id of -1 means no filter was stored, so FilterController's default is used. The
     * setup is posted to uiHandler with a delay of 500.
     */
    private void applyLastFilter() {
        final int filterId = PreferenceUtils.getFilterId();
        final int filterStrength = PreferenceUtils.getFilterStrength();
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stickerFilterManager.setFilter(filterId == -1 ? FilterController.getInstance().getDefaultFilterId()
                        : filterId, filterStrength);
                stickerFilterManager.apply();
            }
        }, 500);

    }

    /**
     * Reads capabilities, resets focus, stops any running preview, sets the display orientation
     * and parameters, then starts rendering into the processing view and enters state 1. It needs
     * a non-null camera. With continuous picture focus, any pending autofocus is cancelled before
     * rendering starts.
     */
    private void startPreview() {
        Camera.Parameters parameters = camera.getParameters();
        // Check if metering areas or focus areas is supported.
        focusAreasSupported = (parameters.getMaxNumFocusAreas() > 0
                && listContains(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes()));
        meteringAreasSupported = (parameters.getMaxNumMeteringAreas() > 0);

        focusManager.setParameters(parameters);
        focusManager.resetFocus();

        camera.setErrorCallback(errorCallback);

        // A restart from states 1 to 3 first goes through stopPreview, so autofocus is cancelled
        // and focus disabled.
        if (cameraState != 0) {
            stopPreview();
        }
        setCameraDisplayOrientation();
        updateCameraParameters();
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(cameraParameters.getFocusMode())) {
            camera.cancelAutoFocus();
        }
        processingView.startRender(camera);
        processingView.refreshGroupFilter();
        cameraState = 1;
        focusManager.enableFocus();
    }

    /**
     * Leaves the camera open, since closeCamera releases it. cancelAutoFocus is skipped when no
     * preview was running, but the state and focus are always reset.
     */
    private void stopPreview() {
        if (camera != null) {
            if (cameraState != 0) {
                camera.cancelAutoFocus();
            }
        }

        cameraState = 0;
        focusManager.disableFocus();
    }

    /**
     * Releases the helper's hold on the camera, detaches callbacks and resets state. onPause and
     * switchCamera call stopPreview first. A second call does nothing because camera is null by
     * then.
     */
    private void closeCamera() {
        if (camera != null) {
            previewHelper.release();
            CameraHolder.getInstance().release();
            camera.setZoomChangeListener(null);
            camera.setFaceDetectionListener(null);
            camera.setErrorCallback(null);
            camera = null;
            cameraState = 0;
            focusManager.release();
        }
    }

    /**
     * Fetches fresh parameters each time so FocusManager's current focus and metering areas are
     * included. The result is kept in cameraParameters, which capture, flash and touch code reuse.
     * previewFrame is looked up here, so it is null before the first preview.
     */
    private void updateCameraParameters() {
        cameraParameters = camera.getParameters();
        if (focusAreasSupported) {
            cameraParameters.setFocusAreas(focusManager.getFocusAreas());
        }
        if (meteringAreasSupported) {
            cameraParameters.setMeteringAreas(focusManager.getMeteringAreas());
        }

        previewFrame = (PreviewFrameLayout) findViewById(R.id.frame);
        previewFrame.setAspectRatio(aspectRatio);

        // The preview size always targets 16:9, whatever aspectRatio is selected.
        final Camera.Size previewSize =
                CameraUtils.getOptimalPreviewSize(this, cameraParameters.getSupportedPreviewSizes(),
                        16.0F / 9.0F);
        Log.e("CameraActivity", "previewSize:" + previewSize.width + "x" + previewSize.height);

        if (!cameraParameters.getPreviewSize().equals(previewSize)) {
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        String sceneMode = cameraParameters.getSceneMode();

        if (sceneMode == null) {
            sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
        }

        // Flash is written only for the back camera.
        if (cameraId == backCameraId) {
            cameraParameters.setFlashMode(flashMode);
        }

        // In auto scene mode FocusManager picks the focus mode. In any other scene mode the
        // camera's current focus mode is kept and reported back to FocusManager.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
            focusManager.setFocusMode(null);
            cameraParameters.setFocusMode(focusManager.getDefaultFocusMode());
        } else {
            focusManager.setFocusMode(cameraParameters.getFocusMode());
        }

        // A rejected parameter set is printed and not rethrown.
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Focus may start when the preview is idle (state 1) or while FocusManager is already
     * focusing.
     */
    private boolean isCameraIdle() {
        return cameraState == 1 || focusManager.isFocusing();
    }

    private void refreshBottomBar() {
        bottomBarHelper.refresh();
    }

    /**
     * The result comes back through autoFocusCallback. The state becomes 2 even if autoFocus
     * threw.
     */
    @Override
    public void onFocusStart() {
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cameraState = 2;
    }

    /**
     * Half-press handling, ignored during capture or without a camera. A press starts focus only
     * when isFocusReady, while a release always cancels it.
     */
    @Override
    public void onPressChanged(boolean pressed) {
        if (cameraState != 3 && camera != null) {
            if (!pressed || isFocusReady()) {
                if (pressed) {
                    focusManager.startFocus();
                } else {
                    focusManager.cancelFocus();
                }
            }
        }
    }

    /**
     * Ends the focus cycle, returns to state 1 and writes FocusManager's current areas to the
     * camera again.
     */
    @Override
    public void onFocusCancel() {
        camera.cancelAutoFocus();
        cameraState = 1;
        updateCameraParameters();
    }

    /**
     * Accepts any state but 3, and only with an open camera. The orientation and location are
     * written into cameraParameters and stickerFilterManager takes the picture. State 3 then
     * blocks touch, focus and further captures until the preview stops or restarts. The callback
     * leads to goToImageProcessing, which finishes the screen unless the saved file is unreadable.
     */
    @Override
    public boolean onCapture() {
        if (cameraState != 3 && camera != null) {
            capturing = true;
            Location location = locationManager.getLocation();
            CameraHolder.applyOrientation(cameraParameters, cameraId, lastOrientation);

            CameraUtils.setLocation(cameraParameters, location);

            stickerFilterManager.takePicture(camera, cameraParameters, flashMode, lastOrientation,
                    aspectRatio, new StickerFilterManager.PictureCallback() {
                        @Override
                        public void onPictureTaken(Bitmap mirroredBitmap, Bitmap originBitmap,
                                int orientation) {
                            Location loc = locationManager.getLocation();
                            // The location is copied, so the saved image keeps the value read at
                            // this moment.
                            Location locationCopy = loc == null ? null : new Location(loc);
                            long now = System.currentTimeMillis();
                            String timeStamp = CommonUtils.formatTimestamp(now);

                            // With auto-save on, the mirrored bitmap is saved through the content
                            // resolver. The editor receives the original bitmap.
                            if (SettingsPrefs.isAutoSaveEnabled(CameraActivity.this)) {
                                FileUtils.saveImage(getContentResolver(), timeStamp, now,
                                        locationCopy, orientation, mirroredBitmap,
                                        mirroredBitmap.getWidth(), mirroredBitmap.getHeight());
                            }
                            goToImageProcessing(originBitmap, orientation);
                            capturing = false;
                        }
                    });
            // The shutter sound plays once the request is issued, not when the picture arrives.
            playShutterSound();
            cameraState = 3;
            EventLogger.logEvent(CameraActivity.this, "871");
            return true;
        }
        return false;
    }

    @Override
    public void onFocusResult() {
        updateCameraParameters();
    }

    /**
     * Forwards a shutter signal to FocusManager unless a capture is running or no camera is open.
     */
    @Override
    public void onFocusShoot() {
        if (cameraState != 3 && camera != null) {
            focusManager.onShutterSignal();
        }
    }

    @Override
    public void onFocusAdjust() {
        startFocusAndCapture();
    }

    /**
     * Refused during capture. Otherwise FocusManager focuses and then captures.
     */
    private void startFocusAndCapture() {
        if (cameraState == 3) {
            return;
        }

        runIfReady(new Runnable() {
            @Override
            public void run() {
                focusManager.focusAndCapture();
            }
        });
    }

    private boolean isFocusReady() {
        return isCameraIdle();
    }

    private SoundPlayer shutterSound;

    /**
     * The player is created on first use and kept until releaseShutterSound in onDestroy. Nothing
     * plays while the setting is off.
     */
    private void playShutterSound() {
        if (SettingsPrefs.isShutterSoundEnabled(this)) {
            if (shutterSound == null) {
                shutterSound = new SoundPlayer(getResources().openRawResourceFd(R.raw.camera_shutter));
            }
            shutterSound.play();
        }
    }

    /**
     * Cancelling first means repeated calls restart the EXIT_DELAY timer instead of stacking
     * messages.
     */
    private void keepScreenOn() {
        uiHandler.cancel(MSG_RESUME_SCREEN_LOCK);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler.sendDelayed(MSG_RESUME_SCREEN_LOCK, EXIT_DELAY);
    }

    /**
     * Drops the pending timer and clears the flag at once, for onPause.
     */
    private void resetScreenOn() {
        uiHandler.cancel(MSG_RESUME_SCREEN_LOCK);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Safe to call twice, because the field is nulled after release.
     */
    public void releaseShutterSound() {
        if (shutterSound != null) {
            shutterSound.release();
        }
        shutterSound = null;
    }

    /**
     * Request 1 returns edited sticker text. Type 1, which is also the default when the extra is
     * missing, writes the text into the active sticker view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            int type = data.getIntExtra("EXTRA_TYPE", 1);
            if (type == 1) {
                data.getIntExtra("EXTRA_TAG", 0);
                String text = data.getStringExtra("EXTRA_TEXT");
                stickerHelper.getActiveView().setText(text);
            }
        }
    }

    /**
     * Handles the sticker and filter buttons, which share one strip. Each button toggles its own
     * panel, closes the other and swaps the strip's adapter, then updateBottomBar shows or hides
     * the bar.
     */
    public void onBottomBtnClicked(View view) {
        switch (view.getId()) {
            case R.id.camera_paster:
                EventLogger.logEvent(this, "1127");
                if (!PreferenceUtils.isPasterClicked()) {
                    PreferenceUtils.setPasterClicked();
                    pasterButton.setImageResource(R.drawable.camera_bottombar_paster);
                }
                filterPanelOpen = false;
                stickerPanelOpen = stickerPanelOpen ? false : true;
                filterButton.setSelected(false);
                pasterButton.setSelected(stickerPanelOpen);
                // The current choice is applied and the panel cleared before the new panel state
                // is shown.
                stickerFilterManager.apply();
                stickerFilterManager.clearPanel();
                if (stickerPanelOpen) {
                    stickersLayout.setVisibility(View.VISIBLE);
                    // Opening refills the adapter from StickerManager each time, and sets the cell
                    // width before the adapter is attached.
                    stickersAdapter.setStickers(StickerManager.getInstance().getStickers());
                    stickersAdapter.setStickerItemWidth(stickerItemWidth);
                    stickersList.setAdapter(stickersAdapter);
                    hideStickersButton.setVisibility(View.VISIBLE);
                    stickerFilterManager.showStickerPanel();
                } else {
                	stickersLayout.setVisibility(View.INVISIBLE);
                	hideStickersButton.setVisibility(View.GONE);
                	stickerFilterManager.hidePanel();
                }
                updateBottomBar();
                return;
            case R.id.camera_filter:
                EventLogger.logEvent(this, "1124");
                filterPanelOpen = filterPanelOpen ? false : true;
                stickerPanelOpen = false;
                pasterButton.setSelected(false);
                filterButton.setSelected(filterPanelOpen);
                // Opening the filter panel while a filter is in use shows its strength adjuster.
                // In every other case the current choice is simply applied.
                if (filterPanelOpen && processingView.isUsedFilter()) {
                    stickerFilterManager.showFilterAdjust();
                } else {
                    stickerFilterManager.apply();
                }
                if (filterPanelOpen) {
                    stickerFilterManager.clearPanel();
                    stickerFilterManager.showStickerPanel();
                    stickersLayout.setVisibility(View.VISIBLE);
                    hideStickersButton.setVisibility(View.VISIBLE);
                    // The strip now shows the filter adapter and scrolls back to the first item.
                    stickersList.setAdapter(stickerFilterManager.getFilterAdapter());
                    stickersList.scrollToPosition(0);
                } else {
                	stickerFilterManager.clearPanel();
                    stickerFilterManager.hidePanel();
                    stickersLayout.setVisibility(View.GONE);
                    hideStickersButton.setVisibility(View.GONE);
                }
                updateBottomBar();

                return;
        }
    }

    /**
     * The no-title feature and full-screen flags are set before setContentView, as Android
     * requires for window features. initViews must precede initStickers, and EventBus registration
     * comes last, after the screen is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mIsGestureBackEnable = false;
        setContentView(R.layout.camera_preview);
        initViews();
        initStickers();
        EventBus.getDefault().register(this);
    }

    /**
     * Releases filter state and the shutter player and stops receiving events. The camera itself
     * was already closed in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stickerFilterManager.unregister(this);
        cancelStickerTasks();
        FilterController.getInstance().release();
        releaseShutterSound();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This handler and the CloseCameraEvent and CameraOverEvent handlers each close the screen on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        finish();
    }

    /**
     * A remote capture request is honoured only while the preview is idle (state 1) and no capture
     * is in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaCaptureEvent event) {
        if (!capturing && cameraState == 1) {
            onCapture();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseCameraEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraOverEvent event) {
        finish();
    }

    /**
     * Volume keys act as a shutter under the same conditions. Otherwise, and for other keys,
     * default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!capturing) {
            if (cameraState == 1) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        onCapture();
                        return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new intent re-runs deep-link handling on the existing screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Stops the preview before closing the camera. It puts the shutter bars back, the up bar at y
     * 0 and the down bar one up-bar height below it, and turns off sensors, focus and media
     * buttons.
     */
    @Override
    protected void onPause() {
        stopPreview();
        closeCamera();
        resetScreenOn();
        shootMotionUp.setY(0);
        shootMotionDown.setY(shootMotionUp.getHeight());
        orientationListener.disable();
        locationManager.setEnabled(false);
        focusManager.pause();
        unregisterMediaButton();

        super.onPause();
    }

    /**
     * Reopens the camera only in state 0. That holds after onPause, but not on the first resume,
     * because initViews already started the preview. It then restarts sensors, the screen timer
     * and, after 500 on uiHandler, the shutter bars animation.
     */
    @Override
    protected void onResume() {
        if (cameraState == 0) {
            openCamera();
        }

        orientationListener.enable();
        locationManager.setEnabled(true);
        keepScreenOn();

        uiHandler.sendDelayed(MSG_PLAY_SHOOT_MOTION, 500);
        previewHelper.setCamera(camera, cameraId == frontCameraId);

        if (stickerHelper.hasSticker()) {
            previewHelper.refreshStickers();
        }

        refreshBottomBar();
        registerMediaButton();

        super.onResume();
    }

    /**
     * Computes the display rotation from the screen rotation and cameraId, and stores it in
     * displayRotation for focus and sticker helpers.
     */
    private void setCameraDisplayOrientation() {
        displayRotation =
                CameraUtils.calculateDisplayOrientation(CameraUtils.getDisplayRotation(this), cameraId);
        camera.setDisplayOrientation(displayRotation);
    }

    private static final int ANIM_PERIOD = 400;

    /**
     * Slides the bars apart over ANIM_PERIOD ms. The up bar moves from y 0 to minus its height,
     * and the down bar from just below it to one bar height further. Two 300px bars move 0→-300
     * and 300→600.
     */
    private void animateShootMotionBars() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(shootMotionUp, "y", 0, -shootMotionUp.getHeight());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(shootMotionDown, "y", shootMotionUp.getHeight(),
                shootMotionUp.getHeight() + shootMotionDown.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        set.setDuration(ANIM_PERIOD);
        set.start();
    }

    /**
     * Selection is toggled before the switch, so the grid branch reads the new state back. The
     * flash, ratio, facing and cancel buttons are toggled as well.
     */
    public void onTopbarBtnClicked(View view) {
        view.setSelected(!view.isSelected());
        switch (view.getId()) {
            case R.id.camera_topbar_grid:
                if (view.isSelected()) {
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                }
                PreferenceUtils.setGridShown(view.isSelected());
                break;
            case R.id.camera_topbar_flash:
                // the front camera has no flash
                if (cameraId == frontCameraId) {
                    return;
                }
                // Cycles off → auto → on → off. A current mode outside these three, such as torch,
                // maps to "off". The change is dropped when the camera does not list the new mode.
                List<String> flashModes = cameraParameters.getSupportedFlashModes();
                String newFlashMode = "off";
                if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    newFlashMode = Camera.Parameters.FLASH_MODE_ON;
                    flashIndex = 2;
                } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    newFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                    flashIndex = 0;
                } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    newFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                    flashIndex = 1;
                }
                if (!listContains(newFlashMode, flashModes)) {
                    return;
                }
                ((ImageView) view).setImageResource(flashOnIcons[flashIndex]);
                flashMode = newFlashMode;
                // The shared cameraParameters object is updated in place and pushed to the camera,
                // then the mode is saved.
                cameraParameters.setFlashMode(flashMode);
                try {
                    camera.setParameters(cameraParameters);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                PreferenceUtils.setFlashMode(flashMode);
                break;
            // Cycles 3:4 → 1:1 → 9:16 → 3:4. Any other current ratio is left unchanged.
            case R.id.camera_topbar_ratio:
                if (aspectRatio == 1.0F) {
                    setPreviewAspectRatio(0.5625F);
                } else if (aspectRatio == 0.75F) {
                    setPreviewAspectRatio(1.0F);
                } else if (aspectRatio == 0.5625F) {
                    setPreviewAspectRatio(0.75F);
                }
                break;
            case R.id.camera_topbar_facing:
                switchCamera();
                break;
            case R.id.camera_topbar_cancel:
                finish();
                break;
        }
    }

    /**
     * Closes the current camera and opens the other one. The flash icon switches between the gray
     * and normal sets at the same index. The new id is saved and the sticker preview rebound only
     * if opening succeeds.
     */
    private void switchCamera() {
        stopPreview();
        closeCamera();
        cameraId = (cameraId == frontCameraId) ? backCameraId : frontCameraId;
        ImageView flashButton = ((ImageView) findViewById(R.id.camera_topbar_flash));
        if (cameraId == frontCameraId) {
            flashButton.setImageResource(flashOffIcons[flashIndex]);
        } else {
            flashButton.setImageResource(flashOnIcons[flashIndex]);
        }
        if (openCamera()) {
            PreferenceUtils.setCameraId(cameraId);
            previewHelper.setCamera(camera, cameraId == frontCameraId);
            if (stickerHelper.hasSticker()) {
                previewHelper.refreshStickers();
            }
        }
    }

    /**
     * Each event goes to the filter manager and to TouchHelper, which also receives the camera and
     * its parameters. On down, touch focus is requested.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are refused, returning false, when no camera is open or a capture is running.
        if (camera == null || cameraState == 3)
             return false;

        stickerFilterManager.onTouchEvent(event);
        touchHelper.onTouch(event, camera, cameraParameters);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                focusManager.onTouchFocus(event);
                break;
            case MotionEvent.ACTION_UP:
                // && binds before ||, so false is returned only when the pointer count is not 1
                // and either neither area type is supported or onTouchFocus returns false.
                // onTouchFocus is called here only when the count is not 1 and at least one area
                // type is supported.
                if (touchHelper.getPointerCount() != 1
                        && (!focusAreasSupported && !meteringAreasSupported
                        || !focusManager.onTouchFocus(event))) {
                    return false;
                }
                break;
        }
        return true;
    }
}
