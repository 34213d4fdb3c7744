/*
 * Runs the photo editing screen. It collects the pictures and any preset filter, sticker and tag
 * settings from the launching intent, a deep-link URI or saved state, then loads the current
 * picture from ImageCache into a FastImageProcess preview. Each bottom-menu tap stores its
 * position in currentMode and routes to a method that shows one helper panel, hides the others,
 * and then resizes and shifts the preview. The helpers built in initViews report back through
 * callbacks, and most layout changes wait for a one-shot global-layout listener before the bitmap
 * is set again and the group filter is re-rendered. pendingAction decides whether a delayed
 * refresh ends in saveAndUpload, an editor reload or nothing. EventBus events from other screens
 * switch the upload state or finish the screen, and picture state lives in the shared
 * PublishController and ImageCache.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.exception.JsonParseException;
import com.sina.weibocamera.controller.ActionLogger;
import com.sina.weibocamera.controller.ControllerHub;
import com.sina.weibocamera.controller.EffectController;
import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.controller.PublishController;
import com.sina.weibocamera.controller.ResumeController;
import com.sina.weibocamera.controller.StickerController;
import com.sina.weibocamera.controller.resource.ResService;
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
import com.sina.weibocamera.ui.activity.helper.AdjustHelper;
import com.sina.weibocamera.ui.activity.helper.CropHelper;
import com.sina.weibocamera.ui.activity.helper.EditorHelper;
import com.sina.weibocamera.ui.activity.helper.FilterHelper;
import com.sina.weibocamera.ui.activity.helper.FrameHelper;
import com.sina.weibocamera.ui.activity.helper.MaskHelper;
import com.sina.weibocamera.ui.activity.helper.ProcessHelper;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.activity.sticker.StickerLibraryActivity;
import com.sina.weibocamera.ui.adapter.ImageProcessingMenuAdapter;
import com.sina.weibocamera.ui.adapter.ItemClickListener;
import com.sina.weibocamera.ui.view.FrameView;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.ui.view.dialog.LoadingDialog;
import com.sina.weibocamera.ui.view.callback.CropCallback;
import com.sina.weibocamera.ui.view.crop.CropView;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.Logger;
import com.sina.weibocamera.utils.MessageScheduler;
import com.sina.weibocamera.utils.ThreadHandler;
import com.sina.weibocamera.utils.TimeUtils;
import com.sina.weibocamera.utils.image.ImageCache;
import com.sina.weibocamera.utils.image.ImageSaver;
import com.sina.weibocamera.utils.task.BackgroundTask;
import com.sina.weibocamera.utils.task.TaskExecutor;
import com.weibo.fastimageprocessing.FastImageProcess;
import com.weibo.fastimageprocessing.FastImageProcessingView;
import com.weibo.fastimageprocessing.input.ImageResourceInput;
import com.weibo.fastimageprocessing.output.BitmapOutput;
import com.weibo.fastimageprocessing.util.STUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片处理界面
 */
public class ImageProcessActivity extends BaseActivity implements ItemClickListener,
        Thread.UncaughtExceptionHandler {

    /**
     * The MODE_ values serve both as menu positions and as mode ids. onItemClick copies the tapped
     * adapter position straight into currentMode, and setMode selects that same index in the
     * adapter, so their order has to match the menu items. onItemClick sends MODE_FILTER to
     * enterCropMode and MODE_CROP to enterFilterMode.
     */
    private static final int MODE_FILTER = 0;
    private static final int MODE_STICKER = 1;
    private static final int MODE_ADJUST = 2;
    private static final int MODE_MIRROR = 3;
    private static final int MODE_PATHWAY = 4;
    private static final int MODE_ORIGINAL = 5;
    private static final int MODE_CROP = 6;
    private static final int MODE_FRAME = 7;
    private static final int MODE_F_CROP = 8;
    private static final int MODE_TEXT = 9;

    /**
     * Comes from the "FROM" extra, default 3. The value 1 makes the exit dialog return to the main
     * tab and finish the stack. The value 2 makes saveAndUpload forward the topic extras. The
     * value is always passed on to CameraUploadActivity and to EditorHelper.
     */
    private int fromSource;

    /**
     * Index into PublishController's picture list. It comes from PIC_POSITION, from the urlindex
     * query, or from the first newly added picture, and the last of these in handleIntent wins.
     * initViews makes it the current position.
     */
    private int picPosition = 0;//图片所在列表的位置

    /**
     * 待处理的原图
     */
    private Uri picUri;

    /**
     * 话题id
     */
    private String topicId;

    /**
     * 话题名称
     */
    private String topicTag;

    /**
     * 贴纸id
     */
    private String stickerIds;

    /**
     * 滤镜参数
     */
    private int filterId;
    /**
     * Strength that goes with filterId, 100 when the extra is absent. In onCreate, an id above
     * 1000000 goes to applyMirrorFilter and any other positive id goes to applyFilter. Zero or -1
     * applies nothing and lets the camera filter fields be tried instead.
     */
    private int filterLength;

    /**
     * 相机贴纸信息
     */
    private ArrayList<JsonSticker> stickers;
    /**
     * These three lists run parallel to stickers by index. The restore loop in onCreate reads
     * entry i of each non-null list for sticker i, so any list that is present must be at least as
     * long as stickers.
     */
    private ArrayList<Boolean> stickerFlips;
    private ArrayList<String> stickerTexts;
    private ArrayList<float[]> stickerMatrices;

    /**
     * 合并标记信息
     */
    private String mergeStickerIds;
    /**
     * Like mergeTags, these are read from the intent or saved state and written back in
     * onSaveInstanceState, so they survive a process restart.
     */
    private String mergeFrameId;
    private String mergeWatermarkId;
    private ArrayList<JsonPicTag> mergeTags;

    /**
     * 相机滤镜
     */
    private int cameraFilterId;
    /**
     * Used only when filterId is not positive. onCreate then applies the camera filter with the
     * same mirror threshold of 1000000.
     */
    private int cameraFilterLength;

    /**
     * 多选图片组信息
     */
    private ArrayList<JsonPublishPhoto> publishPhotos;

    /**
     * 多选的图片路径
     */
    private String[] picUrls;

    /**
     * Created on first use and made non-cancelable. It is shown by the next button and dismissed
     * by saveAndUpload just before the upload screen starts.
     */
    private LoadingDialog progressDialog;

    /**
     * 当前图片处理模式
     */
    private int currentMode = MODE_STICKER;

    /**
     * Renders the preview from an input bitmap and a group filter. After any change to the input
     * bitmap, padding or filters, the code calls refreshGroupFilter to redraw.
     */
    private FastImageProcess imageProcessor;
    private ProcessHelper processHelper;

    /**
     * Publish state handed back to CameraUploadActivity. It is filled from an EditPicEvent in
     * state 1 or from the intent's "bundle" extra. When picBundle is still null at save or back
     * time, a new bundle is built from uploadMessage, picLocation, messageNum and uploadPlatforms.
     */
    private Bundle picBundle;
    private String uploadMessage;
    private String messageNum;
    private LocationModel picLocation;
    private ArrayList<ShareState> uploadPlatforms;
    private PublishController picController;

    /**
     * Computed once in initViews from the display metrics. frameHeightFull leaves room for top
     * bar, adjust area and bottom bar; frameHeightShort drops the top bar; frameHeightMax
     * subtracts a fixed 97 dp.
     */
    private int screenWidth;
    private int frameHeightFull;
    private int frameHeightShort;
    private int frameHeightMax;

    /**
     * Covers the preview while a picture loads or a crop is applied. Load listeners hide it 300 ms
     * after the bitmap arrives.
     */
    private View processingMask;
    private PreviewFrameLayout previewLayout;

    /**
     * showEditBars shows the menu list and hides this other bar. hideEditBars does the reverse for
     * the modes that use the cancel and ok buttons.
     */
    private View bottomBarLayout;
    private RecyclerView bottomBarList;
    private View topBar;
    /**
     * A click toggles the layout panel in MODE_CROP. In any other mode it leaves edit mode and
     * hides itself.
     */
    private ImageView hideToolBarButton;
    /**
     * While pressed it disables the group filter so the unfiltered picture shows, and releasing it
     * re-renders.
     */
    private ImageView photoContrastButton;
    private ImageView cancelButton;
    private ImageView okButton;

    private ImageProcessingMenuAdapter menuAdapter;

    private CropHelper cropHelper;
    private FilterHelper filterHelper;
    private FrameHelper frameHelper;
    private MaskHelper maskHelper;
    private AdjustHelper adjustHelper;
    private EditorHelper editorHelper;
    private FrameView frameView;

    /**
     * Set by exitEditMode and showOriginalFilters. While true, tapping the already selected menu
     * item re-enters that mode instead of closing it.
     */
    private boolean needsRefresh;
    /**
     * True while editing for the upload screen. Back then restores the backed-up pictures and
     * returns to CameraUploadActivity instead of showing the exit dialog.
     */
    private boolean fromUpload = false;
    private boolean fromEdit = false;

    /**
     * Values of pendingAction, where 0 means nothing is pending. onItemClick and saveAndUpload
     * reset it to 0. In the crop callback, 0 leads to generating and saving the picture, and
     * CANCEL_EDIT leads to doing nothing.
     */
    private static final int PENDING_SAVE = 1;

    private static final int NEED_EDIT = 2;

    private static final int CANCEL_EDIT = 3;

    /**
     * Set just before the upload screen starts. While it is true, onSaveInstanceState skips
     * persisting ImageCache. It is reset in onCreate and on an EditPicEvent in state 1.
     */
    private boolean saving = false;

    // 裁切状态
    private boolean cropped = false;

    /**
     * The loading-tip views are looked up lazily in showLoadingTip. hideLoadingTip null-checks
     * them because it can run before the first show.
     */
    private LinearLayout loadTipLayout;

    private ImageView loadingIcon;

    private TextView loadingText;

    /**
     * Each field holds the handle returned by a controller load. Before a new load of the same
     * kind replaces it, f() is called on the previous non-null handle, and onDestroy does the same
     * for every non-null handle.
     */
    private com.garlavik.library.a.c.b.h keywordStickerTask;
    private com.garlavik.library.a.c.b.h stickerTask;
    private com.garlavik.library.a.c.b.h filterTask;
    private com.garlavik.library.a.c.b.h effectTask;
    private com.garlavik.library.a.c.b.h defaultStickerTask;

    /**
     * Assigned only after initViews has built the helpers. onPause and onResume null-check it
     * because it stays null when the screen finishes early.
     */
    private ResumeController resumeController;

    /**
     * Schedules the delayed steps that order refreshes, saves and sticker restores after layout
     * passes.
     */
    private MessageScheduler delayHandler = new MessageScheduler();

    /**
     * One of PENDING_SAVE, NEED_EDIT, CANCEL_EDIT or 0. refreshAfterDelay and the crop listener
     * read it to decide what follows a re-render.
     */
    private int pendingAction = 0;

    /**
     * 返回拦截
     */
    private void showExitDialog() {
        // Cancel does nothing. Confirm optionally returns to the main tab, deletes the process and
        // temp directories in the background, clears the shared sticker, cache and publish state,
        // and finishes this screen.
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(R.string.finish_image_process), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // For source 1 the main tab is started if it is not alive, so finishAll does not
                // leave the user with no screen.
                if (fromSource == 1) {
                    if (!TimeUtils.isMainTabAlive(ImageProcessActivity.this)) {
                        MainTabActivity.start(ImageProcessActivity.this);
                    }
                    TimeUtils.finishAll(ImageProcessActivity.this);
                }
                // Deletion runs on TaskExecutor, and finish does not wait for it to complete.
                TaskExecutor.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected Object doInBackground(Object[] arg0) throws IOException, JsonParseException {
                        FileUtils.delete(FileUtils.DIR_PROCESS);
                        FileUtils.delete(FileUtils.DIR_TEMP);
                        return null;
                    }
                });

                // The shared singletons are cleared so the next editing session starts with no
                // stickers, cached bitmaps or pictures from this one.
                ResService.reset();

                StickerLibraryActivity.reset();
                ImageCache.getInstance().clear();
                picController.clear();
                finish();
            }
        });
        confirmDialog.setCancelText(getString(R.string.share_cancel));
        confirmDialog.setConfirmText(getString(R.string.share_ok));
        confirmDialog.show();
    }

    /**
     * Waits 200 ms, re-renders, then carries out pendingAction: PENDING_SAVE saves and uploads,
     * and NEED_EDIT reloads the current picture into the editor. CANCEL_EDIT and 0 do nothing
     * here. After another 50 ms, processHelper refreshes and the crop helper is completed.
     */
    private void refreshAfterDelay() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageProcessor.refreshGroupFilter();

                switch (pendingAction) {
                    case PENDING_SAVE:
                        saveAndUpload();
                        break;
                    case NEED_EDIT:
                        editorHelper.updatePicture(picController.getCurrent());
                        break;
                    default:
                        break;
                }

                // Nested so the processHelper refresh and cropHelper.complete happen 50 ms after
                // the pending action has started, not together with it.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processHelper.refresh();
                        cropHelper.complete();
                    }
                }, 50);
            }
        }, 200);
    }

    /**
     * Scales uniformly by the smaller of the two ratios so the whole bitmap fits inside width by
     * height, which can also enlarge a small bitmap. Example: 2000x1000 into 1080x1629 gives
     * ratios 0.54 and about 1.63, so scale 0.54 and 1080x540. A null bitmap returns null.
     */
    private Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {

        Bitmap resized = null;
        if (bitmap != null) {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            float scaleWidth = ((float) width) / bmpWidth;
            float scaleHeight = ((float) height) / bmpHeight;
            float scale = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resized = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                    bmpHeight, matrix, true);
        }
        return resized;
    }

    /**
     * Records the mode and selects the matching menu item only when it differs. It calls no enter
     * method itself.
     */
    private void setMode(int mode) {
        currentMode = mode;
        if (menuAdapter != null && menuAdapter.getCurrentSelectedItem() != mode) {
            menuAdapter.setCurrentSelectedItem(currentMode);
        }
    }

    /**
     * Registers a listener that removes itself on the next global layout of previewLayout, so it
     * runs once after the size change. It then scales the current input bitmap to fit previewWidth
     * by previewHeight, sets it back and re-renders. A null input leaves the preview untouched.
     */
    private void applyLayoutSize(final int previewWidth, final int previewHeight) {
        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                } else {
                    previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                }

                // The input is replaced by its fitted copy, so each call rescales whatever bitmap
                // is current at that moment.
                Bitmap bitmap = imageProcessor.getInputBitmap();
                bitmap = scaleBitmapToFit(bitmap, previewWidth, previewHeight);
                if (bitmap != null) {
                    imageProcessor.setImageBitmap(bitmap);
                    imageProcessor.refreshGroupFilter();
                }
            }
        });
    }

    /**
     * Picks the vertical space by processMode: MODE_FILTER gives frameHeightFull, MODE_ADJUST
     * gives frameHeightShort, MODE_STICKER gives frameHeightMax, and anything else gives 0,
     * meaning no offset. The size comes from frameView when a frame is applied, otherwise from the
     * input bitmap or the cached picture.
     */
    private void updatePreviewOffset(int processMode, boolean animatable) {
        float topMargin = 0;
        if (processMode == MODE_FILTER) {
            topMargin = frameHeightFull;
        } else if (processMode == MODE_ADJUST) {
            topMargin = frameHeightShort;
        } else if (processMode == MODE_STICKER) {
            topMargin = frameHeightMax;
        }
        int width;
        int height;
        if (processHelper.hasFrame()) {
            width = frameView.getFrameWidth();
            height = frameView.getFrameHeight();
        } else {
            Bitmap bitmap = imageProcessor.getInputBitmap();
            if (bitmap == null) {
                bitmap = ImageCache.getInstance().getBitmap(
                        picController.getCurrent().getPhotoInfo());
            }

            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                // With no bitmap at all the width is 0, and the check below then leaves the
                // preview where it is.
                width = height = 0;
            }
        }

        if (width != 0) {
            // Height the preview would have at full screen width. Example: screen 1080 and image
            // 1000x750 give 810. With topMargin 1343, the offset is (1343-810)/2 = 266.5. A
            // 750x1000 image gives 1440, which is clamped to 1343, so the offset is 0.
            int previewHeight = screenWidth * height
                    / width;

            float offset = 0;
            if (topMargin > 0) {
                if (previewHeight > topMargin) {
                    previewHeight = (int) topMargin;
                }

                if (width >= height) {
                    offset = (topMargin - previewHeight) / 2f;
                } else {
                    // 预览铺满时不偏移
                    if (!(previewHeight > topMargin)) {
                        offset = (topMargin - previewHeight) / 2f;
                    }
                }
            }

            // The animated path moves the view's y over 200 ms. The other path sets the rounded
            // offset as topMargin in the layout params.
            if (animatable) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(previewLayout, "y",
                        new float[] {
                                previewLayout.getY(), offset
                        });
                animator.setDuration(200L);
                animator.start();
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout
                        .getLayoutParams();
                params.topMargin = Math.round(offset);
                previewLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Reads the extras in order: FROM, the publish bundle, a PIC_INFO list that replaces all
     * pictures, new pictures through collectPictures, then topic, sticker, filter and merge
     * extras, and finally the deep-link data URI. Later steps override picPosition and filterId
     * set by earlier ones.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {

            fromSource = intent.getIntExtra("FROM", 3);

            picBundle = intent.getBundleExtra("bundle");

            // The picture list is backed up before editing so handleBackPressed can restore it
            // when returning to the upload screen.
            if (picBundle != null) {
                picController.backup();
                fromUpload = true;
                fromEdit = false;
            }
            // 获取图片发布信息
            ArrayList<JsonPublishPhoto> tempPics = (ArrayList<JsonPublishPhoto>) intent
                    .getSerializableExtra("PIC_INFO");
            // A non-empty PIC_INFO list clears and replaces the whole picture list. The log loop
            // only records each image URI.
            if (null != tempPics && tempPics.size() > 0) {
                picController.clear();
                for (int i = 0; i < tempPics.size(); i++) {
                    Log.e("trace", "读取暂存箱：" + (tempPics.get(i) == null ? null : tempPics.get(i)
                            .getImageUri()));
                }
                picController.addPhotos(tempPics);
                picPosition = intent.getIntExtra("PIC_POSITION", 0);
            }

            // Points editing at the first added picture. Example: 3 pictures plus 2 new ones gives
            // a count of 5, so position 5-2 = 3.
            int size = collectPictures(intent);
            if (size > 0) {
                // 重新标记编辑位置
                picPosition = (picController.getCount() - size);
                Map<String, String> params = new HashMap<String, String>();
                params.put("pic_num", "" + size);
                ActionLogger.logWithParams(this, "1571", params);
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
            Uri uri = intent.getData();
            // Deep-link parameters are used only with a logged-in account. Without one,
            // LeaderActivity is started, and this screen keeps its other extras.
            if (uri != null) {
                Logger.d("Process", "dealIntent:" + uri.toString());
                if (CameraApplication.instance != null && CameraApplication.instance.getAccount() != null) {

                    String urls = uri.getQueryParameter("urls");
                    String uri_string_arr_index = uri.getQueryParameter("urlindex");
                    String stickerids = uri.getQueryParameter("stickerids");
                    String filterid = uri.getQueryParameter("filterid");
                    uri.getQueryParameter("from");

                    // urls is a decoded, comma-separated list that replaces the picture list. An
                    // urlindex outside the list falls back to 0. Example: "a,b,c" with urlindex 5
                    // gives position 0.
                    if (!TextUtils.isEmpty(urls)) {
                        urls = Uri.decode(urls);
                        picUrls = urls.split(",");
                        picController.clear();
                        for (String picUrl : picUrls) {
                            picController.addPicture(picUrl, null);
                        }
                        picPosition = TimeUtils.parseInt(uri_string_arr_index);
                        if (picPosition < 0 || picPosition >= picUrls.length) {
                            picPosition = 0;
                        }
                        if (picUrls.length > 0) {
                            picUri = Uri.parse(picUrls[picPosition]);
                        }
                    }

                    // A filterid query parameter overrides the KEY_FILTER_ID extra. Text that
                    // cannot be parsed gives 0.
                    if (!TextUtils.isEmpty(filterid)) {
                        filterId = TimeUtils.toInt(filterid, 0);
                    }

                    // With no stickerids but with URLs or a filter, an id of 1000000 or more
                    // selects MODE_MIRROR and a lower one selects MODE_ADJUST. Otherwise,
                    // underscores in stickerids become commas, so "12_34" loads as "12,34" and is
                    // added as a sticker.
                    if ((picUrls != null && picUrls.length > 0 && TextUtils.isEmpty(stickerids))
                            || (picUrls == null && !TextUtils.isEmpty(filterid) && TextUtils
                                    .isEmpty(stickerids))) {
                        if (filterId >= 1000000) {
                            setMode(MODE_MIRROR);
                        } else {
                            setMode(MODE_ADJUST);
                        }
                    } else if (!TextUtils.isEmpty(stickerids)) {
                        String[] stickerArr = stickerids.split("_");
                        StringBuilder result = new StringBuilder();
                        for (int i = 0; i < stickerArr.length; i++) {
                            result.append(stickerArr[i]);
                            if (i != stickerArr.length - 1) {
                                result.append(",");
                            }
                        }
                        loadStickerById(result.toString(), true);
                    }
                } else {
                    LeaderActivity.start(this);
                }
            }
        }
    }

    /**
     * Ignores a null model or a negative id. loadPackages is given packageList to fill, and the
     * runnable then reads it. The first non-null package goes through applyStickerPackage, and an
     * empty list or a null first entry falls back to the sticker alone.
     */
    private void loadStickerPackage(final JsonSticker model) {
        if (model == null || model.getId() < 0) {
            return;
        }

        final List<JsonStickerPackage> packageList = new ArrayList<JsonStickerPackage>();
        if (stickerTask != null) {
            stickerTask.f();
        }

        stickerTask = StickerController.getInstance().loadPackages(model.getId() + "", new Runnable() {

            @Override
            public void run() {
                if (packageList.isEmpty()) {
                    applyStickerToMode(model);
                } else {
                    JsonStickerPackage stickerPackage = packageList.get(0);
                    if (stickerPackage != null) {
                        applyStickerPackage(model, stickerPackage);
                    } else {
                        applyStickerToMode(model);
                    }
                }
            }
        }, packageList);
    }

    /**
     * Uses the sticker's style, or the package's category id when the style is null, and wraps the
     * package as a type-2 JsonSPMixed. Style "15" goes to MODE_CROP, "5" and "2" go to
     * MODE_F_CROP, and every other style, including null, goes to MODE_STICKER.
     */
    private void applyStickerPackage(final JsonSticker model, JsonStickerPackage stickerPackage) {
        String style = model.getStyle();

        if (style == null) {
            style = stickerPackage.getCatId();
        }

        JsonSPMixed sticker = new JsonSPMixed();
        sticker.setType(2); // 贴纸包
        sticker.setStickerPackage(stickerPackage);
        sticker.setIconUrl(stickerPackage.getIconUrl());
        if ("15".equals(style)) {
            setMode(MODE_CROP);
            processHelper.showLayoutSticker(sticker, model);
        } else if (!"5".equals(style) && !"2".equals(style)) {
            setMode(MODE_STICKER);
            processHelper.showSticker(sticker, model);
        } else {
            setMode(MODE_F_CROP);
            processHelper.showDynamicSticker(sticker, model);
        }
    }

    /**
     * Only the first loaded sticker is used. Style "15" switches to MODE_CROP and shows it as a
     * layout sticker. Other styles look up the sticker's package. addToSticker is false when the
     * sticker was already restored, so it is only shown and not added a second time.
     */
    private void loadStickerById(String stickerId, final boolean addToSticker) {
        final List<JsonSticker> stickerList = new ArrayList<JsonSticker>();
        if (keywordStickerTask != null) {
            keywordStickerTask.f();
        }
        keywordStickerTask = StickerController.getInstance().loadStickers(stickerId, new Runnable() {
            @Override
            public void run() {
                if (!stickerList.isEmpty()) {
                    JsonSticker sticker = stickerList.get(0);
                    if (sticker.getStyle() != null
                            && sticker.getStyle().equals("15")) {
                        if (currentMode != MODE_CROP) {
                            setMode(MODE_CROP);
                        }

                        if (addToSticker) {
                        processHelper.addLayoutSticker(sticker);
                        }
                        applyStickerToMode(sticker);
                    } else {
                        if (addToSticker) {
                        processHelper.addSticker(sticker, false, false);
                        }
                        loadStickerPackage(sticker);
                    }
                }
            }
        }, stickerList);
    }

    /**
     * URI_ARRAY takes priority over the single URI extra. Both are added with the original and
     * changed URIs, and publishPhotos is rebuilt from the added entries. The return value is the
     * number of URIs requested, which callers use to find the first new picture.
     */
    private int collectPictures(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("URI_ARRAY");
        Uri originalUri = intent.getParcelableExtra("KEY_PIC_ORIGINAL");
        Uri changedUri = intent.getParcelableExtra("KEY_PIC_CHANGE");
        // picUri is overwritten by the "URI" extra on every call, even with null.
        picUri = intent.getParcelableExtra("URI");
        ArrayList<DestPic> destPics = new ArrayList<DestPic>();
        int size = 0;
        if (uris != null && uris.size() > 0) {
            size = uris.size();
            ArrayList<DestPic> temp = picController.addUris(uris, originalUri, changedUri);
            if (temp != null && temp.size() > 0) {
                destPics.addAll(temp);
            }
        } else if (picUri != null) {
            destPics.add(picController.addUri(picUri, originalUri, changedUri));
            size = 1;
        }
        publishPhotos = new ArrayList<JsonPublishPhoto>();
        for (DestPic temp : destPics) {
            publishPhotos.add(temp.getPhotoInfo());
        }

        boolean byCamera = intent.getBooleanExtra("KEY_PIC_ADD_BY_CAMERA", false);
        // Camera pictures store the camera filter, id default -1 and length 100, on the first
        // newly added picture only.
        if (size > 0 && byCamera) {
            // 相机贴纸
            ArrayList<JsonSticker> stickers = (ArrayList<JsonSticker>) intent
                    .getSerializableExtra("KEY_STICKERS");
            // 相机贴纸矩阵
            ArrayList<float[]> matrices = (ArrayList<float[]>) intent
                    .getSerializableExtra("KEY_MATRIX");
            // 相机贴纸翻转
            ArrayList<Boolean> flips = (ArrayList<Boolean>) intent
                    .getSerializableExtra("KEY_FLIP");
            // 相机贴纸文字
            ArrayList<String> texts = (ArrayList<String>) intent
                    .getSerializableExtra("KEY_TEXT");

            String mergeStickerIds = intent.getStringExtra("KEY_MERGE_STICKER_IDS");
            String mergeFrameId = intent.getStringExtra("KEY_MERGE_FRAME_ID");
            String mergeWatermarkId = intent.getStringExtra("KEY_MERGE_WATERMARK_ID");
            ArrayList<JsonPicTag> mergeTags = (ArrayList<JsonPicTag>) intent
                    .getSerializableExtra("KEY_MERGE_TAGS");

            // 相机滤镜
            int cameraFilterId = intent.getIntExtra("KEY_CAMERA_FILTER_ID", -1);
            int cameraFilterLength = intent
                    .getIntExtra("KEY_CAMERA_FILTER_LENGTH", 100);

            int index = picController.getCount() - size;
            picController.getPicture(index).saveFilterTool(cameraFilterId, cameraFilterLength);
        }

        return size;
    }

    /**
     * Scales by the larger ratio so the bitmap covers width by height, then cuts the centred
     * window. Example: 1000x1000 to 1080x1620 gives ratios 1.08 and 1.62, so scale 1.62 makes
     * 1620x1620, and the cut starts at x 270, y 0.
     */
    private Bitmap cropBitmapCenter(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scale;
        if ((width * 1f / bitmapWidth) > (height * 1f / bitmapHeight)) {
            scale = (width * 1f / bitmapWidth);
        } else {
            scale = (height * 1f / bitmapHeight);
        }
        // Create matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);

        int paddingX = (scaleBitmap.getWidth() - width) / 2;
        int paddingY = (scaleBitmap.getHeight() - height) / 2;

        Bitmap result = Bitmap.createBitmap(scaleBitmap, paddingX, paddingY, width, height);
        return result;
    }

    /**
     * Loads the stickers for the fixed id "-1", cancelling any earlier such load, and adds only
     * the first result without marking it.
     */
    private void loadDefaultSticker() {
        final List<JsonSticker> stickerList = new ArrayList<JsonSticker>();
        if (defaultStickerTask != null) {
            defaultStickerTask.f();
        }
        defaultStickerTask = StickerController.getInstance().loadStickers("-1", new Runnable() {
            @Override
            public void run() {
                if (!stickerList.isEmpty()) {
                    JsonSticker sticker = stickerList.get(0);
                    processHelper.addSticker(sticker, false, false);
                }
            }
        }, stickerList);
    }

    /**
     * Wraps the sticker itself as a type-1 JsonSPMixed and routes by style in the same way as
     * applyStickerPackage. Only the "15" branch avoids setting MODE_CROP again when it is already
     * current.
     */
    private void applyStickerToMode(JsonSticker model) {
        String style = model.getStyle();

        JsonSPMixed sticker = new JsonSPMixed();
        sticker.setIconUrl(model.getIconUrl());
        sticker.setType(1); // 普通贴纸
        sticker.setSticker(model);

        if ("15".equals(style)) {
            if (currentMode != MODE_CROP) {
                setMode(MODE_CROP);
            }
            processHelper.showLayoutSticker(sticker, model);
        } else if (!"5".equals(style) && !"2".equals(style)) {
            setMode(MODE_STICKER);
            processHelper.showSticker(sticker, model);
        } else {
            setMode(MODE_F_CROP);
            processHelper.showDynamicSticker(sticker, model);
        }

    }

    /**
     * Reached from the MODE_CROP menu position. It swaps the menu for the cancel and ok bar, hides
     * all other panels and shows the frame-layout panel. Image touches are partly disabled, and
     * the preview is limited to frameHeightShort and placed in the MODE_ADJUST space.
     */
    private void enterFilterMode(boolean showLoading) {
        hideEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        resetFilterBar();

        hideFrameHelper();
        hideAdjustHelper();
        hideTouchHelper();

        processHelper.showFrameLayoutPanel(showLoading);
        hideToolBarButton.setVisibility(View.GONE);
        processHelper.setTouchState(true, false);
        adjustHelper.setTouchState(true, false);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        // The max size is set first, so the bitmap rescale in applyLayoutSize runs after the
        // relayout this change causes.
        previewLayout.setMaxSize(screenWidth, frameHeightShort);
        applyLayoutSize(screenWidth, frameHeightShort);
        updatePreviewOffset(MODE_ADJUST, true);
        ActionLogger.log(this, "1127");
    }

    /**
     * Starts the filter load and the effect load, each cancelling its previous task first. Both
     * callbacks reload the filter list, so it can reload twice.
     */
    private void loadStickerIcons() {
        if (filterTask != null) {
            filterTask.f();
        }

        filterTask = FilterController.getInstance().load(new Runnable() {
            @Override
            public void run() {
                filterHelper.reloadFilters();
            }
        });

        if (effectTask != null) {
            effectTask.f();
        }
        effectTask = EffectController.getInstance().load(new Runnable() {
            @Override
            public void run() {
                filterHelper.reloadFilters();
            }
        });
    }

    /**
     * Re-renders, then asks for the output bitmap asynchronously. On the UI thread it makes a
     * mutable ARGB_8888 copy of the output, or of the input when the output is null, marks the
     * frame applied, refills a missing input from the cache, and hands both bitmaps to frameView.
     */
    private void captureFrameForSticker(final JsonSticker sticker) {
        imageProcessor.refreshGroupFilter();
        imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap output = bitmap == null ? imageProcessor.getInputBitmap().copy(
                                Bitmap.Config.ARGB_8888, true) : bitmap.copy(
                                        Bitmap.Config.ARGB_8888, true);
                        processHelper.setFrameApplied(true);
                        if (imageProcessor.getInputBitmap() == null) {
                            Bitmap inputBitmap = ImageCache.getInstance().getBitmap(
                                    PublishController.getInstance().getCurrent().getPhotoInfo());
                            imageProcessor.setImageBitmap(inputBitmap);
                        }
                        frameView.setBitmaps(imageProcessor.getInputBitmap(), output);
                        // In MODE_CROP without a pending crop, the frame is set but not played.
                        // Otherwise, cropped is cleared and frameView plays after 200 ms.
                        if (currentMode == MODE_CROP && !cropped) {

                        } else {
                            if (cropped) {
                                cropped = false;
                            }

                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frameView.play();
                                }
                            }, 200);
                        }
                    }
                });
            }
        });
    }

    /**
     * Measures the screen and creates FastImageProcess and the helpers in dependency order, then
     * loads the current picture and wires every button. If ImageCache has no bitmap for the
     * picture, the screen finishes and no helper after filterHelper is created.
     */
    private void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example on a 1080x1920 screen at density 3, if dpToPx(42) gives 126: adjustHeight =
        // 3240/16 = 202 in integer division, plus 84, which is 286. frameHeightFull is
        // 1920-126-286-165 = 1343, frameHeightShort is 1469, and frameHeightMax is 1920-291 =
        // 1629.
        int adjustHeight = Math.round(screenWidth * 3 / 16
                + DensityUtils.getDensity(this) * 28);
        int topBarHeight = (int) DensityUtils.dpToPx(42);
        int bottomBarHeight = (int) DensityUtils.dpToPx(55);
        frameHeightFull = screenHeight - topBarHeight - adjustHeight
                - bottomBarHeight;
        frameHeightShort = screenHeight - adjustHeight
                - bottomBarHeight;
        frameHeightMax = Math.round(screenHeight
                - DensityUtils.dpToPx(97));

        FastImageProcessingView displayView = (FastImageProcessingView) findViewById(R.id.processing_view);
        processingMask = findViewById(R.id.processing_view_mask);

        imageProcessor = new FastImageProcess(this, displayView);
        imageProcessor.setFitXY(false);

        // The callbacks read currentMode and hideToolBarButton at call time, so they reflect the
        // mode active when the helper calls back.
        filterHelper = new FilterHelper(this, new FilterHelper.Callback() {
            @Override
            public void onLoadingStart() {
                showLoadingTip(false);
            }

            @Override
            public void onLoadingFinish() {
                hideLoadingTip();
            }

            @Override
            public void showToolBarToggle() {
                hideToolBarButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideToolBarToggle() {
                hideToolBarButton.setVisibility(View.GONE);
            }

            @Override
            public boolean isMirrorMode() {
                return currentMode == MODE_MIRROR;
            }

            @Override
            public boolean isAdjustMode() {
                return currentMode == MODE_ADJUST;
            }

            @Override
            public FastImageProcess getImageProcess() {
                return imageProcessor;
            }
        });

        // The current position is set before ImageCache.init is handed the picture list and that
        // position.
        picController.setCurrentPosition(picPosition);

        ImageCache.getInstance().init(picController.getPictures(), picController.getCurrentPosition());
        Bitmap bitmap = ImageCache.getInstance().getBitmap(
                picController.getPicture(picPosition).getPhotoInfo());
        if (bitmap == null) {
            finish();
        } else {
            // Loads the picture capped at the application's maximum image size and hides the mask
            // 300 ms after the bitmap is loaded.
            imageProcessor.loadImage(bitmap,
                    new ImageResourceInput.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            processingMask.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processingMask.setVisibility(View.INVISIBLE);
                                }
                            }, 300);
                        }
                    }, CameraApplication.instance.getImageMaxWidth(),
                    CameraApplication.instance.getImageMaxHeight());
            previewLayout = (PreviewFrameLayout) findViewById(R.id.frame);
            // The ratio is width over height, for example 4000x3000 gives 1.333, and it is bounded
            // by screenWidth and frameHeightMax.
            previewLayout.setAspectRatio(bitmap.getWidth() * 1f / bitmap.getHeight(),
                    screenWidth, frameHeightMax);

            frameHelper = new FrameHelper(this, adjustHeight, imageProcessor);
            frameHelper.setBitmap(bitmap);

            // Both crop callbacks enable touch on processHelper and adjustHelper again.
            cropHelper = new CropHelper(this, adjustHeight, new CropCallback() {
                @Override
                public void onShow() {
                    processHelper.setTouchState(true, true);
                    adjustHelper.setTouchState(true, true);
                }

                @Override
                public void onDismiss() {
                    processHelper.setTouchState(true, true);
                    adjustHelper.setTouchState(true, true);
                }

            });
            // Applies a crop. It shows the mask, resets editor state, marks the picture as
            // cropped, and makes the cropped bitmap the input for the processor and frame helper.
            // It then waits for the new aspect ratio to lay out, and 100 ms later re-renders and
            // either refreshes the frame or carries out pendingAction.
            cropHelper.setOnCropListener(new CropView.OnCropListener() {
                @Override
                public void onCrop(final Bitmap bmp) {

                    processingMask.setVisibility(View.VISIBLE);
                    // Read once here so the delayed runnable uses the frame state from the moment
                    // of the crop.
                    final boolean inEffectMode = processHelper.hasFrame();
                    editorHelper.reset();
                    imageProcessor.clearDehazeAndEnhanzeCache();
                    editorHelper.setCropped(true);
                    frameHelper.setBitmap(bmp);
                    imageProcessor.setImageBitmap(bmp);
                    float picRatio = bmp.getWidth() * 1f / bmp.getHeight();
                    // The exact float compare hides frameView on any change of ratio while a frame
                    // is applied, until the refreshed output makes it visible again.
                    if (picRatio != previewLayout.getAspectRatio() && inEffectMode) {
                        frameView.setVisibility(View.INVISIBLE);
                    }
                    previewLayout.setAspectRatio(picRatio, screenWidth,
                            frameHeightMax);
                    // Once the new ratio is laid out, this positions the preview, reports the new
                    // size to both helpers and the frame helper, and sets the cropped bitmap
                    // again.
                    previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int frameLayoutWidth = previewLayout.getWidth();
                            int frameLayoutHeight = previewLayout.getHeight();
                            updatePreviewOffset(MODE_FILTER,
                                    true);
                            processHelper.onFrameLayoutChanged(false,
                                    frameLayoutWidth,
                                    frameLayoutHeight);
                            adjustHelper.onFrameLayoutChanged(false);

                            if (Build.VERSION.SDK_INT < 16) {
                                previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                            } else {
                                previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                        this);
                            }

                            frameHelper.updateLayout();
                            imageProcessor.setImageBitmap(bmp);

                        }
                    });

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageProcessor.refreshGroupFilter();
                            processingMask.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processingMask.setVisibility(View.INVISIBLE);
                                }
                            }, 300);
                            // With a frame: if needsFrameRefresh, the output is rendered, copied
                            // and pushed into frameView, which is shown again. Otherwise frameView
                            // is reset. Without a frame, pendingAction decides what follows.
                            if (inEffectMode) {
                                if (processHelper.needsFrameRefresh()) {
                                    imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                                        @Override
                                        public void bitmapCreated(final Bitmap bitmap) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Bitmap output = bitmap == null ? imageProcessor
                                                            .getInputBitmap().copy(
                                                                    Bitmap.Config.ARGB_8888, true)
                                                                    : bitmap.copy(
                                                                            Bitmap.Config.ARGB_8888, true);
                                                    frameView
                                                    .updateBitmaps(imageProcessor.getInputBitmap(),
                                                            output, true);
                                                    frameView.setVisibility(View.VISIBLE);
                                                    processHelper.setFrameApplied(true);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    frameView.reset();
                                }
                            }else {
                                // PENDING_SAVE saves and uploads, NEED_EDIT reloads the editor's
                                // picture, and CANCEL_EDIT does nothing. No pending action (0)
                                // generates the mask and image bitmaps and stores them on the
                                // current picture. cropHelper.complete runs only in this no-frame
                                // branch.
                                switch (pendingAction) {
                                    case PENDING_SAVE:
                                        saveAndUpload();
                                        break;
                                    case NEED_EDIT:
                                        editorHelper.updatePicture(picController.getCurrent());
                                        break;
                                    case CANCEL_EDIT:
                                        break;
                                    default:
                                        filterHelper.generateBitmaps(new FilterHelper.ResultListener() {
                                            @Override
                                            public void onResult(Bitmap maskBitmap, Bitmap bitmap) {
                                                editorHelper.savePicture(picController.getCurrent(),
                                                        maskBitmap, bitmap);
                                            }
                                        });
                                        break;
                                }
                                cropHelper.complete();
                            }
                        }
                    }, 100);

                }
            });

            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the hardware back key in onKeyDown.
                    handleBackPressed();
                }
            });

            findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // pendingAction stays PENDING_SAVE until the upload screen is started or the
                    // next menu tap. Until then refreshAfterDelay and the crop callback will each
                    // call saveAndUpload again when they run.
                    pendingAction = PENDING_SAVE;
                    saveAndUpload();
                }
            });

            // adjustHelper reaches the preview only through this provider, which returns
            // previewLayout.
            adjustHelper = new AdjustHelper(this, new AdjustHelper.ViewProvider() {
                @Override
                public PreviewFrameLayout getPreviewLayout() {
                    return previewLayout;
                }
            });

            adjustHelper.setTopic(topicTag, topicId);

            maskHelper = new MaskHelper(this, new MaskHelper.Callback() {
                @Override
                public void showToolBarToggle() {
                    hideToolBarButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideToolBarToggle() {
                    hideToolBarButton.setVisibility(View.GONE);
                }

                @Override
                public FastImageProcess getImageProcess() {
                    return imageProcessor;
                }
            });

            imageProcessor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN notifies processHelper. Returning false leaves the touch to the
                    // view's own handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        processHelper.onImageTouched(true, true);
                    }
                    return false;
                }
            });

            topBar = findViewById(R.id.top_bar);
            bottomBarList = (RecyclerView) findViewById(R.id.processing_bottom_bar);
            menuAdapter = new ImageProcessingMenuAdapter(bottomBarList,this);
            // Each item is a sixth of the width divided by 1.1, so about 6.6 items show. On a
            // 1080-pixel screen that is about 163.6 pixels.
            menuAdapter.setItemWidth(screenWidth / 6.6f);
            menuAdapter.setItemClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            bottomBarList.setLayoutManager(linearLayoutManager);
            bottomBarList.setAdapter(menuAdapter);
            bottomBarLayout = findViewById(R.id.bottom_bar);
            cancelButton = (ImageView) findViewById(R.id.cancel);
            okButton = (ImageView) findViewById(R.id.ok);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel acts only in MODE_CROP, which cancels the layout sticker, and
                    // MODE_FRAME, which cancels the frame helper. Both restore the menu, the full
                    // preview size and the touch states.
                    if (currentMode == MODE_CROP) {
                        showEditBars();
                        applyLayoutSize(screenWidth, frameHeightMax);
                        processHelper.hideLayoutPanel();
                        hideToolBarButton.setVisibility(View.INVISIBLE);
                        processHelper.cancelLayout();
                        hideLoadingTip();
                        photoContrastButton.setVisibility(View.VISIBLE);
                        adjustHelper.setTouchState(true, true);

                    } else if (currentMode == MODE_FRAME) {
                        showEditBars();
                        applyLayoutSize(screenWidth, frameHeightMax);
                        frameHelper.cancel();
                        hideFrameHelper();
                        photoContrastButton.setVisibility(View.VISIBLE);
                        processHelper.setTouchState(true, true);
                        adjustHelper.setTouchState(true, true);
                    }

                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ok in MODE_CROP confirms the layout with the crop helper's crop info, and
                    // unlike cancel it does not call applyLayoutSize. Ok in MODE_FRAME restores
                    // the layout without calling frameHelper.cancel.
                    if (currentMode == MODE_CROP) {
                        showEditBars();
                        processHelper.hideLayoutPanel();
                        hideToolBarButton.setVisibility(View.INVISIBLE);
                        processHelper.confirmLayout(cropHelper.getCropInfo());
                        hideLoadingTip();
                        photoContrastButton.setVisibility(View.VISIBLE);
                        adjustHelper.setTouchState(true, true);
                    } else if (currentMode == MODE_FRAME) {
                        showEditBars();
                        applyLayoutSize(screenWidth, frameHeightMax);
                        hideFrameHelper();

                        processHelper.setTouchState(true, true);
                        adjustHelper.setTouchState(true, true);
                        photoContrastButton.setVisibility(View.VISIBLE);
                    }

                }
            });

            processHelper = new ProcessHelper(this, screenWidth, adjustHeight,
                    new ProcessHelper.Callback() {
                // Goes back to the cached unframed picture. If the ratio changed, the bitmap is
                // set only after the new layout. Padding is cleared and the view re-renders after
                // its next layout. The frame flag is then cleared, the preview is positioned, and
                // both helpers are told of the reset.
                @Override
                public void onFrameCleared() {
                    final Bitmap bitmap = ImageCache.getInstance().getBitmap(
                            picController.getCurrent().getPhotoInfo());

                    float picRatio = bitmap.getWidth() * 1f
                            / bitmap.getHeight();
                    if (picRatio != previewLayout.getAspectRatio()) {
                        previewLayout.setAspectRatio(picRatio, screenWidth,
                                frameHeightMax);
                        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                if (Build.VERSION.SDK_INT < 16) {
                                    previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }

                                imageProcessor.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        imageProcessor.setImageBitmap(bitmap);
                    }

                    final View view = imageProcessor.getProcessingView();
                    if (view != null) {
                        view.setPadding(0, 0, 0, 0);
                    }

                    if (view != null && view.getViewTreeObserver() != null) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageProcessor.refreshGroupFilter();

                                if (Build.VERSION.SDK_INT < 16) {
                                    view.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    view.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }
                            }
                        });
                    }

                    processHelper.setFrameApplied(false);
                    updatePreviewOffset(MODE_FILTER, true);
                    processHelper.onFrameReset();
                    adjustHelper.onFrameReset();

                }

                @Override
                public void onFrameImgCreated(final Bitmap bitmap, final Point padding, Point prevPadding,
                        int frameLayoutWidth, int frameLayoutHeight) {
                    Logger.d("trace", "onFrameImgCreated");
                    // Left and top padding come from padding, and right and bottom from
                    // prevPadding. The framed bitmap becomes the new input for the processor and
                    // frame helper.
                    final View view = imageProcessor.getProcessingView();
                    if (view != null && padding != null) {
                        view.setPadding(padding.x, padding.y, prevPadding.x, prevPadding.y);
                    }
                    imageProcessor.setImageBitmap(bitmap);
                    imageProcessor.clearDehazeAndEnhanzeCache();
                    frameHelper.setBitmap(bitmap);

                    // When the frame needs a refresh, the preview returns to its full size, the
                    // new size is reported after layout, and after the processing view's layout
                    // the bitmap is set again before refreshAfterDelay. Otherwise the bitmap is
                    // just refitted and refreshAfterDelay follows.
                    if (processHelper.needsFrameRefresh()) {
                        processHelper.refresh();
                        previewLayout.setMaxSize(screenWidth,
                                frameHeightMax);
                        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < 16) {
                                    previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }
                                processHelper.onFrameSizeChanged(previewLayout.getWidth(),
                                        previewLayout.getHeight());
                            }
                        });

                        if (view != null && view.getViewTreeObserver() != null) {
                            view.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    frameHelper.updateLayout();
                                    imageProcessor.setImageBitmap(bitmap);
                                    imageProcessor.clearDehazeAndEnhanzeCache();
                                    frameHelper.setBitmap(bitmap);

                                    if (Build.VERSION.SDK_INT < 16) {
                                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                    refreshAfterDelay();
                                }
                            });
                        }
                    } else {
                        applyLayoutSize(screenWidth,
                                frameHeightMax);
                        updatePreviewOffset(MODE_FILTER, true);
                        refreshAfterDelay();
                    }
                }

                @Override
                public void onFrameRatioChanged(final JsonSticker model, float frameRatio, int frameWidth,
                        int frameHeight) {
                    Logger.d("trace", "onFrameRatioChanged");
                    // frameView is made visible first because a crop with a changed ratio can
                    // leave it invisible.
                    if (frameView.getVisibility() != View.VISIBLE) {
                        frameView.setVisibility(View.VISIBLE);
                    }
                    if (frameRatio != previewLayout.getAspectRatio()) {
                        // After a crop the frame may use the full frameHeightMax. Otherwise it is
                        // limited to frameHeightShort, which leaves room for the frame panel.
                        if (cropped) {
                            previewLayout.setAspectRatio(frameRatio, screenWidth,
                                    frameHeightMax);
                        } else {
                            previewLayout.setAspectRatio(frameRatio, screenWidth,
                                    frameHeightShort);
                        }
                        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int frameLayoutWidth = previewLayout.getWidth();
                                final int frameLayoutHeight = previewLayout.getHeight();

                                if (Build.VERSION.SDK_INT < 16) {
                                    previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }
                                Bitmap input = imageProcessor.getInputBitmap();
                                // In fill mode the input is cut to exactly the laid-out frame size
                                // using cropBitmapCenter's cover-and-centre cut.
                                if (frameView.isFillMode()
                                        && ((input.getWidth() != frameLayoutWidth) || (input
                                                .getHeight() != frameLayoutHeight))) {
                                    input = cropBitmapCenter(input, frameLayoutWidth,
                                            frameLayoutHeight);
                                    imageProcessor.setImageBitmap(input);
                                    imageProcessor.getProcessingView().postInvalidate();

                                }
                                if (cropped) {
                                    updatePreviewOffset(MODE_FILTER, true);
                                } else {
                                    updatePreviewOffset(MODE_ADJUST, true);
                                }
                                // The helpers learn the new frame size before
                                // captureFrameForSticker reads the rendered output.
                                processHelper.onFrameLayoutChanged(true, frameLayoutWidth,
                                        frameLayoutHeight);
                                adjustHelper.onFrameLayoutChanged(true);
                                captureFrameForSticker(model);

                            }
                        });
                    } else {
                        if (cropped) {
                            updatePreviewOffset(MODE_FILTER, true);
                        } else {
                            updatePreviewOffset(MODE_ADJUST, true);
                        }
                        captureFrameForSticker(model);
                    }
                }

                @Override
                public void onSimpleFrameAdded(final JsonSticker model, final Bitmap input) {
                    Logger.d("trace", "onSimpleFrameAdded");
                    // A plain thread waits 200 ms and then reads the output bitmap, copying it, or
                    // the input when it is null, on the callback's thread. An interrupted sleep is
                    // printed and the work goes on.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                                @Override
                                public void bitmapCreated(Bitmap bitmap) {
                                    final Bitmap output = bitmap == null ? imageProcessor
                                            .getInputBitmap().copy(Bitmap.Config.ARGB_8888, true)
                                            : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // cropped chooses the height bound passed to
                                            // createSimpleFrame: frameHeightMax after a crop and
                                            // frameHeightShort otherwise.
                                            if (cropped) {
                                                processHelper.createSimpleFrame(input,
                                                        imageProcessor.getInputBitmap(), output,
                                                        screenWidth, frameHeightMax, model);
                                            } else {
                                                processHelper.createSimpleFrame(input,
                                                        imageProcessor.getInputBitmap(), output,
                                                        screenWidth, frameHeightShort, model);
                                            }
                                        }
                                    });

                                }
                            });
                        }

                    }.start();
                }

                @Override
                public void onLoadingStart(final boolean isAnimEnable) {
                    showLoadingTip(isAnimEnable);
                }

                @Override
                public void onLoadingFinish() {
                    hideLoadingTip();
                }

                @Override
                public FastImageProcess getImageProcess() {
                    return imageProcessor;
                }

                @Override
                public Uri getPicUri() {
                    return picUri;
                }

                @Override
                public int getCurrentMode() {
                    return currentMode;
                }

                @Override
                public void hideToolBarToggle() {
                    hideToolBarButton.setVisibility(View.GONE);
                }

                @Override
                public void showToolBarToggle() {
                    hideToolBarButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void resetLayoutSize() {
                    // Called by processHelper to fit the preview back to the full frameHeightMax
                    // area.
                    applyLayoutSize(
                            screenWidth, frameHeightMax);
                }

                @Override
                public void onCroppedFrameAdded(final JsonSticker stickerModel, final Bitmap output) {

                    // Resets to the plain picture like onFrameCleared, but keeps the current input
                    // bitmap instead of reloading from the cache. It then hides frameView and
                    // builds a simple frame from the given output.
                    Bitmap inputBitmap = imageProcessor.getInputBitmap();
                    float picRatio = inputBitmap.getWidth() * 1f / inputBitmap.getHeight();
                    if (picRatio != previewLayout.getAspectRatio()) {
                        final Bitmap src = inputBitmap;
                        previewLayout.setAspectRatio(picRatio, screenWidth, frameHeightMax);
                        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                if (Build.VERSION.SDK_INT < 16) {
                                    previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }

                                imageProcessor.setImageBitmap(src);
                            }
                        });
                    } else {
                        imageProcessor.setImageBitmap(inputBitmap);
                    }

                    final View view = imageProcessor.getProcessingView();
                    if (view != null) {
                        view.setPadding(0, 0, 0, 0);
                    }

                    if (view != null && view.getViewTreeObserver() != null) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageProcessor.refreshGroupFilter();

                                if (Build.VERSION.SDK_INT < 16) {
                                    view.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    view.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }
                            }
                        });
                    }

                    processHelper.setFrameApplied(false);
                    updatePreviewOffset(MODE_FILTER, true);
                    processHelper.onFrameReset();
                    adjustHelper.onFrameReset();
                    frameView.setVisibility(View.INVISIBLE);
                    // Set before onSimpleFrameAdded, whose UI step reads it and picks
                    // frameHeightMax.
                    cropped = true;
                    onSimpleFrameAdded(stickerModel, output);
                }
            });
            adjustHelper.setProcessHelper(processHelper);
            filterHelper.setProcessHelper(processHelper);
            // frameView is taken from processHelper only after it exists. updatePreviewOffset and
            // captureFrameForSticker use it once a frame is applied.
            frameView = processHelper.getFrameView();

            // Created last because init needs every other helper, the frame view and the preview
            // objects.
            editorHelper = new EditorHelper(this, fromSource);
            editorHelper.init(cropHelper, filterHelper, frameHelper, processHelper, adjustHelper,
                    maskHelper, frameView, previewLayout, imageProcessor, screenWidth,
                    frameHeightMax);
            editorHelper.setCallback(new EditorHelper.Callback() {
                @Override
                public void onEditStart() {
                    // NEED_EDIT makes the next refreshAfterDelay or crop completion call
                    // editorHelper.updatePicture.
                    pendingAction = NEED_EDIT;
                }

                @Override
                public void onPictureChanged(final Bitmap bitmap, final int oldPosition, final String duration) {
                    // On a picture switch the padding is cleared, a re-render follows the next
                    // layout, the new bitmap loads, and the mask hides 300 ms after the load.
                    final View view = imageProcessor.getProcessingView();
                    if (view != null) {
                        view.setPadding(0, 0, 0, 0);
                    }

                    if (view != null && view.getViewTreeObserver() != null) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageProcessor.refreshGroupFilter();

                                if (Build.VERSION.SDK_INT < 16) {
                                    view.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    view.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                }
                            }
                        });
                    }

                    imageProcessor.setImageBitmap(bitmap, new ImageResourceInput.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            processingMask.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processingMask
                                    .setVisibility(View.INVISIBLE);
                                }
                            }, 300);

                        }
                    });
                    // When sticker mode is already current, setMode would change nothing, so
                    // enterStickerMode is called directly to lay out the panels again.
                    if (currentMode != MODE_STICKER) {
                        setMode(MODE_STICKER);
                    } else {
                        enterStickerMode();
                    }
                }
            });

            photoContrastButton = (ImageView) findViewById(R.id.photo_contrast);
            photoContrastButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    boolean processed = false;
                    switch (action) {
                        // ACTION_DOWN returns true so that the matching ACTION_UP or ACTION_CANCEL
                        // reaches this listener and restores the filter.
                        case MotionEvent.ACTION_DOWN:
                            imageProcessor.disableGroupFilter();
                            processed = true;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            imageProcessor.refreshGroupFilter();
                            break;
                        default:
                            break;
                    }
                    return processed;
                }
            });

            hideToolBarButton = (ImageView) findViewById(R.id.hide_tool_bar);
            hideToolBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentMode == MODE_CROP) {
                        processHelper.toggleLayoutPanel();
                    } else {
                        exitEditMode();
                        hideToolBarButton.setVisibility(View.GONE);

                    }
                }
            });

            // Runs last because the load callbacks use processHelper and filterHelper.
            loadDefaultSticker();
            loadStickerIcons();
        }
    }

    /**
     * Generates the final mask and image bitmaps, stores them on the current picture, and writes
     * the image as a JPEG named from the current time and the photo's hash. It then points the
     * photo at the saved file and opens CameraUploadActivity without finishing this screen.
     */
    private void saveAndUpload() {

        ActionLogger.log(this, "883");

        filterHelper.generateBitmaps(new FilterHelper.ResultListener() {
            @Override
            public void onResult(Bitmap maskBitmap, Bitmap bitmap) {
                editorHelper.savePicture(picController.getCurrent(), maskBitmap, bitmap);

                Uri uri = ImageSaver.save(TimeUtils.formatTime(System
                        .currentTimeMillis())
                        + "_"
                        + picController.getCurrent().getPhotoInfo().getHashCodeToHold()
                        + "_processed_NoTag", bitmap, Bitmap.CompressFormat.JPEG);
                try {
                    // The saved URI is URL-decoded, so "%20" becomes a space. A decode failure or
                    // a null URI is caught and printed, the old image URI is kept, and the upload
                    // screen still opens.
                    picController.getCurrent().getPhotoInfo().setImageUri(URLDecoder.decode(uri.toString(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(ImageProcessActivity.this,
                        CameraUploadActivity.class);

                intent.putExtra("FROM", fromSource);
                // Topic extras are forwarded only for source 2.
                if (fromSource == 2) {
                    intent.putExtra("KEY_TOPIC_ID", topicId);
                    intent.putExtra("KEY_TOPIC_TAG", topicTag);
                }

                // The publish bundle is forwarded only when editing came from the upload screen,
                // and it is rebuilt from the saved fields when none was received.
                if (fromUpload) {
                    if (picBundle == null) {
                        picBundle = new Bundle();
                        picBundle.putString("PIC_UPLOAD_MESSAGE", uploadMessage);
                        picBundle.putSerializable("PIC_LOCATION", picLocation);
                        picBundle.putString("PIC_MESSAGE_NUM", messageNum);
                        picBundle.putSerializable("PIC_PLATFORM", uploadPlatforms);
                    }
                    picBundle.putBoolean("PIC_FROM_UPLOAD", fromUpload);
                    intent.putExtras(picBundle);
                }
                hideProgressDialog();
                // Clearing pendingAction here stops later delayed refreshes from saving again.
                pendingAction = 0;
                saving = true;
                startActivity(intent);
            }
        });
    }

    /**
     * Hides every panel, resets both the filter and effect state, and sets needsRefresh so the
     * next tap on the same item re-enters its mode.
     */
    private void exitEditMode() {
        hideTouchHelper();
        processHelper.hidePanel();
        resetFilterBar();
        resetFilterBarAll();
        hideFilterBar();
        cropHelper.hide();
        hideFrameHelper();
        processHelper.hideDynamicPanel();
        hideAdjustHelper();

        hideToolBarButton.setVisibility(View.GONE);

        needsRefresh = true;
    }

    private void hideFrameHelper() {
        frameHelper.hide();
    }

    private void hideAdjustHelper() {
        adjustHelper.hide();
    }

    private void hideFilterBar() {
        filterHelper.hide();
    }

    /**
     * Both reset methods hide the filter bar. This one clears the filter selection, and
     * resetFilterBarAll clears the effect selection.
     */
    private void resetFilterBar() {
        filterHelper.hide();
        filterHelper.resetFilterState();
    }

    private void resetFilterBarAll() {
        filterHelper.hide();
        filterHelper.resetEffectState();
    }

    private void hideTouchHelper() {
        maskHelper.hide();
    }

    /**
     * Reached from the MODE_FILTER position. It shows the mask helper with the menu visible, the
     * contrast and tool buttons visible, and the preview at frameHeightMax.
     */
    private void enterCropMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        resetFilterBar();
        hideAdjustHelper();
        maskHelper.show();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewLayout.setMaxSize(screenWidth, frameHeightMax);
        updatePreviewOffset(MODE_FILTER, true);

        ActionLogger.log(this, "1572");

    }

    /**
     * Reached from MODE_ORIGINAL. It renders the output, opens the crop helper on it, hides all
     * other panels and disables touch on the image.
     */
    private void showOriginalFilters() {
        imageProcessor.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the crop tool is already among the used tools, no input bitmap is
                        // passed, so the crop helper gets only the rendered output.
                        if (imageProcessor.getUsedTools().contains(ControllerHub.getInstance().getCropTool())) {
                            cropHelper.show(bitmap, null);
                        } else {
                            cropHelper.show(bitmap, imageProcessor.getInputBitmap());
                        }

                        hideToolBarButton.setVisibility(View.GONE);
                        needsRefresh = true;

                        processHelper.hidePanel();
                        processHelper.hideDynamicPanel();
                        hideFilterBar();
                        resetFilterBar();
                        hideAdjustHelper();
                        hideTouchHelper();
                        hideFrameHelper();

                        processHelper.setTouchState(false, false);
                        adjustHelper.setTouchState(false, false);
                        imageProcessor.setIsTouchToShowOriginal(false);
                        photoContrastButton.setVisibility(View.GONE);

                        ActionLogger.log(ImageProcessActivity.this, "1412");
                    }
                });
            }
        });
    }

    /**
     * Shows the sticker panel with touch enabled and the contrast button hidden.
     */
    private void enterStickerMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.showPanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        resetFilterBar();
        hideAdjustHelper();
        hideTouchHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);
        ActionLogger.log(this, "1127");
    }

    /**
     * Shows the mirror panel of filterHelper without resetting the filter state first, so the
     * current mirror choice stays selected.
     */
    private void enterMirrorMode() {

        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        hideTouchHelper();
        filterHelper.showMirrorPanel();
        hideAdjustHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);

        Map<String, String> params = new HashMap<String, String>();
        params.put("edit", "mirror");
        ActionLogger.logWithParams(this, "1613", params);
    }

    /**
     * Shows the adjust panel of filterHelper, also without resetting its filter state.
     */
    private void enterAdjustMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        hideTouchHelper();
        filterHelper.showAdjustPanel();
        hideAdjustHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);

        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);
        ActionLogger.log(this, "1124");
    }

    /**
     * Shows the pathway panel. resetFilterBar hides the filter bar before the panel opens.
     */
    private void enterDrawMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        resetFilterBar();
        filterHelper.showPathwayPanel();
        hideAdjustHelper();
        hideTouchHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.VISIBLE);
        hideToolBarButton.setVisibility(View.VISIBLE);

        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);
        ActionLogger.log(this, "1131");
    }

    /**
     * Shows adjustHelper. Image touches reach only adjustHelper fully, and tapping does not show
     * the original.
     */
    private void enterTextMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        resetFilterBar();
        adjustHelper.show();
        hideTouchHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, false);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(false);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);
        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);
        ActionLogger.log(this, "1413");
    }

    /**
     * Like enterFilterMode, it hides the menu for the cancel and ok bar, but it shows the frame
     * helper and limits the preview to frameHeightShort.
     */
    private void enterFrameMode() {
        hideEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.hideDynamicPanel();

        hideFilterBar();
        resetFilterBar();
        hideAdjustHelper();
        hideTouchHelper();
        frameHelper.show();

        hideToolBarButton.setVisibility(View.GONE);
        processHelper.setTouchState(true, false);
        adjustHelper.setTouchState(true, false);
        imageProcessor.setIsTouchToShowOriginal(false);
        photoContrastButton.setVisibility(View.GONE);
        previewLayout.setMaxSize(screenWidth, frameHeightShort);
        applyLayoutSize(screenWidth, frameHeightShort);
        updatePreviewOffset(MODE_ADJUST, true);

        ActionLogger.log(this, "1417");
    }

    /**
     * Shows the dynamic sticker panel instead of the static one.
     */
    private void enterFilterEditMode() {
        showEditBars();
        cropHelper.hide();
        processHelper.hidePanel();
        processHelper.showDynamicPanel();

        hideFilterBar();
        resetFilterBar();
        hideAdjustHelper();
        hideTouchHelper();
        hideFrameHelper();

        processHelper.setTouchState(true, true);
        adjustHelper.setTouchState(true, true);
        imageProcessor.setIsTouchToShowOriginal(true);
        photoContrastButton.setVisibility(View.GONE);
        hideToolBarButton.setVisibility(View.VISIBLE);

        previewLayout.setMaxSize(screenWidth, frameHeightMax);

        updatePreviewOffset(MODE_FILTER, true);
        ActionLogger.log(this, "1418");
    }

    /**
     * Every mode that keeps the menu goes through here, so the preview is already reset to
     * frameHeightMax and the MODE_FILTER offset before the mode's own call.
     */
    private void showEditBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBarList.setVisibility(View.VISIBLE);

        bottomBarLayout.setVisibility(View.GONE);

        previewLayout.setMaxSize(screenWidth, frameHeightMax);
        updatePreviewOffset(MODE_FILTER, true);
    }

    private void hideEditBars() {
        // The menu turns INVISIBLE, keeping its space, while the top bar turns GONE.
        bottomBarList.setVisibility(View.INVISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        topBar.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * From the upload screen, the backed-up pictures are restored and CameraUploadActivity starts
     * with the publish bundle, while this screen stays open. Otherwise the exit dialog decides.
     */
    private void handleBackPressed() {
        if (fromUpload) {
            Intent intent = new Intent(ImageProcessActivity.this,
                    CameraUploadActivity.class);

            picController.restore();
            // 保存发布信息

            if (picBundle == null) {
                picBundle = new Bundle();
                picBundle.putString("PIC_UPLOAD_MESSAGE", uploadMessage);
                picBundle.putSerializable("PIC_LOCATION", picLocation);
                picBundle.putString("PIC_MESSAGE_NUM", messageNum);
                picBundle.putSerializable("PIC_PLATFORM", uploadPlatforms);
            }
            picBundle.putBoolean("PIC_FROM_UPLOAD", fromUpload);
            intent.putExtras(picBundle);
            startActivity(intent);
        } else {
            showExitDialog();
        }
    }

    public void hideLoadingTip() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        if (loadTipLayout != null) {
            loadTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        // pendingAction and currentMode change before the same-item check, so an exit also clears
        // any pending save.
        pendingAction = 0;
        currentMode = position;

        filterHelper.resetFilterState();
        filterHelper.resetEffectState();

        boolean showLoading = true;
        // Tapping the item the adapter still reports as selected, with no refresh pending, closes
        // the edit mode, except that MODE_CROP and MODE_FRAME re-enter without the loading
        // indicator. Example: tapping MODE_ADJUST twice enters it and then exits.
        if (menuAdapter.getCurrentSelectedItem() == position && !needsRefresh) {
            if (currentMode == MODE_CROP || currentMode == MODE_FRAME) {
                showLoading = false;
            } else {
                exitEditMode();
                return;
            }
        }

        needsRefresh = false;
        switch (position) {
            case MODE_FILTER:
                enterCropMode();
                break;
            case MODE_STICKER:
                enterStickerMode();
                break;
            case MODE_ADJUST:
                enterAdjustMode();
                break;
            case MODE_MIRROR:
                enterMirrorMode();
                break;
            case MODE_PATHWAY:
                enterDrawMode();
                break;
            case MODE_ORIGINAL:
                showOriginalFilters();
                break;
            case MODE_CROP:
                enterFilterMode(showLoading);
                break;
            case MODE_FRAME:
                enterFrameMode();
                break;
            case MODE_F_CROP:
                enterFilterEditMode();
                break;
            case MODE_TEXT:
                enterTextMode();
                break;
            default:
                break;

        }

    }

    /**
     * 显示加载中的动画和文案
     */
    public void showLoadingTip(boolean anim) {
        // The views are looked up on first use. Every call restarts the icon animation, and the
        // text shows only when anim is true.
        if (loadingIcon == null) {
            loadingIcon = (ImageView) this.findViewById(R.id.processing);
        }
        if (loadTipLayout == null) {
            loadTipLayout = (LinearLayout) this.findViewById(R.id.res_load_tip_layout);
        }
        if (loadingText == null) {
            loadingText = (TextView) this.findViewById(R.id.loading_text);
        }
        Animation anim_loading = AnimationUtils.loadAnimation(this, R.anim.tool_deal_delay);
        loadingIcon.startAnimation(anim_loading);
        loadTipLayout.setVisibility(View.VISIBLE);
        if (anim) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 goes to adjustHelper whatever the result, and 6 adds the returned
        // pictures and points the editor at the first new one. Any other code reaches
        // processHelper only with RESULT_OK.
        if (requestCode == 4) {
            adjustHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 6) {
            if (data != null) {
                int size = collectPictures(data);
                editorHelper.setReload(false);
                // The count minus the added size is the index of the first returned picture, and
                // the same index is used when the photos are added to the cache.
                editorHelper.setPosition(picController.getCount() - size);
                ImageCache.getInstance().addPhotos(publishPhotos, picController.getCount() - size);
            }
        } else if (resultCode == RESULT_OK) {
            processHelper.handleActivityResult(requestCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and the fullscreen flag are set before super.onCreate and
        // setContentView, because features cannot be requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        STUtils st = new STUtils(this);
        st.checkAuthenticated();

        mIsGestureBackEnable = false;
        saving = false;
        setContentView(R.layout.activity_image_process);
        // Registered before handleIntent so events from other screens are received. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // picController is needed by handleIntent and initViews, so it is assigned first.
        this.picController = PublishController.getInstance();

        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            if (intent != null) {
                handleIntent(intent);
            }
        } else {
            // The restore path reads the same keys onSaveInstanceState writes, and takes the
            // pictures from the shared PublishController instead of calling handleIntent.
            fromSource = savedInstanceState.getInt("FROM");

            picUri = savedInstanceState.getParcelable("URI");
            topicId = savedInstanceState.getString("KEY_TOPIC_ID");
            topicTag = savedInstanceState.getString("KEY_TOPIC_TAG");

            stickerIds = savedInstanceState.getString("KEY_STICKER_IDS");
            filterId = savedInstanceState.getInt("KEY_FILTER_ID", -1);
            filterLength = savedInstanceState.getInt("KEY_FILTER_LENGTH",
                    100);

            stickers = (ArrayList<JsonSticker>) savedInstanceState
                    .getSerializable("KEY_STICKERS");
            stickerMatrices = (ArrayList<float[]>) savedInstanceState
                    .getSerializable("KEY_MATRIX");
            stickerFlips = (ArrayList<Boolean>) savedInstanceState
                    .getSerializable("KEY_FLIP");
            stickerTexts = (ArrayList<String>) savedInstanceState
                    .getSerializable("KEY_TEXT");

            mergeTags = (ArrayList<JsonPicTag>) savedInstanceState
                    .getSerializable("KEY_MERGE_TAGS");
            mergeStickerIds = savedInstanceState.getString("KEY_MERGE_STICKER_IDS");
            mergeFrameId = savedInstanceState.getString("KEY_MERGE_FRAME_ID");
            mergeWatermarkId = savedInstanceState.getString("KEY_MERGE_WATERMARK_ID");

            cameraFilterId = savedInstanceState.getInt("KEY_CAMERA_FILTER_ID", -1);
            cameraFilterLength = savedInstanceState.getInt("KEY_CAMERA_FILTER_LENGTH",
                    100);
            fromUpload = savedInstanceState.getBoolean("PIC_FROM_UPLOAD");
        }

        initViews();
        // Without a cached picture initViews has already finished the activity and created no
        // helpers.
        if (processHelper == null) {
            return;
        }

        resumeController = ResumeController.getInstance();

        // The posted work runs after the first layout pass has been queued, so the filter and
        // stickers apply to a laid-out preview.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Order of precedence: the intent filter as mirror above 1000000, the
                        // intent filter when positive, then the camera filter by the same two
                        // rules. The last argument is true only when no stickers were requested.
                        // Example: filterId 0 and cameraFilterId 1000005 choose applyMirrorFilter
                        // with the camera values.
                        if (filterId > 1000000) {
                            filterHelper.applyMirrorFilter(filterId, filterLength,
                                    TextUtils.isEmpty(stickerIds) && stickers == null);
                        } else if (filterId > 0) {
                            filterHelper.applyFilter(filterId, filterLength,
                                    TextUtils.isEmpty(stickerIds) && stickers == null);
                        } else if (cameraFilterId > 1000000) {
                            filterHelper.applyMirrorFilter(cameraFilterId, cameraFilterLength,
                                    TextUtils.isEmpty(stickerIds) && stickers == null);
                        } else if (cameraFilterId > 0) {
                            filterHelper.applyFilter(cameraFilterId, cameraFilterLength,
                                    TextUtils.isEmpty(stickerIds) && stickers == null);
                        }

                        filterHelper.resetEffectState();
                        filterHelper.resetFilterState();

                        // The menu is synced unless the mode is still the default MODE_STICKER.
                        if (currentMode != MODE_STICKER
                                && menuAdapter.getCurrentSelectedItem() != currentMode) {
                            menuAdapter.setCurrentSelectedItem(currentMode);
                        }

                        editorHelper.setPosition(picPosition);

                        // Requested sticker ids take priority, and otherwise a filter without
                        // stickers opens the mirror or adjust mode.
                        if (!TextUtils.isEmpty(stickerIds)) {
                            loadStickerById(stickerIds, true);
                        } else if (filterId > 1000000
                                && (stickers == null || stickers.isEmpty())) {
                            setMode(MODE_MIRROR);
                        } else if (filterId > 0 && (stickers == null || stickers.isEmpty())) {
                            setMode(MODE_ADJUST);
                        }

                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 500 ms later the camera stickers are rebuilt in order. Style
                                // "15" becomes an applied layout sticker. Others are restored with
                                // their matrix, flip and text at the same index, using the dynamic
                                // URL for styles "2" and "5" and the original URL otherwise.
                                if (stickers != null) {
                                    for (int index = 0; index < stickers.size(); index++) {
                                        JsonSticker s = stickers.get(index);
                                        String style = s.getStyle();

                                        if ("15".equals(style)) {
                                            if (currentMode != MODE_CROP) {
                                                setMode(MODE_CROP);
                                            }

                                            processHelper.addLayoutSticker(s);
                                            processHelper.applyLayoutSticker();
                                        } else {
                                            float[] matrix = null;
                                            if (stickerMatrices != null) {
                                                matrix = stickerMatrices.get(index);
                                            }

                                            boolean isFlip = false;
                                            if (stickerFlips != null) {
                                                isFlip = stickerFlips.get(index);
                                            }

                                            String ref = null;
                                            if (stickerTexts != null) {
                                                ref = stickerTexts.get(index);
                                            }

                                            if ("2".equals(style)
                                                    || "5".equals(style)) {
                                                processHelper.restoreSticker(s, s.getDynamicStickerUrl(),
                                                        matrix, isFlip,
                                                        ref, false);
                                            } else {
                                                processHelper.restoreSticker(s, s.getOriginalUrl(), matrix, isFlip,
                                                        ref, false);
                                            }

                                        }
                                    }

                                    if (stickers.size() > 0 && stickers.get(0) != null) {
                                        // The first sticker is loaded again with addToSticker
                                        // false, so its panel opens without adding a duplicate.
                                        loadStickerById(stickers.get(0).getId() + "", false);
                                    }
                                }
                            }
                        }, 500);

                        // Tags that the adjust helper already holds are removed from mergeTags,
                        // and the rest are added, so none is counted a second time.
                        ArrayList<JsonPicTag> livePortraitTags = adjustHelper.getTags();
                        if (mergeTags != null) {
                            if (livePortraitTags != null) {
                                mergeTags.removeAll(livePortraitTags);
                            }
                            adjustHelper.addTags(mergeTags);
                        }
                    }
                });
            }
        });

        // The first placement is not animated and sets topMargin directly.
        updatePreviewOffset(MODE_FILTER, false);
        filterHelper.register(this);
        // Crashes on any thread first persist ImageCache and then go to ThreadHandler. onDestroy
        // makes ThreadHandler the default handler again.
        Thread.setDefaultUncaughtExceptionHandler(this);
        ImageCache.getInstance().persist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // filterHelper is registered only when initViews finished building the helpers, which
        // processHelper being non-null indicates.
        if (processHelper != null) {
            filterHelper.unregister(this);
        }

        if (keywordStickerTask != null) {
            keywordStickerTask.f();
        }
        if (stickerTask != null) {
            stickerTask.f();
        }

        if (defaultStickerTask != null) {
            defaultStickerTask.f();
        }

        if (effectTask != null) {
            effectTask.f();
        }

        if (filterTask != null) {
            filterTask.f();
        }

        if (processHelper != null) {
            processHelper.release();
        }
        // Shared controllers are released and the EventBus and crash handler are undone only after
        // every load task has been told to stop.
        ControllerHub.getInstance().release();
        EventBus.getDefault().unregister(this);
        Thread.setDefaultUncaughtExceptionHandler(ThreadHandler.getInstance());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPicEvent event) {

        // State 1 returns from the upload screen to edit, state 2 clears fromUpload, and state 3
        // finishes this screen.
        switch (event.getState()) {
            case 1:
                fromUpload = true;
                fromEdit = false;
                saving = false;
                Bundle bundle = event.getBundle();

                if (bundle != null) {
                    if (bundle.getInt("FROM", 3) == 4) {
                        fromSource = 4;
                    }
                    fromSource = bundle.getInt("FROM", 4);
                    // The picture list is backed up again so a later back press restores the list
                    // as it was at this return.
                    picController.backup();
                    uploadMessage = bundle.getString("PIC_UPLOAD_MESSAGE");
                    messageNum = bundle.getString("PIC_MESSAGE_NUM");
                    uploadPlatforms = (ArrayList<ShareState>) bundle
                            .getSerializable("PIC_PLATFORM");

                    picLocation = (LocationModel) bundle.getSerializable("PIC_LOCATION");
                    picBundle = bundle;

                    editorHelper.setReload(true);
                    editorHelper.setPosition(bundle.getInt("PIC_POSITION"));

                    // With a frame applied in MODE_CROP, the picture goes back to the bitmap from
                    // before the frame was created. That bitmap is also written into ImageCache so
                    // later loads of this photo get it.
                    if (processHelper.hasFrame() && currentMode == MODE_CROP) {
                        final Bitmap src = processHelper.getFrameView()
                                .getBitmapBeforeCreate();
                        imageProcessor.setImageBitmap(src);
                        imageProcessor.clearDehazeAndEnhanzeCache();
                        imageProcessor.refreshGroupFilter();
                        frameHelper.setBitmap(src);
                        ImageCache.getInstance().putBitmap(src, picController.getCurrent().getPhotoInfo());
                    }
                    // The mask is shown when the editor is about to switch pictures, and the load
                    // listener in onPictureChanged hides it again.
                    if (bundle.getInt("PIC_POSITION") != PublishController.getInstance().getCurrentPosition()) {
                        processingMask.setVisibility(View.VISIBLE);
                    }
                }
                break;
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
        JsonSPMixed mixed = event.getSpMixed();
        JsonSticker sticker = event.getSticker();
        // Passes the located sticker and its mixed entry straight to processHelper.
        processHelper.locateSticker(mixed, sticker);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowStickerPackageEvent event) {
        String packageId = event.getStickerPackageId();
        String stickerId = event.getStickerId();

        processHelper.showStickerPackage(packageId, stickerId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        // This event finishes the screen with no other cleanup.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed and goes through handleBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Parses the new intent, then makes the editor reload at the resulting picPosition.
        handleIntent(intent);

        editorHelper.setReload(true);
        editorHelper.setPosition(picPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != resumeController) {
            resumeController.setResumed(false);
        }
        // The preview is re-rendered on every pause after the resumed flag is cleared.
        imageProcessor.refreshGroupFilter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != resumeController) {
            resumeController.setResumed(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the restore branch of onCreate.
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

        // ImageCache is persisted unless saveAndUpload has already started the upload screen.
        if (!saving) {
            ImageCache.getInstance().persist();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The cache is persisted before ThreadHandler handles the crash.
        ImageCache.getInstance().persist();
        ThreadHandler.getInstance().uncaughtException(thread, ex);
    }
}
