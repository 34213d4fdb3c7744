/*
 * Runs the filter, "magic" and tool panels of a picture editor on top of an ImageProcessExt
 * supplied by the host, and builds the final bitmaps from its output. All three panels share one
 * horizontal RecyclerView, and the show methods swap in the matching adapter. Taps on adapter
 * items go through chooseFilter or chooseMagic, or through the tool popups, which change the
 * shared processing object and then re-render or refresh it. An "intelligence" button uploads the
 * original photo once and then cycles through the filters the server suggests. createImageCache
 * combines the rendered output with frames, stickers and an optional watermark. A broadcast
 * receiver refreshes the lists when a download reports a cached item.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FiltersDataManager;
import com.sina.weibocamera.camerakit.manager.MagicsDataManager;
import com.sina.weibocamera.camerakit.manager.MagicsDataManager.Magic;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.filter.JsonIntelligenceFilter;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.process.ImageProcessExt;
import com.sina.weibocamera.camerakit.process.STImageProcess;
import com.sina.weibocamera.camerakit.process.filters.tool.Dehaze;
import com.sina.weibocamera.camerakit.process.filters.tool.Enhance;
import com.sina.weibocamera.camerakit.process.filters.tool.ShiftShaft;
import com.sina.weibocamera.camerakit.ui.adapter.FiltersAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.MagicAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.ToolsAdapter;
import com.sina.weibocamera.camerakit.ui.view.IToolAdjustedListener;
import com.sina.weibocamera.camerakit.ui.view.ToolAdjusterPopupWindow;
import com.sina.weibocamera.camerakit.ui.view.ToolSeekBar;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.IMoveShaftToolAdjustedListener;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.MoveShaftPopupWindow;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.download.IDownloadable;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.FileUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.SettingsLocalValue;
import com.sina.weibocamera.common.utils.Storage;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.common.view.loading.LoadingDrawable;
import com.sina.weibocamera.common.view.loading.render.GearLoadingRenderer;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureFilterHelper {
    /**
     * Host contract: it supplies the processing object that all rendering goes through, says
     * whether the filter and magic tabs are showing (which decides whether a seek bar may appear),
     * and shows or hides the processing dialog and its tool bar on request.
     */
    public interface IProcessFilterCallBack {
        ImageProcessExt getFastImageProcessing();

        boolean isShowFilterTab();

        boolean isShowMagicTab();

        void showProcessingDialog();

        void hideProcessingDialog();

        void showHideToolBar();

        void hideHideToolBar();
    }

    /**
     * Receives the finished image plus a second bitmap that carries the frame but no stickers or
     * watermark, unless both are the same object (see createImageCache).
     */
    public interface ICreateImageCallBack {
        void onCreateImageSuccess(Bitmap result, Bitmap resultMaskImage);
    }

    /**
     * Preference flags that default to true; each is set to false the first time its dialog is
     * shown, so the intro dialog for dehaze or enhance appears only once per install.
     */
    private static final String KEY_FIRST_CLICK_DEHAZE = "KEY_FIRST_CLICK_DEHAZE";
    private static final String KEY_FIRST_CLICK_ENHANZE = "KEY_FIRST_CLICK_ENHANZE";

    private Activity mContext;
    private ImageProcessExt mEditImageProcessing;
    private RelativeLayout mToolsLayoutView;
    private RecyclerView mToolsView;
    private ToolsAdapter mToolsAdapter;
    private FiltersAdapter mFiltersAdapter;
    private RelativeLayout mFilterBarLayout;
    private TextView mFilterSeekBarValue;
    private MagicAdapter mMagicAdapter;
    private RelativeLayout mMagicBarLayout;
    private TextView mMagicSeekBarValue;
    private ToolSeekBar mFilterSeekBar;
    private ToolSeekBar mMagicSeekBar;
    private RelativeLayout mIntelligenceFilterLayout;
    private ImageView mIntelligenceFilterView;
    private TextView mIntelligenceFilterName;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mStickerBarHeight;
    private Bitmap mWatermark;
    /**
     * Records, before useTool runs, whether the tool was absent from the used tools, so a popup's
     * Cancel removes a newly added tool but only undoes the edit on a tool that was already in
     * use.
     */
    private boolean mIsNewAddTool;

    private IProcessFilterCallBack mCallBack;
    /**
     * Posts dehaze/enhance results, seek bar syncing and toasts so they run later through one
     * handler rather than inline in the calling callback.
     */
    private WeakHandler mHandler = new WeakHandler();

    private STImageProcess mSTImageProcess;

    /**
     * Set only through setProcessStickerHelper, not by the constructor; it must be set before any
     * tool, filter or magic is chosen and before createImageCache, because those paths dereference
     * it.
     */
    private PictureStickerHelper mStickerHelper;
    private ImageView mIntelligenceDownloading;
    /**
     * Server response for the intelligence button; once it holds a non-empty list, later clicks
     * cycle through it locally with no new upload.
     */
    private JsonIntelligenceFilter mIntelligenceFilter;
    private int mIntelligenceIndex;
    private JsonPublishPhoto mCurrentPhoto;
    private LoadingDrawable mLoadingDrawable;
    /**
     * Counts which hint toast comes next for the intelligence button: 1 before the first hint,
     * then 2 and 3, and 4 once all three hints have been shown.
     */
    private int checkNum = 1;
    /**
     * True while the applied filter came from the intelligence list; a tap on a locally known
     * filter through useFilter clears it, and a failed or empty upload also clears it.
     */
    private boolean useIntelligenceFilter;

    /**
     * Order matters: the processing object must be fetched from the callback before STImageProcess
     * is built from its input bitmap, and both must exist before init wires listeners that use
     * them.
     */
    public PictureFilterHelper(Activity context, IProcessFilterCallBack callBack, JsonPublishPhoto photo) {
        mContext = context;
        mCallBack = callBack;
        mCurrentPhoto = photo;
        mEditImageProcessing = callBack.getFastImageProcessing();
        mSTImageProcess = STImageProcess.getInstance(mEditImageProcessing.getInputBitmap());
        init();
        // mReceiver is a field initializer, so it has already run before this constructor body and
        // is non-null here; the owner must call unregisterReceiver to balance this registration.
        registerReceiver(context);
    }

    private void init() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // The panel height is three sixteenths of the screen width (integer division) plus 28 dp;
        // for example, a 1080 px wide screen gives 3240 / 16 = 202 px plus 28 dp in pixels.
        mStickerBarHeight = Math.round(mScreenWidth * 3 / 16 + PixelUtil.dp2px(28, mContext));
        mWatermark = BitmapFactory.decodeResource(mContext.getResources(), R.raw.watermark_logo);

        // Tapping a magic hides its "new" tag when a cached template exists, then applies it with
        // no color index and no offset; -1 for both means keep the adjuster's current values.
        mMagicAdapter = new MagicAdapter(mContext, (view, position, data) -> {
            Magic magic = ToolFilterManager.getInstance().getMagics().get(position);
            Pair<JsonTemplate, Integer> pair = MagicsDataManager.getInstance().getCacheMagic(magic.getId());
            if (pair != null) {
                JsonTemplate jsonTemplate = pair.first;
                ToolFilterManager.getInstance().saveHideMagicNewTag(jsonTemplate);
            }
            chooseMagic(magic, -1, -1, true);
        });
        mMagicAdapter.setFastImageProcessing(mEditImageProcessing);
        // Float division keeps the fraction: 1080 px gives 202.5 px per item, matching the panel
        // height's width part.
        mMagicAdapter.setMagicItemWidth(mScreenWidth * 3 / 16f);

        // A manual filter pick also resets the intelligence button to its off icon and default
        // label, because the applied filter no longer comes from the intelligence list.
        mFiltersAdapter = new FiltersAdapter(mContext, (view, position, data) -> {
            FilterExt jsonFilter = ToolFilterManager.getInstance().getFilters().get(position);
            ToolFilterManager.getInstance().saveHideFilterNewTag(jsonFilter);
            chooseFilter(jsonFilter, -1, true);
            mIntelligenceFilterName.setSelected(false);
            mIntelligenceFilterName.setText(R.string.intelligence_filter);
            mIntelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter_off);
        });
        mFiltersAdapter.setFastProcess(mEditImageProcessing);
        mFiltersAdapter.setFilterItemWidth(mScreenWidth * 3 / 16f);

        // Dehaze and enhance are toggles held in adapter flags 1 and 2; every other tool opens an
        // adjuster popup.
        mToolsAdapter = new ToolsAdapter((view, position, data) -> {
            FilterExt json = ToolFilterManager.getInstance().getTools().get(position);
            if (json instanceof Dehaze) {
                // Both toggles are rendered together: each request passes the new state of the
                // tapped toggle and the current state of the other one, so turning one on keeps
                // the other's effect.
                final boolean isStartProcess = !mToolsAdapter.getFlag(1);
                if (isStartProcess) {
                    // The dialog is shown only when switching on, and the callback below hides it
                    // only in that case, so the two calls stay paired.
                    mCallBack.showProcessingDialog();
                    if (PreferenceUtil.getBoolean(KEY_FIRST_CLICK_DEHAZE, true)) {
                        PreferenceUtil.setBoolean(KEY_FIRST_CLICK_DEHAZE, false);
                        showFirstClickDehaze(mContext);
                    }
                }
                // The flag changes only when a bitmap comes back; on a null result the toggle
                // keeps its old state and the image is not reloaded, but the dialog is still
                // hidden.
                mSTImageProcess.getDehazeAndEnhanzeAsync(isStartProcess, mToolsAdapter.getFlag(2), result -> mHandler.post(() -> {
                    if (result != null) {
                        mEditImageProcessing.loadImage(result, mScreenWidth, mScreenHeight);
                        mToolsAdapter.setFlag(1, isStartProcess);
                        mToolsAdapter.notifyDataSetChanged();
                    }
                    if (isStartProcess) {
                        mCallBack.hideProcessingDialog();
                    }
                }));
            } else if (json instanceof Enhance) {
                final boolean isStartProcess = !mToolsAdapter.getFlag(2);
                if (isStartProcess) {
                    mCallBack.showProcessingDialog();
                    if (PreferenceUtil.getBoolean(KEY_FIRST_CLICK_ENHANZE, true)) {
                        PreferenceUtil.setBoolean(KEY_FIRST_CLICK_ENHANZE, false);
                        showFirstClickEnhanze(mContext);
                    }
                }
                mSTImageProcess.getDehazeAndEnhanzeAsync(mToolsAdapter.getFlag(1), isStartProcess, result -> mHandler.post(() -> {
                    if (result != null) {
                        mEditImageProcessing.loadImage(result, mScreenWidth, mScreenHeight);
                        mToolsAdapter.setFlag(2, isStartProcess);
                        mToolsAdapter.notifyDataSetChanged();
                    }
                    if (isStartProcess) {
                        mCallBack.hideProcessingDialog();
                    }
                }));
            } else {
                // The new-tool check must run before useTool, because useTool adds the tool to the
                // used list and the check would then always be false.
                json.startTool();
                mIsNewAddTool = !mEditImageProcessing.getUsedTools().contains(json);
                mEditImageProcessing.useTool(json);
                // The sticker controller is hidden while a popup is open; each popup's dismiss
                // listener shows it again.
                mStickerHelper.hideStickerDrawController();
                if (json instanceof ShiftShaft) {
                    showShiftShaftPopupWindow((ShiftShaft) json);
                } else {
                    showToolAdjusterPopupWindow(json);
                }
                mCallBack.hideHideToolBar();
                StatisticsManager.onEvent(mContext, ToolFilterManager.getInstance().getToolEventId(json));
                mToolsAdapter.notifyDataSetChanged();
            }
        });
        mToolsAdapter.setFastImageProcessing(mEditImageProcessing);
        // Tool items are three twentieths of the screen width, e.g. 162 px on a 1080 px screen, so
        // they are narrower than the filter and magic items.
        mToolsAdapter.setItemWidth((int) (mScreenWidth * 3 / 20f));

        mToolsLayoutView = mContext.findViewById(R.id.tools_gallery_layout);
        RelativeLayout.LayoutParams toolsLayoutParams = (RelativeLayout.LayoutParams) mToolsLayoutView.getLayoutParams();
        // The tools panel gets the same computed height that is passed to both popups, and it
        // stays hidden until a show method sets its adapter.
        toolsLayoutParams.height = mStickerBarHeight;
        mToolsLayoutView.setLayoutParams(toolsLayoutParams);
        mToolsLayoutView.setVisibility(View.GONE);
        mToolsView = mContext.findViewById(R.id.tools_gallery);
        LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(mContext);
        toolsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mToolsView.setLayoutManager(toolsLayoutManager);
        mToolsView.setFocusable(false);

        mFilterBarLayout = mContext.findViewById(R.id.filter_bar_layout);
        mFilterSeekBar = mContext.findViewById(R.id.filter_seek_bar);
        mFilterSeekBarValue = mContext.findViewById(R.id.filter_seek_bar_value);
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centres the value label over the thumb: the bar's x plus the thumb offset, minus
                // half the label width (integer half).
                float value_x = mFilterSeekBar.getX() + mFilterSeekBar.getThumbX();
                mFilterSeekBarValue.setX(value_x - mFilterSeekBarValue.getWidth() / 2);
                mFilterSeekBarValue.invalidate();
                Filter filter = mEditImageProcessing.getUsedFilter();
                if (filter != null) {
                    Adjuster adjuster = filter.getAdjuster();
                    if (adjuster != null) {
                        // Seek bar progress is an offset from the adjuster's start; with start -50
                        // and progress 70 the filter is adjusted to 20, and the show paths invert
                        // this with progress minus start.
                        adjuster.adjust(adjuster.getStart() + progress);
                        mFilterSeekBarValue.setText(adjuster.getProgressText());
                        mEditImageProcessing.requestRender();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mMagicBarLayout = mContext.findViewById(R.id.magic_bar_layout);
        mMagicSeekBar = mContext.findViewById(R.id.magic_seek_bar);
        mMagicSeekBarValue = mContext.findViewById(R.id.magic_seek_bar_value);
        mMagicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same label placement and start-offset mapping as the filter bar, but applied to
                // the magic that is in use.
                float value_x = mMagicSeekBar.getX() + mMagicSeekBar.getThumbX();
                mMagicSeekBarValue.setX(value_x - mMagicSeekBarValue.getWidth() / 2);
                mMagicSeekBarValue.invalidate();
                Magic magic = mEditImageProcessing.getUsedMagic();
                if (magic != null) {
                    Adjuster adjuster = magic.getAdjuster();
                    if (adjuster != null) {
                        adjuster.adjust(adjuster.getStart() + progress);
                        mMagicSeekBarValue.setText(adjuster.getProgressText());
                        mEditImageProcessing.requestRender();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mIntelligenceFilterLayout = mContext.findViewById(R.id.intelligence_filter_layout);
        mIntelligenceFilterView = mContext.findViewById(R.id.intelligence_filter_view);
        mIntelligenceFilterName = mContext.findViewById(R.id.intelligence_filter_textview);
        mIntelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter_off);
        mIntelligenceDownloading = mContext.findViewById(R.id.download_processing);
        GearLoadingRenderer loadingRenderer = new GearLoadingRenderer(mContext);
        loadingRenderer.setDuration(3000);
        mLoadingDrawable = new LoadingDrawable(loadingRenderer);
        mIntelligenceDownloading.setImageDrawable(mLoadingDrawable);
        // The click changes the filter without going through the adapter, so the adapter is
        // refreshed here to move its selection mark.
        mIntelligenceFilterLayout.setOnClickListener(view -> {
            changeIntelligenceFilter();
            mFiltersAdapter.notifyDataSetChanged();
        });
    }

    /**
     * With a non-empty cached list, a click advances to the next suggested filter; without one, it
     * uploads the photo and applies the first suggestion when the response arrives.
     */
    private void changeIntelligenceFilter() {
        if (null != mIntelligenceFilter && null != mIntelligenceFilter.getFilters() && mIntelligenceFilter.getFilters().size() != 0) {
            changeIntelligenceIndex();
            // useFilter may clear useIntelligenceFilter when the filter is known locally, so the
            // flag is set to true only after the call.
            useFilter(((JsonFilter) mIntelligenceFilter.getFilters().get(mIntelligenceIndex)).id, -1, false);
            mIntelligenceFilterName.setText(((JsonFilter) mIntelligenceFilter.getFilters().get(mIntelligenceIndex)).name);
            StatisticsManager.onEvent(mContext, "854");
            useIntelligenceFilter = true;
        } else {
            // Shows the gear animation until the request succeeds or fails.
            mIntelligenceDownloading.setVisibility(View.VISIBLE);
            mIntelligenceDownloading.setImageDrawable(mLoadingDrawable);
            mLoadingDrawable.start();
            HttpParam params = new HttpParam();
            // Sends the photo as a multipart "file" part with the light parameter set to 1; scal
            // first shrinks files of 200 KB or more.
            params.put("light", 1);
            File file = scal(FileUtil.getPathFromUri(mContext, mCurrentPhoto.getImageUriOriginalUri()));
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part formData = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            CameraApiManager.getService()
                    .intelligenceFilter(params, formData)
                    .compose(RxUtil.io_main())
                    .subscribe(new HttpResultSubscriber<JsonIntelligenceFilter>() {
                        @Override
                        protected boolean onFailed(ApiException e) {
                            mIntelligenceDownloading.setVisibility(View.GONE);
                            useIntelligenceFilter = false;
                            mLoadingDrawable.stop();
                            // The toast shows only when the base subscriber's own failure handling
                            // returns false.
                            if (!super.onFailed(e)) {
                                ToastUtils.showToast(R.string.filter_load_failed);
                            }
                            return true;
                        }

                        @Override
                        protected void onSuccess(JsonIntelligenceFilter data) {
                            // An empty list counts as failure: the spinner stops, the flag clears
                            // and a toast shows, so the next click tries the upload again.
                            if (Util.isNotEmpty(data.getFilters())) {
                                mIntelligenceFilter = data;
                                mIntelligenceDownloading.setVisibility(View.GONE);
                                mLoadingDrawable.stop();
                                // The first suggestion is applied directly, so this path shows the
                                // first hint itself and moves checkNum to 2 instead of calling
                                // changeIntelligenceIndex.
                                mIntelligenceIndex = 0;
                                useFilter(((JsonFilter) mIntelligenceFilter.getFilters().get(mIntelligenceIndex)).id, -1, false);
                                mIntelligenceFilterName.setText(((JsonFilter) mIntelligenceFilter.getFilters().get(mIntelligenceIndex)).name);
                                ToastUtils.showToast(R.string.intelligence_filter_click_1);
                                checkNum++;
                                useIntelligenceFilter = true;
                                mIntelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter);
                                mIntelligenceFilterName.setSelected(true);
                            } else {
                                mIntelligenceDownloading.setVisibility(View.GONE);
                                useIntelligenceFilter = false;
                                mLoadingDrawable.stop();
                                ToastUtils.showToast(R.string.filter_load_failed);
                            }
                        }
                    });
            // The event is logged when the request is sent, not when it finishes.
            StatisticsManager.onEvent(mContext, "854");
        }
    }

    /**
     * Moves to the next suggestion, wrapping round, and shows at most one step-by-step hint per
     * click.
     */
    private void changeIntelligenceIndex() {
        int filterSize = mIntelligenceFilter.getFilters().size();
        // With three suggestions the index goes 0, 1, 2, 0; a list of one always stays at 0.
        mIntelligenceIndex = (mIntelligenceIndex + 1) % filterSize;
        // Each hint needs at least as many suggestions as its step, so with two suggestions the
        // third hint is never shown and checkNum stops at 3.
        if (checkNum == 1 && 1 <= filterSize) {
            checkNum++;
            ToastUtils.showToast(R.string.intelligence_filter_click_1);
        } else if (checkNum == 2 && 2 <= filterSize) {
            checkNum++;
            ToastUtils.showToast(R.string.intelligence_filter_click_2);
        } else if (checkNum == 3 && 3 <= filterSize) {
            checkNum++;
            ToastUtils.showToast(R.string.intelligence_filter_click_3);
        }
        mIntelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter);
        mIntelligenceFilterName.setSelected(true);
    }

    /**
     * Applies a filter and decides whether its seek bar appears; offset -1 keeps the adjuster's
     * current value, and any value of 0 or more is applied to the adjuster, which must not be null
     * here.
     */
    private void chooseFilter(FilterExt json, int offset, boolean notify) {
        mEditImageProcessing.useFilter(json);
        if (offset >= 0) {
            json.getAdjuster().adjust(offset);
        }
        json.startTool();
        // The bar is hidden for the original (no-effect) filter, for an offline filter, and when
        // the filter tab is not showing; only an offline filter with notify set produces the
        // toast.
        if (json instanceof FiltersDataManager.OriginalFilter) {
            mFilterBarLayout.setVisibility(View.INVISIBLE);
        } else if (isFilterOffline(json)) {
            mFilterBarLayout.setVisibility(View.INVISIBLE);
            if (notify) {
                mHandler.post(() -> ToastUtils.showToast(R.string.filter_undercarriage));
            }
        } else {
            if (!mCallBack.isShowFilterTab()) {
                mFilterBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mFilterBarLayout.setVisibility(View.VISIBLE);
                // The bar is synced through the handler, from the adjuster's progress minus its
                // start.
                mHandler.post(() -> {
                    Adjuster adjuster = json.getAdjuster();
                    if (adjuster != null) {
                        mFilterSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                });
                StatisticsManager.onEvent(mContext, "1125");
                mStickerHelper.hideStickerDrawController();
            }
        }
        // Refreshed in every branch so the adapter's selection matches the filter just applied.
        mFiltersAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a magic with an optional color index and strength offset; -1 for either means leave
     * it as it is.
     */
    private void chooseMagic(Magic magic, int index, int offset, boolean notify) {
        // When useMagic returns false, the color index is advanced by one and all filters are
        // refreshed, so a given index is applied only when useMagic returns true.
        if (mEditImageProcessing.useMagic(magic)) {
            if (index >= 0) {
                ((MagicsDataManager.MagicAdjuster) magic.getAdjuster()).setColorIndex(index);
            }
        } else {
            MagicsDataManager.MagicAdjuster adjuster = (MagicsDataManager.MagicAdjuster) magic.getAdjuster();
            int colorIndex = adjuster.getColorIndex();
            adjuster.setColorIndex(colorIndex + 1);
            mEditImageProcessing.refreshAllFilters();
        }
        // The offset is applied after the color change so both choices end up on the same
        // adjuster.
        if (offset >= 0) {
            ((MagicsDataManager.MagicAdjuster) magic.getAdjuster()).adjust(offset);
        }
        magic.startTool();
        if (magic instanceof MagicsDataManager.OriginalMagic) {
            mMagicBarLayout.setVisibility(View.INVISIBLE);
        } else if (isMirrorOffline(new Pair<>(magic, index))) {
            mMagicBarLayout.setVisibility(View.INVISIBLE);
            if (notify) {
                mHandler.post(() -> ToastUtils.showToast(R.string.filter_undercarriage));
            }
        } else {
            if (!mCallBack.isShowMagicTab()) {
                mMagicBarLayout.setVisibility(View.INVISIBLE);
            } else {
                mMagicBarLayout.setVisibility(View.VISIBLE);
                mHandler.post(() -> {
                    Adjuster adjuster = magic.getAdjuster();
                    if (adjuster != null) {
                        mMagicSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                });
                // The statistics map records the chosen magic's id with an "anymirror_" prefix.
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("edit", "anymirror_" + magic.getId());
                StatisticsManager.onEvent(mContext, "1613", eventMap);
                mStickerHelper.hideStickerDrawController();
            }
        }
        mMagicAdapter.notifyDataSetChanged();
    }

    /**
     * A null filter counts as offline; only NormalFilter and InternalFilter carry an offline flag,
     * so every other filter type is treated as online.
     */
    private boolean isFilterOffline(Filter json) {
        return json == null || (json instanceof FiltersDataManager.NormalFilter && ((FiltersDataManager.NormalFilter) json).isOffline()) || (json instanceof FiltersDataManager.InternalFilter && ((FiltersDataManager.InternalFilter) json).isOffline());
    }

    /**
     * A null pair counts as offline, as does a magic that is offline as a whole or for the given
     * index.
     */
    private boolean isMirrorOffline(Pair<Magic, Integer> pair) {
        return pair == null || pair.first.isOffline() || pair.first.isMirrorOffline(pair.second);
    }

    // Downsamples images of 200 KB or more before they are uploaded.
    private File scal(String path) {
        // A file under the limit is returned as is, so the upload uses the original file itself
        // rather than a copy.
        File outputFile = new File(path);
        long fileSize = outputFile.length();
        // The limit is 200 * 1024 = 204800 bytes.
        final long fileMaxSize = 200 * 1024;
        if (fileSize >= fileMaxSize) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);
            int imgHeight = op.outHeight;
            int imgWidth = op.outWidth;

            // Because the pixel count scales with the square of each side, the side-length ratio
            // is the square root of the size ratio; an 800 KB file gives sqrt(4) = 2.
            double size_rito = Math.sqrt(fileSize / (float) fileMaxSize);
            op.outHeight = (int) (imgHeight / size_rito);
            op.outWidth = (int) (imgWidth / size_rito);
            // The sample size is the ratio rounded up, so a 1 MB file, with ratio about 2.26, is
            // decoded with inSampleSize 3.
            op.inSampleSize = (int) Math.ceil(size_rito);
            op.inJustDecodeBounds = false;
            Bitmap bit = BitmapFactory.decodeFile(path, op);
            // The decoded bitmap is written to a new file through Storage and then recycled; only
            // the saved file's path is kept.
            outputFile = new File(Storage.saveImage(bit));
            if (!bit.isRecycled()) {
                bit.recycle();
            }
            Log.d("photoSize", "scal:after " + outputFile.length());
        }
        return outputFile;
    }

    /**
     * Both intro dialogs use the same style and close from their own cancel view.
     */
    private void showFirstClickDehaze(Context context) {
        Dialog dialog = new Dialog(context, R.style.DehazeDialog);
        dialog.setContentView(R.layout.dialog_first_click_dehaze);
        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showFirstClickEnhanze(Context context) {
        Dialog dialog = new Dialog(context, R.style.DehazeDialog);
        dialog.setContentView(R.layout.dialog_first_click_enhanze);
        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Opens the shift-shaft adjuster in place of the tools panel; OK and Cancel bring the panel
     * back, but dismissing the popup only restores the sticker controller.
     */
    private void showShiftShaftPopupWindow(ShiftShaft tool) {
        mToolsLayoutView.setVisibility(View.GONE);
        MoveShaftPopupWindow mWindow = new MoveShaftPopupWindow(mContext, mStickerBarHeight, tool, new IMoveShaftToolAdjustedListener() {
            @Override
            public void onClickCancel() {
                // A newly added shift shaft has its type reset to 0 before it is removed; an
                // existing one is rolled back with undoTool.
                if (mIsNewAddTool) {
                    tool.setType(0);
                    mEditImageProcessing.cancelTool(tool);
                } else {
                    mEditImageProcessing.undoTool(tool);
                }
                mToolsAdapter.notifyDataSetChanged();
                mCallBack.showHideToolBar();
                mToolsLayoutView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickOk() {
                mToolsAdapter.notifyDataSetChanged();
                mCallBack.showHideToolBar();
                mToolsLayoutView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onToolAdjusted(int value) {
                mEditImageProcessing.requestRender();
            }

            @Override
            public void onTouchUp() {
                // Touch down disables all filters and touch up refreshes them, so filters are off
                // while the finger is down.
                mEditImageProcessing.refreshAllFilters();
            }

            @Override
            public void onTouchDown() {
                mEditImageProcessing.disableAllFilters();
            }

            @Override
            public void onAdjusterChanged(Adjuster before, Adjuster after) {
                mEditImageProcessing.refreshAllFilters();
            }
        });
        mWindow.setOnDismissListener(() -> {
            mStickerHelper.showStickerDrawController();
        });
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both popups are anchored to the bottom centre of the edit menu, 1 px up.
        mWindow.showAtLocation(mContext.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
    }

    /**
     * Same flow as the shift-shaft popup, but any dismissal also makes the tools panel visible
     * again.
     */
    private void showToolAdjusterPopupWindow(FilterExt json) {
        mToolsLayoutView.setVisibility(View.GONE);
        ToolAdjusterPopupWindow mWindow = new ToolAdjusterPopupWindow(mContext, mStickerBarHeight, json, new IToolAdjustedListener() {
            @Override
            public void onClickCancel() {
                if (mIsNewAddTool) {
                    mEditImageProcessing.cancelTool(json);
                } else {
                    mEditImageProcessing.undoTool(json);
                }
                mToolsAdapter.notifyDataSetChanged();
                mToolsLayoutView.setVisibility(View.VISIBLE);
                mCallBack.showHideToolBar();
            }

            @Override
            public void onClickOk() {
                mToolsAdapter.notifyDataSetChanged();
                mToolsLayoutView.setVisibility(View.VISIBLE);
                mCallBack.showHideToolBar();
            }

            @Override
            public void onToolAdjusted(int value) {
                mEditImageProcessing.requestRender();
            }

            @Override
            public void onTouchUp() {
                mEditImageProcessing.refreshAllFilters();
            }

            @Override
            public void onTouchDown() {
                mEditImageProcessing.disableAllFilters();
            }
        });
        mWindow.setOnDismissListener(() -> {
            mStickerHelper.showStickerDrawController();
            mToolsLayoutView.setVisibility(View.VISIBLE);
        });
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mWindow.showAtLocation(mContext.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
    }

    /**
     * Renders the edited image asynchronously; the callback runs on the UI thread with the
     * finished bitmap and a mask bitmap that has no stickers.
     */
    public void createImageCache(boolean withWaterMark, final ICreateImageCallBack callBack) {
        mEditImageProcessing.getOutputBitmap(outImage -> mContext.runOnUiThread(() -> {
            Bitmap srcBitmap = mEditImageProcessing.getInputBitmap();
            Bitmap cacheBitmap = null;
            Bitmap resultBitmap;
            // A "simple frame" with a positive size uses a blank canvas of the frame's size, and
            // the rendered image is drawn at the frame's start point; otherwise the result starts
            // as a mutable copy of the rendered output.
            if (mStickerHelper.isSimpleFrame() && mStickerHelper.getFrameView() != null && mStickerHelper.getFrameView().getFrameWidth() > 0 && mStickerHelper.getFrameView().getFrameHeight() > 0) {
                resultBitmap = Bitmap.createBitmap(mStickerHelper.getFrameView().getFrameWidth(), mStickerHelper.getFrameView().getFrameHeight(), Bitmap.Config.ARGB_8888);
            } else {
                resultBitmap = outImage.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(resultBitmap);
            // Drawing needs only a start point, not a positive frame size, so on the copy path the
            // image may be drawn over itself.
            if (mStickerHelper.isSimpleFrame() && mStickerHelper.getFrameView() != null && mStickerHelper.getFrameView().getStartPoint() != null) {
                canvas.drawBitmap(outImage, mStickerHelper.getFrameView().getStartPoint().x, mStickerHelper.getFrameView().getStartPoint().y, null);
            }
            int width = resultBitmap.getWidth();
            int height = resultBitmap.getHeight();
            // Frame and stickers are drawn onto the result using the result's own size.
            mStickerHelper.drawFrame(canvas, width, height);
            mStickerHelper.drawSticker(canvas, width, height);

            if (null != srcBitmap) {
                // The mask source is a blank frame-sized canvas for a sized simple frame, the
                // rendered output when the scribble blend tool or a frame is in use, and otherwise
                // the unedited input bitmap.
                if (mStickerHelper.isSimpleFrame() && mStickerHelper.getFrameView() != null && mStickerHelper.getFrameView().getFrameWidth() > 0 && mStickerHelper.getFrameView().getFrameHeight() > 0) {
                    cacheBitmap = Bitmap.createBitmap(mStickerHelper.getFrameView().getFrameWidth(), mStickerHelper.getFrameView().getFrameHeight(), Bitmap.Config.ARGB_8888);
                } else if (mEditImageProcessing.getUsedTools().contains(ToolFilterManager.getInstance().getScribbleToolBlend()) || mStickerHelper.isUseFrame()) {
                    cacheBitmap = outImage.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    cacheBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                int cacheWidth = cacheBitmap.getWidth();
                int cacheHeight = cacheBitmap.getHeight();
                if (mStickerHelper.isSimpleFrame() && mStickerHelper.getFrameView() != null && mStickerHelper.getFrameView().getStartPoint() != null) {
                    cacheCanvas.drawBitmap(outImage, mStickerHelper.getFrameView().getStartPoint().x, mStickerHelper.getFrameView().getStartPoint().y, null);
                }
                // Only the frame is drawn on the mask; stickers and watermark are left out.
                mStickerHelper.drawFrame(cacheCanvas, cacheWidth, cacheHeight);
            }

            // With no input bitmap the mask is the result bitmap itself, so the watermark drawn
            // next also appears in it.
            if (null == cacheBitmap) {
                cacheBitmap = resultBitmap;
            }

            if (withWaterMark && SettingsLocalValue.getWaterMarkState()) {
                // The watermark is 20% of the result width and keeps the logo's aspect ratio: a
                // 1080 px result with a 300 x 100 logo gives 216 x 72, drawn in the bottom-right
                // corner.
                int watermarkWidth = (int) (resultBitmap.getWidth() * 0.2F);
                int watermarkHeight = (int) (watermarkWidth * 1.0F / mWatermark.getWidth() * mWatermark.getHeight());

                Canvas canvas1 = new Canvas(resultBitmap);
                RectF new1 = new RectF(resultBitmap.getWidth() - watermarkWidth, resultBitmap.getHeight() - watermarkHeight, resultBitmap.getWidth(), resultBitmap.getHeight());
                canvas1.drawBitmap(mWatermark, null, new1, new Paint());
            }

            callBack.onCreateImageSuccess(resultBitmap, cacheBitmap);
        }));
    }

    /**
     * Ids of -1 and of 1000000 or more are ignored here; ids at or above 1000000 are handled by
     * useMagic.
     */
    public void useFilter(int filterId, int offset, boolean notify) {
        if (filterId != -1 && filterId < 1000000) {
            FilterExt filterExt = ToolFilterManager.getInstance().getFilter(filterId);
            if (filterExt == null) {
                // Unknown ids are fetched asynchronously; if the fetch gives nothing, filter 0 is
                // applied and everything is refreshed without showing the seek bar.
                FiltersDataManager.getInstance().requestFilterById(filterId, filter -> {
                    if (filter != null) {
                        chooseFilter(filter, offset, notify);
                    } else {
                        mEditImageProcessing.useFilter(ToolFilterManager.getInstance().getFilter(0));
                        mFiltersAdapter.notifyDataSetChanged();
                        mEditImageProcessing.refreshAllFilters();
                    }
                }, notify);
            } else {
                chooseFilter(filterExt, offset, notify);
                // Only a locally known filter clears the intelligence flag; the fetched path
                // leaves it unchanged.
                useIntelligenceFilter = false;
            }
        }
    }

    public void useMagic(int id, int offset, boolean notify) {
        // Magic ids start at 1000000, the reverse of the filter range in useFilter.
        if (id != -1 && id >= 1000000) {
            Pair<Magic, Integer> pair = ToolFilterManager.getInstance().getMagic(id);
            if (pair == null) {
                MagicsDataManager.getInstance().requestMagicById(id, p -> {
                    if (p != null) {
                        chooseMagic(p.first, p.second, offset, notify);
                    } else {
                        // The fallback is the magic with id 1000000, applied without a color index
                        // or seek bar.
                        Magic magic = ToolFilterManager.getInstance().getMagic(1000000).first;
                        mEditImageProcessing.useMagic(magic);
                        mMagicAdapter.notifyDataSetChanged();
                        mEditImageProcessing.refreshAllFilters();
                    }
                }, notify);
            } else {
                chooseMagic(pair.first, pair.second, offset, notify);
            }
        }
    }

    /**
     * Filters, magics and tools share mToolsView, so this and the other two height getters all
     * return the same measured height.
     */
    public int getToolHeight() {
        return mToolsView.getHeight();
    }

    /**
     * The intelligence button belongs only to the filter panel, so the tools and magic panels hide
     * it.
     */
    public void showToolsAdapter() {
        mIntelligenceFilterLayout.setVisibility(View.GONE);
        mToolsView.setAdapter(mToolsAdapter);
        mToolsLayoutView.setVisibility(View.VISIBLE);
    }

    public void hideToolView() {
        mToolsLayoutView.setVisibility(View.INVISIBLE);
    }

    public void updateAdapter() {
        mFiltersAdapter.notifyDataSetChanged();
        mMagicAdapter.notifyDataSetChanged();
        mToolsAdapter.notifyDataSetChanged();
    }

    public int getFilterHeight() {
        return mToolsView.getHeight();
    }

    public void showFiltersAdapter() {
        mIntelligenceFilterLayout.setVisibility(View.VISIBLE);
        mToolsView.setAdapter(mFiltersAdapter);
        FilterExt usedFilter = mEditImageProcessing.getUsedFilter();
        if (usedFilter != null) {
            // Scrolls to the first list entry whose id matches the filter in use, or to position 0
            // when none matches.
            int scrollPos = 0;
            List<FilterExt> filters = ToolFilterManager.getInstance().getFilters();
            if (filters != null && filters.size() > 0) {
                for (int i = 0; i < filters.size(); i++) {
                    if (filters.get(i) != null && filters.get(i).getId() == usedFilter.getId()) {
                        scrollPos = i;
                        break;
                    }
                }
            }
            mToolsView.scrollToPosition(scrollPos);
        } else {
            mToolsView.scrollToPosition(0);
        }
        mToolsLayoutView.setVisibility(View.VISIBLE);
        // Shows the seek bar only when the processing object reports a filter in use;
        // showFilterBarLayout still hides it for offline or original filters.
        if (mEditImageProcessing.isUsedFilter()) {
            showFilterBarLayout();
        } else {
            hideFilterBarLayout();
        }
    }

    public void hideFilterBarLayout() {
        mFilterBarLayout.setVisibility(View.INVISIBLE);
    }

    public void hideMagicBarLayout() {
        mMagicBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors showFiltersAdapter for magics: swaps the adapter, scrolls to the magic in use and
     * shows or hides its bar.
     */
    public void showMagicAdapter() {
        mIntelligenceFilterLayout.setVisibility(View.GONE);
        mToolsView.setAdapter(mMagicAdapter);
        Magic usedMagic = mEditImageProcessing.getUsedMagic();
        if (usedMagic != null) {
            int scrollPos = 0;
            List<Magic> magics = ToolFilterManager.getInstance().getMagics();
            if (magics != null && magics.size() > 0) {
                for (int i = 0; i < magics.size(); i++) {
                    if (magics.get(i) != null && magics.get(i).getId() == usedMagic.getId()) {
                        scrollPos = i;
                        break;
                    }
                }
            }
            mToolsView.scrollToPosition(scrollPos);
        } else {
            mToolsView.scrollToPosition(0);
        }
        mToolsLayoutView.setVisibility(View.VISIBLE);
        if (mEditImageProcessing.isUsedMagic()) {
            showMagicBarLayout();
        } else {
            hideMagicBarLayout();
        }
    }

    /**
     * Applies the same visibility rules as chooseFilter but without a toast, then syncs the bar
     * and scrolls the list to the filter in use.
     */
    public void showFilterBarLayout() {
        FilterExt filter = mEditImageProcessing.getUsedFilter();
        if (isFilterOffline(filter) || filter instanceof FiltersDataManager.OriginalFilter) {
            mFilterBarLayout.setVisibility(View.INVISIBLE);
        } else {
            if (mCallBack.isShowFilterTab()) {
                mFilterBarLayout.setVisibility(View.VISIBLE);
                // The seek bar is synced through the handler, like the other bar updates.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Adjuster adjuster = filter.getAdjuster();
                        if (adjuster != null) {
                            mFilterSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                        }
                    }
                });
                int scrollPos = 0;
                List<FilterExt> filters = ToolFilterManager.getInstance().getFilters();
                if (filters != null && filters.size() > 0) {
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i) != null && filters.get(i).getId() == filter.getId()) {
                            scrollPos = i;
                            break;
                        }
                    }
                }
                mToolsView.scrollToPosition(scrollPos);
            } else {
                mFilterBarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showMagicBarLayout() {
        Magic magic = mEditImageProcessing.getUsedMagic();
        // The magic is looked up again by id to get its color index; if the lookup returns no
        // pair, the magic is treated as offline and the bar stays hidden.
        if (isMirrorOffline(ToolFilterManager.getInstance().getMagic(magic.getId())) || magic instanceof MagicsDataManager.OriginalMagic) {
            mMagicBarLayout.setVisibility(View.INVISIBLE);
        } else {
            if (mCallBack.isShowMagicTab()) {
                mMagicBarLayout.setVisibility(View.VISIBLE);
                mHandler.post(() -> {
                    Adjuster adjuster = magic.getAdjuster();
                    if (adjuster != null) {
                        mMagicSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                });
                int scrollPos = 0;
                List<Magic> magics = ToolFilterManager.getInstance().getMagics();
                if (magics != null && magics.size() > 0) {
                    for (int i = 0; i < magics.size(); i++) {
                        if (magics.get(i) != null && magics.get(i).getId() == magic.getId()) {
                            scrollPos = i;
                            break;
                        }
                    }
                }
                mToolsView.scrollToPosition(scrollPos);
            } else {
                mMagicBarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Listens for download state changes; the constructor calls this, so a further call registers
     * the same receiver again.
     */
    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_down_object_state_changed");
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Must be called by the owner before the context goes away to balance the registration made in
     * the constructor.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    public int getMagicHeight() {
        return mToolsView.getHeight();
    }

    /**
     * Reports whether the filter in use came from the intelligence suggestions.
     */
    public boolean isUseIntelligenceFilter() {
        return useIntelligenceFilter;
    }

    /**
     * Ignores broadcasts whose extra is not an IDownloadable; when the downloaded item has a
     * cache, both lists are redrawn and filters re-applied so new content shows at once.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra("extra_object");
            if (!(extra instanceof IDownloadable)) {
                return;
            }
            IDownloadable downloadable = (IDownloadable) extra;
            if (downloadable.haveCache()) {
                mFiltersAdapter.notifyDataSetChanged();
                mMagicAdapter.notifyDataSetChanged();
                mEditImageProcessing.refreshAllFilters();
            }
        }
    };

    /**
     * Must be called before any panel interaction or createImageCache, since those paths use the
     * sticker helper without a null check.
     */
    public void setProcessStickerHelper(PictureStickerHelper helper) {
        mStickerHelper = helper;
    }
}
