/*
 * Runs the photo editor: it loads the current picture of the shared PhotoManager list from
 * BitmapCache into a FastImageProcessing pipeline and switches among ten tools through a bottom
 * menu whose item position is stored as currentTool. Helpers built in initViews own each tool, and
 * this class wires their callbacks together and moves and resizes the preview frame through
 * adjustPreviewTop and one-shot layout listeners. The pendingAction field tells crop and frame
 * work that finishes later whether to upload or save per-picture state. Input comes from intents,
 * a deep-link URI, saved state or EditPicEvent; saveAndUpload writes a JPEG and opens
 * CameraUploadActivity.
 */
package com.sina.weibocamera.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.a.c.b.h;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.api.ApiException;
import com.sina.weibocamera.controller.CameraController;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.FilterCache;
import com.sina.weibocamera.controller.PhotoManager;
import com.sina.weibocamera.controller.ProcessToolManager;
import com.sina.weibocamera.controller.ResourceCache;
import com.sina.weibocamera.controller.SessionManager;
import com.sina.weibocamera.controller.draft.DraftManager;
import com.sina.weibocamera.model.DestPic;
import com.sina.weibocamera.model.LocationModel;
import com.sina.weibocamera.model.ShareState;
import com.sina.weibocamera.model.event.EditPicEvent;
import com.sina.weibocamera.model.event.ProcessStickerLocateEvent;
import com.sina.weibocamera.model.event.ShowStickerPackageEvent;
import com.sina.weibocamera.model.event.WeiBoEvent;
import com.sina.weibocamera.model.json.JsonPicTag;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackage;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;
import com.sina.weibocamera.ui.activity.helper.CropHelper;
import com.sina.weibocamera.ui.activity.helper.EditHelper;
import com.sina.weibocamera.ui.activity.helper.FilterBarHelper;
import com.sina.weibocamera.ui.activity.helper.StickerEditor;
import com.sina.weibocamera.ui.activity.helper.ToolStateHelper;
import com.sina.weibocamera.ui.activity.helper.TopicHelper;
import com.sina.weibocamera.ui.activity.helper.TouchHelper;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.activity.sticker.StickerLibraryActivity;
import com.sina.weibocamera.ui.adapter.ImageProcessingMenuAdapter;
import com.sina.weibocamera.ui.adapter.ItemClickListener;
import com.sina.weibocamera.ui.view.FrameView;
import com.sina.weibocamera.ui.view.crop.CropView;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.ui.view.dialog.LoadingDialog;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.CrashHandler;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.bitmap.BitmapCache;
import com.sina.weibocamera.utils.bitmap.BitmapFileUtils;
import com.sina.weibocamera.utils.task.BackgroundTask;
import com.sina.weibocamera.utils.task.TaskExecutor;
import com.weibo.fastimageprocessing.FastImageProcessing;
import com.weibo.fastimageprocessing.FastImageProcessingView;
import com.weibo.fastimageprocessing.input.ImageResourceInput;
import com.weibo.fastimageprocessing.output.BitmapOutput;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageProcessingActivity extends BaseActivity implements ItemClickListener, Thread.UncaughtExceptionHandler
{
    /**
     * Caller tag read from the "FROM" extra, defaulting to 3. Value 1 sends the confirm-exit path
     * back to the camera, value 2 makes saveAndUpload forward the topic extras, and onNewIntent
     * skips the picture reload when it is 1.
     */
    private int fromSource;
    /**
     * Bundle handed over when the editor is opened from the upload screen. saveAndUpload reuses it
     * as the extras of the next CameraUploadActivity intent, and it only builds a new one when
     * this is still null.
     */
    private Bundle extraBundle;
    /**
     * True while the editor was entered from the upload screen. It makes exitEditor go back to
     * CameraUploadActivity with picManager.restore() instead of showing the discard dialog, and it
     * makes saveAndUpload attach extraBundle. It is set from the intent bundle or EditPicEvent
     * state 1, cleared by state 2, and kept across recreation under "PIC_FROM_UPLOAD".
     */
    private boolean fromUpload = false;
    private boolean pendingEdit = false;
    /**
     * Upload-screen fields filled from the EditPicEvent bundle. saveAndUpload copies them into a
     * fresh extraBundle only when none exists yet, and exitEditor sends the message fields back.
     */
    private ArrayList<ShareState> sharePlatforms;
    private String messageNum;
    private LocationModel location;
    private String uploadMessage;

    private DelayedHandler delayHandler = new DelayedHandler();

    /**
     * Display width in pixels. Every preview resize, the menu item width and the bitmap scaling in
     * applyImageSize are based on it.
     */
    private int screenWidth;
    /**
     * Vertical space for the image when both bars are visible. It is screen height minus top bar,
     * extra panel height and bottom bar, and adjustPreviewTop type 0 centres the preview inside
     * it.
     */
    private int fullFrameHeight;
    /**
     * Like fullFrameHeight but without subtracting the top bar. It is used when the top bar is
     * hidden (text-sticker and edit modes) or a frame has changed the aspect ratio, and it matches
     * adjustPreviewTop type 2.
     */
    private int reducedFrameHeight;
    /**
     * Screen height minus 97dp, the sum of the 42dp top bar and 55dp bottom bar. It is the
     * bounding height passed to previewFrame.setAspectRatio and resize in the normal tool modes.
     */
    private int framePreviewHeight;
    /**
     * Index of the active bottom-menu tool, using the same numbers as the onItemClick switch: 0
     * touch, 1 sticker, 2 filter, 3 effect, 4 adjust, 5 crop, 6 text sticker, 7 edit, 8 frame, 9
     * topic. It starts at 1. selectTool changes it without running the matching enter*Mode method.
     */
    private int currentTool = 1;
    /**
     * Index into picManager of the picture being edited. handleIntent sets it, and onCreate hands
     * it to toolStateHelper.switchTo once layout is done.
     */
    private int currentPicPosition = 0;
    private PhotoManager picManager;

    private LoadingDialog loadingDialog;

    private View maskView;
    private FastImageProcessing imageProcessor;
    private FrameView frameView;
    private View topBar;
    private RecyclerView bottomMenuView;
    private ImageProcessingMenuAdapter menuAdapter;
    private View bottomBar;
    private LinearLayout resLoadTipLayout;
    private ImageView loadingIcon;
    private TextView loadingText;
    private ImageView hideToolBarButton;
    private ImageView photoContrastButton;

    private ImageView cancelButton, okButton; // 编辑贴纸时候的操作按钮

    private CropHelper cropHelper;
    private FilterBarHelper filterBarHelper;
    private CameraController cameraController;
    private EditHelper editHelper;
    private StickerEditor stickerEditor;
    private TopicHelper topicHelper;
    private TouchHelper bottomBarHelper;
    private ToolStateHelper toolStateHelper;

    private PreviewFrameLayout previewFrame;

    // 0: 无, 1: 下一步, 2: 切换图片
    private int pendingAction = 0;

    private String topicTag;
    private String topicId;
    private String stickerIds;
    private int filterId;
    private int filterLength;
    private ArrayList<JsonSticker> stickers;
    private ArrayList<Boolean> stickerFlips;
    private ArrayList<String> stickerTexts;
    private ArrayList<float[]> stickerMatrices;
    private String mergeStickerIds;
    private String mergeWatermarkId;
    private String mergeFrameId;
    private ArrayList<JsonPicTag> mergeTags;
    private int cameraFilterId;
    private int cameraFilterLength;

    /**
     * Set to true once saveAndUpload starts CameraUploadActivity. It stops onSaveInstanceState
     * from calling BitmapCache.persist() while the upload screen is on top. onCreate and
     * EditPicEvent state 1 reset it.
     */
    private boolean skipCacheClear = false;

    /**
     * Handles returned by SessionManager, FilterCache and ResourceCache loaders. Before a field is
     * overwritten, and again in onDestroy, any existing handle has f() called on it.
     */
    private h stickerPanelTask;
    private h stickerSearchTask;
    private h stickerByIdTask;
    private h defaultStickerTask;
    private h stickerPackageTask;
    /**
     * URI of the picture being edited, taken from the "URI" extra or the deep-link urls list. It
     * is kept across recreation and exposed to StickerEditor through getImageUri().
     */
    private Uri picUri;
    /**
     * Decoded comma-separated picture URLs from a deep link. Their being non-null changes how
     * handleIntent decides between entering the filter tool and loading stickers.
     */
    private String[] picUrls;
    /**
     * Photo info of the pictures added by the last addPicsFromIntent call. onActivityResult passes
     * it to BitmapCache.addPhotos for pictures added from the picker.
     */
    private ArrayList<JsonPublishPhoto> publishPhotos;

    /**
     * Set by hideAllTools and enterCropMode. While it is true, tapping the already-selected menu
     * item re-enters that tool instead of collapsing everything, and onItemClick clears it on each
     * tap that gets past that check.
     */
    private boolean needsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The inherited swipe-back gesture is turned off for this screen.
        mIsGestureBackEnable = false;
        skipCacheClear = false;
        setContentView(R.layout.activity_image_processing);
        EventBus.getDefault().register(this);
        picManager = PhotoManager.getInstance();
        // A fresh start reads everything from the launching intent, while recreation restores the
        // same keys that onSaveInstanceState writes. The -1 filter defaults mean no filter, and
        // the 100 defaults are the strength used when none was saved.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent);
            }
        } else {
            fromSource = savedInstanceState.getInt("FROM");
            picUri = (Uri) savedInstanceState.getParcelable("URI");
            topicId = savedInstanceState.getString("KEY_TOPIC_ID");
            topicTag = savedInstanceState.getString("KEY_TOPIC_TAG");
            stickerIds = savedInstanceState.getString("KEY_STICKER_IDS");
            filterId = savedInstanceState.getInt("KEY_FILTER_ID", -1);
            filterLength = savedInstanceState.getInt("KEY_FILTER_LENGTH", 100);
            stickers = (ArrayList<JsonSticker>) savedInstanceState.getSerializable("KEY_STICKERS");
            stickerMatrices = (ArrayList<float[]>) savedInstanceState.getSerializable("KEY_MATRIX");
            stickerFlips = (ArrayList<Boolean>) savedInstanceState.getSerializable("KEY_FLIP");
            stickerTexts = (ArrayList<String>) savedInstanceState.getSerializable("KEY_TEXT");
            mergeTags = (ArrayList<JsonPicTag>) savedInstanceState.getSerializable("KEY_MERGE_TAGS");
            mergeStickerIds = savedInstanceState.getString("KEY_MERGE_STICKER_IDS");
            mergeFrameId = savedInstanceState.getString("KEY_MERGE_FRAME_ID");
            mergeWatermarkId = savedInstanceState.getString("KEY_MERGE_WATERMARK_ID");
            cameraFilterId = savedInstanceState.getInt("KEY_CAMERA_FILTER_ID", -1);
            cameraFilterLength = savedInstanceState.getInt("KEY_CAMERA_FILTER_LENGTH", 100);
            fromUpload = savedInstanceState.getBoolean("PIC_FROM_UPLOAD");
        }
        // initViews calls finish() and leaves stickerEditor null when the current picture has no
        // cached bitmap. The check below then skips the whole restore sequence, because the
        // helpers it uses were never created.
        initViews();
        cameraController = CameraController.getInstance();
        if (stickerEditor == null) {
            return;
        }
        // Posting to the decor view, and from there to delayHandler, defers the restore until the
        // first layout pass has been queued. By then previewFrame and the helpers have real sizes
        // for placing stickers.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 恢复从相机带过来的贴纸
                        if (stickers != null) {
                            // stickers, stickerMatrices, stickerFlips and stickerTexts are
                            // parallel lists indexed by the same i. A null side list means a null
                            // matrix, no flip or no text for every sticker. Style "15" goes
                            // through the text-sticker path and selects tool 6 first, and styles
                            // "2" and "5" are restored from their dynamic URL instead of the
                            // original URL.
                            for (int i = 0; i < stickers.size(); i++) {
                                JsonSticker sticker = stickers.get(i);
                                String style = sticker.getStyle();
                                if ("15".equals(style)) {
                                    if (currentTool != 6) {
                                        selectTool(6);
                                    }
                                    stickerEditor.addTextSticker(sticker);
                                    stickerEditor.commitTextSticker();
                                } else {
                                    float[] matrix;
                                    if (stickerMatrices != null) {
                                        matrix = stickerMatrices.get(i);
                                    } else {
                                        matrix = null;
                                    }
                                    boolean flip;
                                    if (stickerFlips != null) {
                                        flip = stickerFlips.get(i);
                                    } else {
                                        flip = false;
                                    }
                                    String text;
                                    if (stickerTexts != null) {
                                        text = stickerTexts.get(i);
                                    } else {
                                        text = null;
                                    }
                                    if (!"2".equals(style) && !"5".equals(style)) {
                                        stickerEditor.restoreSticker(sticker, sticker.getOriginalUrl(), matrix, flip, text, false);
                                    } else {
                                        stickerEditor.restoreSticker(sticker, sticker.getDynamicStickerUrl(), matrix, flip, text, false);
                                    }
                                }
                            }
                            // The package of the first restored sticker is loaded with
                            // applyToPackage false, so the panel can be positioned without adding
                            // that sticker a second time.
                            if (stickers.size() > 0 && stickers.get(0) != null) {
                                loadStickerGroup("" + stickers.get(0).getId(), false);
                            }
                        }
                        // The tags already held by topicHelper are written back through setTags,
                        // and any of them still in mergeTags are removed so they are not counted
                        // twice.
                        ArrayList<JsonPicTag> tags = topicHelper.getTags();
                        if (tags != null) {
                            topicHelper.setTags(tags);
                            if (mergeTags != null) {
                                mergeTags.removeAll(tags);
                            }
                        }
                        // An explicit filterId takes priority over the camera filter, and ids
                        // above 1000000 go to applyEffect rather than applyFilter. For example,
                        // filterId -1 with cameraFilterId 1000005 applies effect 1000005 at
                        // cameraFilterLength. noStickers is true only when neither sticker ids nor
                        // restored stickers exist.
                        boolean noStickers = TextUtils.isEmpty(stickerIds) && stickers == null;
                        if (filterId > 1000000) {
                            filterBarHelper.applyEffect(filterId, filterLength, noStickers);
                        } else if (filterId > 0) {
                            filterBarHelper.applyFilter(filterId, filterLength, noStickers);
                        } else if (cameraFilterId > 1000000) {
                            filterBarHelper.applyEffect(cameraFilterId, cameraFilterLength, noStickers);
                        } else if (cameraFilterId > 0) {
                            filterBarHelper.applyFilter(cameraFilterId, cameraFilterLength, noStickers);
                        }
                        filterBarHelper.hideParamBar();
                        filterBarHelper.hideAdjustBar();
                        // Makes the menu highlight match a tool chosen earlier by handleIntent or
                        // the restore loop, which may differ from the default sticker tool 1.
                        if (currentTool != 1 && menuAdapter.getCurrentSelectedItem() != currentTool) {
                            menuAdapter.setCurrentSelectedItem(currentTool);
                        }
                        toolStateHelper.switchTo(currentPicPosition);
                    }
                });
            }
        });
        // Without animation the top margin is set directly, because the preview has not been
        // placed on screen yet.
        adjustPreviewTop(0, false);
        filterBarHelper.attach(this);
        // While this screen is alive, uncaughtException persists the bitmap cache before passing
        // the crash on. onDestroy puts CrashHandler back as the default handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
        BitmapCache.getInstance().persist();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraController comes from a singleton and is marked active only while this screen is
        // in the foreground.
        if (cameraController != null) {
            cameraController.setActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            cameraController.setActive(false);
        }
        // Re-applies the current filter group when the screen is left, so a press-and-hold on the
        // contrast button that never delivered ACTION_UP does not leave the original image
        // showing.
        imageProcessor.refreshGroupFilter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: detach the filter helper, call f() on every loader handle, release the
        // sticker editor if it was created, then release tools, unregister from EventBus and
        // restore the crash handler. The stickerEditor null check covers the early finish() in
        // initViews.
        filterBarHelper.detach(this);
        if (stickerSearchTask != null) {
            stickerSearchTask.f();
        }
        if (stickerByIdTask != null) {
            stickerByIdTask.f();
        }
        if (defaultStickerTask != null) {
            defaultStickerTask.f();
        }
        if (stickerPackageTask != null) {
            stickerPackageTask.f();
        }
        if (stickerPanelTask != null) {
            stickerPanelTask.f();
        }
        if (stickerEditor != null) {
            stickerEditor.release();
        }
        ProcessToolManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("FROM", fromSource);
        outState.putParcelable("URI", picUri);
        outState.putString("KEY_TOPIC_ID", topicId);
        outState.putString("KEY_TOPIC_TAG", topicTag);
        outState.putString("KEY_STICKER_IDS", stickerIds);
        outState.putInt("KEY_FILTER_ID", filterId);
        outState.putInt("KEY_FILTER_LENGTH", filterLength);
        outState.putSerializable("KEY_STICKERS", stickers);
        outState.putSerializable("KEY_MATRIX", stickerMatrices);
        outState.putSerializable("KEY_FLIP", stickerFlips);
        outState.putSerializable("KEY_TEXT", stickerTexts);
        outState.putString("KEY_MERGE_STICKER_IDS", mergeStickerIds);
        outState.putString("KEY_MERGE_FRAME_ID", mergeFrameId);
        outState.putString("KEY_MERGE_WATERMARK_ID", mergeWatermarkId);
        outState.putSerializable("KEY_MERGE_TAGS", mergeTags);
        outState.putInt("KEY_CAMERA_FILTER_ID", cameraFilterId);
        outState.putInt("KEY_CAMERA_FILTER_LENGTH", cameraFilterLength);
        outState.putBoolean("PIC_FROM_UPLOAD", fromUpload);
        // skipCacheClear is true after an upload has started, and then no persist is done.
        if (!skipCacheClear) {
            BitmapCache.getInstance().persist();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Persists the cached bitmaps first so edits survive the process dying, then hands the
        // crash to CrashHandler for its normal handling.
        BitmapCache.getInstance().persist();
        CrashHandler.getInstance().uncaughtException(thread, ex);
    }

    private void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Height of the helper panels: width*3/16 in integer arithmetic plus 28 density units,
        // rounded. With widthPixels 1080 and density 3 that is 202 + 84 = 286.
        int extraHeight = Math.round(getResources().getDisplayMetrics().widthPixels * 3 / 16 + DensityUtils.getDensity(this) * 28.0f);
        int topBarHeight = (int) DensityUtils.dpToPx(42.0f);
        int bottomBarHeight = (int) DensityUtils.dpToPx(55.0f);

        // For example, with screen height 1920, extraHeight 286, and dpToPx giving 126 for the top
        // bar and 165 for the bottom bar: full = 1920-126-286-165 = 1343, and reduced =
        // 1920-286-165 = 1469.
        fullFrameHeight = screenHeight - topBarHeight - extraHeight - bottomBarHeight;
        reducedFrameHeight = screenHeight - extraHeight - bottomBarHeight;
        framePreviewHeight = Math.round(screenHeight - DensityUtils.dpToPx(97.0f));
        FastImageProcessingView processingView = (FastImageProcessingView) findViewById(R.id.processing_view);
        maskView = findViewById(R.id.processing_view_mask);
        // The processor is created before the bitmap check below, so onPause and onDestroy can use
        // it even when the screen finishes early.
        imageProcessor = new FastImageProcessing(this, processingView);
        imageProcessor.setFitXY(false);

        // 初始化滤镜管理辅助类
        filterBarHelper = new FilterBarHelper(this, new FilterBarHelper.Callback() {

            @Override
            public void showLoading() {
                showLoadingTip(false);
            }

            @Override
            public void hideLoading() {
                hideLoadingTip();
            }

            @Override
            public void showToolBarButton() {
                hideToolBarButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideToolBarButton() {
                hideToolBarButton.setVisibility(View.GONE);
            }

            @Override
            public boolean isEffectToolSelected() {
                return currentTool == 3;
            }

            @Override
            public boolean isFilterToolSelected() {
                return currentTool == 2;
            }

            @Override
            public FastImageProcessing getImageProcessing() {
                return imageProcessor;
            }
        });
        // BitmapCache is prepared around the current position before the input bitmap is read for
        // that picture. A null bitmap means nothing can be edited, so the activity finishes and no
        // helper is created.
        picManager.setCurrentPosition(currentPicPosition);
        BitmapCache.getInstance().prepare(picManager.getPics(), picManager.getCurrentPosition());
        Bitmap inputBitmap = BitmapCache.getInstance().getBitmap(picManager.get(currentPicPosition).getPhotoInfo());

        if (null == inputBitmap) {
            finish();
        } else {
            // 加载图片
            imageProcessor.loadImage(inputBitmap, new ImageResourceInput.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap loadedBitmap) {
                    // The mask covers the processing view until the image has loaded, and is
                    // hidden 100 ms after the load callback.
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maskView.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
            });

            previewFrame = (PreviewFrameLayout) findViewById(R.id.frame);
            // The preview frame takes the bitmap's aspect ratio and fits within screenWidth by
            // framePreviewHeight.
            previewFrame.setAspectRatio(inputBitmap.getWidth() * 1.0f / inputBitmap.getHeight(), screenWidth, framePreviewHeight);
            editHelper = new EditHelper(this, extraHeight, imageProcessor);
            editHelper.setBitmap(inputBitmap);
            cropHelper = new CropHelper(this, extraHeight);
            // Runs after a crop is committed. It resets tool state, swaps the cropped bitmap into
            // the processor and edit helper, and re-fits the preview once layout finishes.
            // hasFrame is read before toolStateHelper.reset() so the later branch sees the state
            // from when the crop happened.
            cropHelper.setCropListener(new CropView.CropListener() {
                @Override
                public void onCropped(final Bitmap bitmap) {
                    maskView.setVisibility(View.VISIBLE);
                    final boolean hasFrame = stickerEditor.hasFrame();
                    toolStateHelper.reset();
                    imageProcessor.clearDehazeAndEnhanzeCache();
                    toolStateHelper.setModified(true);
                    editHelper.setBitmap(bitmap);
                    imageProcessor.setImageBitmap(bitmap);

                    float newAspectRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
                    // If a frame is present and the crop changed the aspect ratio, the frame view
                    // is hidden until it is rebuilt below.
                    if (newAspectRatio != previewFrame.getAspectRatio() && hasFrame) {
                        frameView.setVisibility(View.INVISIBLE);
                    }
                    previewFrame.setAspectRatio(newAspectRatio, screenWidth, framePreviewHeight);
                    // A one-shot listener: it removes itself on the first layout, then updates
                    // sticker and topic positions to the new frame size and reloads the bitmap.
                    // removeOnGlobalLayoutListener exists only from API 16, so older versions use
                    // the deprecated removeGlobalOnLayoutListener.
                    previewFrame.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @Override
                                    public void onGlobalLayout() {
                                        int width = previewFrame.getWidth();
                                        int height = previewFrame.getHeight();
                                        adjustPreviewTop(0, true);
                                        stickerEditor.updateFrameSize(false, width, height);
                                        topicHelper.onFrameSizeChanged(false);

                                        if (Build.VERSION.SDK_INT < 16) {
                                            previewFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            previewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                        editHelper.reset();
                                        imageProcessor.setImageBitmap(bitmap);
                                    }
                                });

                    // After 100 ms the filter group is re-applied and the mask is lifted 200 ms
                    // later. With a frame, an applied frame is rebuilt from the filtered output (a
                    // mutable ARGB_8888 copy, or a copy of the input when output is null),
                    // otherwise the frame is reset.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageProcessor.refreshGroupFilter();
                            maskView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    maskView.setVisibility(View.INVISIBLE);
                                }
                            }, 200);

                            if (hasFrame) {
                                if (stickerEditor.isFrameApplied()) {
                                    imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                                        @Override
                                        public void bitmapCreated(final Bitmap outputBitmap) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Bitmap sourceBitmap = outputBitmap == null ? imageProcessor.getInputBitmap()
                                                                                                         .copy(Bitmap.Config.ARGB_8888, true)
                                                            : outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                    frameView.setBitmaps(imageProcessor.getInputBitmap(), sourceBitmap, true);
                                                    frameView.setVisibility(View.VISIBLE);
                                                    stickerEditor.setFrameCreated(true);
                                                }

                                            });
                                        }
                                    });
                                } else {
                                    frameView.reset();
                                }
                            } else {
                                // Without a frame, pendingAction picks the follow-up. 1 (Next
                                // pressed) uploads, 2 (picture switch started) saves the current
                                // picture's state, 3 does nothing, and any other value saves state
                                // with freshly rendered result bitmaps.
                                switch (pendingAction) {
                                case 1:
                                    saveAndUpload();
                                    break;
                                case 2:
                                    toolStateHelper.saveState(picManager.getCurrent());
                                    break;
                                case 3:
                                    break;
                                default:
                                    filterBarHelper.getResultBitmaps(new FilterBarHelper.ResultCallback() {
                                        @Override
                                        public void onResult(Bitmap resultBitmap, Bitmap originalBitmap) {
                                            toolStateHelper.saveState(picManager.getCurrent(), resultBitmap, originalBitmap);
                                        }
                                    });
                                    break;
                                }
                                cropHelper.reset();
                            }
                        }
                    }, 100);
                }
            });

            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditor();
                }
            });

            findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pendingAction 1 is set before commitCrop so that, when a crop is committed,
                    // the onCropped path finishes with saveAndUpload. When commitCrop returns
                    // false, a frame is composed (onFrameApplied also checks pendingAction 1) or
                    // the upload starts at once.
                    showLoadingDialog();
                    pendingAction = 1;
                    if (!cropHelper.commitCrop()) {
                        if (stickerEditor.hasFrame()) {
                            frameView.compose();
                        } else {
                            saveAndUpload();
                        }
                    }
                }
            });

            // The topic helper places tags over the preview, so it is given previewFrame to read
            // positions from.
            topicHelper = new TopicHelper(this, new TopicHelper.PreviewProvider() {
                @Override
                public PreviewFrameLayout getPreviewFrame() {
                    return previewFrame;
                }
            });
            topicHelper.setTopic(topicTag, topicId);

            // TouchHelper, kept in bottomBarHelper, runs tool 0. Like the other helpers, it
            // reaches the processor through the callback.
            bottomBarHelper = new TouchHelper(this, new TouchHelper.TouchCallback() {
                @Override
                public void showToolBarButton() {
                    hideToolBarButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideToolBarButton() {
                    hideToolBarButton.setVisibility(View.GONE);
                }

                @Override
                public FastImageProcessing getImageProcessing() {
                    return imageProcessor;
                }
            });
            imageProcessor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch-down on the image is reported to the sticker editor. Returning
                    // false leaves the event for the processor's own handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stickerEditor.onImageTouched(true, true);
                    }
                    return false;
                }
            });

            topBar = findViewById(R.id.top_bar);
            bottomMenuView = (RecyclerView) findViewById(R.id.processing_bottom_bar);
            menuAdapter = new ImageProcessingMenuAdapter(bottomMenuView, this);
            // 6.6 items fit across the width, so the last one shows partly and hints that the menu
            // scrolls. For example, 1080 / 6.6 ≈ 163.6 px per item.
            menuAdapter.setItemWidth(screenWidth / 6.6f);
            menuAdapter.setItemClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            bottomMenuView.setLayoutManager(linearLayoutManager);
            bottomMenuView.setAdapter(menuAdapter);
            bottomBar = findViewById(R.id.bottom_bar);

            cancelButton = (ImageView) findViewById(R.id.cancel);
            okButton = (ImageView) findViewById(R.id.ok);
            // Cancel applies only to tools 6 and 7, the two modes that hide the bars and shrink
            // the preview to reducedFrameHeight. It brings the bars back, re-scales the image to
            // framePreviewHeight and drops the pending text or edit.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTool == 6) {
                        showToolBars();
                        applyImageSize(screenWidth, framePreviewHeight);
                        stickerEditor.exitTextEdit();
                        hideToolBarButton.setVisibility(View.INVISIBLE);
                        stickerEditor.cancelTextEdit();
                        hideLoadingTip();
                        photoContrastButton.setVisibility(View.VISIBLE);
                    } else if (currentTool == 7) {
                        showToolBars();
                        applyImageSize(screenWidth, framePreviewHeight);
                        editHelper.cancel();
                        stopEditHelper();
                        photoContrastButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Confirm keeps the text edit, passing the crop state, or keeps the image edit. For
            // tool 7 the image is re-scaled back to framePreviewHeight before the edit helper is
            // hidden.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTool == 6) {
                        showToolBars();
                        stickerEditor.exitTextEdit();
                        hideToolBarButton.setVisibility(View.INVISIBLE);
                        stickerEditor.confirmTextEdit(cropHelper.getCropState());
                        hideLoadingTip();
                        photoContrastButton.setVisibility(View.VISIBLE);
                    } else if (currentTool == 7) {
                        showToolBars();
                        applyImageSize(screenWidth, framePreviewHeight);
                        stopEditHelper();
                        photoContrastButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            // StickerEditor owns stickers, text and frames. Its callback lets it resize the
            // preview, swap processor bitmaps and read the active tool and picture URI.
            stickerEditor = new StickerEditor(this, screenWidth, extraHeight, new StickerEditor.StickerCallback() {

                @Override
                public void onFrameRemoved() {
                    // When a frame is removed, the preview returns to the aspect ratio of the
                    // cached, frame-free bitmap. The bitmap is reloaded after the next layout only
                    // when the ratio actually changes.
                    final Bitmap currentBitmap = BitmapCache.getInstance().getBitmap(picManager.getCurrent().getPhotoInfo());
                    // 还原成原来宽高比
                    float newAspectRatio = currentBitmap.getWidth() * 1f / currentBitmap.getHeight();
                    if (newAspectRatio != previewFrame.getAspectRatio()) {
                        previewFrame.setAspectRatio(newAspectRatio, screenWidth, framePreviewHeight);
                        previewFrame.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < 16) {
                                                previewFrame.getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(this);
                                            } else {
                                                previewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            imageProcessor.setImageBitmap(currentBitmap);
                                        }
                                    });
                    }

                    // Clears the insets that onFrameApplied put on the processing view. The filter
                    // group is re-applied after the next layout so it renders at full size again.
                    final View processingView = imageProcessor.getProcessingView();
                    if (processingView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) processingView.getLayoutParams();
                        if (params != null) {
                            params.topMargin = 0;
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                            params.bottomMargin = 0;
                        }
                        processingView.setLayoutParams(params);
                    }
                    if (processingView != null && processingView.getViewTreeObserver() != null) {
                        processingView.getViewTreeObserver()
                                      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                          @Override
                                          public void onGlobalLayout() {
                                              imageProcessor.refreshGroupFilter();
                                              if (Build.VERSION.SDK_INT < 16) {
                                                  processingView.getViewTreeObserver()
                                                                .removeGlobalOnLayoutListener(this);
                                              } else {
                                                  processingView.getViewTreeObserver()
                                                                .removeOnGlobalLayoutListener(this);
                                              }
                                          }
                                      });
                    }
                    stickerEditor.setFrameCreated(false);

                    adjustPreviewTop(0, true);
                    stickerEditor.resetFrameState();
                    topicHelper.resetLayout();
                }

                @Override
                public void onFrameApplied(final Bitmap filtedBitmap, final Point begin, final Point end, final int reducedWidth, final int reducedHeight) {
                    // begin and end are insets for the processing view inside the frame. They are
                    // applied only when both begin and the layout params are non-null, and the
                    // filtered bitmap then replaces the input and resets the dehaze and enhance
                    // cache.
                    final View processingView = imageProcessor.getProcessingView();
                    if (processingView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) processingView.getLayoutParams();
                        if (null != begin && null != params) {
                            params.topMargin = begin.y;
                            params.leftMargin = begin.x;
                            params.rightMargin = end.x;
                            params.bottomMargin = end.y;
                        }
                        processingView.setLayoutParams(params);
                    }
                    imageProcessor.setImageBitmap(filtedBitmap);
                    imageProcessor.clearDehazeAndEnhanzeCache();
                    editHelper.setBitmap(filtedBitmap);

                    // For an applied frame the preview is resized to the normal bounds, and the
                    // frame is resized to the preview's laid-out size once layout finishes.
                    if (stickerEditor.isFrameApplied()) {
                        stickerEditor.refreshFrame();
                        previewFrame.resize(screenWidth, framePreviewHeight);
                        previewFrame.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // processingView与previewFrame同属一棵视图树，共用同一个ViewTreeObserver
                                            if (Build.VERSION.SDK_INT < 16) {
                                                processingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                processingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            stickerEditor.resizeFrame(previewFrame.getWidth(), previewFrame.getHeight());
                                        }
                                    });
                    }

                    adjustPreviewTop(0, true);

                    // After the new margins are laid out, the bitmap is set again at the new size.
                    // 200 ms later the filter group is re-applied, then pendingAction 1 uploads or
                    // 2 saves state. 50 ms after that the frame is refreshed and the crop helper
                    // reset.
                    if (processingView != null && processingView.getViewTreeObserver() != null) {
                        processingView.getViewTreeObserver()
                                      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                          @Override
                                          public void onGlobalLayout() {
                                              editHelper.reset();
                                              imageProcessor.setImageBitmap(filtedBitmap);
                                              imageProcessor.clearDehazeAndEnhanzeCache();
                                              editHelper.setBitmap(filtedBitmap);
                                              if (Build.VERSION.SDK_INT < 16) {
                                                  processingView.getViewTreeObserver()
                                                                .removeGlobalOnLayoutListener(this);
                                              } else {
                                                  processingView.getViewTreeObserver()
                                                                .removeOnGlobalLayoutListener(this);
                                              }
                                              delayHandler.postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      imageProcessor.refreshGroupFilter();
                                                      switch (pendingAction) {
                                                      case 1:
                                                          saveAndUpload();
                                                          break;
                                                      case 2:
                                                          toolStateHelper.saveState(picManager.getCurrent());
                                                          break;
                                                      default:
                                                          break;
                                                      }
                                                      delayHandler.postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              stickerEditor.refreshFrame();
                                                              cropHelper.reset();
                                                          }
                                                      }, 50);
                                                  }
                                              }, 200);
                                          }
                                      });
                    }
                }

                @Override
                public void onFrameRatioChanged(final JsonSticker sticker, final float previewAspectRatio) {
                    // Delay before the composed frame image is shown. compose() is skipped while
                    // tool 6 is active because text editing uses the uncomposed view.
                    final int fadeInDuration = 200;
                    // A changed ratio means the frame needs a different shape. The preview is
                    // re-fitted in the reduced height, centred with type 2, and frame and topic
                    // sizes are updated once layout gives real dimensions, before the output
                    // bitmap is captured.
                    if (previewAspectRatio != previewFrame.getAspectRatio()) { // 贴图后预览窗的高宽比发生变化
                        if (frameView.getVisibility() != View.VISIBLE) {
                            frameView.setVisibility(View.VISIBLE);
                        }
                        previewFrame.setAspectRatio(previewAspectRatio, screenWidth, reducedFrameHeight);
                        previewFrame.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            int width = previewFrame.getWidth();
                                            int height = previewFrame.getHeight();

                                            adjustPreviewTop(2, true);
                                            stickerEditor.updateFrameSize(true, width, height);
                                            topicHelper.onFrameSizeChanged(true);

                                            if (Build.VERSION.SDK_INT < 16) {
                                                previewFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                previewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }

                                            // The output callback can come from another thread, so
                                            // frameView is touched only inside runOnUiThread. The
                                            // source is a mutable ARGB_8888 copy, or a copy of the
                                            // input when output is null. Frames that are not
                                            // simple also get the input bitmap as the mask.
                                            imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                                                @Override
                                                public void bitmapCreated(final Bitmap bitmap) {

                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            Bitmap sourceBitmap = bitmap == null ? imageProcessor.getInputBitmap()
                                                                                                                 .copy(Bitmap.Config.ARGB_8888, true)
                                                                    : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                            stickerEditor.setFrameCreated(true);
                                                            if (sticker != null && !sticker.isSimpleFrame()) {
                                                                Bitmap maskBitmap = imageProcessor.getInputBitmap();
                                                                frameView.setBitmaps(maskBitmap, sourceBitmap);
                                                                // 文字贴图编辑模式不显示合成大图
                                                                if (currentTool != 6) {
                                                                    delayHandler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            frameView.compose();
                                                                        }
                                                                    }, fadeInDuration);
                                                                }
                                                            } else {
                                                                // 文字贴图编辑模式不显示合成大图
                                                                if (currentTool != 6) {
                                                                    delayHandler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            frameView.compose();
                                                                        }
                                                                    }, fadeInDuration);
                                                                }
                                                            }
                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    });
                    } else { // 贴图后预览窗的高宽比不变
                        // When the ratio is unchanged no relayout is needed. The preview is
                        // re-centred for the reduced height and the frame image is built right
                        // away.
                        if (frameView.getVisibility() != View.VISIBLE) {
                            frameView.setVisibility(View.VISIBLE);
                        }
                        adjustPreviewTop(2, true);
                        imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                            @Override
                            public void bitmapCreated(final Bitmap bitmap) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Bitmap sourceBitmap = bitmap == null ? imageProcessor.getInputBitmap()
                                                                                             .copy(Bitmap.Config.ARGB_8888, true) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        stickerEditor.setFrameCreated(true);
                                        if (sticker != null && !sticker.isSimpleFrame()) {
                                            Bitmap maskBitmap = imageProcessor.getInputBitmap();
                                            frameView.setBitmaps(maskBitmap, sourceBitmap);
                                            // 文字贴图编辑模式不显示合成大图
                                            if (currentTool != 6) {
                                                delayHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        frameView.compose();
                                                    }
                                                }, fadeInDuration);
                                            }
                                        } else {
                                            // 文字贴图编辑模式不显示合成大图
                                            if (currentTool != 6) {
                                                delayHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        frameView.compose();
                                                    }
                                                }, fadeInDuration);
                                            }
                                        }
                                    }
                                });

                            }
                        });
                    }
                }

                @Override
                public void onFrameCreate(final JsonSticker sticker, final Bitmap originalBitmap) {
                    // On a worker thread, waits 200 ms before capturing the processed output, then
                    // builds the frame on the UI thread within screenWidth by reducedFrameHeight
                    // from the sticker, the original, the input and the output copy.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                                @Override
                                public void bitmapCreated(final Bitmap bitmap) {
                                    final Bitmap sourceBitmap = bitmap == null
                                            ? imageProcessor.getInputBitmap().copy(Bitmap.Config.ARGB_8888, true)
                                            : bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stickerEditor.createFrame(originalBitmap, imageProcessor.getInputBitmap(), sourceBitmap,
                                                    screenWidth, reducedFrameHeight, sticker);
                                        }
                                    });
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void showLoading(boolean isWithText) {
                    showLoadingTip(isWithText);
                }

                @Override
                public void hideLoading() {
                    hideLoadingTip();
                }

                @Override
                public void hideToolBarButton() {
                    hideToolBarButton.setVisibility(View.GONE);
                }

                @Override
                public void showToolBarButton() {
                    hideToolBarButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void restoreImageSize() {
                    applyImageSize(screenWidth, framePreviewHeight);
                }

                @Override
                public FastImageProcessing getImageProcessing() {
                    return imageProcessor;
                }

                @Override
                public Uri getImageUri() {
                    return picUri;
                }

                @Override
                public int getCurrentTool() {
                    return currentTool;
                }
            });

            // The topic and filter helpers get the sticker editor, and frameView is taken from it.
            // Later frame calls in this class go through this field.
            topicHelper.setStickerEditor(stickerEditor);
            filterBarHelper.setStickerEditor(stickerEditor);
            frameView = stickerEditor.getFrameView();

            toolStateHelper = new ToolStateHelper(this);
            // ToolStateHelper gets every helper and view so it can save and restore each picture's
            // edits when the user moves between pictures.
            toolStateHelper.init(cropHelper, filterBarHelper, editHelper, stickerEditor, topicHelper, bottomBarHelper, frameView, previewFrame, imageProcessor);
            toolStateHelper.setCallback(new ToolStateHelper.ToolStateCallback() {
                @Override
                public void onSwitchStart() {
                    // Marks a picture switch as in progress, so a crop or frame completion that
                    // lands during the switch saves state (case 2) rather than doing its default
                    // work.
                    pendingAction = 2;
                }

                @Override
                public void onSwitched(Bitmap reducedBitmap, int aspectRatioInt, String hashCodeToHold) {
                    // The new picture starts without frame insets. Its reduced bitmap is loaded,
                    // the mask lifts 300 ms after it loads, and the view returns to the sticker
                    // tool. If the tool is not 1, selectTool only moves the highlight and does not
                    // call enterStickerMode.
                    final View processingView = imageProcessor.getProcessingView();
                    if (processingView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) processingView.getLayoutParams();
                        if (params != null) {
                            params.topMargin = 0;
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                            params.bottomMargin = 0;
                            processingView.setLayoutParams(params);
                        }

                        imageProcessor.setImageBitmap(reducedBitmap, new ImageResourceInput.OnBitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap loadedBitmap) {
                                maskView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        maskView.setVisibility(View.INVISIBLE);
                                    }
                                }, 300);
                            }
                        });
                        imageProcessor.refreshGroupFilter();
                        if (currentTool != 1) {
                            selectTool(1);
                        } else {
                            enterStickerMode();
                        }
                    }
                }
            });

            photoContrastButton = (ImageView) findViewById(R.id.photo_contrast);
            photoContrastButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Holding the button shows the unfiltered image by turning off the filter
                    // group. Returning true on ACTION_DOWN is needed to receive the later
                    // ACTION_UP or ACTION_CANCEL, which re-applies the filters. Those cases fall
                    // into the default break and return false.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageProcessor.disableGroupFilter();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imageProcessor.refreshGroupFilter();
                    default:
                        break;
                    }
                    return false;
                }
            });
            hideToolBarButton = (ImageView) findViewById(R.id.hide_tool_bar);
            // In text-sticker mode (tool 6) this button toggles text input. In any other mode it
            // collapses all tool panels.
            hideToolBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTool == 6) {
                        stickerEditor.toggleTextInput();
                    } else {
                        hideAllTools();
                        hideToolBarButton.setVisibility(View.GONE);
                    }
                }
            });

            // The default sticker (id "-1") is requested and loader listeners are registered only
            // after every helper exists, because their callbacks use stickerEditor and
            // filterBarHelper.
            loadDefaultSticker();
            registerLoadTasks();
        }
    }

    /**
     * 根据要编辑图片的尺寸改变显示处理大图和预览图
     */
    private void adjustPreviewTop(int type, boolean useAnimation) {
        // type 0 uses fullFrameHeight, 2 reducedFrameHeight and 1 framePreviewHeight. Any other
        // type gives maxHeight 0, which leaves the margin at 0. The content size is the frame size
        // when a frame exists, otherwise the input bitmap, falling back to the cached bitmap. A
        // zero width returns early, so the division below never divides by zero.
        float destMargin = 0;
        float maxHeight;
        if (type == 0) {
            maxHeight = fullFrameHeight;
        } else if (type == 2) {
            maxHeight = reducedFrameHeight;
        } else if (type == 1) {
            maxHeight = framePreviewHeight;
        } else {
            maxHeight = 0;
        }

        int targetWidth, targetHeight;
        if (stickerEditor.hasFrame()) {
            targetWidth = frameView.getFrameWidth();
            targetHeight = frameView.getFrameHeight();
        } else {
            Bitmap bitmap = imageProcessor.getInputBitmap();
            if (bitmap == null) {
                bitmap = BitmapCache.getInstance().getBitmap(picManager.getCurrent().getPhotoInfo());
            }
            if (null != bitmap) {
                targetWidth = bitmap.getWidth();
                targetHeight = bitmap.getHeight();
            } else {
                targetHeight = 0;
                targetWidth = 0;
            }
        }
        if (targetWidth == 0) {
            return;
        }
        // Height of the content when scaled to screen width. For example, screenWidth 1080 and a
        // 1500x1000 image give 720, so with maxHeight 1343 the margin is (1343-720)/2 = 311.5. A
        // 1000x1500 image gives 1620, which is clamped to 1343 with margin 0.
        int height = screenWidth * targetHeight / targetWidth;

        if (maxHeight > 0) {
            if (height > maxHeight) {
                height = (int) maxHeight;
            }
            if (targetWidth >= targetHeight) { // 根据宽度缩放
                destMargin = (maxHeight - height) / 2;
            } else if (!(height > maxHeight)) {
                destMargin = (maxHeight - height) / 2;
            }
        }
        // The animated path moves the view's y property over 200 ms, while the static path writes
        // the rounded value into topMargin. The static one is used before the first layout.
        if (useAnimation) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(previewFrame, "y", previewFrame.getY(), destMargin);
            animator.setDuration(200);
            animator.start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            params.topMargin = Math.round(destMargin);
            previewFrame.setLayoutParams(params);
        }
    }

    /**
     * Reads the launch data in order: caller tag and upload bundle, then picture lists, then
     * sticker and filter extras, then an optional deep-link URI. Later steps can overwrite picUri,
     * currentPicPosition and filterId set by earlier ones.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            fromSource = intent.getIntExtra("FROM", 3);
            extraBundle = intent.getBundleExtra("bundle");
            // Coming from upload, the current picture list is backed up so exitEditor can call
            // picManager.restore().
            if (extraBundle != null) {
                picManager.backup();
                fromUpload = true;
                pendingEdit = false;
            }
            ArrayList picInfoList = (ArrayList) intent.getSerializableExtra("PIC_INFO");
            // A non-empty PIC_INFO list replaces the whole picture list, and PIC_POSITION chooses
            // the picture to edit.
            if (null != picInfoList && picInfoList.size() > 0) {
                picManager.clear();
                picManager.addAll(picInfoList);
                currentPicPosition = intent.getIntExtra("PIC_POSITION", 0);
            }
            int picNum = addPicsFromIntent(intent);

            // URIs added by addPicsFromIntent take over the current position, counted back picNum
            // entries from the end of the list. For example, 5 pictures with picNum 2 gives
            // position 3.
            if (picNum > 0) {
                currentPicPosition = picManager.size() - picNum;
                Map<String, String> map = new HashMap<>();
                map.put("pic_num", "" + picNum);
                EventLogger.log(this, "1571", map);
            }

            topicId = intent.getStringExtra("KEY_TOPIC_ID");
            topicTag = intent.getStringExtra("KEY_TOPIC_TAG");
            stickerIds = intent.getStringExtra("KEY_STICKER_IDS");
            filterId = intent.getIntExtra("KEY_FILTER_ID", -1);
            filterLength = intent.getIntExtra("KEY_FILTER_LENGTH", 100);
            stickers = (ArrayList<JsonSticker>) intent.getSerializableExtra("KEY_STICKERS");
            stickerFlips = (ArrayList<Boolean>) intent.getSerializableExtra("KEY_FLIP");
            stickerTexts = (ArrayList<String>) intent.getSerializableExtra("KEY_TEXT");
            stickerMatrices = (ArrayList<float[]>) intent.getSerializableExtra("KEY_MATRIX");
            mergeTags = (ArrayList<JsonPicTag>) intent.getSerializableExtra("KEY_MERGE_TAGS");
            mergeStickerIds = intent.getStringExtra("KEY_MERGE_STICKER_IDS");
            mergeFrameId = intent.getStringExtra("KEY_MERGE_FRAME_ID");
            mergeWatermarkId = intent.getStringExtra("KEY_MERGE_WATERMARK_ID");
            cameraFilterId = intent.getIntExtra("KEY_CAMERA_FILTER_ID", -1);
            cameraFilterLength = intent.getIntExtra("KEY_CAMERA_FILTER_LENGTH", 100);

            // Sticker ids win. Otherwise, when no stickers came along, an id above 1000000 opens
            // the effect tool and any positive id opens the filter tool. selectTool only records
            // the choice here, because the menu does not exist yet.
            if (!TextUtils.isEmpty(stickerIds)) {
                loadStickerGroup(stickerIds, true);
            } else if (filterId > 1000000 && (null == stickers || stickers.isEmpty())) {
                selectTool(3);
            } else if (filterId > 0 && (null == stickers || stickers.isEmpty())) {
                selectTool(2);
            }

            Uri uri = intent.getData();
            if (uri != null) {
                LogUtils.d("Process", "dealIntent:" + uri.toString());
                // Deep links are used only with a logged-in user; otherwise the lead screen is
                // launched. The "from" query parameter is read but its value is not used.
                if (CameraApplication.instance != null && CameraApplication.instance.getCurrentUser() != null) {
                    String picPath = uri.getQueryParameter("urls");
                    String index = uri.getQueryParameter("urlindex");
                    String stickerIdParam = uri.getQueryParameter("stickerids");
                    String filterIdParam = uri.getQueryParameter("filterid");
                    uri.getQueryParameter("from");
                    if (!TextUtils.isEmpty(picPath)) {
                        // urls is a comma-separated list after decoding. urlindex picks the
                        // position picUri is read from, or the first one when it is not valid.
                        picUrls = Uri.decode(picPath).split(",");
                        picManager.clear();
                        for (String item : picUrls) {
                            picManager.addUrl(item, null);
                        }
                        // urlindex falls back to 0 when it does not parse or is outside the list.
                        // For example, "a,b" with urlindex 5 edits "a".
                        currentPicPosition = CommonUtils.parseInt(index, 0);
                        if (currentPicPosition < 0 || currentPicPosition >= picUrls.length) {
                            currentPicPosition = 0;
                        }
                        picUri = Uri.parse(picUrls[currentPicPosition]);
                    }
                    if (!TextUtils.isEmpty(filterIdParam)) {
                        filterId = CommonUtils.parseInt(filterIdParam, 0);
                    }
                    // The filter tool is chosen when the link has pictures but no stickers, or has
                    // no pictures but has a filter id and no stickers. Here an id of 1000000 or
                    // more means the effect tool.
                    if (((null != picUrls && picUrls.length > 0) && TextUtils.isEmpty(stickerIdParam))
                            || (null == picUrls && !TextUtils.isEmpty(filterIdParam)
                            && TextUtils.isEmpty(stickerIdParam))) { // 进入滤镜
                        if (filterId >= 1000000) {
                            selectTool(3);
                        } else {
                            selectTool(2);
                        }
                    } else if (!TextUtils.isEmpty(stickerIdParam)) { // 显示链接中的贴纸
                        // Link sticker ids are joined with underscores and turned into the comma
                        // list loadStickerGroup expects. For example, "12_34" becomes "12,34".
                        String[] stickerIdsArray = stickerIdParam.split("_");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < stickerIdsArray.length; i++) {
                            sb.append(stickerIdsArray[i]);
                            if (i != stickerIdsArray.length - 1) {
                                sb.append(",");
                            }
                        }
                        loadStickerGroup(sb.toString(), true);
                    }
                } else {
                    LeaderActivity.launchWithoutDelay(this);
                }
            }
        }
    }

    /**
     * Negative ids and null stickers are ignored. packages is an output list that SessionManager
     * fills before running the callback. An empty list, or a null first entry, shows the sticker
     * as a single layer; otherwise its first package is opened.
     */
    private void applySticker(final JsonSticker sticker) {
        if (null != sticker && sticker.getId() >= 0) {
            final List<JsonStickerPackage> packages = new ArrayList<>();
            if (stickerByIdTask != null) {
                stickerByIdTask.f();
            }
            stickerByIdTask = SessionManager.getInstance().loadStickerPackage("" + sticker.getId(), new Runnable() {
                @Override
                public void run() {
                    if (packages.isEmpty()) { // 没有找到贴纸所在的贴纸包
                        addStickerLayer(sticker);
                    } else {
                        JsonStickerPackage stickerPackage = packages.get(0);
                        if (null != stickerPackage) {
                            applyStickerPackage(sticker, stickerPackage);
                        } else {
                            addStickerLayer(sticker);
                        }
                    }
                }
            }, packages);

        }
    }

    private void applyStickerPackage(JsonSticker sticker, JsonStickerPackage stickerPackage) {
        // The sticker's own style decides the category, and the package catId is used only when
        // the style is null. "15" goes to the text tool 6, "5" and "2" to the frame tool 8, and
        // anything else to the sticker tool 1.
        String catId = sticker.getStyle();
        if (catId == null) {
            catId = stickerPackage.getCatId();
        }
        JsonSPMixed spMixed = new JsonSPMixed();
        // Type 2 wraps a whole package, while addStickerLayer builds type 1 around a single
        // sticker.
        spMixed.setType(2);
        spMixed.setStickerPackage(stickerPackage);
        spMixed.setIconUrl(stickerPackage.getIconUrl());
        if ("15".equals(catId)) { // 文字贴纸
            selectTool(6);
            stickerEditor.locateTextSticker(spMixed, sticker);
        } else if ("5".equals(catId) || "2".equals(catId)) {
            selectTool(8);
            stickerEditor.locateFrameSticker(spMixed, sticker);
        } else {
            selectTool(1);
            stickerEditor.locateNormalSticker(spMixed, sticker);
        }
    }

    /**
     * Only the first sticker returned is used. With applyToPackage true it is also added to the
     * editor, as text or as a normal sticker, before its panel is located. The restore in onCreate
     * passes false because the sticker is already placed there.
     */
    private void loadStickerGroup(String stickerId, final boolean applyToPackage) {
        final List<JsonSticker> stickers = new ArrayList<>();
        if (stickerSearchTask != null) {
            stickerSearchTask.f();
        }
        stickerSearchTask = SessionManager.getInstance().loadStickers(stickerId, new Runnable() {
            @Override
            public void run() {
                if (!stickers.isEmpty()) {
                    JsonSticker sticker = stickers.get(0);
                    if (sticker.getStyle() != null && sticker.getStyle().equals("15")) {
                        if (currentTool != 6) {
                            selectTool(6);
                        }
                        if (applyToPackage) {
                            stickerEditor.addTextSticker(sticker);
                        }
                        addStickerLayer(sticker);
                    } else {
                        if (applyToPackage) {
                            stickerEditor.addSticker(sticker, false, false);
                        }
                        applySticker(sticker);
                    }
                }
            }
        }, stickers);
    }

    /**
     * Returns how many pictures were added. A non-empty URI_ARRAY takes precedence over the single
     * "URI" extra, and picUri is overwritten with that extra even when it is null. The original
     * and changed URIs are passed along with each added URI.
     */
    private int addPicsFromIntent(Intent intent) {
        ArrayList<Uri> picUriList = intent.getParcelableArrayListExtra("URI_ARRAY");
        Uri originalUri = intent.getParcelableExtra("KEY_PIC_ORIGINAL");
        Uri changedUri = intent.getParcelableExtra("KEY_PIC_CHANGE");
        picUri = intent.getParcelableExtra("URI");

        ArrayList<DestPic> destPicArray = new ArrayList<>();
        int picNum;
        if (null != picUriList && picUriList.size() > 0) {
            picNum = picUriList.size();
            ArrayList<DestPic> picList = picManager.addUris(picUriList, originalUri, changedUri);
            if (null != picList && picList.size() > 0) {
                destPicArray.addAll(picList);
            }
        } else if (null != picUri) {
            destPicArray.add(picManager.addUri(picUri, originalUri, changedUri));
            picNum = 1;
        } else {
            picNum = 0;
        }

        // Rebuilt on every call, so it holds only this call's pictures, or is empty when picNum is
        // 0.
        publishPhotos = new ArrayList<>();
        for (DestPic destPic : destPicArray) {
            publishPhotos.add(destPic.getPhotoInfo());
        }

        // 从相机添加的图片带上相机的滤镜
        boolean addByCamera = intent.getBooleanExtra("KEY_PIC_ADD_BY_CAMERA", false);
        // Only the camera filter is stored, on the first picture of this batch at index size -
        // picNum. For example, size 4 with picNum 1 saves it on index 3.
        if (picNum > 0 && addByCamera) {
            ArrayList<JsonSticker> mStickers = (ArrayList<JsonSticker>) intent.getSerializableExtra("KEY_STICKERS");
            ArrayList<float[]> mMatrix = (ArrayList<float[]>) intent.getSerializableExtra("KEY_MATRIX");
            ArrayList<Boolean> mFlip = (ArrayList<Boolean>) intent.getSerializableExtra("KEY_FLIP");
            ArrayList<String> mTexts = (ArrayList<String>) intent.getSerializableExtra("KEY_TEXT");

            String stickerId = intent.getStringExtra("KEY_MERGE_STICKER_IDS");
            String frameId = intent.getStringExtra("KEY_MERGE_FRAME_ID");
            String watermarkId = intent.getStringExtra("KEY_MERGE_WATERMARK_ID");
            ArrayList<JsonPicTag> mTags = (ArrayList<JsonPicTag>) intent.getSerializableExtra("KEY_MERGE_TAGS");

            int cameraFilterId = intent.getIntExtra("KEY_CAMERA_FILTER_ID", -1);
            int cameraFilterLength = intent.getIntExtra("KEY_CAMERA_FILTER_LENGTH", 100);

            picManager.get(picManager.size() - picNum).saveFilterTool(cameraFilterId, cameraFilterLength);
        }
        return picNum;
    }

    /**
     * Id "-1" asks SessionManager for the default set, and the first result is added to the editor
     * without opening any tool.
     */
    private void loadDefaultSticker() {
        final List<JsonSticker> stickers = new ArrayList<>();
        if (defaultStickerTask != null) {
            defaultStickerTask.f();
        }
        defaultStickerTask = SessionManager.getInstance().loadStickers("-1", new Runnable() {
            @Override
            public void run() {
                if (!stickers.isEmpty()) {
                    stickerEditor.addSticker(stickers.get(0), false, false);
                }
            }
        }, stickers);
    }

    /**
     * Same category routing as applyStickerPackage, but it uses the sticker's style alone and
     * wraps just the sticker. Tool 6 is selected only when it is not already active.
     */
    private void addStickerLayer(JsonSticker sticker) {
        String style = sticker.getStyle();
        JsonSPMixed spMixed = new JsonSPMixed();
        spMixed.setIconUrl(sticker.getIconUrl());
        spMixed.setType(1);
        spMixed.setSticker(sticker);
        if ("15".equals(style)) {
            if (currentTool != 6) {
                selectTool(6);
            }
            stickerEditor.locateTextSticker(spMixed, sticker);
        } else if ("5".equals(style) || "2".equals(style)) {
            selectTool(8);
            stickerEditor.locateFrameSticker(spMixed, sticker);
        } else {
            selectTool(1);
            stickerEditor.locateNormalSticker(spMixed, sticker);
        }
    }

    private void enterTextStickerMode(boolean firstClick) {
        // Text mode hides both bars to show the cancel/confirm bottom bar and stops every other
        // tool. It shrinks the preview and the processor bitmap to reducedFrameHeight, centred
        // with type 2.
        hideToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopAdjustBar();
        stopEditHelper();
        stopTopicHelper();
        stopTouchHelper();
        stickerEditor.showTextPanel(firstClick);
        hideToolBarButton.setVisibility(View.GONE);
        stickerEditor.setTouchEnabled(true, false);
        topicHelper.setTouchEnabled(true, false);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        previewFrame.resize(screenWidth, reducedFrameHeight);
        applyImageSize(screenWidth, reducedFrameHeight);
        adjustPreviewTop(2, true);
        EventLogger.log(this, "1127");
    }

    /**
     * Both caches refresh the filter list when their loads finish. Any previous handle has f()
     * called first, so a second call does not leave two listeners behind.
     */
    private void registerLoadTasks() {
        if (stickerPanelTask != null) {
            stickerPanelTask.f();
        }
        stickerPanelTask = FilterCache.getInstance().addLoadListener(new Runnable() {
            @Override
            public void run() {
                filterBarHelper.refreshFilters();
            }
        });

        if (stickerPackageTask != null) {
            stickerPackageTask.f();
        }
        stickerPackageTask = ResourceCache.getInstance().addLoadListener(new Runnable() {
            @Override
            public void run() {
                filterBarHelper.refreshFilters();
            }
        });
    }

    /**
     * Renders the final bitmaps, saves them into the current picture's state, writes the result as
     * a JPEG named timestamp_hash_processed_NoTag and stores its decoded path as the picture's URI
     * before opening CameraUploadActivity. This activity stays open, so EditPicEvent can bring it
     * back.
     */
    private void saveAndUpload() {
        EventLogger.log(this, "883");
        filterBarHelper.getResultBitmaps(new FilterBarHelper.ResultCallback() {
            @Override
            public void onResult(Bitmap resultBitmap, Bitmap originalBitmap) {
                toolStateHelper.saveState(picManager.getCurrent(), resultBitmap, originalBitmap);

                Uri filePath = BitmapFileUtils.saveBitmap(CommonUtils.formatTimestamp(System.currentTimeMillis()) + "_" + picManager.getCurrent().getPhotoInfo()
                                                                                                                   .getHashCodeToHold() + "_processed_NoTag", resultBitmap, Bitmap.CompressFormat.JPEG);

                try {
                    // The saved file URI is stored in decoded form. UTF-8 is always supported, so
                    // the catch branch only logs.
                    picManager.getCurrent().getPhotoInfo()
                              .setImageUri(URLDecoder.decode(filePath.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Intent intent = new Intent(ImageProcessingActivity.this, CameraUploadActivity.class);
                intent.putExtra("FROM", fromSource);
                if (fromSource == 2) {
                    intent.putExtra("KEY_TOPIC_ID", topicId);
                    intent.putExtra("KEY_TOPIC_TAG", topicTag);
                }

                // A bundle received from upload is sent back as it is. Otherwise one is built from
                // the message, location, count and platform fields gathered from EditPicEvent.
                if (fromUpload) {
                    // 避免已经设置过的参数再次设置
                    if (null == extraBundle) {
                        extraBundle = new Bundle();
                        extraBundle.putString("PIC_UPLOAD_MESSAGE", uploadMessage);
                        extraBundle.putSerializable("PIC_LOCATION", location);
                        extraBundle.putString("PIC_MESSAGE_NUM", messageNum);
                        extraBundle.putSerializable("PIC_PLATFORM", sharePlatforms);
                    }
                    extraBundle.putBoolean("PIC_FROM_UPLOAD", fromUpload);
                    intent.putExtras(extraBundle);
                }
                dismissLoadingDialog();
                // Stops the BitmapCache persist in onSaveInstanceState while the upload screen is
                // on top.
                skipCacheClear = true;
                startActivity(intent);
            }
        });
    }

    /**
     * Collapses every tool panel. Setting needsRefresh makes the next tap on the highlighted menu
     * item reopen that tool instead of collapsing again.
     */
    private void hideAllTools() {
        stopTouchHelper();
        stickerEditor.hideStickerPanel();
        stopAdjustBar();
        stopParamBar();
        stopFilterBar();
        cropHelper.hide();
        stopEditHelper();
        stickerEditor.hideFramePanel();
        stopTopicHelper();
        hideToolBarButton.setVisibility(View.GONE);
        needsRefresh = true;
    }

    private void stopEditHelper() {
        editHelper.hide();
    }

    private void stopTopicHelper() {
        topicHelper.hide();
    }

    private void stopFilterBar() {
        filterBarHelper.hideFilterBar();
    }

    /**
     * Hiding the adjust bar also hides the filter bar, because the two share the same
     * FilterBarHelper area. stopParamBar follows the same rule for the parameter bar.
     */
    private void stopAdjustBar() {
        filterBarHelper.hideFilterBar();
        filterBarHelper.hideAdjustBar();
    }

    private void stopParamBar() {
        filterBarHelper.hideFilterBar();
        filterBarHelper.hideParamBar();
    }

    private void stopTouchHelper() {
        bottomBarHelper.hide();
    }

    /**
     * Each enter*Mode method hides the other helpers, shows its own, sets touch for stickers and
     * topics and the touch-to-show-original flag, then re-fits the preview. Touch mode keeps the
     * contrast button visible.
     */
    private void enterTouchMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopAdjustBar();
        stopTopicHelper();
        bottomBarHelper.show();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1572");
    }

    /**
     * Crop needs the rendered image, so the UI is switched only after the output bitmap arrives.
     * If the active tool is among the processor's used tools, no separate original is passed to
     * the crop helper; otherwise the unfiltered input goes with it.
     */
    private void enterCropMode() {
        imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(final Bitmap outputBitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageProcessor.getUsedTools()
                                          .contains(ProcessToolManager.getInstance().getActiveTool())) {
                            cropHelper.show(outputBitmap, null);
                        } else {
                            cropHelper.show(outputBitmap, imageProcessor.getInputBitmap());
                        }
                        hideToolBarButton.setVisibility(View.GONE);
                        needsRefresh = true;
                        stickerEditor.hideStickerPanel();
                        stickerEditor.hideFramePanel();
                        stopFilterBar();
                        stopAdjustBar();
                        stopTopicHelper();
                        stopTouchHelper();
                        stopEditHelper();
                        // Cropping turns off sticker and topic touch and touch-to-show-original,
                        // so gestures reach only the crop view.
                        stickerEditor.setTouchEnabled(false, false);
                        topicHelper.setTouchEnabled(false, false);
                        imageProcessor.setIsTouchToShowOriginal(false);
                        photoContrastButton.setVisibility(View.GONE);
                        EventLogger.log(ImageProcessingActivity.this, "1412");
                    }
                });
            }
        });
    }

    /**
     * The sticker panel hides the contrast button. onSwitched also calls this method directly when
     * the sticker tool is already selected.
     */
    private void enterStickerMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.showStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopAdjustBar();
        stopTopicHelper();
        stopTouchHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1127");
    }

    /**
     * Effect mode stops the filter bar before showing the effect bar, so only one of the two
     * FilterBarHelper bars is visible.
     */
    private void enterEffectMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopTouchHelper();
        filterBarHelper.showEffectBar();
        stopTopicHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        Map<String, String> map = new HashMap<>();
        map.put("edit", "mirror");
        EventLogger.log(this, "1613", map);
    }

    private void enterFilterMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopTouchHelper();
        filterBarHelper.showFilterBar();
        stopTopicHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1124");
    }

    /**
     * stopAdjustBar hides the filter bar as well, and the adjust bar is shown again right after.
     */
    private void enterAdjustMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopAdjustBar();
        filterBarHelper.showAdjustBar();
        stopTopicHelper();
        stopTouchHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1131");
    }

    /**
     * In topic mode stickers can be touched but the second touch flag is false, while topics keep
     * both flags on. The contrast button is hidden.
     */
    private void enterTopicMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopAdjustBar();
        topicHelper.show();
        stopTouchHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, false);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(false);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1413");
    }

    /**
     * Edit mode, like text mode, hides the bars, shrinks the preview to reducedFrameHeight and is
     * left through the cancel/confirm buttons.
     */
    private void enterEditMode() {
        hideToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.hideFramePanel();
        stopFilterBar();
        stopAdjustBar();
        stopTopicHelper();
        stopTouchHelper();
        editHelper.show();
        hideToolBarButton.setVisibility(View.GONE);
        stickerEditor.setTouchEnabled(true, false);
        topicHelper.setTouchEnabled(true, false);
        imageProcessor.setIsTouchToShowOriginal(false);
        photoContrastButton.setVisibility(View.GONE);
        previewFrame.resize(screenWidth, reducedFrameHeight);
        applyImageSize(screenWidth, reducedFrameHeight);
        adjustPreviewTop(2, true);
        EventLogger.log(this, "1417");
    }

    /**
     * Frame mode shows the frame panel and hides the sticker panel, the opposite of
     * enterStickerMode.
     */
    private void enterFrameMode() {
        showToolBars();
        cropHelper.hide();
        stickerEditor.hideStickerPanel();
        stickerEditor.showFramePanel();
        stopFilterBar();
        stopAdjustBar();
        stopTopicHelper();
        stopTouchHelper();
        stopEditHelper();
        stickerEditor.setTouchEnabled(true, true);
        topicHelper.setTouchEnabled(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
        EventLogger.log(this, "1418");
    }

    /**
     * 展示顶部和底部工具条
     */
    private void showToolBars() {
        // The cancel/confirm bottom bar is hidden whenever the main bars come back. The preview
        // returns to the normal bounds and centring.
        topBar.setVisibility(View.VISIBLE);
        bottomMenuView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        previewFrame.resize(screenWidth, framePreviewHeight);
        adjustPreviewTop(0, true);
    }

    private void hideToolBars() {
        topBar.setVisibility(View.GONE);
        bottomMenuView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog() {
        // The dialog is created once and cannot be cancelled, so the user waits until
        // saveAndUpload dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void exitEditor() {
        Bundle bundle = new Bundle();
        // From upload, the picture list saved by backup() is restored and the upload screen
        // reopens with its message fields. In any other case edits would be lost, so the user
        // confirms first.
        if (fromUpload) {
            Intent intent = new Intent(this, CameraUploadActivity.class);
            picManager.restore();
            bundle.putString("PIC_UPLOAD_MESSAGE", uploadMessage);
            bundle.putString("PIC_MESSAGE_NUM", messageNum);
            bundle.putBoolean("PIC_FROM_UPLOAD", fromUpload);
            bundle.putInt("FROM", fromSource);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showExitConfirmDialog();
        }
    }

    /*
     * 退出编辑时提示用户 是否清空编辑内容，离开界面
     */
    private void showExitConfirmDialog() {
        // Confirming discards the edit session. Camera-sourced sessions (FROM 1) first make sure
        // the main tab exists and return to the camera. The cache directory is deleted on a
        // background task, and drafts, the sticker library state, the bitmap cache and the picture
        // list are cleared before finishing.
        ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.finish_image_process), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                if (fromSource == 1) {
                    if (!CommonUtils.isMainTabAlive(ImageProcessingActivity.this)) {
                        MainTabActivity.start(ImageProcessingActivity.this);
                    }
                    CommonUtils.backToCamera(ImageProcessingActivity.this);
                }
                // 清空cache
                TaskExecutor.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected Object doInBackground(Object[] params) throws IOException, ApiException {
                        FileUtils.deleteFile(FileUtils.CACHE_PATH);
                        return null;
                    }
                });

                DraftManager.clear();
                StickerLibraryActivity.reset();
                BitmapCache.getInstance().clear();
                picManager.clear();
                finish();
            }
        });

        dlg.setCancelText(getString(R.string.share_cancel));
        dlg.setConfirmText(getString(R.string.share_ok));
        dlg.show();
    }

    /**
     * Scales uniformly by the smaller of the two ratios so the result fits inside the bounds and
     * may be enlarged. For example, 2000x1000 into 1080x1469 gives min(0.54, 1.469) = 0.54, which
     * is 1080x540. A null source returns null.
     */
    private Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {
        if (null == source) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        float widthScale = maxWidth * 1.0f / w;
        float heightScale = maxHeight * 1.0f / h;
        float scale = (widthScale > heightScale ? heightScale : widthScale);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Records the tool and moves the menu highlight when the adapter exists. No enter*Mode method
     * runs, so a tool chosen from an intent only takes effect when the user taps it or the code
     * calls one.
     */
    private void selectTool(int position) {
        currentTool = position;
        if (null != menuAdapter && menuAdapter.getCurrentSelectedItem() != position) {
            menuAdapter.setCurrentSelectedItem(currentTool);
        }
    }

    /**
     * Waits for the next layout of the preview, then replaces the processor input with its current
     * bitmap scaled to fit width by height and re-applies the filter group. The listener removes
     * itself so it runs once per call.
     */
    private void applyImageSize(final int width, final int height) {
        previewFrame.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < 16) {
                                previewFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                previewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            Bitmap originalBitmap = imageProcessor.getInputBitmap();
                            Bitmap scaledBitmap = scaleBitmap(originalBitmap, width, height);
                            imageProcessor.setImageBitmap(scaledBitmap);
                            imageProcessor.refreshGroupFilter();
                        }
                    });
    }

    public void hideLoadingTip() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        if (resLoadTipLayout != null) {
            resLoadTipLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingTip(boolean withText) {
        // The tip views are looked up only when first needed, and the icon animation is restarted
        // on every call.
        if (loadingIcon == null) {
            loadingIcon = (ImageView) findViewById(R.id.processing);
        }
        if (resLoadTipLayout == null) {
            resLoadTipLayout = (LinearLayout) findViewById(R.id.res_load_tip_layout);
        }
        if (loadingText == null) {
            loadingText = (TextView) findViewById(R.id.loading_text);
        }
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tool_deal_delay));
        resLoadTipLayout.setVisibility(View.VISIBLE);
        if (withText) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }
    }

    // 底部菜单选中处理
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position, Object item) {
        // Any tap clears pendingAction. A tap on the item the adapter still reports as selected
        // collapses all tools when needsRefresh is false, except for tools 6 and 7, which re-enter
        // with firstClick false.
        pendingAction = 0;
        currentTool = position;
        filterBarHelper.hideAdjustBar();
        filterBarHelper.hideParamBar();
        boolean firstClick = true;
        // 再次点击当前选中的工具时收起工具栏
        if (menuAdapter.getCurrentSelectedItem() == position && !needsRefresh) {
            if (currentTool != 6 && currentTool != 7) {
                hideAllTools();
                return;
            }
            firstClick = false;
        }
        needsRefresh = false;
        switch (position) {
        case 0:
            enterTouchMode();
            break;
        case 1:
            enterStickerMode();
            break;
        case 2:
            enterFilterMode();
            break;
        case 3:
            enterEffectMode();
            break;
        case 4:
            enterAdjustMode();
            break;
        case 5:
            enterCropMode();
            break;
        case 6:
            enterTextStickerMode(firstClick);
            break;
        case 7:
            enterEditMode();
            break;
        case 8:
            enterFrameMode();
            break;
        case 9:
            enterTopicMode();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 goes to the topic helper. Code 6 returns added pictures: they are
        // appended, the view switches to the first new one without reload, and their bitmaps go
        // into the cache. Other codes reach the sticker editor only with RESULT_OK.
        if (requestCode == 4) {
            topicHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 6) {
            if (data != null) {
                int picNum = addPicsFromIntent(data);
                toolStateHelper.setReload(false);
                toolStateHelper.switchTo(picManager.size() - picNum);
                BitmapCache.getInstance().addPhotos(publishPhotos, picManager.size() - picNum);
            }
        } else if (resultCode == RESULT_OK) {
            stickerEditor.handleActivityResult(requestCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        if (fromSource != 1) {
            toolStateHelper.setReload(true);
            toolStateHelper.switchTo(currentPicPosition);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPicEvent event) {
        // State 1 returns from the upload screen: the picture list is backed up, upload fields are
        // read, and the view switches to PIC_POSITION. State 2 clears fromUpload and state 3
        // finishes the screen.
        switch (event.getState()) {
        case 1: {
            fromUpload = true;
            pendingEdit = false;
            skipCacheClear = false;
            Bundle bundle = event.getBundle();
            if (bundle != null) {
                if (bundle.getInt("FROM", 3) == 4) {
                    fromSource = 4;
                }
                fromSource = bundle.getInt("FROM", 4);
                picManager.backup();
                uploadMessage = bundle.getString("PIC_UPLOAD_MESSAGE");
                messageNum = bundle.getString("PIC_MESSAGE_NUM");
                sharePlatforms = (ArrayList<ShareState>) bundle.getSerializable("PIC_PLATFORM");
                location = (LocationModel) bundle.getSerializable("PIC_LOCATION");
                extraBundle = bundle;
                toolStateHelper.setReload(true);
                toolStateHelper.switchTo(bundle.getInt("PIC_POSITION"));
                // While text editing over a frame, the bitmap from before the frame was created is
                // put back into the processor, the edit helper and the cache for the current
                // picture.
                if (stickerEditor.hasFrame() && currentTool == 6) {
                    Bitmap bitmapBeforeCreate = stickerEditor.getFrameView().getBitmapBeforeCreate();
                    imageProcessor.setImageBitmap(bitmapBeforeCreate);
                    imageProcessor.clearDehazeAndEnhanzeCache();
                    imageProcessor.refreshGroupFilter();
                    editHelper.setBitmap(bitmapBeforeCreate);
                    BitmapCache.getInstance().putBitmap(bitmapBeforeCreate, picManager.getCurrent().getPhotoInfo());
                }
                // The mask stays up when the requested picture differs from the current one, until
                // onSwitched lifts it after the new bitmap loads.
                if (bundle.getInt("PIC_POSITION") != PhotoManager.getInstance().getCurrentPosition()) {
                    maskView.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
        case 2:
            fromUpload = false;
            break;
        case 3:
            finish();
            break;
        default:
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProcessStickerLocateEvent event) {
        // Points the sticker editor at a sticker chosen elsewhere, for example in the sticker
        // library.
        JsonSPMixed spMixed = event.getSpMixed();
        JsonSticker sticker = event.getSticker();
        stickerEditor.locateSticker(spMixed, sticker);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowStickerPackageEvent event) {
        String stickerPackageId = event.getStickerPackageId();
        stickerEditor.showStickerPackage(stickerPackageId, event.getStickerId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitEditor, which returns to upload or asks before discarding, and the
        // key is consumed so the default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEditor();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
