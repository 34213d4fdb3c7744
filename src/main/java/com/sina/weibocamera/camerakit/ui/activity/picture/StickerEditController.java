/*
 * Runs the sticker and frame editing panels of a photo editor screen. It wires the galleries, shop
 * buttons and frame view it finds in the host activity, adds loaded sticker bitmaps as StickerView
 * children of one container, and loads frame images into a FrameView. Gallery taps and the results
 * of the library, mask and text-input screens all lead into onStickerClicked or loadFrame. Those
 * methods fetch images asynchronously and report progress through StickerEditCallback. The
 * container's child order is its drawing order, and its last child is handled as the topmost
 * sticker. Frame state (hasFrame, frameIndex, lastFrameIndex, selectedFrameSticker) is shared
 * between the frame gallery listener, loadFrame's callbacks and the Done and Cancel buttons set in
 * showEditBar.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.util.PhotoBitmapCache;
import com.sina.weibocamera.camerakit.manager.StickersManager;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Exif;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.process.FilterManager;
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
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.request.ApiConfig;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the editing UI, drawStickersToCanvas and drawFrameToCanvas render the sticker layer and
 * the frame layer into a caller's canvas, scaled to the output width.
 */
public class StickerEditController implements OverlayDrawer {

    private Activity activity;
    private String pageId;
    private JsonPublishPhoto publishPhoto;
    /**
     * Screen width in pixels. It sizes the two shop logos and is passed to every gallery adapter.
     */
    private int screenWidth;
    /**
     * Height given to every gallery row and to the sticker shop and more-frames buttons.
     */
    private int shopHeight;
    private StickerEditCallback callback;

    private FilterManager processor;
    private Uri photoUri;

    /**
     * Set from the sticker and frame library results (request codes 3 and 5). While styleSelected
     * is true, a tap on the sticker shop opens the style page for this style instead of the
     * library.
     */
    private StickerPackageStyle packageStyle;
    private boolean styleSelected = false;

    // Views
    private View bottomBar;
    private View footNavCancel;
    private View footNavDone;
    private TextView titleView;
    private RelativeLayout stickerContainer;
    private TextView stickerShopText;
    private ImageView stickerShopIcon;
    private RelativeLayout stickerShopLayout;
    private RecyclerView stickerRecycler;
    private ImageView stickersLoading;
    private View stickersBackground;
    private RecyclerView stickerGallery;
    private RecyclerView watermarkGallery;
    private FrameView frameView;
    private RecyclerView frameGallery;
    private RelativeLayout moreFrameLayout;
    private LinearLayout tipLayout;

    // Adapters
    private StickerListAdapter textStickerAdapter;
    private StickerPackageMixedListAdapter stickerAdapter;
    private StickerPackageMixedListAdapter watermarkAdapter;
    private StickerPackageMixedListAdapter frameAdapter;

    // State
    private String currentPackageId;
    /**
     * True once a frame image has loaded and is applied. It is cleared by the empty frame item, by
     * Cancel when no frame was confirmed, and by a load that returns no bitmap.
     */
    private boolean hasFrame = false;
    /**
     * Frame confirmed by the last Done tap, or by the first successful load when no gallery item
     * was touched yet. Cancel reloads it.
     */
    private JsonSticker selectedFrameSticker;
    /**
     * Gallery index of the frame in use, taken from the adapter on each successful load. A failed
     * load selects this index again, so the highlight returns to the frame still shown.
     */
    private int frameIndex;
    /**
     * One-based gallery position that showEditBar applies when it is above zero: a value of 3
     * selects item 2.
     */
    private int pendingFrameIndex;
    /**
     * Sticker last added or raised to the top. A tap on it opens text input, while a tap on any
     * other sticker only raises that one.
     */
    private StickerView currentSticker;
    /**
     * Text sticker whose text input screen was opened last, read back through getEditingSticker.
     */
    private StickerView editingSticker;

    /**
     * Posts the delayed hide of the frame edit tip.
     */
    private SafeHandler uiHandler = new SafeHandler();
    private boolean frameLoadActive = true;
    /**
     * Incremented by every loadFrame call. Each image listener keeps its own number, so only the
     * newest request may change frame state.
     */
    private int frameLoadSeq;
    /**
     * Next Integer tag for a new sticker, text stickers included. It is post-incremented per
     * sticker, so the first sticker gets 0 and the next 1.
     */
    private int stickerTagSeq;
    /**
     * -1 until a frame is first confirmed. While it is -1, the first successful frame load becomes
     * the confirmed frame, and showEditBar scrolls to the adapter's own selection instead.
     */
    private int lastFrameIndex = -1;
    /**
     * Set by any frame gallery tap. After that, a finishing load no longer becomes the confirmed
     * frame on its own.
     */
    private boolean frameTouched = false;
    /**
     * Static, so the frame tip is shown at most once per process, across all controller instances.
     */
    private static boolean frameTipShown = false;

    /**
     * Subscriptions from observeStickerData, disposed in releaseSubscriptions.
     */
    private Disposable stickersSubscription;
    private Disposable framesSubscription;

    /**
     * Host hooks. onLoadingStateChanged(true) marks the start of an image load and onLoadFinished
     * each of its ends. Other methods report frame results and panel visibility, and supply the
     * processor, photo Uri and edit mode that the controller reads.
     */
    public interface StickerEditCallback {
        void onSimpleFrameLoaded(JsonSticker sticker, Bitmap frameBitmap);
        void onLoadingStateChanged(boolean loading);
        void onFrameImageCreated(Bitmap frameMaskBitmap, Point topLeft, Point bottomRight, int frameWidth, int frameHeight);
        void onRatioChanged(JsonSticker sticker, float ratio, int imageWidth, int imageHeight);
        void onLoadFinished();
        void onStickerListShown();
        void onStickerListHidden();
        void onFrameRemoved();
        void onFrameConfirmed();
        void onFrameCancelled();
        FilterManager getProcessor();
        Uri getPhotoUri();
        EditMenuItem getEditMode();
        void onTextStickerRequested();
    }

    /**
     * The callback is dereferenced here, so it must be non-null. processor and photoUri are read
     * from it only once. initViews looks views up by id, so the activity's layout must already be
     * set.
     */
    public StickerEditController(Activity activity, String pageId, JsonPublishPhoto publishPhoto,
                                  int screenWidth, int screenHeight, int shopHeight,
                                  StickerEditCallback callback) {
        this.activity = activity;
        this.pageId = pageId;
        this.publishPhoto = publishPhoto;
        this.screenWidth = screenWidth;
        this.shopHeight = shopHeight;
        this.callback = callback;
        this.processor = callback.getProcessor();
        this.photoUri = callback.getPhotoUri();
        initViews();
    }

    private void initViews() {
        // Sizes each shop logo from the screen width left after five 5 dp gaps, times 3/16. For
        // example, a screen 1080 px wide with dpToPx(5) at 15 gives (1080 - 75) * 3 / 16 = 188 px.
        int shopLogoSize = (int) ((screenWidth - DensityUtil.dpToPx(5.0f) * 5) * 3 / 16f);

        bottomBar = activity.findViewById(R.id.bottom_bar);
        footNavCancel = activity.findViewById(R.id.foot_nav_cancel);
        footNavDone = activity.findViewById(R.id.foot_nav_done);
        titleView = (TextView) activity.findViewById(R.id.title);

        // Sticker container & shop
        stickerContainer = (RelativeLayout) activity.findViewById(R.id.sticker_layout);
        stickerShopText = (TextView) activity.findViewById(R.id.sticker_shop_textview);
        stickerShopIcon = (ImageView) activity.findViewById(R.id.sticker_shop);
        ViewGroup.LayoutParams shopIconParams = stickerShopIcon.getLayoutParams();
        shopIconParams.width = shopLogoSize;
        shopIconParams.height = shopLogoSize;
        stickerShopIcon.setLayoutParams(shopIconParams);

        stickerShopLayout = (RelativeLayout) activity.findViewById(R.id.sticker_shop_layout);
        ViewGroup.LayoutParams shopLayoutParams = stickerShopLayout.getLayoutParams();
        shopLayoutParams.height = shopHeight;
        stickerShopLayout.setLayoutParams(shopLayoutParams);
        // Closes any open package panel first. Then it opens either the sticker library or, after
        // a style came back from an earlier pick, the style page. Both use request code 3, which
        // onActivityResult handles the same way.
        stickerShopLayout.setOnClickListener(v -> {
            hideStickerPanel(true, false);
            if (!styleSelected) {
                Intent intent = new Intent(activity, StickerLibraryActivity.class);
                intent.putExtra("type", 1);
                activity.startActivityForResult(intent, 3);
                DataCollectionManager.onEvent(pageId, "1128");
            } else {
                Intent intent = new Intent(activity, StickerPackageStyleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", packageStyle);
                intent.putExtra("bundle", bundle);
                activity.startActivityForResult(intent, 3);
                DataCollectionManager.onEvent(pageId, "1128");
            }
        });

        // Sticker list
        activity.findViewById(R.id.sticker_list_view);
        stickerRecycler = (RecyclerView) activity.findViewById(R.id.stickers);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(activity);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickersLoading = (ImageView) activity.findViewById(R.id.stickers_loading);
        stickersBackground = activity.findViewById(R.id.stickers_bg);

        // Sticker gallery
        stickerGallery = (RecyclerView) activity.findViewById(R.id.sticker_gallery);
        LinearLayoutManager stickerGalleryLayoutManager = new LinearLayoutManager(activity);
        stickerGalleryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerGallery.setLayoutManager(stickerGalleryLayoutManager);
        RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) stickerGallery.getLayoutParams();
        galleryParams.height = shopHeight;
        stickerGallery.setLayoutParams(galleryParams);
        stickerGallery.setPadding(DensityUtil.dpToPx(2.5f), 0, 0, 0);
        stickerGallery.setFocusable(false);

        // With currentPosition -1, an open package panel is closed. If the panel is closed,
        // extraParam is read as an item index: a package opens its panel and stays selected, and
        // any other item is added as a sticker. A position of 0 or more adds a single sticker,
        // closing the panel but keeping the selection, or opens a package panel.
        stickerAdapter = new StickerPackageMixedListAdapter(stickerGallery, activity,
                1, screenWidth,
                (itemClickState, currentPosition, extraParam) -> {
                    if (currentPosition == -1) {
                        if (stickerRecycler.getVisibility() == View.VISIBLE) {
                            hideStickerPanel(true, false);
                        } else {
                            if (!(extraParam instanceof Integer)) return;
                            JsonSPMixed stickerMixed = stickerAdapter.getStickers().get((Integer) extraParam);
                            if (stickerMixed != null && stickerMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                                onMixedSelected(stickerMixed, null);
                                stickerAdapter.setSelectedSPMixedIndex((Integer) extraParam, false);
                            } else {
                                onStickerClicked(stickerMixed.getSticker(), true, true);
                            }
                        }
                    } else if (currentPosition >= 0) {
                        JsonSPMixed stickerMixed = stickerAdapter.getStickers().get(currentPosition);
                        if (stickerMixed != null) {
                            if (stickerMixed.getType() == JsonSPMixed.TYPE_STICKER) {
                                hideStickerPanel(true, true);
                                onStickerClicked(stickerMixed.getSticker(), true, true);
                            } else if (stickerMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                                onMixedSelected(stickerMixed, null);
                            }
                        }
                    }
                });

        // Reads the params again after the height change and clears the bottom margin before the
        // adapter is attached.
        RelativeLayout.LayoutParams galleryParams2 = (RelativeLayout.LayoutParams) stickerGallery.getLayoutParams();
        galleryParams2.bottomMargin = 0;
        stickerGallery.setLayoutParams(galleryParams2);
        stickerGallery.setAdapter(stickerAdapter);

        // Watermark gallery
        watermarkGallery = (RecyclerView) activity.findViewById(R.id.watermark_gallery);
        LinearLayoutManager watermarkLayoutManager = new LinearLayoutManager(activity);
        watermarkLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        watermarkGallery.setLayoutManager(watermarkLayoutManager);
        RelativeLayout.LayoutParams watermarkParams = (RelativeLayout.LayoutParams) watermarkGallery.getLayoutParams();
        watermarkParams.height = shopHeight;
        watermarkGallery.setLayoutParams(watermarkParams);
        watermarkGallery.setPadding(DensityUtil.dpToPx(2.5f), 0, 0, 0);
        watermarkGallery.setFocusable(false);
        // Works like the sticker gallery listener, except that with position -1 only a package
        // item reacts. A single watermark item does nothing there.
        watermarkAdapter = new StickerPackageMixedListAdapter(watermarkGallery, activity,
                3, screenWidth,
                (itemClickState, currentPosition, extraParam) -> {
                    if (currentPosition == -1) {
                        if (stickerRecycler.getVisibility() == View.VISIBLE) {
                            hideStickerPanel(true, false);
                        } else {
                            if (!(extraParam instanceof Integer)) return;
                            JsonSPMixed stickerMixed = watermarkAdapter.getStickers().get((Integer) extraParam);
                            if (stickerMixed != null && stickerMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                                onMixedSelected(stickerMixed, null);
                                watermarkAdapter.setSelectedSPMixedIndex((Integer) extraParam, false);
                            }
                        }
                    } else {
                        JsonSPMixed stickerMixed = watermarkAdapter.getStickers().get(currentPosition);
                        if (stickerMixed != null) {
                            if (stickerMixed.getType() == JsonSPMixed.TYPE_STICKER) {
                                hideStickerPanel(true, true);
                                onStickerClicked(stickerMixed.getSticker(), true, true);
                            } else if (stickerMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                                onMixedSelected(stickerMixed, null);
                            }
                        }
                    }
                });
        watermarkGallery.setAdapter(watermarkAdapter);

        // Frame view
        frameView = (FrameView) activity.findViewById(R.id.frame_view);
        frameView.setCurrentPhoto(publishPhoto);
        // hasFrame is still false while the constructor runs, so the frame view always starts
        // invisible here.
        if (hasFrame) {
            frameView.setVisibility(View.VISIBLE);
        } else {
            frameView.setVisibility(View.INVISIBLE);
        }

        // Frame shop
        View frameShopIcon = activity.findViewById(R.id.frame_shop);
        ViewGroup.LayoutParams frameShopParams = frameShopIcon.getLayoutParams();
        frameShopParams.width = shopLogoSize;
        frameShopParams.height = shopLogoSize;
        frameShopIcon.setLayoutParams(frameShopParams);

        moreFrameLayout = (RelativeLayout) activity.findViewById(R.id.more_frame);
        ViewGroup.LayoutParams moreFrameParams = moreFrameLayout.getLayoutParams();
        moreFrameParams.height = shopHeight;
        moreFrameLayout.setLayoutParams(moreFrameParams);
        // Opens the library in frame mode (type 2). Its result arrives as request code 5, which
        // loads the chosen frame.
        moreFrameLayout.setOnClickListener(v -> {
            Intent intent = new Intent(activity, StickerLibraryActivity.class);
            intent.putExtra("type", 2);
            activity.startActivityForResult(intent, 5);
        });

        // Frame edit tip
        tipLayout = (LinearLayout) activity.findViewById(R.id.tip_layout);

        // FrameView's image-created and ratio events go straight to the callback, which builds the
        // final frame image from them.
        frameView.setImageCreatedListener((frameMaskBitmap, topLeft, bottomRight, frameWidth, frameHeight) -> {
            if (callback != null) {
                callback.onFrameImageCreated(frameMaskBitmap, topLeft, bottomRight, frameWidth, frameHeight);
            }
        });
        frameView.setOnRatioChangeListener((sticker, drawRatio, imageWidth, imageHeight) -> {
            if (callback != null) {
                callback.onRatioChanged(sticker, drawRatio, imageWidth, imageHeight);
            }
        });

        // Frame text edit
        frameView.setOnTextEditListener(sticker -> {
            Intent intent = new Intent(activity, StickerTextInputActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("STICKER", sticker);
            bundle.putInt("EXTRA_TYPE", 2);
            intent.putExtra("EXTRA_BUNDLE", bundle);
            activity.startActivityForResult(intent, 1);
        });

        // Frame gallery
        frameGallery = (RecyclerView) activity.findViewById(R.id.frame_gallery);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(activity);
        frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameGallery.setLayoutManager(frameLayoutManager);
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameGallery.getLayoutParams();
        frameParams.height = shopHeight;
        frameGallery.setLayoutParams(frameParams);
        frameGallery.setPadding(DensityUtil.dpToPx(2.5f), 0, 0, 0);
        frameGallery.setFocusable(false);
        // Every tap sets frameTouched. An item with an empty icon URL removes the current frame,
        // if one is shown, and resets frameIndex to 0. A single sticker item starts loadFrame, and
        // hasFrame changes only when that load finishes.
        frameAdapter = new StickerPackageMixedListAdapter(frameGallery, activity,
                2, screenWidth,
                (itemClickState, currentPosition, extraParam) -> {
                    frameTouched = true;
                    if (currentPosition >= 0) {
                        JsonSPMixed stickerMixed = frameAdapter.getStickers().get(currentPosition);
                        if (stickerMixed != null) {
                            if (TextUtils.isEmpty(stickerMixed.getIconUrl())) {
                                if (hasFrame) {
                                    if (callback != null) {
                                        callback.onFrameRemoved();
                                    }
                                    frameView.setVisibility(View.INVISIBLE);
                                    hasFrame = false;
                                    frameIndex = 0;
                                }
                            } else if (stickerMixed.getType() == JsonSPMixed.TYPE_STICKER) {
                                loadFrame(stickerMixed.getSticker());
                            }
                        }
                        DataCollectionManager.onEvent(pageId, "1415");
                    }
                });
        // Fills the galleries from the lists already cached in StickersManager, so they show
        // content at once. observeStickerData then replaces the sticker and frame lists when fresh
        // data arrives.
        stickerAdapter.setStickers(StickersManager.getInstance().getSPMixedList());
        watermarkAdapter.setStickers(StickersManager.getInstance().getWatermarkList());
        frameAdapter.setStickers(StickersManager.getInstance().getSPMixedFramesList());
        observeStickerData();
    }

    /**
     * Acts only on a package with a non-empty id. The given sticker's id is passed as the item to
     * preselect in the package panel, or -1 when no sticker is given.
     */
    public void onMixedSelected(JsonSPMixed stickerMixed, JsonSticker sticker) {
        if (stickerMixed.getStickerPackage() != null) {
            String packageId = stickerMixed.getStickerPackage().getId();
            if (!TextUtils.isEmpty(packageId)) {
                if (sticker != null) {
                    showStickerPackage(packageId, sticker.getId());
                } else {
                    showStickerPackage(packageId, -1);
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("sticker_pack", packageId);
                DataCollectionManager.onEventWithParams(pageId, "1130", params);
            }
        }
    }

    /**
     * Only the sticker and frame lists are refreshed here. The watermark list keeps what initViews
     * gave it. The null checks cover callbacks that arrive while an adapter field is unset.
     */
    private void observeStickerData() {
        stickersSubscription = StickersManager.getInstance().refreshSPMixedList(() -> {
            if (stickerAdapter != null) {
                stickerAdapter.setStickers(StickersManager.getInstance().getSPMixedList());
            }
        });
        framesSubscription = StickersManager.getInstance().refreshFrameList(() -> {
            if (frameAdapter != null) {
                frameAdapter.setStickers(StickersManager.getInstance().getSPMixedFramesList());
            }
        });
    }

    /**
     * Disposes both subscriptions from observeStickerData. The null checks let it run even when a
     * subscription was never assigned.
     */
    public void releaseSubscriptions() {
        if (stickersSubscription != null) {
            stickersSubscription.dispose();
        }
        if (framesSubscription != null) {
            framesSubscription.dispose();
        }
    }

    // --- Sticker visibility ---

    public void setStickersVisible(boolean visible, boolean editable) {
        if (visible) {
            stickerContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                StickerView stickerView = (StickerView) stickerContainer.getChildAt(i);
                if (i == stickerContainer.getChildCount() - 1) {
                    boolean lastShowing = stickerView.isShowDrawController();
                    stickerView.setShowDrawController(editable && lastShowing);
                }
                stickerView.setTouchable(editable);
                stickerView.invalidate();
            }
        } else {
            stickerContainer.setVisibility(View.INVISIBLE);
        }
    }

    // --- Activity result handling ---

    // Request codes: 1 text input, 2 sticker mask, 3 sticker library, 5 frame library
    public void onActivityResult(int requestCode, Intent data) {
        if (data == null) return;

        // Text-input results carry EXTRA_TYPE: 1 sets the text of an image sticker found by its
        // Integer tag, and 2 updates the frame text. A missing type falls back to 1.
        if (requestCode == 1) {
            int textInputType = data.getIntExtra("EXTRA_TYPE", 1);
            if (textInputType == 1) {
                // Tags are numbers unique to each sticker, so only the StickerView carrying
                // this tag receives the text.
                int tag = data.getIntExtra("EXTRA_TAG", 0);
                String text = data.getStringExtra("EXTRA_TEXT");
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    Object childTag = child.getTag();
                    if (childTag instanceof Integer && tag == (Integer) childTag && child instanceof StickerView) {
                        ((StickerView) child).setText(text, 1);
                    }
                }
            } else if (textInputType == 2) {
                // For frame text, the returned sticker's default text is applied to the frame
                // view, then the server-rendered text picture is fetched for it.
                Bundle bundle = data.getBundleExtra("EXTRA_BUNDLE");
                if (bundle != null) {
                    JsonSticker frameSticker = (JsonSticker) bundle.getSerializable("STICKER");
                    if (frameSticker != null && frameSticker.getFrameEditInfo() != null) {
                        frameView.setDefaultText(frameSticker.getFrameEditInfo().getTextDefault());
                        loadFrameTextPicture(frameSticker);
                    }
                }
            }
        } else if (requestCode == 2) {
            // A mask-screen result is added with allowMask false, so the same sticker cannot open
            // the mask screen again. When a style came back too, the sticker gallery's selection
            // is cleared.
            JsonSticker sticker = (JsonSticker) data.getSerializableExtra("EXTRA_STICKER");
            StickerPackageStyle style = (StickerPackageStyle) data.getSerializableExtra("EXTRA_STYLE");
            if (sticker != null) {
                if (style != null) {
                    stickerAdapter.setStickerSelectedNothing();
                }
                onStickerClicked(sticker, false, true);
            }
        } else if (requestCode == 3) {
            // The library may return the sticker under "sticker" or "EXTRA_STICKER", and the style
            // under "style" or "EXTRA_STYLE". Both keys are tried. styleSelected records whether a
            // style came back, which steers the next shop tap.
            JsonSticker sticker = (JsonSticker) data.getSerializableExtra("sticker");
            if (sticker == null) {
                sticker = (JsonSticker) data.getSerializableExtra("EXTRA_STICKER");
            }
            if (sticker != null) {
                stickerAdapter.setStickerSelectedNothing();
                onStickerClicked(sticker, true, true);
                packageStyle = (StickerPackageStyle) data.getSerializableExtra("style");
                if (packageStyle == null) {
                    packageStyle = (StickerPackageStyle) data.getSerializableExtra("EXTRA_STYLE");
                }
                styleSelected = packageStyle != null;
            }
        } else if (requestCode == 5) {
            // Frame library result: the gallery highlight is cleared, because the frame may not be
            // among the gallery items, and the frame is loaded. The style keys are read as in
            // request code 3.
            JsonSticker frameSticker = (JsonSticker) data.getSerializableExtra("sticker");
            if (frameSticker == null) {
                frameSticker = (JsonSticker) data.getSerializableExtra("EXTRA_STICKER");
            }
            if (frameSticker != null) {
                frameAdapter.setFrameSelectedNothing();
                loadFrame(frameSticker);
                packageStyle = (StickerPackageStyle) data.getSerializableExtra("style");
                if (packageStyle == null) {
                    packageStyle = (StickerPackageStyle) data.getSerializableExtra("EXTRA_STYLE");
                }
                styleSelected = packageStyle != null;
            }
        }
    }

    public void selectStickerMixed(JsonSPMixed stickerMixed, JsonSticker sticker) {
        stickerAdapter.setSelectedItemByJsonSPMixed(stickerMixed, sticker);
    }

    public void selectWatermarkMixed(JsonSPMixed stickerMixed, JsonSticker sticker) {
        watermarkAdapter.setSelectedItemByJsonSPMixed(stickerMixed, sticker);
    }

    /**
     * The top sticker's handles are hidden while drawing, so they do not appear in the output, and
     * shown again afterwards. The scale maps container width to output width. For example, a
     * container 1080 px wide drawn into a 2160 px target gives a scale of 2.0.
     */
    public void drawStickersToCanvas(Canvas canvas, int targetWidth, int targetHeight) {
        boolean controllerWasShown = hideLastStickerController();
        canvas.save();
        RelativeLayout stickerLayout = getStickerContainer();
        float scale = targetWidth / (float) stickerLayout.getWidth();
        canvas.scale(scale, scale);
        stickerLayout.draw(canvas);
        canvas.restore();
        if (controllerWasShown) {
            showLastStickerController();
        }
    }

    /**
     * Hides the whole sticker UI. The shop text uses GONE and the other views INVISIBLE, so only
     * the text gives up its layout space.
     */
    public void hideStickerViews() {
        stickerShopIcon.setVisibility(View.INVISIBLE);
        stickerShopLayout.setVisibility(View.INVISIBLE);
        stickerGallery.setVisibility(View.INVISIBLE);
        stickerRecycler.setVisibility(View.INVISIBLE);
        stickersBackground.setVisibility(View.INVISIBLE);
        stickersLoading.setVisibility(View.INVISIBLE);
        stickerShopText.setVisibility(View.GONE);
    }

    public void showStickerViews() {
        stickerShopIcon.setVisibility(View.VISIBLE);
        stickerShopText.setVisibility(View.VISIBLE);
        stickerShopLayout.setVisibility(View.VISIBLE);
        stickerGallery.setVisibility(View.VISIBLE);
        // Scrolls to the selected gallery item, or to 0 when there is none. Setting the adapter
        // again rebinds the items.
        stickerGallery.scrollToPosition(stickerAdapter.getSelectIndex() > 0 ? stickerAdapter.getSelectIndex() : 0);
        stickerGallery.setAdapter(stickerAdapter);
    }

    /**
     * Acts only if the panel, its background or its spinner is visible, so calling it again
     * changes nothing. animate only decides whether the host is told. keepSelection false clears
     * the highlight in both the sticker and watermark galleries.
     */
    public void hideStickerPanel(boolean animate, boolean keepSelection) {
        if (stickerRecycler.getVisibility() == View.VISIBLE || stickersBackground.getVisibility() == View.VISIBLE || stickersLoading.getVisibility() == View.VISIBLE) {
            if (animate && callback != null) {
                callback.onStickerListHidden();
            }
            stickerRecycler.setVisibility(View.GONE);
            stickersBackground.setVisibility(View.GONE);
            stickersLoading.setVisibility(View.GONE);
            stickersLoading.clearAnimation();
            if (!keepSelection) {
                stickerAdapter.setSelectedSPMixedIndex(-1, true);
                watermarkAdapter.setSelectedSPMixedIndex(-1, true);
            }
        }
    }

    /**
     * View heights are 0 until the gallery has been laid out.
     */
    public int getStickerGalleryHeight() {
        return stickerGallery.getHeight();
    }

    public int getWatermarkGalleryHeight() {
        return watermarkGallery.getHeight();
    }

    /**
     * A null sticker is ignored. Styles "2" and "5" load the dynamic image URL. Style "6" sends
     * the current photo to the server and adds the sticker it returns. Every other style loads the
     * original image URL.
     */
    public void onStickerClicked(JsonSticker sticker, boolean allowMask, boolean allowLocation) {
        if (sticker == null) return;

        String style = sticker.getStyle();
        if ("2".equals(style) || "5".equals(style)) {
            addStickerFromUrl(sticker, sticker.getDynamicStickerUrl(), allowMask, allowLocation);
        } else if ("6".equals(style)) {
            uploadPhotoForSticker(allowMask);
        } else {
            addStickerFromUrl(sticker, sticker.getOriginalUrl(), allowMask, allowLocation);
        }
    }

    /**
     * A sticker marked as an activity opens the mask screen instead, but only while its pop info
     * is not hidden and allowMask is true. openMaskActivity hides that info, so this happens at
     * most once per sticker. Otherwise the image is loaded, and each end of the load (success,
     * failure or cancel) calls onLoadFinished exactly once.
     */
    public void addStickerFromUrl(final JsonSticker sticker, String url, final boolean allowMask, final boolean allowLocation) {
        if ("1".equals(sticker.getIsActivity()) && !StickersManager.getInstance().isHidePopInfo(sticker) && allowMask) {
            openMaskActivity(sticker);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sticker", "" + sticker.getId());
        DataCollectionManager.onEventWithParams(pageId, "1130", params);
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load without a bitmap adds nothing, but still ends the host's
                // loading state.
                if (loadedImage != null) {
                    addStickerBitmap(loadedImage, sticker, allowLocation);
                }
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (callback != null) {
                    callback.onLoadingStateChanged(true);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }
        });
    }

    /**
     * Unlike image stickers, the R.id.sticker tag here holds the text String, not a JsonSticker.
     * The delete listener and the id and tag getters therefore skip text stickers. A tap raises
     * the sticker, remembers it as editingSticker and opens the text input screen with its current
     * words and color under request code 7.
     */
    public void addTextSticker(String text, int color) {
        hideLastStickerController();
        final StickerView stickerView = new StickerView(activity);
        stickerView.setText(text, 2);
        stickerView.setTextColor(color);
        stickerView.setTag(stickerTagSeq++);
        stickerView.setTag(R.id.sticker, text);
        stickerView.setOnStickerClickListener(() -> {
            moveStickerToTop(stickerView);
            callback.onTextStickerRequested();
            editingSticker = stickerView;
            Intent intent = new Intent(activity, TextInputActivity.class);
            intent.putExtra("KEY_WORDS", stickerView.getText());
            intent.putExtra("KEY_COLOR", stickerView.getTextColor());
            activity.startActivityForResult(intent, 7);
        });
        // Aligning to the top and bottom of processing_view makes the sticker's box span the photo
        // area's height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.processing_view);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.processing_view);
        stickerContainer.addView(stickerView, params);
        // Centers the text in the container. For example, a 1080 x 1080 container with text
        // measuring 400 x 100 gives a position of (540 - 200, 540 - 50) = (340, 490). With no
        // measured size it starts at the container center.
        PointF textSize = stickerView.getTextOriginalSize();
        int posX = stickerContainer.getWidth() / 2;
        int posY = stickerContainer.getHeight() / 2;
        if (textSize != null) {
            posX = (int) (posX - textSize.x / 2.0f);
            posY = (int) (posY - textSize.y / 2.0f);
        }
        stickerView.setStickerPosition(posX, posY);
        currentSticker = stickerView;
    }

    /**
     * Passes no matrix and no text, so addStickerView sizes and places the sticker from its
     * showRect. allowLocation arrives as supportInput and becomes mixEnable, which decides whether
     * the new sticker keeps its handles.
     */
    private void addStickerBitmap(Bitmap stickerBitmap, JsonSticker sticker, boolean supportInput) {
        addStickerView(stickerBitmap, sticker, null, false, null, supportInput);
    }

    /**
     * Scales the filtered photo to 256 x 256, ignoring its aspect ratio, and saves it to a temp
     * file. It copies GPS and date EXIF tags from the original photo into that file and sends the
     * bytes as Base64. A server error falls back to local sticker 3 before the usual error
     * handling runs.
     */
    private void uploadPhotoForSticker(final boolean allowMask) {
        Bitmap filteredBitmap = this.processor.getBitmap();
        Matrix scaleMatrix = new Matrix();
        // Each axis is scaled on its own. For example, a 1024 x 768 bitmap gets scaleX 0.25 and
        // scaleY 0.333, and both end at 256 px.
        float scaleX = 256.0f / filteredBitmap.getWidth();
        float scaleY = 256.0f / filteredBitmap.getHeight();
        scaleMatrix.postScale(scaleX, scaleY);
        Bitmap scaledBitmap = Bitmap.createBitmap(filteredBitmap, 0, 0, filteredBitmap.getWidth(), filteredBitmap.getHeight(), scaleMatrix, true);
        String tempPath = BitmapUtils2.saveToTempFile(scaledBitmap);
        scaledBitmap.recycle();
        String originalPath = FileUtils.getPath(this.activity, this.photoUri);
        Exif exifInfo = new Exif(originalPath);
        try {
            ExifInterface exifInterface = new ExifInterface(tempPath);
            // GPS is copied only when both latitude and longitude are more than 1e-4 away from
            // zero. The hemisphere comes from the sign: latitude -30 gives "S" and longitude 116
            // gives "E".
            if (Math.abs(exifInfo.latitude - 0.0d) > 1.0E-4d && Math.abs(exifInfo.longitude - 0.0d) > 1.0E-4d) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ListUtils.formatGpsCoordinate(exifInfo.latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifInfo.latitude > 0.0d ? "N" : "S");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ListUtils.formatGpsCoordinate(exifInfo.longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInfo.longitude > 0.0d ? "E" : "W");
            }
            if (!TextUtils.isEmpty(exifInfo.dateTime)) {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifInfo.dateTime);
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String encodedImage = Base64.encodeToString(FileUtils.readBytes(tempPath), Base64.DEFAULT);
        MusicApi.getService().getIntelligentSticker(encodedImage).compose(SchedulerTransformers.ioToMain()).subscribe(new HttpResultSubscriber<JsonSticker>(null) {
            @Override
            protected void onSuccess(JsonSticker sticker) {
                addStickerFromUrl(sticker, sticker.getOriginalUrl(), allowMask, true);
            }

            @Override
            protected boolean showError(ApiException exception) {
                JsonSticker defaultSticker = StickersManager.getInstance().getLocalSticker(3);
                // showError returns the base result, so the default error display still happens
                // after the fallback sticker is added.
                addStickerFromUrl(defaultSticker, defaultSticker.getOriginalUrl(), allowMask, true);
                return super.showError(exception);
            }
        });
    }

    /**
     * A new StickerListAdapter is created on every call. Its click handler looks up the package
     * list in StickersManager again at tap time and checks the position against its size, so a tap
     * while the list is being refreshed cannot index past the end.
     */
    public void showStickerPackage(final String packageId, final int selectedStickerId) {
        this.currentPackageId = packageId;
        if (this.callback != null) {
            this.callback.onStickerListShown();
        }
        this.stickerRecycler.setVisibility(View.VISIBLE);
        this.stickersBackground.setVisibility(View.VISIBLE);
        this.textStickerAdapter = new StickerListAdapter(this.stickerRecycler, this.screenWidth,
                (itemClickState, currentPosition, extraParam) -> {
                    List<JsonSticker> packageStickers = StickersManager.getInstance().getStickerList(packageId);
                    if (packageStickers != null && packageStickers.size() > currentPosition
                            && packageStickers.get(currentPosition) != null) {
                        hideStickerPanel(true, true);
                        onStickerClicked(packageStickers.get(currentPosition), true, true);
                    }
                });
        this.stickerRecycler.setAdapter(this.textStickerAdapter);
        loadStickerPackage(packageId, selectedStickerId);
    }

    /**
     * The cached list is shown first, with a spinner while it is empty. With no network and an
     * empty cache, a toast is shown and the panel closes. Otherwise a refresh runs. The spinner
     * stops, and onStickerListShown is sent again, once the refreshed list has items.
     */
    private void loadStickerPackage(final String packageId, final int selectedStickerId) {
        List<JsonSticker> stickers = StickersManager.getInstance().getStickerList(packageId);
        this.textStickerAdapter.setStickers(stickers);
        this.textStickerAdapter.setSelected(selectedStickerId);
        if (this.textStickerAdapter.getItemCount() == 0) {
            this.stickersLoading.setVisibility(View.VISIBLE);
            this.stickersLoading.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.tool_deal_delay));
        } else {
            this.stickersLoading.setVisibility(View.GONE);
            this.stickersLoading.clearAnimation();
        }
        if (!NetworkUtils.isConnected(this.activity) && stickers.size() <= 0) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            hideStickerPanel(true, true);
        } else {
            StickersManager.getInstance().refreshStickerList(packageId, () -> {
                // The refresh may finish after another package was opened. Comparing with
                // currentPackageId keeps a late result out of the wrong panel.
                if (currentPackageId != null && currentPackageId.equals(packageId)) {
                    textStickerAdapter.setStickers(StickersManager.getInstance().getStickerList(packageId));
                    textStickerAdapter.setSelected(selectedStickerId);
                    if (textStickerAdapter.getItemCount() != 0) {
                        stickersLoading.setVisibility(View.GONE);
                        stickersLoading.clearAnimation();
                        if (callback != null) {
                            callback.onStickerListShown();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a StickerView for a loaded bitmap and adds it as the new topmost child. Every other
     * sticker's controller is hidden first, so at most the new one shows handles. The Integer tag
     * is a number unique to this sticker. The R.id.sticker tag holds the JsonSticker, which the
     * delete listener and the id and tag getters read back.
     */
    private void addStickerView(Bitmap stickerBitmap, JsonSticker sticker, Matrix matrix, boolean isFlipped, String text,
                                 boolean mixEnable) {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setShowDrawController(false);
                child.invalidate();
            }
        }
        final StickerView stickerView = new StickerView(this.activity);
        stickerView.setWaterMark(stickerBitmap);
        stickerView.setTag(Integer.valueOf(stickerTagSeq++));
        stickerView.setTag(R.id.sticker, sticker);
        stickerView.setOnStickerClickListener(() -> {
            // A tap on a sticker that is not the current one only raises it. A tap on the current
            // one opens text input when supported. Tags are compared by reference on boxed
            // Integers; each sticker keeps its own tag object, so only the current one matches.
            if (currentSticker == null || currentSticker.getTag() != stickerView.getTag()) {
                moveStickerToTop(stickerView);
            } else if (stickerView.isSupportInput()) {
                Intent intent = new Intent(activity, StickerTextInputActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_TYPE", 1);
                bundle.putInt("EXTRA_TAG", (Integer) stickerView.getTag());
                bundle.putString("EXTRA_TEXT", stickerView.getText());
                intent.putExtra("EXTRA_BUNDLE", bundle);
                activity.startActivityForResult(intent, 1);
            }
        });
        stickerView.setOnStickerDeleteListener(() -> {
            List<Integer> remainingStickerIds = new ArrayList<>();
            for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                View view = stickerContainer.getChildAt(i1);
                if (view instanceof StickerView) {
                    Object stickerData = view.getTag(R.id.sticker);
                    if (stickerData instanceof JsonSticker) {
                        remainingStickerIds.add(((JsonSticker) stickerData).getId());
                    }
                }
            }
            if (remainingStickerIds.size() == 0) {
                if (stickerRecycler.getVisibility() != View.VISIBLE) {
                    stickerAdapter.setStickerSelectedNothing();
                    watermarkAdapter.setStickerSelectedNothing();
                }
            } else {
                updateSelectionAfterDelete(remainingStickerIds, stickerAdapter.getSelectedJsonSPMixed(), true);
                updateSelectionAfterDelete(remainingStickerIds, watermarkAdapter.getSelectedJsonSPMixed(), false);
            }
        });
        // Text input is enabled only for style "4" stickers whose canEditText is "1".
        boolean supportInput = "4".equals(sticker.getStyle()) && "1".equals(sticker.getCanEditText());
        stickerView.setIsSupportInput(supportInput);
        Bitmap photoBitmap = PhotoBitmapCache.getInstance().getThumbnail(this.publishPhoto);
        // Without a cached thumbnail of the photo the sticker is not added: the new view is
        // dropped and currentSticker keeps its old value.
        if (photoBitmap == null) return;
        int photoWidth = photoBitmap.getWidth();
        int photoHeight = photoBitmap.getHeight();
        // With a matrix, the saved transform, flip and text are applied, and the showRect is used
        // only for the width. Without one, the showRect sets size and position. showRect units are
        // scaled by container size / 750, using the height for a landscape photo and the width
        // otherwise.
        if (matrix != null) {
            stickerView.setStickerMatrix(matrix);
            stickerView.setStickerFlipped(isFlipped);
            if (!TextUtils.isEmpty(text)) {
                stickerView.setText(text, 1);
            }
            JsonSticker.ShowRect showRect = sticker.getShowRect();
            if (showRect != null) {
                // For example, a portrait photo in a 1080 px wide container gives 1080 / 750 =
                // 1.44, so a showRect width of 200 becomes 288 px.
                if (photoWidth > photoHeight) {
                    stickerView.setStickerWidth(((this.stickerContainer.getHeight() * 1.0f) / 750.0f) * showRect.getWidth());
                } else {
                    stickerView.setStickerWidth(((this.stickerContainer.getWidth() * 1.0f) / 750.0f) * showRect.getWidth());
                }
            }
            JsonSticker.EditRect editRect = sticker.getEditRect();
            if (editRect != null) {
                // The edit rect is stored as x, y, width and height and turned into edges. For
                // example, x 10, y 20, w 100, h 50 gives (10, 20, 110, 70).
                stickerView.setTextRect(new RectF(editRect.getX(), editRect.getY(), editRect.getX() + editRect.getWidth(), editRect.getY() + editRect.getHeight()));
                String wordColor = editRect.getWordColor();
                if (!TextUtils.isEmpty(wordColor)) {
                    // wordColor is written without '#', as hex digits such as "FF0000".
                    // Color.parseColor throws IllegalArgumentException for any other form.
                    stickerView.setTextColor(Color.parseColor("#" + wordColor));
                }
            }
        } else {
            JsonSticker.ShowRect showRect = sticker.getShowRect();
            if (showRect != null) {
                if (photoWidth > photoHeight) {
                    // For a landscape photo the sticker is centered horizontally, and showRect x
                    // is an offset from that center. For example, a 1080 x 720 container gives a
                    // scale of 0.96, a width of 300 becomes 288 px, and x 0 gives (1080 - 288) / 2
                    // = 396.
                    float scale = (this.stickerContainer.getHeight() * 1.0f) / 750.0f;
                    stickerView.setStickerSize(showRect.getWidth() * scale, showRect.getHeight() * scale);
                    stickerView.setStickerPosition((((this.stickerContainer.getWidth() * 1.0f) - (showRect.getWidth() * scale)) / 2.0f) + (showRect.getX() * scale),
                            scale * showRect.getY());
                } else {
                    float scale = (this.stickerContainer.getWidth() * 1.0f) / 750.0f;
                    stickerView.setStickerSize(showRect.getWidth() * scale, showRect.getHeight() * scale);
                    stickerView.setStickerPosition(showRect.getX() * scale, showRect.getY() * scale);
                }
            }
            JsonSticker.EditRect editRect = sticker.getEditRect();
            if (editRect != null) {
                stickerView.setTextRect(new RectF(editRect.getX(), editRect.getY(), editRect.getX() + editRect.getWidth(), editRect.getY() + editRect.getHeight()));
                String wordColor = editRect.getWordColor();
                if (!TextUtils.isEmpty(wordColor)) {
                    stickerView.setTextColor(Color.parseColor("#" + wordColor));
                }
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.processing_view);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.processing_view);
        this.stickerContainer.addView(stickerView, params);
        // The new view was added last, so it is both the topmost child and the current sticker.
        this.currentSticker = stickerView;
        // When mixEnable is false, the handles of the sticker just added are hidden as well,
        // leaving no sticker with its controller shown.
        if (!mixEnable) {
            hideLastStickerController();
        }
    }

    // Clears the gallery selection when none of the remaining stickers belongs to the selected item
    private void updateSelectionAfterDelete(List<Integer> remainingIds, JsonSPMixed selected, boolean isSticker) {
        if (selected == null) return;
        List<Integer> selectedStickerIds = new ArrayList<>();
        if (selected.getType() == JsonSPMixed.TYPE_STICKER) {
            if (selected.getSticker() != null) {
                selectedStickerIds.add(selected.getSticker().getId());
            }
        } else if (selected.getStickerPackage() != null) {
            List<JsonSticker> stickers = StickersManager.getInstance().getStickerList(selected.getStickerPackage().getId());
            if (stickers != null && stickers.size() > 0) {
                for (JsonSticker s : stickers) {
                    selectedStickerIds.add(s.getId());
                }
            }
        }
        int i = 0;
        // A linear search that stops at the first remaining id belonging to the selection.
        // Reaching the end means no match.
        while (i < remainingIds.size() && !selectedStickerIds.contains(remainingIds.get(i))) {
            i++;
        }
        if (i >= remainingIds.size()) {
            if (isSticker) {
                stickerAdapter.setStickerSelectedNothing();
            } else {
                watermarkAdapter.setStickerSelectedNothing();
            }
        }
    }

    /**
     * Only the last child, the topmost one, is considered. An empty container or a last child that
     * is not a StickerView changes nothing.
     */
    public void showLastStickerController() {
        if (this.stickerContainer.getChildCount() > 0) {
            View child = this.stickerContainer.getChildAt(this.stickerContainer.getChildCount() - 1);
            if (child instanceof StickerView) {
                ((StickerView) child).setShowDrawController(true);
                child.invalidate();
            }
        }
    }

    /**
     * Returns true only when it actually hid visible handles. drawStickersToCanvas uses that
     * result to restore them afterwards.
     */
    public boolean hideLastStickerController() {
        if (this.stickerContainer.getChildCount() > 0) {
            View child = this.stickerContainer.getChildAt(this.stickerContainer.getChildCount() - 1);
            if ((child instanceof StickerView) && ((StickerView) child).isShowDrawController()) {
                ((StickerView) child).setShowDrawController(false);
                child.invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a sticker from saved state. matrixValues, when given, are loaded with
     * Matrix.setValues, which needs at least 9 floats. Only completion is handled, so a failed or
     * cancelled load adds nothing and the host is not told.
     */
    public void loadStickerImage(final JsonSticker sticker, String imageUrl, float[] matrixValues, boolean flipped, String text, boolean singleMode) {
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Matrix animMatrix = null;
                    if (matrixValues != null) {
                        animMatrix = new Matrix();
                        animMatrix.setValues(matrixValues);
                    }
                    addStickerView(loadedImage, sticker, animMatrix, flipped, text, singleMode);
                }
            }
        });
    }

    /**
     * Saving the hide-pop flag right after launching means addStickerFromUrl will not open the
     * mask screen for this sticker again. The result returns under request code 2.
     */
    public void openMaskActivity(JsonSticker sticker) {
        Intent intent = new Intent(this.activity, StickerMaskActivity.class);
        intent.putExtra("EXTRA_STICKER", sticker);
        this.activity.startActivityForResult(intent, 2);
        StickersManager.getInstance().saveHidePopInfo(sticker);
    }

    /**
     * Removing the view and adding it again moves it to the end of the child list, which is drawn
     * last and so on top. addView without params reuses the layout params the view already holds.
     * A view not in the container is simply added.
     */
    private void moveStickerToTop(StickerView stickerView) {
        if (stickerView == null) return;
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            StickerView child = (StickerView) this.stickerContainer.getChildAt(i);
            if (child == stickerView) {
                this.stickerContainer.removeView(child);
                break;
            }
        }
        this.currentSticker = stickerView;
        this.stickerContainer.addView(stickerView);
    }

    /**
     * Clips in container coordinates from the origin to (clipWidth, clipHeight). Non-sticker
     * children and stickers inside are made visible. Stickers outside are collected first and then
     * hidden or removed, so removing them never shifts the indices of the scan.
     * restoreStickerVisibility undoes the hidden case.
     */
    public void clipStickersToRect(boolean hideOnly, int clipWidth, int clipHeight) {
        ArrayList<View> outsideStickers = new ArrayList<>();
        RectF clipRect = new RectF(0.0f, 0.0f, (float) clipWidth, (float) clipHeight);
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (!(child instanceof StickerView) || ((StickerView) child).isInRect(clipRect)) {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                outsideStickers.add(child);
            }
        }
        if (hideOnly) {
            for (int i = 0; i < outsideStickers.size(); i++) {
                outsideStickers.get(i).setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < outsideStickers.size(); i++) {
                this.stickerContainer.removeView(outsideStickers.get(i));
            }
        }
        outsideStickers.clear();
    }

    public void restoreStickerVisibility() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child != null && child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public ArrayList<String> getStickerTags() {
        ArrayList<String> allTags = new ArrayList<>();
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                // Only stickers of type 1 contribute.
                if (stickerView.getStickerType() == 1) {
                    ArrayList<String> tags = ((JsonSticker) child.getTag(R.id.sticker)).getTag();
                    if (tags != null) {
                        // Removing before adding keeps each tag once and in first-seen order. For
                        // example, tags [a, b] then [b, c] give [a] after removeAll and then [a,
                        // b, c].
                        allTags.removeAll(tags);
                        allTags.addAll(tags);
                    }
                }
            }
        }
        return allTags;
    }

    /**
     * Joins the ids of type-1 stickers, except those of style "2" or "5", with commas, and drops
     * the trailing comma. For example, stickers 12 (style "1") and 7 (style "2") give "12". No
     * match gives an empty string.
     */
    public String getStickerIdsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                if (stickerView.getStickerType() == 1) {
                    JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
                    if (sticker != null) {
                        String style = sticker.getStyle();
                        if (!"2".equals(style) && !"5".equals(style)) {
                            sb.append(sticker.getId());
                            sb.append(",");
                        }
                    }
                }
            }
        }
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public RelativeLayout getStickerContainer() {
        return stickerContainer;
    }

    // --- Frame management ---

    public void selectFrameMixed(JsonSPMixed frameMixed, JsonSticker sticker) {
        frameAdapter.setSelectedItemByJsonSPMixed(frameMixed, sticker);
    }

    /**
     * Draws nothing while no frame is applied. The scale maps the frame image's on-screen width to
     * the target width, as drawStickersToCanvas does for the sticker layer.
     */
    public void drawFrameToCanvas(Canvas canvas, int targetWidth, int targetHeight) {
        if (isFrameShown()) {
            canvas.save();
            ImageView frameCanvasView = frameView.getFrameView();
            float scale = targetWidth / (float) frameCanvasView.getWidth();
            canvas.scale(scale, scale);
            frameCanvasView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Re-registers the Done and Cancel listeners on every call, and they read the frame state at
     * tap time. With loadFilter true, the current filter output is pushed into the frame view and
     * the gallery adapter is rebound.
     */
    public void showEditBar(boolean loadFilter) {
        bottomBar.setVisibility(View.VISIBLE);
        titleView.setText(activity.getString(R.string.frame));
        // Cancel goes back to the last confirmed frame. If one was confirmed it is loaded again
        // and its gallery index restored. If none was, the frame is removed, frameIndex becomes 0
        // and the first gallery item is selected.
        footNavCancel.setOnClickListener(v -> {
            hideEditBar();
            if (frameView.getSticker() == null || (selectedFrameSticker != null && selectedFrameSticker.getId() != frameView.getSticker().getId())) {
                loadFrame(selectedFrameSticker);
                frameAdapter.setSelectedSPMixedIndex(lastFrameIndex, true);
                frameIndex = lastFrameIndex;
            }
            if (selectedFrameSticker != null && frameView.getSticker() != null && selectedFrameSticker.getId() == frameView.getSticker().getId()) {
                loadFrame(selectedFrameSticker);
                frameAdapter.setSelectedSPMixedIndex(lastFrameIndex, true);
                frameIndex = lastFrameIndex;
            }
            if (selectedFrameSticker == null) {
                if (callback != null) {
                    callback.onFrameRemoved();
                }
                frameView.setVisibility(View.INVISIBLE);
                hasFrame = false;
                frameIndex = 0;
                if (!isFrameShown()) {
                    frameAdapter.setSelectedSPMixedIndex(0, true);
                }
            }
            if (callback != null) {
                callback.onFrameCancelled();
            }
        });
        // Done confirms the current state. With a frame, the final image is built and the sticker
        // and gallery index are kept for Cancel. Without one, index 0 is recorded as the
        // selection.
        footNavDone.setOnClickListener(v -> {
            if (hasFrame) {
                frameView.createImage();
                selectedFrameSticker = frameView.getSticker();
                lastFrameIndex = frameAdapter.getSelectIndex();
            } else {
                selectedFrameSticker = null;
                lastFrameIndex = 0;
            }
            hideEditBar();
            if (callback != null) {
                callback.onFrameConfirmed();
            }
            frameAdapter.setSelectedSPMixedIndex(lastFrameIndex, true);
        });
        if (hasFrame) {
            // The image is draggable unless a simple frame is applied.
            if (isFrameEditing()) {
                frameView.setImageDraggable(false);
            } else {
                frameView.setImageDraggable(true);
            }
            // Shows the frame tip for 2 s the first time a non-simple frame is present in frame
            // mode. loadFrame applies the same rule when a frame is picked.
            if (!frameTipShown && callback.getEditMode() == EditMenuItem.FRAME && frameView.getSticker() != null && !frameView.getSticker().isSimpleFrame()) {
                frameTipShown = true;
                tipLayout.setVisibility(View.VISIBLE);
                this.uiHandler.postDelayed(() -> tipLayout.setVisibility(View.INVISIBLE), 2000L);
            }
            if (loadFilter) {
                // The filtered output is delivered through a callback and handled on the UI
                // thread. A mutable ARGB_8888 copy is handed to the frame view, which either sets
                // both bitmaps or, for a simple frame, swaps the frame image.
                processor.getOutputBitmap(filterBitmap -> activity.runOnUiThread(() -> {
                    Bitmap filteredCopy = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap photoBitmap = PhotoBitmapCache.getInstance().getThumbnail(publishPhoto);
                    if (!isFrameEditing()) {
                        frameView.setFrameBitmapsIfValid(photoBitmap, filteredCopy);
                    } else {
                        frameView.changeFrameImage(photoBitmap, filteredCopy, false);
                    }
                }));
                frameView.setVisibility(View.VISIBLE);
                if (pendingFrameIndex > 0) {
                    frameAdapter.setSelectedSPMixedIndex(pendingFrameIndex - 1, true);
                }
            }
        } else {
            frameView.clearImage();
        }
        frameView.setImageViewVisibility(true);
        moreFrameLayout.setVisibility(View.VISIBLE);
        frameGallery.setVisibility(View.VISIBLE);
        if (loadFilter) {
            frameGallery.setAdapter(frameAdapter);
        }
        // Before any frame was confirmed, the gallery scrolls to the adapter's own selection, or
        // 0. Afterwards it scrolls to and highlights the confirmed index.
        if (lastFrameIndex < 0) {
            frameGallery.scrollToPosition(frameAdapter.getSelectIndex() > 0 ? frameAdapter.getSelectIndex() : 0);
        } else {
            frameGallery.scrollToPosition(lastFrameIndex);
            frameAdapter.setSelectedSPMixedIndex(lastFrameIndex, true);
        }
    }

    /**
     * hideFrameGallery also makes the stickers visible and editable again.
     */
    public void hideEditBar() {
        frameView.setImageViewVisibility(false);
        bottomBar.setVisibility(View.GONE);
        hideFrameGallery();
    }

    public void setFrameSize(int width, int height) {
        frameView.setSimpleFrameSize(width, height);
    }

    /**
     * Starts an async frame load. A null sticker does nothing. Each call takes a new sequence
     * number, and every listener method checks it, so only the latest request changes hasFrame,
     * the frame view or the selection, and older ones are ignored.
     */
    public void loadFrame(final JsonSticker frameSticker) {
        if (frameSticker != null && !frameSticker.isSimpleFrame() && !frameTipShown && callback.getEditMode() == EditMenuItem.FRAME) {
            frameTipShown = true;
            tipLayout.setVisibility(View.VISIBLE);
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipLayout.setVisibility(View.INVISIBLE);
                }
            }, 2000L);
        }
        if (frameSticker != null) {
            frameLoadActive = true;
            final int loadSeq = ++frameLoadSeq;
            // A simple frame loads its material image from the simple frame info. Any other frame
            // loads its original image.
            String frameUrl = frameSticker.isSimpleFrame() ? frameSticker.getSimpleFrameInfo().getSucaiUrl() : frameSticker.getOriginalUrl();
            ImageLoader.getInstance().loadImage(frameUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    if (callback != null) {
                        callback.onLoadingStateChanged(true);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (frameLoadActive && loadSeq == frameLoadSeq) {
                        if (loadedImage != null) {
                            // On success hasFrame is set and frameIndex takes the gallery's
                            // current selection. A simple frame goes to the host, and any other
                            // frame is drawn by the frame view.
                            hasFrame = true;
                            frameIndex = frameAdapter.getSelectIndex();
                            if (frameSticker.isSimpleFrame()) {
                                if (callback != null) {
                                    callback.onSimpleFrameLoaded(frameSticker, loadedImage);
                                }
                            } else {
                                frameView.setStickerBitmap(loadedImage, frameSticker);
                            }
                            // When the frame carries default text, loadFrameTextPicture ends the
                            // host's loading state itself. Otherwise it ends here, so each path
                            // calls onLoadFinished once.
                            if (frameSticker.getFrameEditInfo() != null && !TextUtils.isEmpty(frameSticker.getFrameEditInfo().getTextDefault())) {
                                loadFrameTextPicture(frameSticker);
                            } else if (callback != null) {
                                callback.onLoadFinished();
                            }
                            // The first frame that loads before any gallery tap counts as
                            // confirmed, so Cancel can return to it.
                            if (lastFrameIndex == -1 && !frameTouched) {
                                selectedFrameSticker = frameSticker;
                                lastFrameIndex = frameAdapter.getSelectIndex();
                            }
                        } else {
                            hasFrame = false;
                            if (callback != null) {
                                callback.onLoadFinished();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (frameLoadActive && loadSeq == frameLoadSeq) {
                        // An empty URI hides the frame view without a toast. The selection then
                        // falls back to the frame in use, frameIndex.
                        if (TextUtils.isEmpty(imageUri)) {
                            frameView.setVisibility(View.INVISIBLE);
                        } else {
                            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        }
                        frameAdapter.setSelectedSPMixedIndex(frameIndex, true);
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    if (frameLoadActive && loadSeq == frameLoadSeq && callback != null) {
                        callback.onLoadFinished();
                    }
                }
            });
        }
    }

    /**
     * Forwards the prepared bitmaps, EXIF rotation and mask progress to the frame view as a simple
     * frame.
     */
    public void applyFrameWithBitmaps(Bitmap photoBitmap, Bitmap frameImage, Bitmap content,
                                       int exifRotation, int maskProgress, JsonSticker frameSticker) {
        frameView.showSimpleFrame(photoBitmap, frameImage, content, exifRotation, maskProgress, frameSticker, 0.0f);
    }

    /**
     * Asks the server to render the frame's default text as an image, sending the text, size,
     * color, max length, font and edit-rect size. The result replaces the frame's content text. A
     * failure shows a toast, and every end of the load calls onLoadFinished.
     */
    private void loadFrameTextPicture(final JsonSticker frameSticker) {
        HttpParam params = new HttpParam();
        JsonSticker.FrameEditInfo editInfo = frameSticker.getFrameEditInfo();
        params.put("content", editInfo.getTextDefault());
        params.put("size", editInfo.getTextSize());
        params.put("color", editInfo.getTextColor());
        params.put("maxlen", editInfo.getTextMaxLen());
        params.put("font", editInfo.getTextFont());
        params.put("width", editInfo.getEditRect().getWidth());
        params.put("height", editInfo.getEditRect().getHeight());
        String url = ApiConfig.buildUrl("stickers/gettextpic", params);
        com.garlavik.library.image.ImageLoader2.load(url).listener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (callback != null) {
                    callback.onLoadingStateChanged(true);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.showToast(R.string.network_get_text_fail);
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadFinished();
                }
                if (frameView != null) {
                    frameView.changeContentText(loadedImage, true);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }
        }).fetch();
    }

    /**
     * Closing the frame gallery also makes the stickers visible and editable again, through
     * setStickersVisible(true, true).
     */
    public void hideFrameGallery() {
        frameGallery.setVisibility(View.INVISIBLE);
        moreFrameLayout.setVisibility(View.INVISIBLE);
        setStickersVisible(true, true);
    }

    public void clearFrameSelection() {
        if (frameAdapter != null) {
            frameAdapter.setFrameSelectedNothing();
        }
    }

    public StickerView getEditingSticker() {
        return editingSticker;
    }

    public void clearEditingSticker() {
        editingSticker = null;
    }

    public boolean isFrameShown() {
        return hasFrame;
    }

    /**
     * True only while a frame is applied and that frame is a simple one.
     */
    public boolean isFrameEditing() {
        return hasFrame && frameView.isSimpleFrame();
    }

    public void setHasFrame(boolean hasFrame) {
        this.hasFrame = hasFrame;
    }

    public FrameView getFrameView() {
        return frameView;
    }

    /**
     * The sticker gallery itself stays as it is; only the watermark gallery and the package
     * panel's views are hidden.
     */
    public void hideWatermarkAndStickers() {
        watermarkGallery.setVisibility(View.INVISIBLE);
        stickerRecycler.setVisibility(View.INVISIBLE);
        stickersBackground.setVisibility(View.INVISIBLE);
        stickersLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * The complement of getStickerIdsString: only type-1 stickers of style "2" or "5" are listed.
     * For example, stickers 12 (style "1") and 7 (style "2") give "7".
     */
    public String getStyledStickerIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                if (stickerView.getStickerType() == 1) {
                    JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
                    String style = sticker.getStyle();
                    if ("2".equals(style) || "5".equals(style)) {
                        sb.append(sticker.getId());
                        sb.append(",");
                    }
                }
            }
        }
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
