/*
 * Manages the sticker, watermark and frame layers drawn over a photo being edited. Three
 * horizontal galleries start with StickersManager's cached lists and are refreshed from the
 * network. A tap loads the item's image with ImageLoader, then either adds a StickerView to the
 * shared sticker layout or applies a frame through FrameView. Child screens such as the sticker
 * library, package style, mask pop-up and text input are started for results by request code, and
 * those results come back through handleActivityResult. Progress, toolbar, frame and button events
 * go out through IStickerHelperCallback. drawSticker and drawFrame render both layers onto a
 * caller's canvas at a given width.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.StickersManager;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.entity.Exif;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.process.ImageProcessExt;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerLibraryActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerMaskActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerPackageStyleActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerTextInputActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.TextInputActivity;
import com.sina.weibocamera.camerakit.ui.adapter.StickerListAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.StickerPackageMixedListAdapter;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.camerakit.ui.view.editmenu.EditMenuItem;
import com.sina.weibocamera.camerakit.ui.view.frame.FrameView;
import com.sina.weibocamera.camerakit.utils.PictureBitmapHolder;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiHelper;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.FileUtil;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.Storage;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.utils.WeakHandler;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one editing screen. init looks up every view by id in the activity passed to
 * the constructor, so that activity's layout must contain all of those ids before the helper is
 * built.
 */
public class PictureStickerHelper {

    /**
     * Static, so it is shared by every instance in the process. Once loadFrameView or showFrameTab
     * shows the frame tip and sets this flag, the tip does not appear again for the rest of the
     * process.
     */
    private static boolean mIsShowFrameTip = false;

    private Activity mContext;
    /**
     * The photo being edited. FrameView receives it in init, and PictureBitmapHolder uses it to
     * look up the processed image whose width and height decide where stickers are placed.
     */
    private JsonPublishPhoto mJsonPublishPhoto;

    private View mBottomControlBar;
    private View mBottomControlCancel;
    private View mBottomControlOk;
    private TextView mBottomControlTitle;

    /**
     * Holds every StickerView. Child order is stacking order, and the last child is the one the
     * draw-controller helpers treat as the active sticker.
     */
    private RelativeLayout mStickerLayout;
    /**
     * The sticker most recently added or raised. The click listener in addStickerView compares
     * against it: a tap on this view opens text input, and a tap on any other view raises that
     * view first.
     */
    private StickerView mTempView;
    /**
     * Text sticker whose tap opened TextInputActivity; it stays set until clearEditingSticker is
     * called.
     */
    private StickerView mEditingSticker;

    // 贴纸底部栏
    private TextView mStickerShopNameView;
    private ImageView mStickerShopView;
    private RelativeLayout mStickerShopLayout;
    private RecyclerView mStickerGallery;
    private StickerListAdapter mStickerListAdapter;
    /**
     * Together with mStickersLoading and mStickersBgView, this forms the popup shown above the
     * gallery when a package is opened. hideStickerListPopupWindow treats the popup as open when
     * any one of the three is visible.
     */
    private RecyclerView mStickersView;
    private ImageView mStickersLoading;
    private View mStickersBgView;
    private StickerPackageMixedListAdapter mStickerPackageMixedListAdapter;

    // 图片水印
    private RecyclerView mWatermarkGallery;
    private StickerPackageMixedListAdapter mWatermarkMixedListAdapter;

    // 相框底部栏
    private int mCurrentFrameIndex;
    private FrameView mFrameView;
    private RelativeLayout mFrameShopLayout;
    private RecyclerView mFrameGallery;
    private StickerPackageMixedListAdapter mFrameMixedListAdapter;
    /**
     * Becomes true once a frame image has loaded and been applied. drawFrame, isSimpleFrame and
     * the OK button all check it first.
     */
    private boolean mIsUseFrame = false;
    private LinearLayout mFrameTipView;
    /**
     * Set from the last request 3 or 5 result. It is true when a StickerPackageStyle came back,
     * and then the sticker shop button opens that style directly.
     */
    private boolean mIsFromStickerPackageStyleActivity = false;
    /**
     * The StickerPackageStyle returned by the last request 3 or 5 result; the sticker shop button
     * sends it back to StickerPackageStyleActivity.
     */
    private StickerPackageStyle mStyle;

    /**
     * Used here only to hide the frame tip 2000 ms after it appears.
     */
    private WeakHandler mHandler = new WeakHandler();

    /**
     * Implemented by the object given to the constructor. The helper reads the image processor and
     * photo URI from it once, and reports progress-bar, toolbar, frame and bottom-bar button
     * events back to it.
     */
    public interface IStickerHelperCallback {
        void textStickerEditing();

        void onFrameRatioChanged(JsonSticker jsonSticker, float ratio, int imageWidth, int imageHeight);

        void onFrameImgCreated(Bitmap bitmap, Point bitmapSize, Point topLeft, int imageWidth, int imageHeight);

        void showProgressBar(boolean isCancelable);

        void dismissProgressbar();

        void changePreview();

        void showToolbar();

        void hideToolbar();

        ImageProcessExt getFastImageProcessing();

        Uri getUri();

        EditMenuItem getCurrentTab();

        void onCancelFrame();

        void onCancelFrameRecoverSimple(JsonSticker selectedFrame, Bitmap frameBitmap);

        void onSimpleFrameAdded(JsonSticker selectedFrame, Bitmap frameBitmap);

        void onOkClick();

        void onCancelClick();
    }

    /**
     * Called without a null check in the constructor, loadFrameView, showFrameTab and the text
     * sticker click listener, so it must be non-null even though other call sites test it.
     */
    private IStickerHelperCallback mCallback;

    // variables
    private int mScreenWidth;
    private int mToolBarHeight;

    /**
     * Set to true on every loadFrameView call. The loader callbacks act only while it is true and
     * only for the latest call.
     */
    private boolean mIsWaitFrameResult = true;
    private int mFrameRequestSeq;
    /**
     * Gallery index of the frame committed with OK, or -1 before any frame is committed. Together
     * with mOldFrame, it is what the Cancel button restores.
     */
    private int oldFrameSelectIndex = -1;
    /**
     * The frame the Cancel button goes back to. It is set by the first load before any gallery
     * tap, and after that by OK.
     */
    private JsonSticker mOldFrame;
    private Disposable mFrameListRequest;
    private Disposable mSPMixedListRequest;
    private Disposable mWatermarkListRequest;
    /**
     * Package id of the last opened sticker popup. A late refresh for another package sees a
     * different id and is dropped.
     */
    private String mLastClickStickerPid;

    /**
     * Fields are assigned before init because init sizes views from mScreenWidth and
     * mToolBarHeight. The processor and URI are read from the callback here once and kept.
     */
    public PictureStickerHelper(Activity activity, JsonPublishPhoto jsonPublishPhoto, int screenWidth, int screenHeight, int toolBarHeight, IStickerHelperCallback callback) {
        mContext = activity;
        mJsonPublishPhoto = jsonPublishPhoto;
        mScreenWidth = screenWidth;
        mToolBarHeight = toolBarHeight;
        mCallback = callback;
        mEditImageProcessing = mCallback.getFastImageProcessing();
        mUri = mCallback.getUri();

        init();
    }

    private void init() {

        // Square size of the shop buttons: three sixteenths of the width left after five 5 dp
        // gaps. On a 1080 px screen where 5 dp is 15 px, (1080 - 75) * 3 / 16 = 188.4, truncated
        // to 188.
        int toolSize = (int) ((mScreenWidth - PixelUtil.dp2px(5) * 5) * 3 / 16.0f);

        // The shared bottom bar with Cancel, Done and a title. In this class only showFrameTab
        // sets its listeners and shows it.
        mBottomControlBar = mContext.findViewById(R.id.bottom_bar);
        mBottomControlCancel = mContext.findViewById(R.id.foot_nav_cancel);
        mBottomControlOk = mContext.findViewById(R.id.foot_nav_done);
        mBottomControlTitle = (TextView) mContext.findViewById(R.id.title);

        mStickerLayout = (RelativeLayout) mContext.findViewById(R.id.sticker_layout);

        mStickerShopNameView = (TextView) mContext.findViewById(R.id.sticker_shop_textview);

        mStickerShopView = (ImageView) mContext.findViewById(R.id.sticker_shop);
        ViewGroup.LayoutParams lp = mStickerShopView.getLayoutParams();
        lp.width = toolSize;
        lp.height = toolSize;
        mStickerShopView.setLayoutParams(lp);

        mStickerShopLayout = (RelativeLayout) mContext.findViewById(R.id.sticker_shop_layout);
        lp = mStickerShopLayout.getLayoutParams();
        lp.height = mToolBarHeight;
        mStickerShopLayout.setLayoutParams(lp);
        // Closes the sticker popup and shows the toolbar again, then opens a picker for request
        // code 3. handleActivityResult adds the returned sticker.
        mStickerShopLayout.setOnClickListener(view -> {
            hideStickerListPopupWindow(true, false);

            if (!mIsFromStickerPackageStyleActivity) {
                Intent stickerIntent = new Intent(mContext, StickerLibraryActivity.class);
                stickerIntent.putExtra("type", 1);
                mContext.startActivityForResult(stickerIntent, 3);

                StatisticsManager.onEvent(mContext, "1128");
            } else {//直接进入自定义包
                // After a result that carried a style, the shop button skips the library and
                // reopens that style's screen, with mStyle passed in a bundle under "bundle".
                Intent intent = new Intent(mContext, StickerPackageStyleActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("data", mStyle);
                intent.putExtra("bundle", extras);
                mContext.startActivityForResult(intent, 3);

                StatisticsManager.onEvent(mContext, "1128");
            }
        });

        mContext.findViewById(R.id.sticker_list_view);
        mStickersView = (RecyclerView) mContext.findViewById(R.id.stickers);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(mContext);
        stickerLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        mStickersView.setLayoutManager(stickerLayoutManager);
        mStickersLoading = (ImageView) mContext.findViewById(R.id.stickers_loading);
        mStickersBgView = mContext.findViewById(R.id.stickers_bg);

        mStickerGallery = (RecyclerView) mContext.findViewById(R.id.sticker_gallery);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        mStickerGallery.setLayoutManager(layoutManager);
        // Each gallery gets the toolbar height passed to the constructor and a 2.5 dp left
        // padding.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStickerGallery.getLayoutParams();
        params.height = mToolBarHeight;
        mStickerGallery.setLayoutParams(params);
        int padding = PixelUtil.dp2px(2.5f);
        mStickerGallery.setPadding(padding, 0, 0, 0);
        mStickerGallery.setFocusable(false);

        // Sticker gallery adapter, created with 1 where watermarks pass 3 and frames pass 2. A
        // type 1 entry wraps a single sticker (getSticker), and a type 2 entry wraps a package
        // (showStickerPackage).
        mStickerPackageMixedListAdapter = new StickerPackageMixedListAdapter(mStickerGallery, mContext, 1, mScreenWidth, (v, pos, object) -> {
            // A position of -1 comes with the entry index in object. If the package popup is open,
            // this tap only closes it. Otherwise a type 2 entry opens its package and is marked
            // selected, and any other entry loads its sticker.
            if (pos == -1) {
                if (mStickersView.getVisibility() == View.VISIBLE) {
                    hideStickerListPopupWindow(true, false);
                } else if (object instanceof Integer) {
                    JsonSPMixed sp = mStickerPackageMixedListAdapter.getStickers().get((Integer) object);
                    if (sp != null && sp.getType() == 2) {
                        showStickerPackage(sp, null);
                        mStickerPackageMixedListAdapter.setSelectedSPMixedIndex((Integer) object, false);
                    } else {
                        loadStickerView(sp.getSticker(), true, true);
                    }
                }
            } else if (pos >= 0) {
                JsonSPMixed sp = mStickerPackageMixedListAdapter.getStickers().get(pos);
                if (sp != null) {
                    if (sp.getType() == 1) {
                        hideStickerListPopupWindow(true, true);
                        loadStickerView(sp.getSticker(), true, true);
                    } else if (sp.getType() == 2) {
                        showStickerPackage(sp, null);
                    }
                }
            }
        });

        // The params are fetched again and the bottom margin is cleared before the adapter is
        // attached.
        params = (RelativeLayout.LayoutParams) mStickerGallery.getLayoutParams();

        params.bottomMargin = 0;
        mStickerGallery.setLayoutParams(params);
        mStickerGallery.setAdapter(mStickerPackageMixedListAdapter);

        mWatermarkGallery = (RecyclerView) mContext.findViewById(R.id.watermark_gallery);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        layoutManager1.setOrientation(LinearLayout.HORIZONTAL);
        mWatermarkGallery.setLayoutManager(layoutManager1);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mWatermarkGallery.getLayoutParams();
        params1.height = mToolBarHeight;
        mWatermarkGallery.setLayoutParams(params1);
        int padding1 = PixelUtil.dp2px(2.5f);
        mWatermarkGallery.setPadding(padding1, 0, 0, 0);
        mWatermarkGallery.setFocusable(false);

        // Same flow as the sticker gallery, but over the watermark list. Here a -1 tap on a type 1
        // entry does nothing.
        mWatermarkMixedListAdapter = new StickerPackageMixedListAdapter(mWatermarkGallery, mContext, 3, mScreenWidth, (v, pos, object) -> {
            if (pos == -1) {
                if (mStickersView.getVisibility() == View.VISIBLE) {
                    hideStickerListPopupWindow(true, false);
                } else if (object instanceof Integer) {

                    JsonSPMixed sp = mWatermarkMixedListAdapter.getStickers().get((Integer) object);
                    if (sp != null) {
                        if (sp.getType() == 2) {
                            showStickerPackage(sp, null);
                            mWatermarkMixedListAdapter.setSelectedSPMixedIndex((Integer) object, false);
                        }
                    }
                }
            } else {
                JsonSPMixed sp = mWatermarkMixedListAdapter.getStickers().get(pos);
                if (sp != null) {
                    if (sp.getType() == 1) {
                        hideStickerListPopupWindow(true, true);
                        loadStickerView(sp.getSticker(), true, true);
                    } else if (sp.getType() == 2) {
                        showStickerPackage(sp, null);
                    }
                }
            }
        });

        mWatermarkGallery.setAdapter(mWatermarkMixedListAdapter);

        // mIsUseFrame still holds its false initial value at this point, so the frame view starts
        // invisible. showFrameTab shows it once a frame is in use.
        mFrameView = (FrameView) mContext.findViewById(R.id.frame_view);
        mFrameView.setCurrentPhoto(mJsonPublishPhoto);


        if (mIsUseFrame) {
            mFrameView.setVisibility(View.VISIBLE);
        } else {
            mFrameView.setVisibility(View.INVISIBLE);
        }


        View frameShopView = mContext.findViewById(R.id.frame_shop);
        lp = frameShopView.getLayoutParams();
        lp.width = toolSize;
        lp.height = toolSize;
        frameShopView.setLayoutParams(lp);

        mFrameShopLayout = (RelativeLayout) mContext.findViewById(R.id.more_frame);
        lp = mFrameShopLayout.getLayoutParams();
        lp.height = mToolBarHeight;
        mFrameShopLayout.setLayoutParams(lp);
        // Opens the library in frame mode for request code 5. handleActivityResult clears the
        // gallery selection and loads the returned frame.
        mFrameShopLayout.setOnClickListener(view -> {
                    Intent frameIntent = new Intent(mContext, StickerLibraryActivity.class);
                    frameIntent.putExtra("type", 2);
                    mContext.startActivityForResult(frameIntent, 5);
                }
        );

        mFrameTipView = (LinearLayout) mContext.findViewById(R.id.tip_layout);
        // FrameView events are only forwarded here; the callback decides what to do with the
        // created frame image and the new ratio.
        mFrameView.setImageCreatedListener((bitmap, size, topLeft, w, h) -> {
            if (mCallback != null) {
                mCallback.onFrameImgCreated(bitmap, size, topLeft, w, h);
            }
        });

        mFrameView.setOnRatioChangeListener((jsonSticker, ratio, width, height) -> {
            if (mCallback != null) {
                mCallback.onFrameRatioChanged(jsonSticker, ratio, width, height);
            }
        });
        // Editing a frame's text reuses request code 1, with EXTRA_TYPE 2. handleActivityResult
        // sends that result to the frame branch instead of the sticker branch.
        mFrameView.setOnTextEditListener(mCurrentSticker -> {
            Intent intent = new Intent(mContext, StickerTextInputActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("STICKER", mCurrentSticker);
            bundle.putInt(EXTRA_TYPE, 2);
            intent.putExtra(EXTRA_BUNDLE, bundle);
            mContext.startActivityForResult(intent, 1);
        });
        mFrameGallery = (RecyclerView) mContext.findViewById(R.id.frame_gallery);
        LinearLayoutManager frameGalleryLayoutManager = new LinearLayoutManager(mContext);
        frameGalleryLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        mFrameGallery.setLayoutManager(frameGalleryLayoutManager);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) mFrameGallery.getLayoutParams();
        lay.height = mToolBarHeight;
        mFrameGallery.setLayoutParams(lay);
        int padding2 = PixelUtil.dp2px(2.5f);
        mFrameGallery.setPadding(padding2, 0, 0, 0);
        mFrameGallery.setFocusable(false);

        // Handles frame gallery taps. An entry with an empty icon URL removes the current frame,
        // but only if one is in use. A type 1 entry loads its frame. The event is logged for every
        // non-negative position.
        mFrameMixedListAdapter = new StickerPackageMixedListAdapter(mFrameGallery, mContext, 2, mScreenWidth, (v, pos, object) -> {
            // Marks that the user has picked from the gallery, which stops loadFrameView from
            // recording later frames as the cancel baseline.
            isSelectTag = true;
            if (pos >= 0) {
                JsonSPMixed frame = mFrameMixedListAdapter.getStickers().get(pos);
                if (frame != null) {
                    if (TextUtils.isEmpty(frame.getIconUrl())) {
                        if (mIsUseFrame) {
                            if (mCallback != null) {
                                mCallback.onCancelFrame();
                            }
                            mFrameView.setVisibility(View.INVISIBLE);
                            mIsUseFrame = false;
                            mCurrentFrameIndex = 0;
                        }
                    } else if (frame.getType() == 1) {
                        loadFrameView(frame.getSticker());
                    }
                }
                StatisticsManager.onEvent(mContext, "1415");
            }
        });

        // The adapters start with whatever StickersManager already holds, so cached lists show
        // right away while refreshEmptyData fetches newer ones.
        mStickerPackageMixedListAdapter.setStickers(StickersManager.getInstance().getSPMixedList());
        mWatermarkMixedListAdapter.setStickers(StickersManager.getInstance().getWatermarkList());
        mFrameMixedListAdapter.setStickers(StickersManager.getInstance().getSPMixedFramesList());

        refreshEmptyData();
    }

    /**
     * Starts one refresh per gallery and keeps each Disposable for cancelAllRequest. Each callback
     * rereads the manager's list rather than taking a passed value.
     */
    private void refreshEmptyData() {

        mSPMixedListRequest = StickersManager.getInstance().refreshSPMixedList(() -> {
            if (mStickerPackageMixedListAdapter != null) {
                mStickerPackageMixedListAdapter.setStickers(StickersManager.getInstance().getSPMixedList());
            }
        });

        mWatermarkListRequest = StickersManager.getInstance().refreshWatermarkList(() -> {
            if (mWatermarkMixedListAdapter != null) {
                mWatermarkMixedListAdapter.setStickers(StickersManager.getInstance().getWatermarkList());
            }
        });

        mFrameListRequest = StickersManager.getInstance().refreshFrameList(() -> {
            if (mFrameMixedListAdapter != null) {
                mFrameMixedListAdapter.setStickers(StickersManager.getInstance().getSPMixedFramesList());
            }
        });
    }

    /**
     * Fills the popup list from the package cache and shows the spinner while the cache is empty,
     * then refreshes from the network. With no connection and an empty cache there is nothing to
     * show, so a network toast appears and the popup closes.
     */
    private void refreshStickerList(String pid, int stickerId) {
        List<JsonSticker> list = StickersManager.getInstance().getStickerList(pid);
        mStickerListAdapter.setStickers(list);
        mStickerListAdapter.setSelected(stickerId);
        if (mStickerListAdapter.getItemCount() == 0) {
            mStickersLoading.setVisibility(View.VISIBLE);
            mStickersLoading.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.tool_deal_delay));
        } else {
            mStickersLoading.setVisibility(View.GONE);
            mStickersLoading.clearAnimation();
        }

        // The refresh also runs offline when cached items exist, so the cached list stays on
        // screen while the refresh is attempted.
        if (NetworkUtil.isConnected(mContext) || list.size() > 0) {
            StickersManager.getInstance().refreshStickerList(pid, () -> {

                // The user may have opened another package before this refresh returned. A null or
                // different pid means the result belongs to an old popup, so it is dropped.
                if (mLastClickStickerPid == null || !mLastClickStickerPid.equals(pid)) {
                    return;
                }

                mStickerListAdapter.setStickers(StickersManager.getInstance().getStickerList(pid));
                mStickerListAdapter.setSelected(stickerId);
                // The spinner is cleared and the toolbar hidden again only when the refreshed list
                // has items. An empty result leaves the spinner running.
                if (mStickerListAdapter.getItemCount() != 0) {
                    mStickersLoading.setVisibility(View.GONE);
                    mStickersLoading.clearAnimation();
                    if (mCallback != null) {
                        mCallback.hideToolbar();
                    }
                }
            });
        } else {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);

            hideStickerListPopupWindow(true, true);
        }
    }


    /**
     * 传入贴纸ids判断选中的贴纸是否为当前jsonSPMixed中的贴纸
     *
     * @param stickerIds       选中贴纸的ids
     * @param jsonSPMixed      SelectedSPMixed
     * @param isStickerAdapter SelectedSPMixed 里存的数据true为贴纸 false为水印
     */
    private void resetStickerOrWaterMapSelectState(List<Integer> stickerIds, JsonSPMixed jsonSPMixed, boolean isStickerAdapter) {
        if (jsonSPMixed != null) {
            // Collects the sticker ids the selected entry stands for: its one sticker for type 1,
            // otherwise every cached sticker of its package. An uncached package gives an empty
            // list, and that clears the selection below.
            List<Integer> ids = new ArrayList<>();
            if (jsonSPMixed.getType() == 1) {
                if (jsonSPMixed.getSticker() != null) {
                    ids.add(jsonSPMixed.getSticker().getId());
                }
            } else if (jsonSPMixed.getStickerPackage() != null) {
                List<JsonSticker> jsonStickers = StickersManager.getInstance().getStickerList(jsonSPMixed.getStickerPackage().getId());
                if (jsonStickers != null && jsonStickers.size() > 0) {
                    for (JsonSticker jsonSticker : jsonStickers) {
                        ids.add(jsonSticker.getId());
                    }
                }
            }

            // Stops at the first id in stickerIds that also appears in ids. Example: with
            // stickerIds [5, 9] and ids [7, 9], 5 scans to posForView 2 with no match, then 9
            // matches at 1, so posForiginSticker ends at 1 and the selection stays. With
            // stickerIds [5] only, the loop ends at 1, which equals the size, so the selection is
            // cleared.
            int posForiginSticker = 0;
            int posForView = 0;
            for (; posForiginSticker < stickerIds.size(); posForiginSticker++) {
                int key = stickerIds.get(posForiginSticker);
                for (posForView = 0; posForView < ids.size(); posForView++) {
                    if (key == ids.get(posForView)) {
                        break;
                    }
                }
                if (posForView < ids.size()) {
                    break;
                }
            }
            if (posForiginSticker >= stickerIds.size()) {
                if (isStickerAdapter) {
                    mStickerPackageMixedListAdapter.setStickerSelectedNothing();
                } else {
                    mWatermarkMixedListAdapter.setStickerSelectedNothing();
                }
            }
        }
    }

    /**
     * 智能贴纸：上传缩略图及拍摄位置和时间，获取推荐贴纸
     *
     * @param isShowPopInfo 是否需要显示弹框
     */
    private void showIntelligentStickerView(boolean isShowPopInfo) {
        // Builds a small copy of the current input and tags it with the original photo's GPS
        // position and time. It uploads the copy Base64-encoded, and the returned sticker, or a
        // local one on failure, goes through showStickerView with the control box shown.
        Bitmap input = mEditImageProcessing.getInputBitmap();
        Matrix matrix = new Matrix();
        // Scales each axis on its own to 256, so any input becomes 256 by 256 whatever its aspect
        // ratio. A 4000 by 3000 input scales by 0.064 and about 0.0853.
        matrix.postScale(256.0f / input.getWidth(), 256.0f / input.getHeight());
        Bitmap thumb = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
        // The thumbnail is written to storage and recycled once saved, so the later steps read it
        // back from path.
        String path = Storage.saveImage(thumb);
        thumb.recycle();

        Exif exif = new Exif(FileUtil.getPathFromUri(mContext, mUri));
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Location is copied only when both coordinates are more than 0.0001 away from zero; a
            // latitude of 0.00005 skips both. The reference letters come from the sign, so -33.9
            // gives S.
            if (Math.abs(exif.latitude - 0.0) > 0.0001 && Math.abs(exif.longitude - 0.0) > 0.0001) {
                exifInterface.setAttribute("GPSLatitude", Util.gpsInfoConvert(exif.latitude));
                exifInterface.setAttribute("GPSLatitudeRef", exif.latitude > 0.0 ? "N" : "S");
                exifInterface.setAttribute("GPSLongitude", Util.gpsInfoConvert(exif.longitude));
                exifInterface.setAttribute("GPSLongitudeRef", exif.longitude > 0.0 ? "E" : "W");
            }
            if (!TextUtils.isEmpty(exif.dateTime)) {
                exifInterface.setAttribute("DateTime", exif.dateTime);
            }
            // Location and date are written to the file together here. An IOException only prints
            // the trace, and the upload still goes ahead with whatever the file holds.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The request carries the whole thumbnail file as Base64 text with the DEFAULT flags.
        String image = Base64.encodeToString(FileUtil.readFile2Bytes(path), Base64.DEFAULT);
        CameraApiManager.getService().getIntelligentSticker(image).compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<JsonSticker>() {
                    @Override
                    protected boolean onFailed(ApiException e) {
                        // On failure, local sticker 3 is shown in its place with the same pop-up
                        // flag, before the default failure handling runs.
                        JsonSticker localSticker = StickersManager.getInstance().getLocalSticker(3);
                        showStickerView(localSticker, localSticker.getOriginalUrl(), isShowPopInfo, true);
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(JsonSticker sticker) {
                        showStickerView(sticker, sticker.getOriginalUrl(), isShowPopInfo, true);
                    }
                });
    }

    /**
     * Disposes the three gallery refreshes started by refreshEmptyData, each one only if present.
     */
    public void cancelAllRequest() {
        if (mSPMixedListRequest != null) {
            mSPMixedListRequest.dispose();
        }

        if (mWatermarkListRequest != null) {
            mWatermarkListRequest.dispose();
        }

        if (mFrameListRequest != null) {
            mFrameListRequest.dispose();
        }
    }

    public void clearEditingSticker() {
        mEditingSticker = null;
    }

    public void clearStickerSelected() {
        mStickerPackageMixedListAdapter.setStickerSelectedNothing();
    }

    /**
     * Keeps stickers that overlap the rectangle from (0, 0) to (width, height), and hides or
     * removes the rest. Every kept child, sticker or not, is made visible again, so a call with a
     * larger rectangle undoes an earlier hide.
     */
    public void clipSticker(boolean isInvisible, int width, int height) {
        // Views are collected first and changed after the loop, because removing children inside
        // the index loop would shift the ones after them.
        List<View> dropView = new ArrayList();

        RectF rect = new RectF(0, 0, width, height);
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View v = mStickerLayout.getChildAt(i);
            if (v instanceof StickerView) {
                if (!((StickerView) v).checkIntersect(rect)) {
                    dropView.add(v);
                } else if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }

        // Hidden stickers can come back through recoverClipSticker. Removed ones are gone from the
        // layout, and so from getStickerIds and getWatermarkIds.
        if (isInvisible) {
            for (View v : dropView) {
                v.setVisibility(View.INVISIBLE);
            }
        } else {
            for (View v : dropView) {
                mStickerLayout.removeView(v);
            }
        }
        dropView.clear();
    }

    /**
     * Draws the frame's image view onto the canvas, scaled from its on-screen width to cw; a 1080
     * px wide view drawn at cw 3240 uses scale 3. Nothing is drawn while no frame is applied.
     */
    public void drawFrame(Canvas canvas, int cw, int ch) {
        if (isUseFrame()) {
            canvas.save();
            ImageView boxContent = mFrameView.getFrameView();
            float scale = cw * 1.0f / boxContent.getWidth();
            canvas.scale(scale, scale);
            boxContent.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Renders the whole sticker layout at output width cw in the same way. The top sticker's
     * controls are hidden first so they are not drawn into the output, then shown again only if
     * they were visible before.
     */
    public void drawSticker(Canvas canvas, int cw, int ch) {
        boolean isShowDrawController = hideStickerDrawController();

        canvas.save();
        RelativeLayout layout = getStickerLayout();
        float scale = cw * 1.0f / layout.getWidth();
        canvas.scale(scale, scale);
        layout.draw(canvas);
        canvas.restore();

        if (isShowDrawController) {
            showStickerDrawController();
        }
    }

    public StickerView getEditingSticker() {
        return mEditingSticker;
    }

    public FrameView getFrameView() {
        return mFrameView;
    }

    /**
     * 获取贴纸ID列表(剔除水印)
     */
    public String getStickerIds() {
        // Builds a comma-separated id list from type 1 sticker views whose style is neither "2"
        // nor "5"; those two styles go to getWatermarkIds instead. With ids 12 (style "1"), 30
        // (style "2") and 44, the result is "12,44". With no match it is the empty string.
        StringBuilder stickerPids = new StringBuilder();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).getStickerType() == 1) {
                JsonSticker s = (JsonSticker) child.getTag(R.id.sticker);
                if (s != null) {
                    String t = s.getStyle();
                    if (!"2".equals(t) && !"5".equals(t)) {
                        stickerPids.append(s.getId());
                        stickerPids.append(",");
                    }
                }
            }
        }
        // Trims the single trailing comma left by the loop.
        if (stickerPids.toString().endsWith(",")) {
            stickerPids.deleteCharAt(stickerPids.length() - 1);
        }

        return stickerPids.toString();
    }

    public RelativeLayout getStickerLayout() {
        return mStickerLayout;
    }

    /**
     * Merges the tags of all type 1 stickers into one list without repeats. removeAll followed by
     * addAll moves a repeated tag to the end: [a, b] merged with [b, c] first becomes [a], then
     * [a, b, c].
     */
    public ArrayList<String> getStickerTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView) {
                if (((StickerView) child).getStickerType() != 1) {
                    continue;
                }

                ArrayList<String> t = ((JsonSticker) child.getTag(R.id.sticker)).getTag();
                if (t != null) {
                    tags.removeAll(t);
                    tags.addAll(t);
                }
            }
        }
        return tags;
    }

    public int getStickerToolHeight() {
        return mStickerGallery.getHeight();
    }

    public int getWaterMapHeight() {
        return mWatermarkGallery.getHeight();
    }

    /**
     * 获取水印ID列表
     */
    public String getWatermarkIds() {
        // Counterpart of getStickerIds: the ids of type 1 stickers with style "2" or "5",
        // comma-separated, in layout order.
        StringBuilder waterMarkPids = new StringBuilder();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).getStickerType() == 1) {
                JsonSticker s = (JsonSticker) child.getTag(R.id.sticker);
                String t = s.getStyle();
                if ("2".equals(t) || "5".equals(t)) {
                    waterMarkPids.append(s.getId());
                    waterMarkPids.append(",");
                }
            }
        }
        if (waterMarkPids.toString().endsWith(",")) {
            waterMarkPids.deleteCharAt(waterMarkPids.length() - 1);
        }

        return waterMarkPids.toString();
    }

    /**
     * Routes results from the screens this helper starts, by request code: 1 is text input for a
     * sticker or frame, 2 the sticker mask pop-up, 3 the sticker library or style, 5 the frame
     * library. A null data intent is ignored.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        if (data != null) {
            if (requestCode == 1) {

                // 点击图片视图跳转文字输入框
                int type = data.getIntExtra(EXTRA_TYPE, 1);

                // Type 1 edits a sticker. Every view whose plain tag equals the returned EXTRA_TAG
                // gets the text, and views without an Integer tag are skipped.
                if (type == 1) {
                    int tag = data.getIntExtra(EXTRA_TAG, 0);
                    String text = data.getStringExtra(EXTRA_TEXT);
                    for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
                        View view = mStickerLayout.getChildAt(i);
                        Object object = view.getTag();
                        if (object != null && object instanceof Integer && tag == (Integer) object) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).setText(text, 1);
                            }
                        }
                    }
                } else if (type == 2) {
                    // Type 2 edits a frame. The returned sticker's default text is shown on the
                    // frame at once, then getFrameTextPic fetches the rendered text image.
                    Bundle extra = data.getBundleExtra(EXTRA_BUNDLE);
                    if (extra != null) {
                        JsonSticker mCurrentSticker = (JsonSticker) extra.getSerializable("STICKER");
                        if (mCurrentSticker != null && mCurrentSticker.getFrameEditInfo() != null) {
                            String text = mCurrentSticker.getFrameEditInfo().getTextDefault();
                            mFrameView.updateStickerText(text);
                            getFrameTextPic(mCurrentSticker);
                        }
                    }
                }
            } else if (requestCode == 2) {
                // 点击贴纸显示遮罩层
                JsonSticker jsonSticker = (JsonSticker) data.getSerializableExtra(EXTRA_STICKER);
                StickerPackageStyle style = (StickerPackageStyle) data.getSerializableExtra(EXTRA_STYLE);
                // The sticker is loaded with isOfficial false, which loadStickerView passes on as
                // the pop-up flag, so the mask screen does not open again for it. A returned style
                // also clears the gallery selection.
                if (jsonSticker != null) {
                    if (style != null) {
                        mStickerPackageMixedListAdapter.setStickerSelectedNothing();
                    }
                    loadStickerView(jsonSticker, false, true);
                }
            } else if (requestCode == 3) {

                // The sticker may come under "sticker" or EXTRA_STICKER depending on which screen
                // answered, so both keys are tried in that order.
                JsonSticker jsonSticker = (JsonSticker) data.getSerializableExtra("sticker");
                if (jsonSticker == null) {
                    jsonSticker = (JsonSticker) data.getSerializableExtra(EXTRA_STICKER);
                }

                if (jsonSticker != null) {

                    // The gallery selection is cleared because this sticker came from outside the
                    // gallery.
                    mStickerPackageMixedListAdapter.setStickerSelectedNothing();
                    loadStickerView(jsonSticker, true, true);

                    mStyle = (StickerPackageStyle)data.getSerializableExtra("style");
                    if(mStyle == null){
                        mStyle = (StickerPackageStyle)data.getSerializableExtra(EXTRA_STYLE);
                    }

                    // The style and shop target change only when a sticker came back, so a result
                    // without a sticker keeps the earlier shop button target.
                    mIsFromStickerPackageStyleActivity = mStyle != null ? true : false;
                }
            } else if (requestCode == 5) {

                JsonSticker sticker = (JsonSticker) data.getSerializableExtra("sticker");

                if (sticker == null) {
                    sticker = (JsonSticker) data.getSerializableExtra(EXTRA_STICKER);
                }

                if (sticker != null) {

                    // Same flow for frames: the selection is cleared, the frame is loaded, then
                    // the style and shop target are updated.
                    mFrameMixedListAdapter.setFrameSelectedNothing();
                    loadFrameView(sticker);

                    mStyle = (StickerPackageStyle)data.getSerializableExtra("style");
                    if(mStyle == null){
                        mStyle = (StickerPackageStyle)data.getSerializableExtra(EXTRA_STYLE);
                    }

                    mIsFromStickerPackageStyleActivity = mStyle != null ? true : false;
                }
            }
        }
    }

    /**
     * Leaves the frame tab. It hides FrameView's image, the bottom bar and the frame gallery, and
     * makes stickers visible and touchable again.
     */
    public void hideFrameImageView() {
        mFrameView.setImageViewVisibility(false);
        mBottomControlBar.setVisibility(View.GONE);
        hideFrameToolBar();
    }

    public void hideFrameToolBar() {
        mFrameGallery.setVisibility(View.INVISIBLE);
        mFrameShopLayout.setVisibility(View.INVISIBLE);
        showStickerLayout(true, true);
    }

    /**
     * Checks only the last child, which is the top sticker. Returns true when its controls were
     * showing and have just been hidden, which tells drawSticker to restore them afterwards.
     */
    public boolean hideStickerDrawController() {
        boolean isShow = false;
        View child;
        if (mStickerLayout.getChildCount() > 0) {
            child = mStickerLayout.getChildAt(mStickerLayout.getChildCount() - 1);
            if (child instanceof StickerView) {
                isShow = ((StickerView) child).isShowDrawController();
            }

            if (isShow) {
                ((StickerView) child).setShowDrawController(false);
                child.invalidate();
            }
        }

        return isShow;
    }

    /**
     * Does nothing unless part of the popup is visible, so repeated calls do not call showToolbar
     * again. With isKeepSPMixed false, both the sticker and watermark galleries also drop their
     * selection.
     */
    public void hideStickerListPopupWindow(boolean isShowBottomTabLayout, boolean isKeepSPMixed) {
        if (mStickersView.getVisibility() == View.VISIBLE
                || mStickersBgView.getVisibility() == View.VISIBLE
                || mStickersLoading.getVisibility() == View.VISIBLE) {

            if (isShowBottomTabLayout) {
                if (mCallback != null) {
                    mCallback.showToolbar();
                }
            }

            mStickersView.setVisibility(View.GONE);
            mStickersBgView.setVisibility(View.GONE);
            mStickersLoading.setVisibility(View.GONE);
            mStickersLoading.clearAnimation();

            if (!isKeepSPMixed) {
                mStickerPackageMixedListAdapter.setSelectedSPMixedIndex(-1, true);
                mWatermarkMixedListAdapter.setSelectedSPMixedIndex(-1, true);
            }
        }
    }

    /**
     * The gallery and popup views become INVISIBLE, so they keep their layout space, while the
     * shop name text becomes GONE.
     */
    public void hideStickerTab() {
        mStickerShopView.setVisibility(View.INVISIBLE);
        mStickerShopLayout.setVisibility(View.INVISIBLE);
        mStickerGallery.setVisibility(View.INVISIBLE);
        mStickersView.setVisibility(View.INVISIBLE);
        mStickersBgView.setVisibility(View.INVISIBLE);
        mStickersLoading.setVisibility(View.INVISIBLE);
        mStickerShopNameView.setVisibility(View.GONE);
    }

    /**
     * Also hides the popup views, which the sticker and watermark galleries share.
     */
    public void hideWatermarkTab() {
        mWatermarkGallery.setVisibility(View.INVISIBLE);
        mStickersView.setVisibility(View.INVISIBLE);
        mStickersBgView.setVisibility(View.INVISIBLE);
        mStickersLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * 是否为简单相框
     */
    public boolean isSimpleFrame() {
        // A simple frame counts only while a frame is in use.
        return mIsUseFrame && mFrameView.isSimpleFrame();
    }

    public boolean isUseFrame() {
        return mIsUseFrame;
    }

    /**
     * Loads the frame image and applies it. Simple frames go to the callback with the bitmap,
     * other frames go into FrameView, and a frame with default text then fetches its text image. A
     * null frame does nothing.
     */
    public void loadFrameView(JsonSticker frame) {
        if (frame != null && !frame.isSimpleFrame()) {

            // 提示只显示一次
            if (!mIsShowFrameTip && mCallback.getCurrentTab() == EditMenuItem.FRAME) {
                // The tip is shown only for non-simple frames while the frame tab is current, and
                // it hides after 2000 ms.
                mIsShowFrameTip = true;
                mFrameTipView.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFrameTipView.setVisibility(View.INVISIBLE);
                    }
                }, 2000);

            }
        }
        if (frame != null) {
            mIsWaitFrameResult = true;
            // Each call captures its own sequence number. If frame A (seq 1) and then frame B (seq
            // 2) are tapped and A finishes last, A's listener sees 1 != 2 and leaves the frame,
            // the index and the progress bar to B.
            final int requestSeq = ++mFrameRequestSeq;
            String url;
            // Simple frames load the material URL from SimpleFrameInfo; all others load the
            // original URL.
            if (frame.isSimpleFrame()) {// 简单相框
                url = frame.getSimpleFrameInfo().getSucaiUrl();
            } else {
                url = frame.getOriginalUrl();
            }

            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    if (mIsWaitFrameResult && requestSeq == mFrameRequestSeq) {
                        if (mCallback != null) {
                            mCallback.dismissProgressbar();
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mIsWaitFrameResult && requestSeq == mFrameRequestSeq) {
                        if (loadedImage != null) {
                            mIsUseFrame = true;
                            // The adapter's current selection becomes mCurrentFrameIndex, which a
                            // later failure falls back to and which removing the frame resets to
                            // 0.
                            mCurrentFrameIndex = mFrameMixedListAdapter.getSelectIndex();

                            if (frame.isSimpleFrame()) {
                                if (mCallback != null) {
                                    mCallback.onSimpleFrameAdded(frame, loadedImage);
                                }
                            } else {
                                mFrameView.setFrameContentBitmap(loadedImage, frame);
                            }

                            // 获取相框文字图片
                            if (frame.getFrameEditInfo() != null && !TextUtils.isEmpty(frame.getFrameEditInfo().getTextDefault())) {
                                // When default text exists, getFrameTextPic takes over the
                                // progress bar and dismisses it when its own load ends. Otherwise
                                // the bar is dismissed here.
                                getFrameTextPic(frame);
                            } else {
                                if (mCallback != null) {
                                    mCallback.dismissProgressbar();
                                }
                            }

                            // Only the first frame loaded before any gallery tap becomes the
                            // cancel baseline; after that, the OK button sets it.
                            if (oldFrameSelectIndex == -1 && !isSelectTag) {
                                mOldFrame = frame;
                                oldFrameSelectIndex = mFrameMixedListAdapter.getSelectIndex();
                            }


                        } else {
                            // A completed load without a bitmap marks that no frame is in use.
                            mIsUseFrame = false;
                            if (mCallback != null) {
                                mCallback.dismissProgressbar();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (mIsWaitFrameResult && requestSeq == mFrameRequestSeq) {
                        // An empty URI only hides the frame view. Other failures show a network
                        // toast. Either way the gallery selection falls back to the frame in use,
                        // mCurrentFrameIndex.
                        if (TextUtils.isEmpty(imageUri)) {
                            mFrameView.setVisibility(View.INVISIBLE);
                        } else {
                            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        }

                        mFrameMixedListAdapter.setSelectedSPMixedIndex(mCurrentFrameIndex, true);

                        if (mCallback != null) {
                            mCallback.dismissProgressbar();
                        }
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Start events have no sequence check, so any load, current or not, shows the
                    // progress bar.
                    super.onLoadingStarted(imageUri, view);
                    if (mCallback != null) {
                        mCallback.showProgressBar(true);
                    }
                }
            });
        }
    }

    /**
     * Picks the image URL by style: "2" and "5" use the dynamic URL, "6" asks the server for a
     * sticker made from the photo, and all others use the original URL. isOfficial is passed on as
     * the pop-up flag, and a null sticker does nothing.
     */
    public void loadStickerView(JsonSticker sticker, boolean isOfficial, boolean isInitSticker) {
        if (sticker != null) {
            String type = sticker.getStyle();
            if ("2".equals(type) || "5".equals(type)) {//动态贴纸 & 声音
                showStickerView(sticker, sticker.getDynamicStickerUrl(), isOfficial, isInitSticker);
            } else if ("6".equals(type)) {//智能贴纸
                // The style "6" path ignores the given sticker and isInitSticker; its result
                // always shows the control box.
                showIntelligentStickerView(isOfficial);
            } else {
                showStickerView(sticker, sticker.getOriginalUrl(), isOfficial, isInitSticker);
            }
        }
    }

    public void locateFrameItem(JsonSPMixed jsonSPMixed, JsonSticker jsonSticker) {
        mFrameMixedListAdapter.setSelectedItemByJsonSPMixed(jsonSPMixed, jsonSticker);
    }

    public void locateStickerItem(JsonSPMixed jsonSPMixed, JsonSticker jsonSticker) {
        mStickerPackageMixedListAdapter.setSelectedItemByJsonSPMixed(jsonSPMixed, jsonSticker);
    }

    public void locateWaterMarkItem(JsonSPMixed jsonSPMixed, JsonSticker jsonSticker) {
        mWatermarkMixedListAdapter.setSelectedItemByJsonSPMixed(jsonSPMixed, jsonSticker);
    }

    /**
     * Shows again every child that clipSticker hid when isInvisible was true. Stickers that
     * clipSticker removed are not brought back.
     */
    public void recoverClipSticker() {
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View v = mStickerLayout.getChildAt(i);
            if (v != null && v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    public void resetSimpleFrameWidthAndHeight(int width, int height) {
        mFrameView.resetSimpleFrameSize(width, height);
    }

    public void setFrameSelectedNothing() {
        if (mFrameMixedListAdapter != null) {
            mFrameMixedListAdapter.setFrameSelectedNothing();
        }
    }

    public void setIsUseFrame(boolean isUseFrame) {
        this.mIsUseFrame = isUseFrame;
    }

    /**
     * Enters the frame tab. It shows the bottom bar titled with the frame string, sets up Cancel
     * and OK, and shows the frame gallery. With isNeedRefresh, it also fetches the current edit
     * output into FrameView and reattaches the gallery adapter.
     */
    public void showFrameTab(boolean isNeedRefresh) {
        mBottomControlBar.setVisibility(View.VISIBLE);
        mBottomControlTitle.setText(mContext.getString(R.string.frame));

        // Cancel goes back to the baseline saved by OK or by the first load. When mOldFrame is
        // set, exactly one of the next two blocks reloads it and restores its index. When it is
        // null, the frame is dropped and the gallery returns to item 0.
        mBottomControlCancel.setOnClickListener(v -> {

            hideFrameImageView();

            if (mFrameView.getSticker() == null || (mOldFrame != null && mOldFrame.getId() != mFrameView.getSticker().getId())) {
                loadFrameView(mOldFrame);
                mFrameMixedListAdapter.setSelectedSPMixedIndex(oldFrameSelectIndex, true);
                mCurrentFrameIndex = oldFrameSelectIndex;
            }

            if (mOldFrame != null && mFrameView.getSticker() != null && mOldFrame.getId() == mFrameView.getSticker().getId()) {
                loadFrameView(mOldFrame);
                mFrameMixedListAdapter.setSelectedSPMixedIndex(oldFrameSelectIndex, true);
                mCurrentFrameIndex = oldFrameSelectIndex;
            }

            if (mOldFrame == null) {
                if (mCallback != null) {
                    mCallback.onCancelFrame();
                }
                mFrameView.setVisibility(View.INVISIBLE);
                mIsUseFrame = false;
                mCurrentFrameIndex = 0;
                if (!isUseFrame()) {
                    mFrameMixedListAdapter.setSelectedSPMixedIndex(0, true);
                }
            }

            if (mCallback != null) {
                mCallback.onCancelClick();
            }
        });

        // OK asks FrameView to build the framed image, then makes the current frame and index the
        // new baseline for Cancel. Without a frame, the baseline becomes none at index 0.
        mBottomControlOk.setOnClickListener(v -> {

            if (mIsUseFrame) {
                mFrameView.createImage();

                mOldFrame = mFrameView.getSticker();
                oldFrameSelectIndex = mFrameMixedListAdapter.getSelectIndex();
            } else {
                mOldFrame = null;
                oldFrameSelectIndex = 0;
            }

            hideFrameImageView();
            if (mCallback != null) {
                mCallback.onOkClick();
            }

            mFrameMixedListAdapter.setSelectedSPMixedIndex(oldFrameSelectIndex, true);
        });

        // Simple frames stay fixed in place; other frames let the user drag the image.
        if (mIsUseFrame) {
            if (isSimpleFrame()) {
                mFrameView.setImageDraggable(false);
            } else {
                mFrameView.setImageDraggable(true);
            }
            if (!mIsShowFrameTip && mCallback.getCurrentTab() == EditMenuItem.FRAME) {

                if (mFrameView.getSticker() != null && !mFrameView.getSticker().isSimpleFrame()) {
                    mIsShowFrameTip = true;
                    mFrameTipView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(() -> mFrameTipView.setVisibility(View.INVISIBLE), 2000);
                }
            }

            if (isNeedRefresh) {
                // The output arrives in a callback. The work moves to the UI thread, and the
                // bitmap is copied to a mutable ARGB_8888 one before FrameView gets it along with
                // the processed original.
                mEditImageProcessing.getOutputBitmap(b -> {
                    mContext.runOnUiThread(() -> {
                        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap origin = PictureBitmapHolder.getInstance().getProcessedImage(mJsonPublishPhoto);

                        if (!isSimpleFrame()) {
                            mFrameView.setBitmap(origin, bitmap);
                        } else {
                            mFrameView.changeSimpleFrameImage(origin, bitmap, false);
                        }
                    });
                });

                mFrameView.setVisibility(View.VISIBLE);
                if (mLastFrameIndex > 0) {
                    mFrameMixedListAdapter.setSelectedSPMixedIndex(mLastFrameIndex - 1, true);
                }
            }
        } else {
            mFrameView.clearImageView();
        }
        mFrameView.setImageViewVisibility(true);

        mFrameShopLayout.setVisibility(View.VISIBLE);
        mFrameGallery.setVisibility(View.VISIBLE);

        if (isNeedRefresh) {
            mFrameGallery.setAdapter(mFrameMixedListAdapter);
        }

        // A negative baseline index means nothing was committed yet, so the gallery scrolls to the
        // adapter's selection or to the start. Otherwise it scrolls to the committed frame and
        // selects it again.
        if (oldFrameSelectIndex < 0) {
            mFrameGallery.scrollToPosition(mFrameMixedListAdapter.getSelectIndex() > 0 ? mFrameMixedListAdapter.getSelectIndex() : 0);
        } else {
            mFrameGallery.scrollToPosition(oldFrameSelectIndex);
            mFrameMixedListAdapter.setSelectedSPMixedIndex(oldFrameSelectIndex, true);
        }
    }

    /**
     * Opens the mask screen for request code 2 and records the sticker through saveHidePopInfo.
     * showStickerView checks that record with isHidePopInfo before it opens the mask again.
     */
    public void showPopInfo(JsonSticker sticker) {
        Intent intent = new Intent(mContext, StickerMaskActivity.class);
        intent.putExtra(EXTRA_STICKER, sticker);
        mContext.startActivityForResult(intent, 2);

        StickersManager.getInstance().saveHidePopInfo(sticker);
    }

    public void showSimpleFrameView(Bitmap bg, Bitmap effect, Bitmap mask, int width, int height, JsonSticker s) {
        mFrameView.setSimpleFrame(bg, effect, mask, width, height, s, 0);
    }

    /**
     * Shows the controls of the top sticker only; this is the counterpart of
     * hideStickerDrawController.
     */
    public void showStickerDrawController() {
        if (mStickerLayout.getChildCount() > 0) {
            View child = mStickerLayout.getChildAt(mStickerLayout.getChildCount() - 1);
            if (child instanceof StickerView) {
                ((StickerView) child).setShowDrawController(true);
                child.invalidate();
            }
        }
    }

    /**
     * When showing, every child is cast to StickerView and given the touch state. The top one
     * keeps its controls only if they were already showing and touch is allowed.
     */
    public void showStickerLayout(boolean isShow, boolean canTouch) {
        if (isShow) {
            mStickerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
                StickerView view = (StickerView) mStickerLayout.getChildAt(i);
                if (i == mStickerLayout.getChildCount() - 1) {
                    boolean ss = view.isShowDrawController();
                    view.setShowDrawController(canTouch && ss);
                }

                view.setTouchable(canTouch);
                view.invalidate();
            }
        } else {
            mStickerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Remembers pid for the stale-refresh check, hides the toolbar and opens the popup. The popup
     * gets a new adapter whose taps reread the cached list by pid and ignore positions past its
     * end.
     */
    public void showStickerListPopupWindow(String pid, int stickerId) {
        mLastClickStickerPid = pid;
        if (mCallback != null) {
            mCallback.hideToolbar();
        }
        mStickersView.setVisibility(View.VISIBLE);
        mStickersBgView.setVisibility(View.VISIBLE);

        mStickerListAdapter = new StickerListAdapter(mStickersView, mScreenWidth, (v, pos, object) -> {
            List<JsonSticker> list = StickersManager.getInstance().getStickerList(pid);
            if (list != null && list.size() > pos) {
                JsonSticker sticker = list.get(pos);
                if (sticker != null) {
                    hideStickerListPopupWindow(true, true);
                    loadStickerView(sticker, true, true);
                }
            }
        });
        mStickersView.setAdapter(mStickerListAdapter);

        refreshStickerList(pid, stickerId);
    }

    /**
     * Needs a package with a non-empty id. Opens its popup with the given sticker preselected, or
     * -1 for none, and logs the package.
     */
    public void showStickerPackage(JsonSPMixed sp, JsonSticker sticker) {
        if (sp.getStickerPackage() != null) {
            String pid = sp.getStickerPackage().getId();
            if (!TextUtils.isEmpty(pid)) {
                if (sticker != null) {
                    showStickerListPopupWindow(pid, sticker.getId());
                } else {
                    showStickerListPopupWindow(pid, -1);
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("sticker_pack", pid);
                StatisticsManager.onEvent(mContext, "1130", map);
            }
        }
    }

    /**
     * Scrolls to the selected entry before reattaching the adapter; a selection of 0 or less
     * scrolls to the start.
     */
    public void showStickerTab() {
        mStickerShopView.setVisibility(View.VISIBLE);
        mStickerShopNameView.setVisibility(View.VISIBLE);
        mStickerShopLayout.setVisibility(View.VISIBLE);
        mStickerGallery.setVisibility(View.VISIBLE);
        mStickerGallery.scrollToPosition(mStickerPackageMixedListAdapter.getSelectIndex() > 0 ? mStickerPackageMixedListAdapter.getSelectIndex() : 0);
        mStickerGallery.setAdapter(mStickerPackageMixedListAdapter);
    }

    /**
     * 显示贴纸Item
     *
     * @param sticker             点击的贴纸
     * @param url                 可能点击的是字体特效贴纸的封面，需要重新获取url
     * @param isNeedShowPopInfo   是否需要显示弹框
     * @param needShowStickerView 是否需要显示贴纸控制框
     */
    public void showStickerView(JsonSticker sticker, String url, boolean isNeedShowPopInfo, boolean needShowStickerView) {
        // The mask pop-up opens only when getIsActivity is "1", the sticker has not been recorded
        // as shown, and the caller asks for it. In every other case the image is loaded and added.
        if (("1".equals(sticker.getIsActivity()) && !StickersManager.getInstance().isHidePopInfo(sticker)) && isNeedShowPopInfo) {
            showPopInfo(sticker);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("sticker", "" + sticker.getId());
            StatisticsManager.onEvent(mContext, "1130", map);

            // Every outcome dismisses the progress bar shown at the start, but only a completed
            // load with a bitmap adds a sticker.
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (mCallback != null) {
                        mCallback.dismissProgressbar();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        addStickerView(loadedImage, sticker, needShowStickerView);
                    }

                    if (mCallback != null) {
                        mCallback.dismissProgressbar();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);

                    if (mCallback != null) {
                        mCallback.dismissProgressbar();
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (mCallback != null) {
                        mCallback.showProgressBar(true);
                    }
                }
            });
        }
    }

    /**
     * 编辑状态下复原贴纸
     */
    public void showStickerView(final JsonSticker sticker, String url, final float[] metrixValue, final boolean isFliped, final String text,
                                final boolean needSHowStickerView) {
        // Restores a saved sticker. metrixValue goes to Matrix.setValues, so it must hold nine
        // values, and null places the sticker fresh from its ShowRect. There is no progress bar or
        // failure toast here, and a failed load adds nothing.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Matrix matrix = null;
                    if (metrixValue != null) {
                        matrix = new Matrix();
                        matrix.setValues(metrixValue);
                    }
                    addStickerView(loadedImage, sticker, matrix, isFliped, text, needSHowStickerView);
                }
            }
        });
    }

    /**
     * Adds a text-only sticker centred in the layout. Its R.id.sticker tag holds the String text
     * rather than a JsonSticker, so the delete listener's id count skips it.
     */
    public void showTextSticker(String text, int color) {
        hideStickerDrawController();

        final StickerView v = new StickerView(mContext);
        v.setText(text, 2);
        v.setTextColor(color);
        v.setTag(mStickerTagSeq++);
        v.setTag(R.id.sticker, text);
        // A tap raises the sticker, marks it as the one being edited, and opens TextInputActivity
        // with its words and colour for request code 7.
        v.setOnStickerClickListener(() -> {
            changeTop(v);

            mCallback.textStickerEditing();

            mEditingSticker = v;

            Intent intent = new Intent(mContext, TextInputActivity.class);
            intent.putExtra("KEY_WORDS", v.getText());
            intent.putExtra("KEY_COLOR", v.getTextColor());
            mContext.startActivityForResult(intent, 7);
        });
        RelativeLayout.LayoutParams lp1 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.processing_view);
        lp1.addRule(RelativeLayout.ALIGN_TOP, R.id.processing_view);
        mStickerLayout.addView(v, lp1);

        PointF originalSize = v.getTextOriginalSize();

        // Centres the text by its natural size. In a 1080 by 1440 layout, a 400 by 100 text goes
        // to (540 - 200, 720 - 50) = (340, 670). Without a size, it starts at the centre point.
        int x = mStickerLayout.getWidth() / 2;
        int y = mStickerLayout.getHeight() / 2;
        if (originalSize != null) {
            x -= originalSize.x / 2;
            y -= originalSize.y / 2;
        }
        v.translateTo(x, y);
        mTempView = v;
    }

    /**
     * 贴纸改变顺序
     */
    private void changeTop(StickerView view) {
        // Removes the view and adds it again at the end. That puts it on top and makes it the
        // child the draw-controller helpers act on.
        if (view != null) {
            for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
                StickerView v = (StickerView) mStickerLayout.getChildAt(i);
                if (v == view) {
                    mStickerLayout.removeView(v);
                    break;
                }
            }

            mTempView = view;
            mStickerLayout.addView(view);
        }
    }

    // 弹框的Item
    private static final String EXTRA_STICKER = "EXTRA_STICKER";
    // 贴纸文案页面传递分类标识
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_TAG = "EXTRA_TAG";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_STYLE = "EXTRA_STYLE";
    private static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";

    private Uri mUri;
    private ImageProcessExt mEditImageProcessing;
    private int mLastFrameIndex;

    /**
     * Set by the first frame gallery tap; nothing in this class sets it back to false.
     */
    private boolean isSelectTag = false;
    /**
     * Read and then incremented for each new sticker or text sticker, so plain tags count up from
     * 0.
     */
    private int mStickerTagSeq;

    /**
     * Adds a fresh sticker with no saved matrix, flip or text.
     */
    private void addStickerView(Bitmap bitmap, JsonSticker sticker, boolean needSHowStickerView) {
        addStickerView(bitmap, sticker, null, false, null, needSHowStickerView);
    }


    /**
     * 添加贴纸到视图上面
     *
     * @param sticker 原始大小的贴纸信息
     * @param matrix  记住上次贴纸的位置信息,缩放系数和旋转角度
     */
    private void addStickerView(Bitmap bitmap, final JsonSticker sticker, Matrix matrix, boolean isFlipped, String text, boolean needSHowStickerView) {
        // Hides the controls of every existing sticker so that only the new sticker shows them.
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View v = mStickerLayout.getChildAt(i);
            if (v instanceof StickerView) {
                ((StickerView) v).setShowDrawController(false);
                v.invalidate();
            }
        }

        final StickerView v = new StickerView(mContext);
        v.setWaterMark(bitmap);
        v.setTag(mStickerTagSeq++);
        v.setTag(R.id.sticker, sticker);
        v.setOnStickerClickListener(() -> {
            // A tap on the current top sticker opens text input, but only for stickers that
            // support it. A tap on any other sticker just raises it.
            if (mTempView != null && mTempView.getTag() == v.getTag()) {
                if (v.isSupportInput()) {
                    Intent intent = new Intent(mContext, StickerTextInputActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_TYPE, 1);
                    // The plain tag is a number unique to this sticker, not its current index.
                    // handleActivityResult request 1 uses it to find this view
                    // again.
                    bundle.putInt(EXTRA_TAG, (Integer) v.getTag());
                    bundle.putString(EXTRA_TEXT, v.getText());
                    intent.putExtra(EXTRA_BUNDLE, bundle);
                    mContext.startActivityForResult(intent, 1);
                }
            } else {
                changeTop(v);
            }
        });
        // After a delete, collects the ids of the remaining JsonSticker-tagged views. If none are
        // left, both galleries drop their selection unless the package popup is open. Otherwise
        // each gallery keeps its selection only while some remaining sticker belongs to its
        // selected entry.
        v.setOnStickerDeleteListener(() -> {
            List<Integer> existIds = new ArrayList<>();
            for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
                View view = mStickerLayout.getChildAt(i);
                if (view instanceof StickerView) {
                    Object s = view.getTag(R.id.sticker);
                    if (s instanceof JsonSticker) {
                        existIds.add(((JsonSticker) s).getId());
                    }
                }
            }

            if (existIds.size() == 0) {
                // 如果所有贴纸都删除了就清空选中项
                if (mStickersView.getVisibility() != View.VISIBLE) {
                    mStickerPackageMixedListAdapter.setStickerSelectedNothing();
                    mWatermarkMixedListAdapter.setStickerSelectedNothing();
                }
            } else {
                resetStickerOrWaterMapSelectState(existIds, mStickerPackageMixedListAdapter.getSelectedJsonSPMixed(), true);
                resetStickerOrWaterMapSelectState(existIds, mWatermarkMixedListAdapter.getSelectedJsonSPMixed(), false);
            }
        });

        // Text input is offered only for style "4" stickers whose canEditText is "1".
        v.setIsSupportInput("4".equals(sticker.getStyle()) && "1".equals(sticker.getCanEditText()));

        // The processed photo decides placement; without it, the view is not added.
        Bitmap origin = PictureBitmapHolder.getInstance().getProcessedImage(mJsonPublishPhoto);
        if (origin != null) {
            int ow = origin.getWidth();
            int oh = origin.getHeight();

            //还原贴纸视图
            if (matrix != null) {
                v.setStickerMatrix(matrix);
                v.setStickerFlipped(isFlipped);
                if (!TextUtils.isEmpty(text)) {
                    v.setText(text, 1);
                }

                // On the restore path, position comes from the saved matrix, and ShowRect only
                // sets the reference size through caculateStickerScaleSize.
                JsonSticker.ShowRect rect = sticker.getShowRect();
                if (rect != null) {
                    // Landscape photos scale ShowRect by layout height / 750 and others by layout
                    // width / 750. A 1080 px side gives 1.44, so a 300-wide rect becomes 432.
                    if (ow > oh) {
                        float ratio = mStickerLayout.getHeight() * 1.0f / 750.0f;
                        v.caculateStickerScaleSize(rect.getWidth() * ratio);
                    } else {
                        float ratio = mStickerLayout.getWidth() * 1.0f / 750.0f;
                        v.caculateStickerScaleSize(rect.getWidth() * ratio);
                    }
                }

                JsonSticker.EditRect rectWord = sticker.getEditRect();
                if (rectWord != null) {
                    // The text box is set in the sticker's own units, without scaling, and the hex
                    // colour gets a leading # before Color.parseColor.
                    v.setTextRect(new RectF(rectWord.getX(), rectWord.getY(),
                            rectWord.getX() + rectWord.getWidth(), rectWord.getY() + rectWord.getHeight()));
                    String wordColor = rectWord.getWordColor();
                    if (!TextUtils.isEmpty(wordColor)) {
                        v.setTextColor(Color.parseColor("#" + wordColor));
                    }
                }
            } else {
                JsonSticker.ShowRect rect = sticker.getShowRect();
                if (rect != null) {
                    // Fresh placement for a landscape photo scales by height / 750 and centres the
                    // rect horizontally. In a 1440 by 1080 layout, ratio 1.44 with rect x 20, y 40
                    // and width 300 gives width 432 at ((1440 - 432) / 2 + 28.8, 57.6) = (532.8,
                    // 57.6). A portrait layout 1080 wide uses x 28.8 directly.
                    if (ow > oh) {
                        float ratio = mStickerLayout.getHeight() * 1.0f / 750.0f;
                        v.scaleTo(rect.getWidth() * ratio, rect.getHeight() * ratio);
                        v.translateTo((mStickerLayout.getWidth() - rect.getWidth() * ratio) / 2 + rect.getX() * ratio,
                                rect.getY() * ratio);
                    } else {
                        float ratio = mStickerLayout.getWidth() * 1.0f / 750.0f;
                        v.scaleTo(rect.getWidth() * ratio, rect.getHeight() * ratio);
                        v.translateTo(rect.getX() * ratio,
                                rect.getY() * ratio);
                    }
                }


                JsonSticker.EditRect rectWord = sticker.getEditRect();
                if (rectWord != null) {
                    v.setTextRect(new RectF(rectWord.getX(), rectWord.getY(),
                            rectWord.getX() + rectWord.getWidth(), rectWord.getY() + rectWord.getHeight()));
                    String wordColor = rectWord.getWordColor();
                    if (!TextUtils.isEmpty(wordColor)) {
                        v.setTextColor(Color.parseColor("#" + wordColor));
                    }
                }
            }

            // 添加到界面
            RelativeLayout.LayoutParams lp1 =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.processing_view);
            lp1.addRule(RelativeLayout.ALIGN_TOP, R.id.processing_view);
            // The view is aligned to processing_view's top and bottom, added last so it is on top,
            // and recorded as mTempView.
            mStickerLayout.addView(v, lp1);
            mTempView = v;

            // Restored stickers can be added without controls; hideStickerDrawController then acts
            // on this new top view.
            if (!needSHowStickerView) {
                hideStickerDrawController();
            }
        }
    }

    /**
     * 获取相框文字图片
     */
    private void getFrameTextPic(JsonSticker sticker) {
        // Asks the server to render the frame's default text with its size, colour, max length,
        // font and edit box, then gives the returned bitmap to FrameView. Progress shows while
        // loading and is dismissed on every outcome.
        HttpParam param = new HttpParam();
        JsonSticker.FrameEditInfo frameEditInfo = sticker.getFrameEditInfo();
        param.put("content", frameEditInfo.getTextDefault());
        param.put("size", frameEditInfo.getTextSize());
        param.put("color", frameEditInfo.getTextColor());
        param.put("maxlen", frameEditInfo.getTextMaxLen());
        param.put("font", frameEditInfo.getTextFont());
        param.put("width", frameEditInfo.getEditRect().getWidth());
        param.put("height", frameEditInfo.getEditRect().getHeight());

        // ApiHelper builds the URL from the stickers/gettextpic path and these parameters, and
        // fetch starts the load.
        ImageLoader2.load(ApiHelper.buildWithHost("stickers/gettextpic", param)).listener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (mCallback != null) {
                    mCallback.showProgressBar(true);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.showToast(R.string.network_get_text_fail);

                if (mCallback != null) {
                    mCallback.dismissProgressbar();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (mCallback != null) {
                    mCallback.dismissProgressbar();
                }
                if (mFrameView != null) {
                    mFrameView.setTextBitmapAndShowBg(loadedImage, true);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (mCallback != null) {
                    mCallback.dismissProgressbar();
                }
            }
        }).fetch();
    }

}
