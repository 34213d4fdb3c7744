/*
 * Hosts the photo editor: the original bitmap is taken from PhotoBitmapCache and loaded into a
 * FilterManager render pipeline. Controllers for filters and magic, scribbling, cropping, stickers
 * and frames, tags and a popup menu all share that pipeline and the preview container
 * mPreviewFrameLayout. onCreate parses the launch intent in two steps, and after the first global
 * layout it applies the requested filter, stickers, frame and tab. The bottom EditMenu drives
 * mCurrentTab: onItemClick hides every panel, shows the chosen one and recentres the preview, and
 * showAllCommonFunctionView brings the menu back and resets the tab to NONE. Saving, sharing and
 * returning to Weibo all export through PictureEditHelper.exportBitmaps and then write a file and
 * send analytics events.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.reflect.TypeToken;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.util.PhotoBitmapCache;
import com.sina.weibocamera.camerakit.util.WeiboShareHelper;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager;
import com.sina.weibocamera.camerakit.manager.StickersManager;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.WBUploadReceiver;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.manager.publish.StoryPublisher;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.event.EditPicEvent;
import com.sina.weibocamera.camerakit.model.event.ProcessStickerLocateEvent;
import com.sina.weibocamera.camerakit.model.event.ShowStickerPackageEvent;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.picture.JsonWBPic;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonStickerPackage;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.sina.weibocamera.camerakit.process.FilterManager;
import com.sina.weibocamera.camerakit.process.STFaceDetector;
import com.sina.weibocamera.camerakit.process.STImageProcess;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerLibraryActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.TextInputActivity;
import com.sina.weibocamera.camerakit.ui.view.crop.CropPopup;
import com.sina.weibocamera.camerakit.ui.view.crop.CropView;
import com.sina.weibocamera.camerakit.ui.view.editmenu.EditMenu;
import com.sina.weibocamera.camerakit.ui.view.editmenu.EditMenuItem;
import com.sina.weibocamera.camerakit.ui.view.frame.FrameView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LocationTracker;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.common.util.async.BackgroundTask;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessTextureView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片处理，包括贴纸、滤镜、裁剪，保存。
 */
public class PictureEditActivity extends BaseActivity implements EditMenu.OnItemClickListener {
    /**
     * Value stored in mFromWeiBoPage when the launch uri carries process_info. It swaps the share
     * button for the edit-complete icon, and the share click then hands the result back through
     * openPicFilter instead of opening the share dialog.
     */
    public static final int WEIBO_PAGE_EDIT = 2;//来自微博的图片编辑
    /**
     * When true, a long press on the display view disables all filters to show the original, and
     * lifting the finger re-enables them. showTab sets it per panel: CLIP and DAUBER set it false,
     * and onClickAt clears it when the friends picker opens.
     */
    private boolean mIsTouchToShowOriginal = true;//是否允许长按显示原图
    //来源(来自微博等)
    private int mFromWeiBoPage;
    /**
     * Read from the "from" extra, defaulting to 5. showFinishDialog clears the picture cache only
     * when this is 1.
     */
    private int mFrom;

    /**
     * Key used to fetch the original bitmap from PhotoBitmapCache. If that lookup returns null,
     * initView fails and the activity finishes. initIntentStep1 decides it at creation;
     * onNewIntent can replace it later.
     */
    private JsonPublishPhoto mCurrentPhoto;
    /**
     * Panel currently open. NONE means the bottom menu and the top buttons are showing. The host
     * callbacks read it (canShowMagicBar, canShowFilterBar, getEditMode), so it must be set before
     * a panel's controller is asked to show.
     */
    private EditMenuItem mCurrentTab = EditMenuItem.NONE;

    private EditMenu mMenuView;
    private ImageView mMenuBg;
    /**
     * Screen height minus 75dp. For a 1920 px tall screen at density 3 this is 1920 - 225 = 1695,
     * the band in which the preview is centred while the menu shows.
     */
    private int mMenuHeight;//底部菜单的高度
    /**
     * mMenuHeight minus a further 55dp, the tallest area a frame may use. With the example above
     * this is 1695 - 165 = 1530.
     */
    private int mFrameHeight;
    private PictureEditHelper mPictureFilterHelper;

    /**
     * Runs the delayed UI steps (sticker restore, crop follow-up, frame creation, toast hiding) on
     * the main thread.
     */
    private SafeHandler mHandler = new SafeHandler();

    /**
     * Jump values come from extras, or from the uri through parseNormal/parseWeibo, and
     * updateViewWhenCreated consumes them after the first layout. Ids above 1000000 go to
     * applyMagicById and other positive ids to applyFilterById; the extra defaults of -1 and
     * length 100 mean no filter at full length.
     */
    private int mJumpFilterId;
    private int mJumpFilterLength;
    private String mJumpStickerId;
    /**
     * The four lists are read in parallel: entry i of mStickerFlips, mStickerTexts and
     * mStickerMatrices belongs to sticker i. A missing or shorter list gives false or null for
     * that sticker.
     */
    private ArrayList<JsonSticker> mStickers;
    private ArrayList<Boolean> mStickerFlips;
    private ArrayList<String> mStickerTexts;
    private ArrayList<float[]> mStickerMatrices;
    /**
     * Comma-separated topics that decorateStickerTopic turns into a "#topic# " prefix for share
     * text.
     */
    private String mStickerTopics;
    /**
     * Tags passed in through the intent. Any tag shown from mJumpTags or the pending tags is
     * removed from this list.
     */
    private ArrayList<JsonPicTag> mMergeTags;
    private ArrayList<JsonPicTag> mJumpTags;//带过来的tag
    /**
     * Used only when the jump filter id is not positive; it follows the same magic/filter split at
     * 1000000.
     */
    private int mCameraFilterId;
    private int mCameraFilterLength;
    /**
     * Forwarded unchanged to WeiboShareHelper.sendWeibo.
     */
    private boolean mCameraFromWeibo;
    /**
     * Passed to both share paths and reported under "move_sticker" when it is not empty.
     */
    private String mUseDynamicStickerID;

    /**
     * Registered in onCreate for the send-result action and unregistered in onDestroy.
     */
    private WBUploadReceiver mUploadReceiver;

    /**
     * 重要中间量
     */
    private FilterManager mEditImageProcessing;

    /**
     * 相关窗口类，用于责任分解
     */
    private ScribblePanel mScribbleHelper;
    private EditMenuPopupController mBeautyHelper;
    private CropController mClipHelper;
    private StickerEditController mStickerHelper;
    private FrameView mFrameView;
    private TagEditorController mTagHelper;

    /**
     * mState is reset to STATE_IDLE on every menu click. STATE_GO_TO_UPLOAD makes the crop and
     * frame-creation follow-ups call savePic(false). In the crop follow-up, STATE_CHANGE_PIC and
     * STATE_SAVE_PIC skip the export, and the idle default exports with an empty callback.
     */
    public static final int STATE_IDLE = 0, STATE_GO_TO_UPLOAD = 1, STATE_CHANGE_PIC = 2, STATE_SAVE_PIC = 3;
    private int mState = STATE_IDLE;

    /**
     * While true, frame ratio changes fit the preview into the screen or menu height instead of
     * mFrameHeight. onFrameRatioChange clears it once it schedules frame image creation.
     */
    private boolean mIsRecover = false;//判断图片是否是恢复预览用的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bitmap cache and filter registries are reset before any bitmap is loaded, so entries
        // from an earlier editing session are not picked up.
        BitmapMemoryCache.getInstance().clear();
        FilterManager2.getInstance().resetAll(this);
        com.sina.weibocamera.camerakit.manager.FilterManager.getInstance().registerOriginalFilters();

        // The receiver is registered before the early finish() paths, so onDestroy always
        // unregisters a receiver that was registered.
        mUploadReceiver = new WBUploadReceiver();
        registerReceiver();

        setContentView(R.layout.activity_pic_edit);

        Intent intent = getIntent();
        // Without an intent there is no photo to edit.
        if (intent == null) {
            finish();
            return;
        }
        // Must run before initView, because initView looks up the bitmap using mCurrentPhoto.
        initIntentStep1(intent);
        if (!initView()) {
            finish();
            return;
        }

        // Runs after initView because parseNormal/parseWeibo may call changeCurrentTab and
        // requestStickers, which use the menu views and controllers that initView creates.
        initIntentStep2(intent, false);

        // setReceiving is switched on in onResume and off in onPause.
        mLocationManager = LocationTracker.getInstance();

        //界面布局完成后再根据跳转数据更新界面
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call, so the jump data is applied once,
                // after the preview has real sizes.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateViewWhenCreated();
            }
        });

        // Lets the four onEvent subscribers receive events; onDestroy unregisters.
        EventBusUtils.registerSafely(this);
    }

    /**
     * Applies jump data once the layout exists. The jump filter wins over the camera filter, and
     * an id above 1000000 goes to the magic path. The third argument, and the tab switch, happen
     * only when no sticker ids or sticker list came along. Example: key_filter_id 1000005 with no
     * stickers calls applyMagicById(1000005, 100, true) and opens MAGIC.
     */
    private void updateViewWhenCreated() {
        // The menu is shown first so that any later changeCurrentTab can hide it again for its
        // panel.
        showAllCommonFunctionView();

        if (mJumpFilterId > 1000000) {
            mPictureFilterHelper.applyMagicById(mJumpFilterId, mJumpFilterLength, TextUtils
                    .isEmpty(mJumpStickerId) && mStickers == null);
            if (TextUtils.isEmpty(mJumpStickerId) && mStickers == null) {
                changeCurrentTab(EditMenuItem.MAGIC);
            }
        } else if (mJumpFilterId > 0) {
            mPictureFilterHelper.applyFilterById(mJumpFilterId, mJumpFilterLength, TextUtils
                    .isEmpty(mJumpStickerId) && mStickers == null);
            if (TextUtils.isEmpty(mJumpStickerId) && mStickers == null) {
                changeCurrentTab(EditMenuItem.FILTER);
            }
        } else {
            if (mCameraFilterId > 1000000) {
                mPictureFilterHelper.applyMagicById(mCameraFilterId, mCameraFilterLength, TextUtils
                        .isEmpty(mJumpStickerId) && mStickers == null);
                if (TextUtils.isEmpty(mJumpStickerId) && mStickers == null) {
                    changeCurrentTab(EditMenuItem.MAGIC);
                }
            } else if (mCameraFilterId > 0) {
                mPictureFilterHelper.applyFilterById(mCameraFilterId, mCameraFilterLength, TextUtils
                        .isEmpty(mJumpStickerId) && mStickers == null);
                if (TextUtils.isEmpty(mJumpStickerId) && mStickers == null) {
                    changeCurrentTab(EditMenuItem.FILTER);
                }
            }
        }
        // An explicit id string takes priority. Otherwise the first listed sticker is requested
        // without the bar. Otherwise the jump filter range opens FILTER or MAGIC.
        if (!TextUtils.isEmpty(mJumpStickerId)) {
            requestStickers(mJumpStickerId, true, false);
        } else {
            if (mStickers != null && mStickers.size() > 0 && mStickers.get(0) != null) {
                requestStickers((mStickers.get(0).getId() + ""), false, false);
            } else if (mJumpFilterId > 0 && mJumpFilterId < 100000) {
                changeCurrentTab(EditMenuItem.FILTER);
            } else if (mJumpFilterId >= 1000000) {
                changeCurrentTab(EditMenuItem.MAGIC);
            }
        }

        // Runs 500 ms later to restore each passed sticker. Style "15" loads as a frame on the
        // FRAME tab with its selection cleared. Styles "2" and "5" load from the dynamic sticker
        // url and others from the original url, each with its saved matrix, flip and text. Then
        // the first sticker is requested again and any Weibo selectTab is applied.
        mHandler.postDelayed(() -> {
            if (mStickers != null) {
                for (int i = 0; i < mStickers.size(); i++) {
                    JsonSticker sticker = mStickers.get(i);
                    String style = sticker.getStyle();
                    if ("15".equals(style)) {
                        if (mCurrentTab != EditMenuItem.FRAME) {
                            changeCurrentTab(EditMenuItem.FRAME);
                        }
                        mStickerHelper.loadFrame(sticker);//直接加载相框编辑界面
                        mStickerHelper.clearFrameSelection();//清除边框选中状态
                    } else {
                        float[] matrix = null;
                        // A list shorter than mStickers leaves this sticker without a matrix, and
                        // loadStickerImage receives null.
                        if (mStickerMatrices != null && mStickerMatrices.size() > i) {
                            matrix = mStickerMatrices.get(i);
                        }
                        boolean isFlip = false;
                        if (mStickerFlips != null && mStickerFlips.size() > i) {
                            isFlip = mStickerFlips.get(i);
                        }

                        String texts = null;
                        if (mStickerTexts != null && mStickerTexts.size() > i) {
                            texts = mStickerTexts.get(i);
                        }
                        if ("2".equals(style) || "5".equals(style)) {
                            mStickerHelper.loadStickerImage(sticker, sticker.getDynamicStickerUrl(), matrix, isFlip, texts, false);
                        } else {
                            mStickerHelper.loadStickerImage(sticker, sticker.getOriginalUrl(), matrix, isFlip, texts, false);
                        }
                    }
                }
                // 默认贴纸附加
                if (mStickers.size() > 0 && mStickers.get(0) != null) {
                    requestStickers((mStickers.get(0).getId() + ""), false, false);
                }
                //微博跳转，打开对应的tab
                if (mWeiboPic != null && !TextUtils.isEmpty(mWeiboPic.selectTab)) {
                    if (mWeiboPic.selectTab.equals("filter")) {
                        changeCurrentTab(EditMenuItem.FILTER);
                    } else if (mWeiboPic.selectTab.equals("sticker")) {
                        mWeiboJumpShowTab = true;
                        changeCurrentTab(EditMenuItem.STICKER);
                    }
                }
            } else {
                //微博跳转，打开对应的tab
                if (mWeiboPic != null && !TextUtils.isEmpty(mWeiboPic.selectTab)) {
                    if (mWeiboPic.selectTab.equals("filter")) {
                        changeCurrentTab(EditMenuItem.FILTER);
                    } else if (mWeiboPic.selectTab.equals("sticker")) {
                        mWeiboJumpShowTab = true;
                        changeCurrentTab(EditMenuItem.STICKER);
                    }
                }
            }
        }, 500);
        // Jump tags are drawn first, then removed from mMergeTags. Pending tags from the tag
        // helper get the same treatment; getPendingTags may return null.
        if (mJumpTags != null && mJumpTags.size() > 0) {
            mTagHelper.showTags(mJumpTags);
            if (mMergeTags != null) {
                mMergeTags.removeAll(mJumpTags);
            }
        }
        ArrayList<JsonPicTag> pendingTags = mTagHelper.getPendingTags();
        if (pendingTags != null) {
            mTagHelper.showTags(pendingTags);
            if (mMergeTags != null) {
                mMergeTags.removeAll(pendingTags);
            }
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    /**
     * 解析跳转数据，确定当前编辑的图片
     *
     * @param intent
     */
    private void initIntentStep1(Intent intent) {
        Uri uri = intent.getParcelableExtra("key_uri");
        mCurrentPhoto = (JsonPublishPhoto) intent.getSerializableExtra("key_pic_info");

        if (uri != null) {
            String processInfo = uri.getQueryParameter("process_info");
            if (TextUtils.isEmpty(processInfo)) {
                String urls = uri.getQueryParameter("urls");
                String urlIndex = uri.getQueryParameter("urlindex");
                if (!TextUtils.isEmpty(urls)) {
                    // The query value is decoded once more before splitting on commas, so
                    // percent-encoded separators inside the list also count.
                    String[] urlStrs = Uri.decode(urls).split(",");
                    mUrlIndex = NumberUtil2.parseInt(urlIndex);
                    mCurrentPhoto = new JsonPublishPhoto(urlStrs[mUrlIndex]);
                }
            } else {
                String info = FileUtils.decodeProcessInfo(processInfo);
                // The Weibo page mark is set even when the decoded info is empty.
                mFromWeiBoPage = WEIBO_PAGE_EDIT;
                if (!TextUtils.isEmpty(info)) {
                    mWeiboPic = JsonUtils.fromJson(info, JsonWBPic.class);
                    if (mWeiboPic == null) {
                        //mWeiboPic解析失败了，业务流程无法进行了
                        return;
                    }
                    mUrlIndex = NumberUtil2.parseInt(mWeiboPic.imageIndex);
                    String url = mWeiboPic.imageUrl;
                    mCurrentPhoto = new JsonPublishPhoto(url);
                }

            }
        }

    }

    /**
     * 初始化另外的属性
     */
    private void initIntentStep2(Intent intent, boolean isDealIntent) {
        if (intent != null) {
            mFrom = intent.getIntExtra("from", 5);
            if (isDealIntent) {
                mCurrentPhoto = (JsonPublishPhoto) intent.getSerializableExtra("key_pic_info");
            }
            mJumpStickerId = intent.getStringExtra("key_sticker_ids");
            mJumpFilterId = intent.getIntExtra("key_filter_id", -1);
            mJumpFilterLength = intent.getIntExtra("key_filter_length", 100);
            // A missing extra leaves the field null, which the restore code treats as having no
            // stickers.
            mStickers = (ArrayList<JsonSticker>) intent.getSerializableExtra("key_stickers");
            mStickerFlips = (ArrayList<Boolean>) intent.getSerializableExtra("key_flip");
            mStickerTexts = (ArrayList<String>) intent.getSerializableExtra("key_text");
            mStickerMatrices = (ArrayList<float[]>) intent.getSerializableExtra("key_matrix");
            mStickerTopics = intent.getStringExtra("key_dynamic_sicker_topic");
            mMergeTags = (ArrayList<JsonPicTag>) intent.getSerializableExtra("key_merge_tags");
            mCameraFilterId = intent.getIntExtra("key_camera_filter_id", -1);
            mCameraFilterLength = intent.getIntExtra("key_camera_filter_length", 100);
            mCameraFromWeibo = intent.getBooleanExtra("key_camera_from_weibo", false);
            mUseDynamicStickerID = intent.getStringExtra("key_used_dynamic_sticker");

            Uri uri = intent.getParcelableExtra("key_uri");
            if (uri != null && UserSession.getCurrentUser() != null) {
                String processInfo = uri.getQueryParameter("process_info");
                if (TextUtils.isEmpty(processInfo)) {
                    parseNormal(uri, isDealIntent);
                } else {
                    parseWeibo(processInfo, isDealIntent);
                }
            }
        }

    }

    /**
     * Handles a plain deep link. from, urls/urlindex, filterid and stickerids override the extras,
     * and tags is parsed as a JSON list of JsonPicTag. The photo itself changes only when
     * isDealIntent is true, because step 1 has already chosen it at creation.
     */
    private void parseNormal(Uri uri, boolean isDealIntent) {
        String urls = uri.getQueryParameter("urls");
        String urlIndex = uri.getQueryParameter("urlindex");
        String stickerIds = uri.getQueryParameter("stickerids");
        String filterId = uri.getQueryParameter("filterid");
        String from = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            mFromWeiBoPage = NumberUtil2.parseInt(from);
        }

        String[] urlStrs = null;
        if (!TextUtils.isEmpty(urls)) {
            urlStrs = Uri.decode(urls).split(",");
            mUrlIndex = NumberUtil2.parseInt(urlIndex);
            if (isDealIntent) {
                mCurrentPhoto = new JsonPublishPhoto(urlStrs[mUrlIndex]);
            }
        }
        // A value that does not parse becomes 0, which selects no filter.
        if (!TextUtils.isEmpty(filterId)) {
            mJumpFilterId = NumberUtil2.parseIntOrDefault(filterId, 0);
        }

        // A filter tab opens from the link only when no sticker ids were given and either urls or
        // a filterid is present. Ids from 1 to 999999 choose FILTER and ids of 1000000 and above
        // choose MAGIC.
        if ((urlStrs != null && urlStrs.length > 0 && TextUtils.isEmpty(stickerIds))
                || (urlStrs == null && !TextUtils.isEmpty(filterId) && TextUtils.isEmpty(stickerIds))) {
            if (mJumpFilterId > 0 && mJumpFilterId < 1000000) {
                changeCurrentTab(EditMenuItem.FILTER);
            } else if (mJumpFilterId >= 1000000) {
                changeCurrentTab(EditMenuItem.MAGIC);
            }
        }

        if (!TextUtils.isEmpty(stickerIds)) {
            // Underscore-separated ids become the comma-separated form the sticker request takes,
            // so "12_34_56" becomes "12,34,56".
            String[] stickerIdsStrs = stickerIds.split("_");
            StringBuilder ids = new StringBuilder();
            int length = stickerIdsStrs.length;
            for (int i = 0; i < length; i++) {
                ids.append(stickerIdsStrs[i]);
                if (i != length - 1) {
                    ids.append(",");
                }
            }
            mJumpStickerId = ids.toString();
            requestStickers(mJumpStickerId, true, false);
        }
        String tags = uri.getQueryParameter("tags");
        // An absent tags parameter passes null to Gson, which returns null and so leaves mJumpTags
        // null.
        mJumpTags = JsonUtils.gson.fromJson(tags, new TypeToken<ArrayList<JsonPicTag>>() {
        }.getType());

    }

    /**
     * Handles a Weibo edit link. The process_info payload is decoded into mWeiboPic, which gives
     * the image index and url. Its params may carry a filter with intensity, one sticker with a
     * matrix, and tags, and these replace the jump fields. With no filter or sticker in params,
     * only the requested tab is opened.
     */
    private void parseWeibo(String processInfo, boolean isDealIntent) {
        String info = FileUtils.decodeProcessInfo(processInfo);
        mFromWeiBoPage = WEIBO_PAGE_EDIT;
        if (!TextUtils.isEmpty(info)) {
            mWeiboPic = JsonUtils.fromJson(info, JsonWBPic.class);
            if (mWeiboPic == null) {
                //mWeiboPic解析失败了，业务流程无法进行了
                return;
            }
            mUrlIndex = NumberUtil2.parseInt(mWeiboPic.imageIndex);
            String url = mWeiboPic.imageUrl;
            if (isDealIntent) {
                mCurrentPhoto = new JsonPublishPhoto(url);
            }
            if (mWeiboPic.params != null && (mWeiboPic.params.filter != null || mWeiboPic.params.sticker != null)) {
                try {
                    String stickerid = null;
                    if (mWeiboPic.params.sticker != null) {
                        // from == 0 marks a sticker whose id needs the "weibo_" prefix, so id "88"
                        // is requested as "weibo_88". Any other value uses the id as it is.
                        if (mWeiboPic.params.sticker.from == 0) {
                            stickerid = "weibo_" + mWeiboPic.params.sticker.id;
                        } else {
                            stickerid = mWeiboPic.params.sticker.id;
                        }
                    }
                    if (mWeiboPic.params.filter != null) {
                        // The Weibo filter id and intensity replace the values taken from extras.
                        mJumpFilterId = NumberUtil2.parseInt(mWeiboPic.params.filter.id);
                        mJumpFilterLength = mWeiboPic.params.filter.intensity;
                    }
                    if (!TextUtils.isEmpty(stickerid)) {
                        // mStickerMatrices is replaced by a list holding at most the one parsed
                        // matrix, so it lines up with the single requested sticker.
                        mStickerMatrices = new ArrayList<>();
                        float[] matrix = ListUtils.parseMatrix(mWeiboPic.params.sticker.matrixString);
                        if (matrix != null) {
                            mStickerMatrices.add(matrix);
                        }
                        // isWeibo true makes the request callback click the first sticker whatever
                        // showBar is, and selectTab decides the tab afterwards.
                        requestStickers(stickerid, true, true, mWeiboPic.selectTab);
                    }
                    // Weibo tags are copied into JsonPicTag with the numeric positions turned into
                    // strings.
                    mJumpTags = new ArrayList<>();
                    if (mWeiboPic.params.tags != null && mWeiboPic.params.tags.size() > 0) {
                        for (JsonWBPic.JsonWBPicTag jsonWBPicTag : mWeiboPic.params.tags) {
                            JsonPicTag tag = new JsonPicTag();
                            tag.setId(jsonWBPicTag.id);
                            tag.setPos_x(String.valueOf(jsonWBPicTag.posX));
                            tag.setPos_y(String.valueOf(jsonWBPicTag.posY));
                            tag.setName(jsonWBPicTag.name);
                            tag.setTag_type(jsonWBPicTag.type);
                            mJumpTags.add(tag);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //微博跳转，打开对应的tab
                if (!TextUtils.isEmpty(mWeiboPic.selectTab)) {
                    if (mWeiboPic.selectTab.equals("filter")) {
                        changeCurrentTab(EditMenuItem.FILTER);
                    } else if (mWeiboPic.selectTab.equals("sticker")) {
                        mWeiboJumpShowTab = true;
                        changeCurrentTab(EditMenuItem.STICKER);
                    }
                }
            }
        }
    }

    /**
     * 处理新的跳转数据
     *
     * @param intent
     */
    private void dealIntent(Intent intent) {
        //处理页面跳转
        if (intent != null) {
            initIntentStep2(intent, true);
        }
    }


    /**
     * NONE only hides the panels and does not bring the menu back. Any other item goes through
     * onItemClick, just like a tap on the menu.
     */
    private void changeCurrentTab(EditMenuItem menuItem) {
        mCurrentTab = menuItem;
        if (mCurrentTab == EditMenuItem.NONE) {
            hideAllTab();
        } else {
            onItemClick(menuItem);
        }
    }

    /**
     * 请求默认水印贴纸
     */
    private void requestAdWatermark() {
        List<JsonSticker> stickers = new ArrayList<>();
        if (mAdWatermarkRequest != null) {
            mAdWatermarkRequest.dispose();
        }
        mAdWatermarkRequest = StickersManager.getInstance().requestStickers("-1", () -> {
            //默认贴纸加载结束，选中默认的贴纸
            if (!stickers.isEmpty()) {
                mStickerHelper.onStickerClicked(stickers.get(0), false, false);
            }
        }, stickers);
    }

    private Disposable mFilterRequest;
    private Disposable mMagicRequest;

    /**
     * Refreshes the filter list and the magic templates from their managers, and each completion
     * refreshes the helper's adapters. Earlier requests are disposed so that only the latest
     * callbacks run.
     */
    private void requestFilterAndMagic() {
        if (mFilterRequest != null) mFilterRequest.dispose();
        mFilterRequest = com.sina.weibocamera.camerakit.manager.FilterManager.getInstance().refreshFilters(() -> mPictureFilterHelper.refreshAdapters());

        if (mMagicRequest != null) mMagicRequest.dispose();
        mMagicRequest = MagicFilterManager.getInstance().refreshTemplates(() -> mPictureFilterHelper.refreshAdapters());
    }

    private void requestStickers(String ids, boolean showBar, boolean isWeibo) {
        // Same as the four-argument form with no tab requested.
        requestStickers(ids, showBar, isWeibo, null);
    }

    private Disposable mStickersRequest;

    /**
     * Only the first returned sticker is used. A style "15" sticker opens FRAME only when no panel
     * is open, loads its frame editor only when showBar is set, and continues through
     * handleAsSticker. Other stickers are clicked when isWeibo or showBar is set and continue
     * through the package lookup. An empty result waits 500 ms and then opens the tab named by
     * selectTab.
     */
    private void requestStickers(String ids, boolean showBar, boolean isWeibo, String selectTab) {
        List<JsonSticker> stickers = new ArrayList<>();
        // Only one sticker request is in flight at a time; a newer request disposes the older one
        // before it can deliver.
        if (mStickersRequest != null) {
            mStickersRequest.dispose();
        }
        mStickersRequest = StickersManager.getInstance().requestStickers(ids, () -> {
            if (!stickers.isEmpty()) {
                JsonSticker sticker = stickers.get(0);
                String style = sticker.getStyle();
                if (style != null && style.equals("15")) {
                    if (mCurrentTab == EditMenuItem.NONE) {
                        changeCurrentTab(EditMenuItem.FRAME);
                    }
                    if (showBar) {
                        mStickerHelper.loadFrame(sticker);//直接加载相框编辑界面
                    }
                    handleAsSticker(sticker, selectTab);
                } else {
                    //选择贴纸，不显示bar
                    if (isWeibo) {
                        mStickerHelper.onStickerClicked(sticker, false, false);
                    } else if (showBar) {
                        mStickerHelper.onStickerClicked(sticker, false, false);
                    }
                    doGetStickerPackageById(sticker, selectTab);
                }
            } else {
                new SafeHandler().postDelayed(() -> {
                    //没有取到贴纸时，按指定的tab打开
                    if (!TextUtils.isEmpty(selectTab)) {
                        if (selectTab.equals("sticker")) {
                            // Menu and background are hidden here because the tab is being opened
                            // without the usual menu-to-panel transition.
                            mMenuView.setVisibility(View.GONE);
                            mMenuBg.setVisibility(View.GONE);
                            changeCurrentTab(EditMenuItem.STICKER);
                        } else if (selectTab.equals("filter")) {
                            mMenuView.setVisibility(View.GONE);
                            mMenuBg.setVisibility(View.GONE);
                            changeCurrentTab(EditMenuItem.FILTER);
                        }
                    }
                }, 500);
            }
        }, stickers);
    }

    @Override
    protected void onDestroy() {
        // Every pending request is disposed and the sticker downloads are released, so no callback
        // reaches the views after destruction. The pipeline is destroyed last.
        super.onDestroy();
        unregisterReceiver();
        if (mPictureFilterHelper != null) {
            mPictureFilterHelper.unregisterStateReceiver(this);
        }
        if (mStickersRequest != null) {
            mStickersRequest.dispose();
        }
        if (mStickerPackagesRequest != null) {
            mStickerPackagesRequest.dispose();
        }
        if (mAdWatermarkRequest != null) {
            mAdWatermarkRequest.dispose();
        }
        if (mMagicRequest != null) {
            mMagicRequest.dispose();
        }
        if (mFilterRequest != null) {
            mFilterRequest.dispose();
        }
        // 结束贴纸的下载队列
        if (mStickerHelper != null) {
            mStickerHelper.releaseSubscriptions();
        }
        //销毁所有的滤镜渲染相关
        mEditImageProcessing.destroy();

        EventBusUtils.unregisterSafely(this);
    }

    /**
     * 微博分享回来闪一下
     */
    @Override
    protected void onResume() {
        // After returning from a Weibo share, the three top buttons are hidden and shown again 1
        // second later. The flag is cleared on every resume so this happens only once per share.
        // The pipeline is asked to render again on each resume.
        super.onResume();
        if (mIsJumpWeiboResult) {
            new SafeHandler().postDelayed(() -> {
                mPicEditShareView.setVisibility(View.GONE);
                mPicEditBackView.setVisibility(View.GONE);
                mPicEditSaveView.setVisibility(View.GONE);
                mPicEditShareView.setVisibility(View.VISIBLE);
                mPicEditBackView.setVisibility(View.VISIBLE);
                mPicEditSaveView.setVisibility(View.VISIBLE);
            }, 1000);
        }
        mIsJumpWeiboResult = false;
        if (mLocationManager != null) {
            mLocationManager.setReceiving(true);
        }
        mEditImageProcessing.requestRender();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationManager != null) {
            mLocationManager.setReceiving(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            showAllCommonFunctionView();
            mTagHelper.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 5) {
            mStickerHelper.onActivityResult(requestCode, data);
        } else if (requestCode == 7) {
            showAllCommonFunctionView();
            if (data != null) {
                // A sticker being edited gets the new text and colour; color defaults to -1 when
                // missing. If none is being edited, a non-empty text creates a new text sticker.
                String words = data.getStringExtra("KEY_WORDS");
                int color = data.getIntExtra("KEY_COLOR", -1);
                if (mStickerHelper.getEditingSticker() != null) {
                    mStickerHelper.getEditingSticker().setText(words, 2);
                    mStickerHelper.getEditingSticker().setTextColor(color);
                } else if (!TextUtils.isEmpty(words)) {
                    mStickerHelper.addTextSticker(words, color);
                }
            }
        }
    }

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * 初始化基本界面
     *
     * @return
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private boolean initView() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // Size handed to StickerEditController: 28dp plus three sixteenths of the screen width. On
        // a 1080 px wide screen at density 3 this is 84 + round(202.5) = 287.
        final int l = DensityUtil.dpToPx(28) + Math.round((float) (getResources().getDisplayMetrics().widthPixels * 3) / 16);

        mMenuHeight = mScreenHeight - DensityUtil.dpToPx(75);
        mFrameHeight = mMenuHeight - DensityUtil.dpToPx(55);//相框使用的最大高度

        mPreviewFrameLayout = (ProcessRelativeContainer) findViewById(R.id.frame);
        ProcessTextureView displayView = (ProcessTextureView) findViewById(R.id.processing_view);
        mEditImageProcessing = new FilterManager(mPreviewFrameLayout, displayView);
        // The face detector is attached before the image is set.
        mEditImageProcessing.setFaceDetect(new STFaceDetector(this, null));

        Bitmap originalBitmap = PhotoBitmapCache.getInstance().getOriginal(mCurrentPhoto);
        if (originalBitmap == null) {
            return false;
        } else {
            // The first image is fitted to the full screen size; the layout listener at the end of
            // initView then positions it.
            mEditImageProcessing.setImage(originalBitmap, mScreenWidth, mScreenHeight, null);
        }

        //各管理类初始化
        /**
         * 滤镜、魔法、工具操作类
         */
        mPictureFilterHelper = new PictureEditHelper(this, "30000184", new PictureEditHelper.EditorHost() {
            @Override
            public void showLoading() {
                showProcessingDialog(false);
            }

            @Override
            public void hideLoading() {
                dismissProcessingDialog();
            }

            @Override
            public void restoreToolbar() {

            }

            @Override
            public void onToolStarted() {

            }

            @Override
            public boolean canShowMagicBar() {
                return mCurrentTab == EditMenuItem.MAGIC;
            }

            @Override
            public boolean canShowFilterBar() {
                return mCurrentTab == EditMenuItem.FILTER;
            }

            @Override
            public FilterManager getImageProcessor() {
                return mEditImageProcessing;
            }
        }, mCurrentPhoto);
        /**
         * 涂鸦操作类
         */
        mScribbleHelper = new ScribblePanel(this, mEditImageProcessing, new ScribblePanel.ScribbleListener() {
            @Override
            public void onConfirm() {
                showAllCommonFunctionView();
            }

            @Override
            public void onCancel() {
                showAllCommonFunctionView();
            }
        });
        // The scribble panel starts from the original bitmap. Crops and frame images later replace
        // it, so it always draws on the current base.
        mScribbleHelper.setBitmap(originalBitmap);
        /**
         * 裁剪操作类
         */
        mClipHelper = new CropController(this, "30000184", new CropPopup.CropCallback() {
            @Override
            public void onConfirm() {
                showAllCommonFunctionView();
            }

            @Override
            public void onCancel() {
                showAllCommonFunctionView();
            }
        });
        // After a crop, the new bitmap is given to every consumer: STImageProcess, the scribble
        // panel and the pipeline. The preview aspect is then changed, and once the new layout is
        // ready, stickers and tags are clipped to it. A 100 ms follow-up re-renders the filters
        // and either rebuilds the frame or finishes the crop.
        mClipHelper.setClipListener(new CropView.CropCallback() {
            @Override
            public void onCropped(Bitmap newBitmap) {
                //裁剪结束回调
                boolean hasFrame = mStickerHelper.isFrameShown();

                STImageProcess.getInstance().setBitmap(newBitmap);
                // When the primary preview filter is among the used filters, the pipeline is reset
                // before it receives the cropped image.
                if (mEditImageProcessing.getUsedFilters().contains(FilterManager2.getInstance().getPrimaryPreview())) {
                    mEditImageProcessing.reset();
                }
                mScribbleHelper.setBitmap(newBitmap);
                //裁切结束后重置bitmap的显示
                mEditImageProcessing.setImage(newBitmap, mScreenWidth, mScreenHeight);

                final float ratio = newBitmap.getWidth() * 1.f / newBitmap.getHeight();
                // A frame built for the old aspect no longer fits, so it is hidden until it is
                // rebuilt.
                if (ratio != mPreviewFrameLayout.getAspectRatio()) {
                    //当裁剪时图片的比例和预览框的比例不同时，传送门需要隐藏
                    if (hasFrame) {
                        mFrameView.setVisibility(View.INVISIBLE);
                    }
                }
                mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mScreenHeight);
                mPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int w = mPreviewFrameLayout.getWidth();
                        int h = mPreviewFrameLayout.getHeight();
                        // An image with exactly the screen aspect is centred within the full
                        // screen height; any other is centred within the menu band. The comparison
                        // is exact float equality.
                        if (ratio == mScreenWidth * 1f / mScreenHeight) {
                            changePreviewFrameLayoutPosition(mScreenHeight, true);
                        } else {
                            changePreviewFrameLayoutPosition(mMenuHeight, true);
                        }
                        //裁剪的图片发生了变化后需要处理一下所有的贴纸
                        mStickerHelper.clipStickersToRect(false, w, h);
                        mTagHelper.hideOutOfBoundsTags(false);

                        mPreviewFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mScribbleHelper.refreshLayout();
                        // The image is set again after layout so the pipeline sizes it from the
                        // final container.
                        mEditImageProcessing.setImage(newBitmap, mScreenWidth, mScreenHeight);
                    }
                });
                mHandler.postDelayed(() -> {
                    mEditImageProcessing.refreshAllFilters();
                    if (hasFrame) {
                        //有框，需要特别处理
                        if (mStickerHelper.isFrameEditing()) {
                            //如果在相框界面需要重新计算相框
                            mEditImageProcessing.getOutputBitmap(outputBitmap -> runOnUiThread(() -> {
                                Bitmap edit = null;
                                if (outputBitmap == null) {
                                    edit = mEditImageProcessing.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                                } else {
                                    edit = outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                mFrameView.changeFrameImage(mEditImageProcessing.getBitmap(), edit, true);
                                mFrameView.setVisibility(View.VISIBLE);
                                mStickerHelper.setHasFrame(true);
                            }));
                        } else {
                            mFrameView.notifyRatioChanged();
                        }
                    } else {
                        switch (mState) {
                            case STATE_GO_TO_UPLOAD://去发表
                                savePic(false);
                                break;
                            case STATE_CHANGE_PIC://切换
                            case STATE_SAVE_PIC://保存图片
                                break;
                            default:
                                mPictureFilterHelper.exportBitmaps(false, (previewBitmap, editBitmap) -> {
                                });
                                break;
                        }
                        //隐藏裁剪
                        mClipHelper.hideCropView();
                    }
                }, 100);
            }
        });

        /**
         * 标签操作类
         */
        mTagHelper = new TagEditorController(this, "30000184", new TagEditorController.TagContainerProvider() {
            @Override
            public ProcessRelativeContainer getImageContainer() {
                return mPreviewFrameLayout;
            }
        });

        // Closing the popup returns to the menu, and the popup renders through the shared
        // pipeline.
        mBeautyHelper = new EditMenuPopupController(this, "30000184", new EditMenuPopupController.EditMenuHost() {
            @Override
            public void onPopupDismissed() {
                showAllCommonFunctionView();
            }

            @Override
            public FilterManager getPipeline() {
                return mEditImageProcessing;
            }
        });

        /**
         * 长按显示原图
         */
        displayView.setOnTouchListener((view, event) -> {

            // Returning false leaves the event to the long-click listener, which is what sets
            // mIsLongClick.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsLongClick = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing a long press restores the filters. A short tap while the sticker,
                    // filter, magic, tool, text or @ panel is open closes it instead.
                    if (mIsTouchToShowOriginal && mIsLongClick) {
                        mEditImageProcessing.refreshAllFilters();
                    } else {
                        if (!mIsLongClick && (mCurrentTab == EditMenuItem.STICKER
                                || mCurrentTab == EditMenuItem.FILTER
                                || mCurrentTab == EditMenuItem.MAGIC
                                || mCurrentTab == EditMenuItem.TOOL
                                || mCurrentTab == EditMenuItem.TEXT
                                || mCurrentTab == EditMenuItem.AT)) {
                            hideAllTab();
                            showAllCommonFunctionView();
                        }
                    }
                    break;
            }
            return false;
        });
        displayView.setOnLongClickListener(view -> {
            mIsLongClick = true;
            // Returning true marks the long press as consumed. Filters are disabled only if the
            // current panel allows the original view.
            if (mIsTouchToShowOriginal) {
                mEditImageProcessing.disableAllFilters();
            }
            return true;
        });

        /**
         * 点击显示区域收起当前面板
         */
        RelativeLayout showLayout = (RelativeLayout) findViewById(R.id.show_area_layout);
        // Only the six listed panels close on a tap. Crop, frame, beauty and scribble panels stay
        // open.
        showLayout.setOnClickListener(view -> {
            if (mCurrentTab == EditMenuItem.STICKER
                    || mCurrentTab == EditMenuItem.FILTER
                    || mCurrentTab == EditMenuItem.MAGIC
                    || mCurrentTab == EditMenuItem.TOOL
                    || mCurrentTab == EditMenuItem.TEXT
                    || mCurrentTab == EditMenuItem.AT) {
                hideAllTab();
                showAllCommonFunctionView();
            }
        });
        mPicEditBackView = (ImageView) findViewById(R.id.edit_pic_cancel);
        mPicEditShareView = (ImageView) findViewById(R.id.edit_pic_share);
        if (mFromWeiBoPage == WEIBO_PAGE_EDIT) {
            mPicEditShareView.setImageResource(R.drawable.actionbar_btn_edit_complete);
        }
        // Back goes to showFinishDialog when no panel is open; otherwise it closes the panel.
        mPicEditBackView.setOnClickListener(view -> {
            if (mCurrentTab == EditMenuItem.NONE) {
                showFinishDialog();
            } else {
                hideAllTab();
                showAllCommonFunctionView();
            }

        });
        // The share button stays only if a share channel exists or Weibo is installed.
        if (!WeiboShareHelper.hasShareChannel() && !ListUtils.isWeiboInstalled(this)) {
            mPicEditShareView.setVisibility(View.GONE);
        } else {
            mPicEditShareView.setVisibility(View.VISIBLE);
        }
        // With no panel open, the exported image is either handed back to Weibo (Weibo edit mode)
        // or offered through the share dialog. With a panel open, the click just closes it.
        mPicEditShareView.setOnClickListener(view -> {
            if (mCurrentTab == EditMenuItem.NONE) {
                if (mFromWeiBoPage == WEIBO_PAGE_EDIT) {
                    // 来自微博，编辑完成后交回微博
                    mPictureFilterHelper.exportBitmaps(true, (previewBitmap, editBitmap) -> {
                        // 图片保存到文件中
                        String picPath = BitmapUtils2.saveBitmapToFile(previewBitmap);
                        File file = new File(picPath);
                        Uri uri = Uri.fromFile(file);
                        // Ids stay empty strings when nothing of that kind is applied, and the
                        // share helpers receive them that way.
                        String frameId = "", filterId = "", keep_typeid = "";
                        MagicFilterManager.TemplateFilter magicFilter = mEditImageProcessing.getMaskFilter();
                        if (magicFilter != null) {
                            keep_typeid = magicFilter.getId() + "";
                            HashMap<String, String> map = new HashMap<>();
                            map.put("keep_typeid", keep_typeid);
                            DataCollectionManager.onEventWithParams("30000184", "860", map);
                        }
                        FilterExt filter = mEditImageProcessing.getMainFilter();
                        if (filter != null) {
                            filterId = filter.getId() + "";
                            HashMap<String, String> map = new HashMap<>();
                            map.put("filter", filterId);
                            DataCollectionManager.onEventWithParams("30000184", "1455", map);
                        }
                        String stickerId = mStickerHelper.getStickerIdsString();
                        frameId = mFrameView.getFrameId();
                        String dynamicStickerIds = mStickerHelper.getStyledStickerIds();
                        String eidtTags = mTagHelper.getTagData().text;
                        List<String> shareTxt = mStickerHelper.getStickerTags();
                        // This path builds the text from sticker tags only, passing empty tag
                        // JSON, and puts the sticker topics in front.
                        String strTxt = getContent("", shareTxt);
                        strTxt = decorateStickerTopic(mStickerTopics) + strTxt;
                        // The page mark and the image index go back as strings, so the caller can
                        // match the result to the image it sent.
                        WeiboShareHelper.openPicFilter(this, uri, filterId, keep_typeid, stickerId, mUseDynamicStickerID, frameId,
                                dynamicStickerIds, eidtTags, strTxt, mFromWeiBoPage + "", mUrlIndex + "");
                        reportShareEvent(1, stickerId, filterId, keep_typeid);
                        // Makes onResume re-show the top buttons after returning.
                        mIsJumpWeiboResult = true;
                        // 统计分享
                        Map<String, String> map = new HashMap<>();
                        map.put("share_type", "pic");
                        map.put("share_tab", "1");
                        DataCollectionManager.onEventWithParams("30000184", "855", map);

                        // 统计使用的贴纸、相框
                        if (!TextUtils.isEmpty(stickerId)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("sticker", stickerId);
                            DataCollectionManager.onEventWithParams("30000184", "1454", params);
                        }
                        if (!TextUtils.isEmpty(frameId)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("sticker", frameId);
                            DataCollectionManager.onEventWithParams("30000184", "1456", params);
                        }
                        if (!TextUtils.isEmpty(mUseDynamicStickerID)) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("move_sticker", mUseDynamicStickerID);
                            DataCollectionManager.onEventWithParams("30000184", "852", data);
                        }

                    });
                } else {
                    // The dialog lists the available share items and reports the chosen type. Only
                    // then is the image exported, saved and sent to that channel.
                    new ShareDialog2(this, WeiboShareHelper.getShareItems(this), selectTab -> {
                        // 导出图片后按选择的渠道分享
                        mPictureFilterHelper.exportBitmaps(true, (previewBitmap, editBitmap) -> {
                            // 图片保存到文件中
                            String picPath = BitmapUtils2.saveBitmapToFile(previewBitmap);

                            String keep_typeid = "", filterId = "";
                            MagicFilterManager.TemplateFilter magicFilter = mEditImageProcessing.getMaskFilter();
                            if (magicFilter != null) {
                                keep_typeid = magicFilter.getId() + "";
                                HashMap<String, String> map = new HashMap<>();
                                map.put("keep_typeid", keep_typeid);
                                DataCollectionManager.onEventWithParams("30000184", "860", map);
                            }
                            FilterExt filter = mEditImageProcessing.getMainFilter();
                            if (filter != null) {
                                filterId = filter.getId() + "";
                                HashMap<String, String> map = new HashMap<>();
                                map.put("filter", filterId);
                                DataCollectionManager.onEventWithParams("30000184", "1455", map);
                            }
                            String stickerId = mStickerHelper.getStickerIdsString();
                            // 统计使用的贴纸、框
                            if (!TextUtils.isEmpty(stickerId)) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("sticker", stickerId);
                                DataCollectionManager.onEventWithParams("30000184", "1454", params);
                            }
                            String frameId = mFrameView.getFrameId();
                            if (!TextUtils.isEmpty(frameId)) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("sticker", frameId);
                                DataCollectionManager.onEventWithParams("30000184", "1456", params);
                            }
                            if (!TextUtils.isEmpty(mUseDynamicStickerID)) {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("move_sticker", mUseDynamicStickerID);
                                DataCollectionManager.onEventWithParams("30000184", "852", data);
                            }
                            String dynamicStickerIds = mStickerHelper.getStyledStickerIds();
                            String eidtTags = mTagHelper.getTagData().text;
                            // Tag names and sticker tags are merged into deduplicated #topic#
                            // text, with the sticker topics placed first.
                            String strTxt = getContent(eidtTags, mStickerHelper.getStickerTags());
                            strTxt = decorateStickerTopic(mStickerTopics) + strTxt;
                            // Each channel has its own number, used for both reportShareEvent and
                            // share_tab: Weibo 1, TYPE_WECHAT 2, TYPE_PYQ 3, TYPE_QQ 4, TYPE_QZONE
                            // 5, story 6. Only the Weibo branch sets mIsJumpWeiboResult.
                            if (selectTab == ShareItem.TYPE_WEIBO) {
                                WeiboShareHelper.sendWeibo(this, Uri.fromFile(new File(picPath)).toString(),
                                        filterId, keep_typeid, stickerId
                                        , mUseDynamicStickerID, frameId, dynamicStickerIds, eidtTags, strTxt, mCameraFromWeibo);
                                reportShareEvent(1, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "1");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                                mIsJumpWeiboResult = true;
                            } else if (selectTab == ShareItem.TYPE_WECHAT) {
                                WeiboShareHelper.shareTo(this, picPath, ShareItem.TYPE_WECHAT);
                                reportShareEvent(2, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "2");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                            } else if (selectTab == ShareItem.TYPE_PYQ) {
                                WeiboShareHelper.shareTo(this, picPath, ShareItem.TYPE_PYQ);
                                reportShareEvent(3, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "3");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                            } else if (selectTab == ShareItem.TYPE_QQ) {
                                WeiboShareHelper.shareTo(this, picPath, ShareItem.TYPE_QQ);
                                reportShareEvent(4, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "4");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                            } else if (selectTab == ShareItem.TYPE_QZONE) {
                                WeiboShareHelper.shareTo(this, picPath, ShareItem.TYPE_QZONE);
                                reportShareEvent(5, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "5");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                            } else if (selectTab == ShareItem.TYPE_STORY) {
                                StoryPublisher.getInstance().publish(picPath, null, this);
                                reportShareEvent(6, stickerId, filterId, keep_typeid);
                                // 统计分享渠道
                                Map<String, String> map = new HashMap<>();
                                map.put("share_type", "pic");
                                map.put("share_tab", "6");
                                DataCollectionManager.onEventWithParams("30000184", "855", map);
                            }
                        });
                    }).showDialog();
                }
            } else {
                hideAllTab();
                showAllCommonFunctionView();
            }
        });

        mMenuView = (EditMenu) findViewById(R.id.edit_menu);
        mMenuView.setOnItemClickListener(this);
        mMenuBg = (ImageView) findViewById(R.id.edit_menu_bg);
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL);

        mPicEditSaveView = (ImageView) findViewById(R.id.pic_save);
        // savePic(true) saves the export and shows the sliding banner. The rest records the
        // filter, stickers, frame and save type, plus an extra event when the intelligence filter
        // is applied.
        mPicEditSaveView.setOnClickListener(view -> {
            savePic(true);
            String filterId = "";
            FilterExt filter = mEditImageProcessing.getMainFilter();
            if (filter != null) {
                filterId = filter.getId() + "";
                HashMap<String, String> map = new HashMap<>();
                map.put("filter", filterId);
                DataCollectionManager.onEventWithParams("30000184", "1455", map);
            }
            // 统计使用的贴纸、框
            String stickerId = mStickerHelper.getStickerIdsString();
            if (!TextUtils.isEmpty(stickerId)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("sticker", stickerId);
                DataCollectionManager.onEventWithParams("30000184", "1454", params);
            }
            String frameId = mFrameView.getFrameId();
            if (!TextUtils.isEmpty(frameId)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("sticker", frameId);
                DataCollectionManager.onEventWithParams("30000184", "1456", params);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("keep_type", "pic");
            DataCollectionManager.onEventWithParams("30000184", "1453", params);
            if (mPictureFilterHelper.isIntelligenceFilterApplied()) {
                DataCollectionManager.onEvent("30000184", "858");
            }
        });

        /**
         * 贴纸编辑操作类
         */
        mStickerHelper = new StickerEditController(this, "30000184", mCurrentPhoto, mScreenWidth, mScreenHeight, l,
                new StickerEditController.StickerEditCallback() {
                    @Override
                    public void onRatioChanged(JsonSticker sticker, float ratio, int frameWidth, int frameHeight) {
                        //调整不同比例传送门大小和位置
                        if (mFrameView.getVisibility() != View.VISIBLE) {
                            mFrameView.setVisibility(View.VISIBLE);
                        }
                        if (ratio != mPreviewFrameLayout.getAspectRatio()) {
                            //bitmap的比例发生了变化
                            if (mIsRecover) {
                                //恢复状态下按比例重新放置
                                if (ratio == mScreenWidth * 1f / mScreenHeight) {
                                    mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mScreenHeight);
                                } else {
                                    mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mMenuHeight);
                                }
                            } else {
                                //通常情况下
                                mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mFrameHeight);
                            }
                            mPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int w = mPreviewFrameLayout.getWidth();
                                    int h = mPreviewFrameLayout.getHeight();
                                    mPreviewFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    //简单相框且尺寸不一致时，把图片缩放裁剪到预览区大小
                                    Bitmap bitmap = mEditImageProcessing.getBitmap();
                                    // Only simple frames need the pipeline bitmap to match the
                                    // container size exactly; handleBitmap scales and centre-crops
                                    // it to w by h.
                                    if (mFrameView.isSimpleFrame() && (bitmap.getWidth() != w || bitmap.getHeight() != h)) {
                                        Bitmap resultBitmap = handleBitmap(bitmap, w, h);
                                        mEditImageProcessing.setImage(resultBitmap, mScreenWidth, mScreenHeight);
                                        mPreviewFrameLayout.postInvalidate();
                                    }

                                    if (mIsRecover) {
                                        //恢复状态下需处理
                                        if (ratio == mScreenWidth * 1f / mScreenHeight) {
                                            changePreviewFrameLayoutPosition(mScreenHeight, true);
                                        } else {
                                            changePreviewFrameLayoutPosition(mMenuHeight, true);
                                        }
                                    } else {
                                        //通常情况
                                        changePreviewFrameLayoutPosition(mFrameHeight, true);
                                    }

                                    mStickerHelper.clipStickersToRect(true, w, h);
                                    mTagHelper.hideOutOfBoundsTags(true);
                                    onFrameRatioChange();
                                }
                            });
                        } else {
                            if (mIsRecover) {
                                //恢复状态下按比例重新放置
                                if (ratio == mScreenWidth * 1f / mScreenHeight) {
                                    changePreviewFrameLayoutPosition(mScreenHeight, true);
                                } else {
                                    changePreviewFrameLayoutPosition(mMenuHeight, true);
                                }
                            } else {
                                //通常情况
                                changePreviewFrameLayoutPosition(mFrameHeight, true);
                            }
                            onFrameRatioChange();
                        }
                    }

                    //当简单相框被移除后的逻辑
                    @Override
                    public void onFrameRemoved() {
                        // A null bitmap leaves ratio at 0. That never equals the screen ratio, so
                        // the preview is then placed within the menu height.
                        Bitmap frameLessBitmap = mStickerHelper.getFrameView().getBitmapWithoutEffect();
                        float ratio = 0;
                        if (frameLessBitmap != null) {
                            ratio = frameLessBitmap.getWidth() * 1f / frameLessBitmap.getHeight();
                            //匹配比例
                            if (mPreviewFrameLayout != null && ratio != mPreviewFrameLayout.getAspectRatio()) {
                                if (ratio == mScreenWidth * 1f / mScreenHeight) {
                                    mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mScreenHeight);
                                } else {
                                    mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mMenuHeight);
                                }
                                mPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        mPreviewFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        mEditImageProcessing.setImage(frameLessBitmap, mScreenWidth, mScreenHeight);
                                    }
                                });
                            } else {
                                mEditImageProcessing.setImage(frameLessBitmap, mScreenWidth, mScreenHeight);
                            }
                        }

                        //Padding设置为0
                        View parent = mPreviewFrameLayout;
                        if (parent != null) {
                            // The frame padding is removed before the filters are re-rendered on
                            // the next layout.
                            mPreviewFrameLayout.setPadding(0, 0, 0, 0);
                        }

                        //重新渲染滤镜
                        if (parent != null && parent.getViewTreeObserver() != null) {
                            parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    mEditImageProcessing.refreshAllFilters();
                                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        }
                        mStickerHelper.setHasFrame(false);
                        //重新调整位置
                        if (ratio == mScreenWidth * 1f / mScreenHeight) {
                            changePreviewFrameLayoutPosition(mScreenHeight, true);
                        } else {
                            changePreviewFrameLayoutPosition(mMenuHeight, true);
                        }

                        // Stickers and tags hidden while the frame was on are shown again.
                        mStickerHelper.restoreStickerVisibility();
                        mTagHelper.showAllTags();
                    }

                    /**
                     * 相框图片生成后的处理
                     * @param bitmap      要显示的图片
                     * @param leftTop     左上内边距
                     * @param rightBottom 右下内边距
                     * @param frameWidth
                     * @param frameHeight
                     */
                    @Override
                    public void onFrameImageCreated(Bitmap bitmap, Point leftTop, Point rightBottom, int frameWidth, int frameHeight) {
                        View parent = mPreviewFrameLayout;
                        if (parent != null && leftTop != null) {
                            // Only leftTop is null-checked, so a caller that passes leftTop must
                            // also pass rightBottom.
                            parent.setPadding(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);//按相框位置设置内边距
                        }
                        mEditImageProcessing.setImage(bitmap, mScreenWidth, mScreenHeight);
                        STImageProcess.getInstance().setBitmap(bitmap);
                        mScribbleHelper.setBitmap(bitmap);
                        if (mStickerHelper.isFrameEditing()) {
                            //如果在相框界面需要重新计算相框
                            mStickerHelper.hideEditBar();
                            float ratio = mFrameView.getWidth() * 1f / mFrameView.getHeight();
                            if (ratio == mScreenWidth * 1f / mScreenHeight) {
                                mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mScreenHeight);
                            } else {
                                mPreviewFrameLayout.setAspectRatio(ratio, mScreenWidth, mMenuHeight);
                            }
                            mPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    mPreviewFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int w = mPreviewFrameLayout.getWidth();
                                    int h = mPreviewFrameLayout.getHeight();
                                    mStickerHelper.setFrameSize(w, h);
                                }
                            });
                            if (parent != null && parent.getViewTreeObserver() != null) {
                                //调整预览大小后重新设置图片
                                parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        mScribbleHelper.refreshLayout();
                                        mEditImageProcessing.setImage(bitmap, mScreenWidth, mScreenHeight);
                                        STImageProcess.getInstance().setBitmap(bitmap);
                                        mScribbleHelper.setBitmap(bitmap);
                                        parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        onFrameCreate();
                                    }
                                });
                            }
                        } else {
                            // An image with exactly the screen aspect fills the screen height; any
                            // other is fitted to the menu band.
                            if (mEditImageProcessing.getBitmap().getWidth() * 1f / mEditImageProcessing.getBitmap().getHeight() == mScreenWidth * 1f / mScreenHeight) {
                                //图片比例等于屏幕比例
                                changeBitmapSize(mScreenWidth, mScreenHeight);
                                changePreviewFrameLayoutPosition(mScreenHeight, true);
                            } else {
                                changeBitmapSize(mScreenWidth, mMenuHeight);
                                changePreviewFrameLayoutPosition(mMenuHeight, true);
                            }
                            onFrameCreate();
                        }
                    }

                    /**
                     * 简单相框加载后，取滤镜输出图片来应用相框
                     *
                     * @param mixed
                     * @param frameBitmap
                     */
                    @Override
                    public void onSimpleFrameLoaded(final JsonSticker mixed, final Bitmap frameBitmap) {
                        // The worker thread waits 200 ms before asking for the filtered output and
                        // then builds the frame on the UI thread. While recovering, the frame is
                        // fitted to the menu height, otherwise to mFrameHeight.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mEditImageProcessing.getOutputBitmap(outputBitmap -> {
                                    Bitmap editBitmap = null;
                                    if (outputBitmap == null) {
                                        //滤镜输出为空时使用当前图片
                                        editBitmap = mEditImageProcessing.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                                    } else {
                                        editBitmap = outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    final Bitmap finalEditBitmap = editBitmap;
                                    runOnUiThread(() -> {
                                        if (mIsRecover) {
                                            mStickerHelper.applyFrameWithBitmaps(frameBitmap, mEditImageProcessing.getBitmap(), finalEditBitmap, mScreenWidth, mMenuHeight, mixed);
                                        } else {
                                            mStickerHelper.applyFrameWithBitmaps(frameBitmap, mEditImageProcessing.getBitmap(), finalEditBitmap, mScreenWidth, mFrameHeight, mixed);
                                        }
                                    });
                                });
                            }
                        }.start();
                    }

                    /**
                     * 显示loading状态
                     *
                     * @param visible
                     */
                    @Override
                    public void onLoadingStateChanged(boolean visible) {
                        showProcessingDialog(visible);
                    }

                    /**
                     * 加载结束
                     */
                    @Override
                    public void onLoadFinished() {
                        //隐藏loading
                        dismissProcessingDialog();
                    }

                    @Override
                    public void onStickerListShown() {

                    }

                    @Override
                    public void onStickerListHidden() {

                    }

                    @Override
                    public void onTextStickerRequested() {
                        hideAllTab();
                        selectCommonFunctionView();
                    }

                    @Override
                    public FilterManager getProcessor() {
                        return mEditImageProcessing;
                    }

                    @Override
                    public Uri getPhotoUri() {
                        return mCurrentPhoto.getImageUriOriginalUri();
                    }

                    @Override
                    public EditMenuItem getEditMode() {
                        return mCurrentTab;
                    }

                    @Override
                    public void onFrameConfirmed() {
                        showAllCommonFunctionView();
                    }

                    @Override
                    public void onFrameCancelled() {
                        showAllCommonFunctionView();
                    }
                });
        // The tag controller is hosted by the sticker controller, and the filter helper draws the
        // sticker overlay. mFrameView comes from the sticker controller, so this must follow its
        // construction.
        mTagHelper.setTagHost(mStickerHelper);
        mPictureFilterHelper.setOverlayDrawer(mStickerHelper);
        mFrameView = mStickerHelper.getFrameView();
        mSaveToast = (LinearLayout) findViewById(R.id.save_toast);

        // Every panel starts hidden. The watermark, filter and magic lists are requested once the
        // controllers exist, because their callbacks use them.
        hideAllTab();//初始化界面时所有图层全部隐藏
        requestAdWatermark();
        requestFilterAndMagic();

        displayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Initial placement centres the preview within the display view's own measured
                // height, once that height is known.
                changePreviewFrameLayoutPosition(displayView.getHeight(), true);
                displayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return true;
    }

    /**
     * The views are looked up on first use, so this can be called from any controller callback.
     * isVisibleTxt decides whether the loading text shows under the animation.
     */
    public void showProcessingDialog(boolean isVisibleTxt) {
        if (mProcessingView == null) {
            mProcessingView = (ImageView) findViewById(R.id.processing);
        }
        if (mResLoadingView == null) {
            mResLoadingView = (LinearLayout) findViewById(R.id.res_load_tip_layout);
        }
        if (mLoadingTextView == null) {
            mLoadingTextView = (TextView) findViewById(R.id.loading_text);
        }
        Animation windowAnim = AnimationUtils.loadAnimation(this, R.anim.tool_deal_delay);
        mProcessingView.startAnimation(windowAnim);
        mResLoadingView.setVisibility(View.VISIBLE);
        if (isVisibleTxt) {
            mLoadingTextView.setVisibility(View.VISIBLE);
        } else {
            mLoadingTextView.setVisibility(View.GONE);
        }
    }

    public void dismissProcessingDialog() {
        // The null checks let this run even before showProcessingDialog has bound the views.
        if (mProcessingView != null) {
            mProcessingView.clearAnimation();
        }
        if (mResLoadingView != null) {
            mResLoadingView.setVisibility(View.GONE);
        }
    }

    private Disposable mAdWatermarkRequest;

    /**
     * 微博跳转的model
     */
    private JsonWBPic mWeiboPic;

    /**
     * 选择第几个图片
     */
    private int mUrlIndex;

    private boolean mIsLongClick;

    private boolean mIsJumpWeiboResult;

    private LinearLayout mSaveToast;
    private ImageView mProcessingView;
    private LinearLayout mResLoadingView;
    private TextView mLoadingTextView;
    private ImageView mPicEditBackView;
    private ImageView mPicEditShareView;
    private ImageView mPicEditSaveView;
    private ProcessRelativeContainer mPreviewFrameLayout;
    private LocationTracker mLocationManager;

    private void hideSaveToast() {
        // Slides the banner 65dp up over 400 ms and hides it when the animation stops.
        ViewAnimator.animate(mSaveToast)
                .translationY(0.0f, -DensityUtil.dpToPx(65))
                .duration(400L)
                .onStop(() -> {
                    mSaveToast.setVisibility(View.GONE);
                })
                .start();
    }

    private void showSaveToast() {
        // Slides the banner in from 65dp above, then 2 seconds after it settles calls
        // hideSaveToast.
        ViewAnimator.animate(mSaveToast)
                .translationY(-DensityUtil.dpToPx(65), 0.0f)
                .duration(400L)
                .onStart(() -> {
                    mSaveToast.setVisibility(View.VISIBLE);
                })
                .onStop(() -> {
                    mHandler.postDelayed(() -> {
                        hideSaveToast();
                    }, 2000);
                })
                .start();
    }

    private void savePic(boolean needToast) {
        // Writes the exported preview bitmap to a file. needToast true shows the sliding banner;
        // false shows the plain success toast used by the upload and crop follow-ups.
        mPictureFilterHelper.exportBitmaps(true, (previewBitmap, editBitmap) -> {
            // 图片保存在文件中
            BitmapUtils2.saveBitmapToFile(previewBitmap);
            if (needToast) {
                showSaveToast();
            } else {
                ToastUtils.showToast(R.string.pic_save_success);
            }
        });
    }

    /**
     * 创建bitmap的缩放图片，按宽高缩放比中较小的一个等比缩放
     *
     * @param bm     目标图片
     * @param width  载体宽度
     * @param height 载体高度
     * @return
     */
    private Bitmap scaleBitmap(Bitmap bm, int width, int height) {
        Bitmap editBitmap = null;
        if (bm != null) {
            int bmWidth = bm.getWidth();
            int bmHeight = bm.getHeight();
            float scale = (float) width / bmWidth;
            float scaleHeight = (float) height / bmHeight;
            if (!(scale <= scaleHeight)) {
                scale = scaleHeight;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            editBitmap = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
        }
        return editBitmap;
    }

    private void changeBitmapSize(final int width, final int height) {
        // Waits for the next layout, then rescales the current pipeline bitmap to fit the given
        // box and re-renders the filters. If scaling gives null, nothing changes.
        mPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPreviewFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bitmap = mEditImageProcessing.getBitmap();
                Bitmap editBitmap = scaleBitmap(bitmap, width, height);
                if (editBitmap != null) {
                    // 重设bitmap尺寸后重新渲染滤镜
                    mEditImageProcessing.setImage(editBitmap, width, height);
                    mEditImageProcessing.refreshAllFilters();
                }
            }
        });
    }

    /**
     * Re-renders, then gives the frame view the base bitmap and the filtered output, falling back
     * to a mutable copy when the output is null. Unless the frame tab is open, or a recover is
     * under way, the frame image is created 200 ms later and recovery is ended.
     */
    private void onFrameRatioChange() {
        mEditImageProcessing.refreshAllFilters();
        mEditImageProcessing.getOutputBitmap(filtedBitmap -> runOnUiThread(() -> {
            Bitmap edit = null;
            if (filtedBitmap == null) {
                //滤镜输出为空时使用当前图片
                edit = mEditImageProcessing.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            } else {
                edit = filtedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            mStickerHelper.setHasFrame(true);
            mFrameView.setFrameBitmaps(mEditImageProcessing.getBitmap(), edit);
            if (mCurrentTab != EditMenuItem.FRAME || mIsRecover) {
                if (mIsRecover) {
                    mIsRecover = false;
                }
                mHandler.postDelayed(() -> mFrameView.createImage(), 200);
            }
        }));
    }

    private void onFrameCreate() {
        // After 200 ms the filters are re-rendered and, in the upload state, the picture is saved.
        // 50 ms later the frame edit bar and crop view are closed.
        mHandler.postDelayed(() -> {
            mEditImageProcessing.refreshAllFilters();
            if (mState == STATE_GO_TO_UPLOAD) {
                savePic(false);
            }
            mHandler.postDelayed(() -> {
                mStickerHelper.hideEditBar();
                mClipHelper.hideCropView();
            }, 50);
        }, 200);
    }

    /**
     * 按目标宽高缩放后居中裁剪图片
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    private Bitmap handleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resultBitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.max(1f * width / bitmapWidth, 1f * height / bitmapHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);//先进行缩放到指定比例的size
        //将中间部分截取出来
        int cx = (resultBitmap.getWidth() - width) / 2;
        int cy = (resultBitmap.getHeight() - height) / 2;
        resultBitmap = Bitmap.createBitmap(resultBitmap, cx, cy, width, height);
        return resultBitmap;
    }

    /**
     * 把标签json中的名字和贴纸标签拼成去重的#话题#文本
     *
     * @return
     */
    private String getContent(String tags, List<String> stickerTags) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> tagList = new ArrayList<String>();
        try {
            if (!TextUtils.isEmpty(tags)) {
                JSONArray json = new JSONArray(tags);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonSticker = json.optJSONObject(i);
                    String text = jsonSticker.optString("name");
                    if (text.contains("@")) {
                        stringBuilder.append(" ");
                    } else {
                        //整理tag
                        int index = 0;
                        for (; index < tagList.size(); index++) {
                            if (text.equals(tagList.get(index))) {
                                break;
                            }
                        }
                        //添加tag文字
                        if (index >= tagList.size()) {
                            tagList.add(text);
                            stringBuilder.append("#").append(text).append("# ");
                        }
                    }
                }
            }
            if (stickerTags != null) {
                for (String st : stickerTags) {
                    if (TextUtils.isEmpty(st))
                        continue;
                    int index = 0;
                    for (; index < tagList.size(); index++) {
                        if (st.equals(tagList.get(index))) {
                            break;
                        }
                    }
                    if (index >= tagList.size()) {
                        tagList.add(st);
                        stringBuilder.append("#").append(st).append("# ");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Splits the topic on commas, skips empty and repeated entries, and wraps each in "#...# ".
     * "a,b,a," gives "#a# #b# ". The trailing space is kept so the result can be placed directly
     * before the tag text.
     */
    private String decorateStickerTopic(String topic) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(topic)) {
            String[] split = topic.split(",");
            if (split.length > 0) {
                List<String> tags = new ArrayList<>();
                for (String s : split) {
                    if (!TextUtils.isEmpty(s) && !tags.contains(s)) {
                        tags.add(s);
                        stringBuilder.append("#").append(s).append("# ");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    // 监听微博发送结果广播
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the send-result broadcast while the editor exists.
        intentFilter.addAction("com.weibo.original.send.praise.result");
        registerReceiver(mUploadReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mUploadReceiver);
    }

    /**
     * 上传分享数据到后台
     *
     * @param target      分享目标
     * @param stickerId   使用的贴纸
     * @param filterId    使用的滤镜
     * @param keep_typeid 使用的魔法
     */
    private void reportShareEvent(int target, String stickerId, String filterId, String keep_typeid) {
        // Sends one share report: target is the channel number and sticker_ids the sticker string.
        // filter_ids joins the filter and magic ids, so "12" and "1000005" give "12,1000005", or
        // just the one that is present. The response goes to an empty subscriber and is not used.
        HttpParam params = new HttpParam();
        params.put("target", target);
        params.put("sticker_ids", stickerId);
        StringBuilder filterIds = new StringBuilder();
        if (!TextUtils.isEmpty(filterId) && !TextUtils.isEmpty(keep_typeid)) {
            filterIds.append(filterId).append(",").append(keep_typeid);
        } else if (!TextUtils.isEmpty(filterId)) {
            filterIds.append(filterId);
        } else if (!TextUtils.isEmpty(keep_typeid)) {
            filterIds.append(keep_typeid);
        }
        params.put("filter_ids", filterIds.toString());
        MusicApi.getService().reportShare(params).compose(SchedulerTransformers.ioToMain()).subscribe(ResultSubscriber.emptySubscriber());
    }

    @Override
    public void onItemClick(EditMenuItem menuItem) {
        // Every menu tap resets the save state to idle, then hides all panels, opens the chosen
        // one, hides the menu and recentres the preview.
        mState = STATE_IDLE;
        mCurrentTab = menuItem;
        hideAllTab();
        showTab();
        selectCommonFunctionView();
        fixProcessingAreaCenterVertex();
    }

    /**
     * 微博跳转打开贴纸tab的标记
     */
    private boolean mWeiboJumpShowTab;

    private void showTab() {
        // For each panel this sets sticker and tag interaction, opens the panel, sets whether a
        // long press shows the original, and records an analytics event.
        switch (mCurrentTab) {
            case BEAUTY:
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mBeautyHelper.show();
                mIsTouchToShowOriginal = true;
                DataCollectionManager.onEvent("30000184", "1572");
                break;
            case STICKER:
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mStickerHelper.showStickerViews();
                mIsTouchToShowOriginal = true;
                DataCollectionManager.onEvent("30000184", "1127");
                break;
            case FILTER:
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mPictureFilterHelper.showFiltersBar();
                mIsTouchToShowOriginal = true;
                DataCollectionManager.onEvent("30000184", "1124");
                break;
            case MAGIC:   //魔法
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mPictureFilterHelper.showMagicBar();
                mIsTouchToShowOriginal = true;
                Map<String, String> map = new HashMap<>();
                map.put("edit", "mirror");
                DataCollectionManager.onEventWithParams("30000184", "1613", map);
                break;
            case TOOL:
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mPictureFilterHelper.showToolsBar();
                mIsTouchToShowOriginal = true;
                DataCollectionManager.onEvent("30000184", "1131");
                break;
            case CLIP:
                // The crop view receives the filtered output. The unfiltered base is also given,
                // except when the primary preview filter is in use.
                mEditImageProcessing.getOutputBitmap(outputBitmap -> runOnUiThread(() -> {
                    if (mEditImageProcessing.getUsedFilters().contains(FilterManager2.getInstance().getPrimaryPreview())) {
                        mClipHelper.showCrop(outputBitmap, null);
                    } else {
                        mClipHelper.showCrop(outputBitmap, mEditImageProcessing.getBitmap());
                    }
                }));
                //裁剪需要隐藏贴纸
                mStickerHelper.setStickersVisible(false, false);
                mTagHelper.setTagEditMode(false, false);
                mIsTouchToShowOriginal = false;
                DataCollectionManager.onEvent("30000184", "1412");
                break;
            case FRAME:
                mStickerHelper.setStickersVisible(true, false);
                mTagHelper.setTagEditMode(true, false);
                mStickerHelper.showEditBar(true);//显示相框
                mIsTouchToShowOriginal = true;
                DataCollectionManager.onEvent("30000184", "1414");
                break;
            case DAUBER:
                mStickerHelper.setStickersVisible(true, false);
                mTagHelper.setTagEditMode(true, false);
                mScribbleHelper.show();
                mIsTouchToShowOriginal = false;
                DataCollectionManager.onEvent("30000184", "1417");
                break;
            case TEXT:
                mStickerHelper.setStickersVisible(true, true);
                mTagHelper.setTagEditMode(true, true);
                mIsTouchToShowOriginal = true;
                //准备添加一个新的，所以清除选中态
                mStickerHelper.clearEditingSticker();
                Intent intent = new Intent(PictureEditActivity.this, TextInputActivity.class);
                startActivityForResult(intent, 7);
                break;
            case AT:
                //登录后再打开@好友
                TaskScheduler.getInstance().reset().enqueue(new LoginRequiredAction(PictureEditActivity.this) {
                    @Override
                    protected void onCancelled() {
                        showAllCommonFunctionView();
                    }
                }).setCallback(() -> onClickAt()).dispatch();
                break;
            default:
                break;
        }
    }

    /**
     * 点击AT
     */
    private void onClickAt() {
        // Opens the friends picker with request code 4 unless the tag limit is reached. In that
        // case it only switches the sticker and tag modes.
        mStickerHelper.setStickersVisible(true, false);
        mTagHelper.setTagEditMode(true, true);
        if (!mTagHelper.isTagLimitReached()) {
            ARouter.getInstance().build("/main/at_friends").navigation(PictureEditActivity.this, 4);
            mIsTouchToShowOriginal = false;
        }
    }

    /**
     * 隐藏公共的功能按钮
     */
    private void selectCommonFunctionView() {
        // Hides the bottom menu and the top buttons while a panel is open.
        mMenuView.setVisibility(View.GONE);
        mPicEditShareView.setVisibility(View.GONE);
        mPicEditBackView.setVisibility(View.GONE);
        mPicEditSaveView.setVisibility(View.GONE);
        mMenuBg.setVisibility(View.GONE);
    }

    /**
     * 按当前面板重新定位处理区域的位置
     */
    private void fixProcessingAreaCenterVertex() {
        // Target band height is the screen height minus the open panel's height, or mMenuHeight
        // when no panel is open. CLIP, FRAME and any other tab leave it at 0, and the preview is
        // then not moved. An image with exactly the screen aspect is always centred within the
        // full screen height.
        int pos = 0;

        switch (mCurrentTab) {
            case BEAUTY:
                pos = mScreenHeight - DensityUtil.dpToPx(55);
                break;
            case STICKER:
                pos = mScreenHeight - mStickerHelper.getStickerGalleryHeight();
                break;
            case FILTER:
                pos = mScreenHeight - mPictureFilterHelper.getFilterGalleryHeight();
                break;
            case MAGIC:
                pos = mScreenHeight - mPictureFilterHelper.getMagicGalleryHeight();
                break;
            case TOOL:
                pos = mScreenHeight - mPictureFilterHelper.getToolsGalleryHeight();
                break;
            case DAUBER:
                pos = mScreenHeight - mScribbleHelper.getPanelHeight();
                break;
            case TEXT:
                pos = mScreenHeight - mStickerHelper.getWatermarkGalleryHeight();
                break;
            case AT:
                pos = mScreenHeight - mTagHelper.getTagLayoutHeight();
                break;
            case NONE:
                pos = mMenuHeight;
                break;
            default:
                break;
        }
        if (pos != 0) {
            if (mEditImageProcessing.getBitmap() != null && mEditImageProcessing.getBitmap().getHeight() != 0
                    && mEditImageProcessing.getBitmap().getWidth() * 1f / mEditImageProcessing.getBitmap().getHeight() == mScreenWidth * 1f / mScreenHeight) {
                changePreviewFrameLayoutPosition(mScreenHeight, true);
            } else {
                changePreviewFrameLayoutPosition(pos, true);
            }
        }
    }

    /**
     * 变换图层的整个布局位置，在指定高度内居中。
     *
     * @param targetHeight
     * @param anim
     */
    private void changePreviewFrameLayoutPosition(int targetHeight, boolean anim) {
        // The preview height is the screen width times the image's aspect (h = mScreenWidth * bh /
        // bw), capped at the target, and the preview is centred. With a 1080 px wide screen, a
        // 1000x750 image and target 1695: h = 810 and y = (1695 - 810) / 2 = 442.5. Images with
        // zero width are not moved.
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (mStickerHelper.isFrameShown()) {
            //有相框时以相框的画布大小为准
            bitmapWidth = mFrameView.getFrameWidth();
            bitmapHeight = mFrameView.getFrameHeight();
        } else {
            Bitmap bitmap = mEditImageProcessing.getBitmap();
            if (bitmap == null) {
                bitmap = PhotoBitmapCache.getInstance().getOriginal(mCurrentPhoto);
            }
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
            }
        }
        if (bitmapWidth != 0) {
            float y = 0;
            int h = mScreenWidth * bitmapHeight / bitmapWidth;
            if (targetHeight > 0) {
                if (h > targetHeight) {
                    h = (targetHeight);
                }
                //图片居中
                if (bitmapWidth >= bitmapHeight) {
                    y = (targetHeight - h) / 2.f;
                } else {
                    if (h > targetHeight) {
                        y = 0;
                    } else {
                        y = (targetHeight - h) / 2.f;
                    }
                }
            }
            if (anim) {
                // The animated path moves translationY from the current Y. The other path sets
                // topMargin, rounded to whole pixels.
                ViewAnimator.animate(mPreviewFrameLayout)
                        .translationY(mPreviewFrameLayout.getY(), y)
                        .duration(200L)
                        .start();
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPreviewFrameLayout.getLayoutParams();
                param.topMargin = Math.round(y);
                mPreviewFrameLayout.setLayoutParams(param);
            }
        }
    }

    /**
     * 隐藏所有的功能View
     */
    private void hideAllTab() {
        mBeautyHelper.hide();
        mStickerHelper.hideStickerViews();
        mPictureFilterHelper.hideFilterBar();
        mPictureFilterHelper.hideMagicBar();
        mPictureFilterHelper.hideGallery();
        mClipHelper.hideCrop();
        mStickerHelper.hideEditBar();
        mScribbleHelper.hide();
        mStickerHelper.hideWatermarkAndStickers();
        mTagHelper.hideTagLayout();
    }

    /**
     * 只显示公共的，所有可点击返回的
     */
    private void showAllCommonFunctionView() {
        if (mMenuView != null) {
            mMenuView.setVisibility(View.VISIBLE);
            mMenuBg.setVisibility(View.VISIBLE);
            if (!WeiboShareHelper.hasShareChannel() && !ListUtils.isWeiboInstalled(this)) {
                mPicEditShareView.setVisibility(View.GONE);
            } else {
                mPicEditShareView.setVisibility(View.VISIBLE);
            }

            mPicEditBackView.setVisibility(View.VISIBLE);
            mPicEditSaveView.setVisibility(View.VISIBLE);
            mStickerHelper.setStickersVisible(true, true);
            mTagHelper.setTagEditMode(true, true);
            mCurrentTab = EditMenuItem.NONE;
            fixProcessingAreaCenterVertex();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPicEvent event) {
        // Only STATE_CLOSE closes the editor; other states are ignored.
        switch (event.getState()) {
            case EditPicEvent.STATE_CLOSE:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // A matching string event closes the editor; any other string is ignored.
        if ("event_weibo_close_activity".equals(message)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowStickerPackageEvent event) {
        String catId = event.getStickerPackageId();
        mStickerHelper.showStickerPackage(catId, event.getStickerId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProcessStickerLocateEvent event) {
        // The mixed item is selected only when the flag is not set, and the flag is cleared either
        // way.
        JsonSPMixed selected = event.getSpMixed();
        JsonSticker sticker = event.getSticker();
        //1. select the mixed
        if (!mWeiboJumpShowTab) {
            mStickerHelper.onMixedSelected(selected, sticker);
        }
        mWeiboJumpShowTab = false;//重置状态
    }

    private Disposable mStickerPackagesRequest;

    /**
     * A null sticker or a negative id does nothing. The first package found is handled as a
     * package; otherwise the sticker is handled on its own. Each call disposes the previous
     * package lookup.
     */
    private void doGetStickerPackageById(JsonSticker jsSticker, String selectTab) {
        int gid = jsSticker == null ? -1 : jsSticker.getId();
        if (gid < 0) {
            return;
        }
        List<JsonStickerPackage> jsps = new ArrayList<>();
        if (mStickerPackagesRequest != null) {
            mStickerPackagesRequest.dispose();
        }
        mStickerPackagesRequest = StickersManager.getInstance().requestStickerPackages(gid + "", () -> {
            if (jsps.isEmpty()) {
                handleAsSticker(jsSticker, selectTab);
            } else {
                JsonStickerPackage jsp = jsps.get(0);
                if (jsp != null) {
                    handleAsStickerPackage(jsSticker, jsp, selectTab);
                } else {
                    handleAsSticker(jsSticker, selectTab);
                }
            }
        }, jsps);
    }

    /**
     * The sticker's style wins, and the package cat id fills in when it is null. Frames open
     * FRAME, but only if no panel is open when no tab was asked for; "filter" opens FILTER. Styles
     * "2" and "5" go to the watermark selector. Other stickers are selected unless
     * mWeiboJumpShowTab is set, which is then set.
     */
    private void handleAsStickerPackage(JsonSticker sticker, JsonStickerPackage jsp, String selectTab) {
        String style = sticker.getStyle();
        if (style == null) {
            style = jsp.getCatId();
        }
        JsonSPMixed mixed = new JsonSPMixed();
        mixed.setType(JsonSPMixed.TYPE_STICKER_PACKAGE);
        mixed.setStickerPackage(jsp);
        mixed.setIconUrl(jsp.getIconUrl());
        if ("15".equals(style)) {
            //相框
            if (TextUtils.isEmpty(selectTab)) {
                if (mCurrentTab == EditMenuItem.NONE) {
                    changeCurrentTab(EditMenuItem.FRAME);
                }
            } else if (selectTab.equals("filter")) {
                changeCurrentTab(EditMenuItem.FILTER);
            } else {
                changeCurrentTab(EditMenuItem.FRAME);
            }
            mStickerHelper.selectFrameMixed(mixed, sticker);//加载相框
        } else if (("5".equals(style) || "2".equals(style))) {
            //加载水印/动态
            if (TextUtils.isEmpty(selectTab)) {
                if (mCurrentTab == EditMenuItem.NONE) {
                }
            } else if (selectTab.equals("filter")) {
                changeCurrentTab(EditMenuItem.FILTER);
            }
            mStickerHelper.selectWatermarkMixed(mixed, sticker);//加载水印/动态
        } else {
            //加载贴纸
            if (!mWeiboJumpShowTab) {
                mStickerHelper.selectStickerMixed(mixed, sticker);
            }
            mWeiboJumpShowTab = true;
            if (TextUtils.isEmpty(selectTab)) {
                if (mCurrentTab == EditMenuItem.NONE) {
                    changeCurrentTab(EditMenuItem.STICKER);
                }
            } else if (selectTab.equals("filter")) {
                mStickerHelper.hideStickerViews();
                changeCurrentTab(EditMenuItem.FILTER);
            } else {
                changeCurrentTab(EditMenuItem.STICKER);
            }
        }
    }


    /**
     * Like the package case but with a plain sticker item. Watermark styles switch to FILTER only
     * when no panel is open and "filter" was asked for. Ordinary stickers open STICKER whenever no
     * tab was named, even with another panel open.
     */
    private void handleAsSticker(JsonSticker sticker, String selectTab) {
        String style = sticker.getStyle();
        JsonSPMixed mixed = new JsonSPMixed();
        mixed.setIconUrl(sticker.getIconUrl());
        mixed.setType(JsonSPMixed.TYPE_STICKER);
        mixed.setSticker(sticker);
        if ("15".equals(style)) {
            //相框
            if (TextUtils.isEmpty(selectTab)) {
                if (mCurrentTab == EditMenuItem.NONE) {
                    changeCurrentTab(EditMenuItem.FRAME);
                }
            } else if (selectTab.equals("filter")) {
                changeCurrentTab(EditMenuItem.FILTER);
            } else {
                changeCurrentTab(EditMenuItem.FRAME);
            }
            mStickerHelper.selectFrameMixed(mixed, sticker);//加载相框
        } else if (("5".equals(style) || "2".equals(style))) {
            //加载水印
            if (mCurrentTab == EditMenuItem.NONE && !TextUtils.isEmpty(selectTab)
                    && selectTab.equals("filter")) {
                changeCurrentTab(EditMenuItem.FILTER);
            }
            mStickerHelper.selectWatermarkMixed(mixed, sticker);//加载水印/动态
        } else {
            //加载贴纸
            if (TextUtils.isEmpty(selectTab)) {
                changeCurrentTab(EditMenuItem.STICKER);
            } else if (selectTab.equals("filter")) {
                changeCurrentTab(EditMenuItem.FILTER);
            }
            mStickerHelper.selectStickerMixed(mixed, sticker);//加载贴纸
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the menu hidden closes the open panel; with the menu visible it leaves through
        // showFinishDialog. Back is always consumed, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuView.getVisibility() != View.VISIBLE) {
                //还是菜单态
                hideAllTab();
                showAllCommonFunctionView();
            } else {
                showFinishDialog();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Leaves without asking. When mFrom is 1 the picture cache is cleared, the file for
     * BitmapUtils2.getFilePath(2) is deleted in the background, the sticker library's static state
     * and the bitmap cache are reset, and the activity finishes.
     */
    private void showFinishDialog() {
        if (mFrom == 1) {
            ListUtils.clearPicCache(PictureEditActivity.this);
        }
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                String filePath = BitmapUtils2.getFilePath(2);
                FileUtils.deleteFile(filePath);
            }
        }.execute();
        //重置页面跳转带过来的贴纸数据
        StickerLibraryActivity.reset();
        PhotoBitmapCache.getInstance().clear();
        finish();
    }

}
