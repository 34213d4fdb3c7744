/*
 * Runs the picture editor's bottom gallery, which shows one tab at a time: filters, magic
 * templates with mirror variants, or tools. It sends each choice to the FilterManager image
 * processor that the EditorHost supplies, and keeps the strength seek bars and the tool popups in
 * step with it. Tapping the intelligence button uploads the photo and cycles through the filters
 * the server suggests. Export builds a preview bitmap and an export bitmap from the processor's
 * output, the overlays and an optional watermark. The constructor finds views and registers a
 * broadcast receiver. setOverlayDrawer must be called before tools, strength bars or export are
 * used, and unregisterStateReceiver must be called when the screen ends.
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

import com.airbnb.lottie.LottieAnimationView;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager.MirrorAdjuster;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager.OriginalFilter;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager.TemplateFilter;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonIntelligenceFilter;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.process.STImageProcess;
import com.sina.weibocamera.camerakit.process.filters.tool.Dehaze;
import com.sina.weibocamera.camerakit.process.filters.tool.Enhance;
import com.sina.weibocamera.camerakit.process.filter.tool.MoveShaftFilterExt;
import com.sina.weibocamera.camerakit.ui.adapter.FiltersAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.MagicAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.ToolsAdapter;
import com.sina.weibocamera.camerakit.ui.view.AdjustActionListener;
import com.sina.weibocamera.camerakit.ui.view.AdjustPopup;
import com.sina.weibocamera.camerakit.ui.view.ToolSeekBar;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.AdjustListener;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.MoveShaftPopup;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up its views by id from the activity inside the constructor, so it must be created after
 * the activity's content view is set.
 */
public class PictureEditHelper {

    private Activity activity;
    /**
     * Provides the image processor, decides whether the strength bars may appear, and receives the
     * loading and toolbar callbacks.
     */
    private EditorHost host;
    private String pageId;
    private JsonPublishPhoto publishPhoto;
    /**
     * Not set by the constructor. Tool clicks, shown strength bars and export all call into it, so
     * setOverlayDrawer must run before any of them.
     */
    private OverlayDrawer overlayDrawer;

    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the shared gallery strip, set in initViews. It is also passed to the adjust popups
     * so they match the strip they cover.
     */
    private int galleryHeight;

    // Views
    private RelativeLayout toolsGalleryLayout;
    /**
     * One RecyclerView hosts all three tabs; the show*Bar methods swap its adapter.
     */
    private RecyclerView toolsGallery;

    private RelativeLayout filterBarLayout;
    private ToolSeekBar filterSeekBar;
    private TextView filterSeekBarValue;

    private RelativeLayout magicBarLayout;
    private ToolSeekBar magicSeekBar;
    private TextView magicSeekBarValue;
    private ImageView intelligenceFilterView;
    private RelativeLayout intelligenceFilterLayout;

    private TextView intelligenceFilterTextView;
    private LottieAnimationView downloadAnimationView;

    // Adapters
    private MagicAdapter magicAdapter;
    private FiltersAdapter filtersAdapter;
    private ToolsAdapter toolsAdapter;

    // Image works
    private STImageProcess stProcessor;

    /**
     * Fully qualified because the manager-package FilterManager is imported under the same simple
     * name. It holds the main filter, the mask (magic) filter and the list of used tool filters.
     */
    private com.sina.weibocamera.camerakit.process.FilterManager imageProcessor;
    private Bitmap watermarkBitmap;

    /**
     * Runs deferred work through post instead of inline. It delivers async dehaze and enhance
     * results and sets seek bar progress after a bar is made visible.
     */
    private SafeHandler uiPoster = new SafeHandler();

    /**
     * True when the tool most recently opened was not already in use. Cancelling its popup then
     * removes the filter entirely instead of undoing its changes.
     */
    private boolean replaceFilterMode;
    /**
     * Suggestions cached after the first successful request, so later taps cycle locally without
     * uploading again.
     */
    private JsonIntelligenceFilter intelligenceFilterResult;
    /**
     * Position in intelligenceFilterResult's list of the suggestion now applied.
     */
    private int intelligenceFilterIndex;
    /**
     * Cleared whenever the user picks a filter by hand, so callers can tell an applied suggestion
     * from a manual choice.
     */
    private boolean intelligenceFilterApplied;

    /**
     * When a downloadable asset reports a state change and has its cache ready, redraws both
     * galleries and reloads the processor's filters so the new asset can be used.
     */
    private BroadcastReceiver filterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable extra;
            // Unparcelling a serializable extra can throw a RuntimeException, for example when its
            // class cannot be resolved. Such broadcasts are ignored.
            try {
                extra = intent.getSerializableExtra("extra_object");
            } catch (RuntimeException e) {
                return;
            }
            if (!(extra instanceof CacheableDownload)) {
                return;
            }
            CacheableDownload object = (CacheableDownload) extra;
            // Broadcasts for downloads that are not cached yet change nothing.
            if (object.haveCache()) {
                filtersAdapter.notifyDataSetChanged();
                magicAdapter.notifyDataSetChanged();
                imageProcessor.refreshAllFilters();
            }
        }
    };

    /**
     * The constructor already calls this with the activity. Registering the same receiver again on
     * that context would only replace its filter.
     */
    public void registerStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_down_object_state_changed");
        context.registerReceiver(filterStateReceiver, filter);
    }

    /**
     * Must use the context that registered the receiver. Android throws IllegalArgumentException
     * if the receiver is not registered there, so call this only once.
     */
    public void unregisterStateReceiver(Context context) {
        context.unregisterReceiver(filterStateReceiver);
    }

    /**
     * The processor is fetched before initViews because every adapter and seek bar listener there
     * uses it. The dehaze/enhance processor is built from the processor's bitmap as it is at
     * construction time.
     */
    public PictureEditHelper(Activity activity, String pageId, EditorHost editorHost, JsonPublishPhoto data) {
        this.activity = activity;
        this.host = editorHost;
        this.pageId = pageId;
        this.publishPhoto = data;

        imageProcessor = editorHost.getImageProcessor();
        stProcessor = STImageProcess.withBitmap(imageProcessor.getBitmap());

        initViews();

        registerStateReceiver(activity);
    }

    public void setOverlayDrawer(OverlayDrawer overlayDrawer) {
        this.overlayDrawer = overlayDrawer;
    }

    /**
     * Callbacks the editor screen implements for this helper. showLoading/hideLoading bracket
     * dehaze and enhance work, and restoreToolbar/onToolStarted bracket tool popups.
     */
    public interface EditorHost {
        void showLoading();
        void hideLoading();

        void restoreToolbar();
        void onToolStarted();

        boolean canShowMagicBar();
        boolean canShowFilterBar();

        com.sina.weibocamera.camerakit.process.FilterManager getImageProcessor();
    }

    /**
     * Redraws all three adapters so selection marks and tags follow state changed elsewhere.
     */
    public void refreshAdapters() {
        filtersAdapter.notifyDataSetChanged();
        magicAdapter.notifyDataSetChanged();
        toolsAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Integer arithmetic truncates before the DensityUtil.pxToDp value is added. For a 1080 px
        // wide screen, 1080*3 = 3240 and 3240/16 = 202, so the height is 202 plus pxToDp(28),
        // rounded.
        galleryHeight = Math.round(screenWidth * 3 / 16 + DensityUtil.pxToDp(28.0F, activity));
        // Decoded once here and reused for every export that needs a watermark.
        watermarkBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.watermark_logo);

        // The click position indexes FilterManager2's adjuster items, so the adapter's rows must
        // follow that list's order. If findMirror knows the template, its tag is hidden before the
        // item is applied.
        magicAdapter = new MagicAdapter(activity, (view, position, data) -> {
            TemplateFilter templateFilter= FilterManager2.getInstance().getAdjusterItems().get(position);
            Pair<JsonTemplate, Integer> item = MagicFilterManager.getInstance().findMirror(templateFilter.getId());
            if (item != null) {
                JsonTemplate magicTemplate = item.first;
                FilterManager2.getInstance().hideMagicTag(magicTemplate);
            }
            // Index -1 keeps the current mirror selection unless the same template is tapped
            // again, adjustVal -1 leaves the strength alone, and prompt true allows the toast for
            // a no-op item.
            applyMagicItem(templateFilter, -1, -1, true);
        });
        magicAdapter.setFastImageProcessing(imageProcessor);
        // Magic and filter items are 3/16 of the screen wide, e.g. 202.5 px on a 1080 px screen,
        // the same fraction used for the gallery height.
        magicAdapter.setMagicItemWidth(screenWidth * 3 / 16.0f);

        // A manual filter pick clears the intelligence state and returns its label and icon to the
        // off look.
        filtersAdapter = new FiltersAdapter(activity, (view, position, data) -> {
            FilterExt filterExt = FilterManager2.getInstance().getFilterListOne().get(position);
            FilterManager2.getInstance().hideFilterTag(filterExt);
            applyFilterItem(filterExt, -1, true);
            intelligenceFilterApplied = false;
            intelligenceFilterTextView.setSelected(false);
            intelligenceFilterTextView.setText(R.string.intelligence_filter);
            intelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter_off);

        });
        filtersAdapter.setFastProcess(imageProcessor);
        filtersAdapter.setFilterItemWidth(screenWidth * 3 / 16.0f);

        // Dehaze and Enhance are on/off toggles kept as adapter flags 1 and 2, and both are sent
        // to stProcessor together on every toggle. Every other tool opens an adjust popup.
        toolsAdapter = new ToolsAdapter((view, position, data) -> {
            FilterExt filterExt = FilterManager2.getInstance().getAllFilters().get(position);
            boolean newFilter = true;
            if (filterExt instanceof Dehaze) {
                // The requested state is the inverse of the current flag. The flag itself changes
                // only after processing returns a bitmap.
                boolean dehazeChecked = !toolsAdapter.getFlag(1);
                if (dehazeChecked) {  // 要去雾
                    host.showLoading();
                    // The explanation dialog appears once per install; the preference flips to
                    // false on the first turn-on.
                    if (PreferenceUtil2.getBoolean("KEY_FIRST_CLICK_DEHAZE", true)) {
                        PreferenceUtil2.putBoolean("KEY_FIRST_CLICK_DEHAZE", false);
                        showDehazeDialog(activity);
                    }
                }
                // The enhance flag is passed unchanged, so turning dehaze on or off keeps enhance
                // as it was. A null bitmap leaves both the image and the flag unchanged.
                stProcessor.processAsync(dehazeChecked, toolsAdapter.getFlag(2),
                        fhBitmap -> uiPoster.post(() -> {
                            if (fhBitmap != null) {
                                imageProcessor.setImage(fhBitmap, screenWidth, screenHeight);
                                toolsAdapter.setFlag(1, dehazeChecked);
                                toolsAdapter.notifyDataSetChanged();
                            }
                            // Loading was shown only when turning on, so it is hidden only then,
                            // keeping the two calls paired.
                            if (dehazeChecked) {
                                host.hideLoading();
                            }
                        }));
            } else if (filterExt instanceof Enhance) {
                // Mirrors the dehaze branch for flag 2, passing the current dehaze flag through.
                boolean enhanceChecked = !toolsAdapter.getFlag(2);
                if (enhanceChecked) {
                    host.showLoading();
                    // This preference key differs from the dehaze key, so each dialog is shown
                    // once on its own.
                    if (PreferenceUtil2.getBoolean("KEY_FIRST_CLICK_ENHANZE", true)) {
                        PreferenceUtil2.putBoolean("KEY_FIRST_CLICK_ENHANZE", false);
                        showEnhanceDialog(activity);
                    }
                }
                stProcessor.processAsync(toolsAdapter.getFlag(1), enhanceChecked,
                        fhBitmap -> uiPoster.post(() -> {
                            if (fhBitmap != null) {
                                imageProcessor.setImage(fhBitmap, screenWidth, screenHeight);
                                toolsAdapter.setFlag(2, enhanceChecked);
                                toolsAdapter.notifyDataSetChanged();
                            }
                            if (enhanceChecked) {
                                host.hideLoading();
                            }
                        }));
            } else {
                filterExt.startTool();
                // Computed before addFilter, which puts the filter into the used list. Checking
                // afterwards would always report it as already used.
                newFilter = !imageProcessor.getUsedFilters().contains(filterExt);
                replaceFilterMode = newFilter;  // 新加的滤镜才进入替换模式
                imageProcessor.addFilter(filterExt);
                // The sticker controller is hidden while a popup is open; each popup's dismiss
                // listener shows it again.
                overlayDrawer.hideLastStickerController();
                if (filterExt instanceof MoveShaftFilterExt) {
                    showMoveShaftDialog((MoveShaftFilterExt) filterExt);
                } else {
                    showFilterAdjustDialog(filterExt);
                }
                host.onToolStarted();
                toolsAdapter.notifyDataSetChanged();
            }
        });
        toolsAdapter.setFastImageProcessing(imageProcessor);
        // Tool items are 3/20 of the screen wide, e.g. 1080*3/20 = 162 px.
        toolsAdapter.setItemWidth((int) (screenWidth* 3 / 20.0f));

        toolsGalleryLayout = (RelativeLayout) activity.findViewById(R.id.tools_gallery_layout);
        // The strip is forced to galleryHeight and starts GONE until a show*Bar method reveals it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolsGalleryLayout.getLayoutParams();
        lp.height = galleryHeight;
        toolsGalleryLayout.setLayoutParams(lp);
        toolsGalleryLayout.setVisibility(View.GONE);

        toolsGallery = (RecyclerView) activity.findViewById(R.id.tools_gallery);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolsGallery.setLayoutManager(layoutManager);
        toolsGallery.setFocusable(false);

        filterBarLayout = (RelativeLayout) activity.findViewById(R.id.filter_bar_layout);
        filterSeekBar = activity.findViewById(R.id.filter_seek_bar);
        filterSeekBarValue = activity.findViewById(R.id.filter_seek_bar_value);
        // Drives the main filter's strength. fromUser is not checked, so programmatic setProgress
        // calls also adjust the filter and re-render.
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centres the value label over the thumb: label x = bar x + thumb x − half the
                // label width. For a bar at x 40, thumb at 300 and a 60 px label, the label goes
                // to 310.
                float right = filterSeekBar.getX() + filterSeekBar.getThumbX();
                filterSeekBarValue.setX(right - filterSeekBarValue.getWidth() / 2);
                filterSeekBarValue.invalidate();
                Filter currFilter = imageProcessor.getMainFilter();
                Adjuster adjuster = null;
                if (currFilter != null) {
                    adjuster = currFilter.getAdjuster();
                    if (adjuster != null) {
                        // Progress counts from the adjuster's start. If getStart() returned -50,
                        // progress 70 would adjust the filter to 20, and the update methods set
                        // progress as getProgress() − getStart() to match.
                        adjuster.adjust(adjuster.getStart() + progress);
                        filterSeekBarValue.setText(adjuster.getProgressText());
                        imageProcessor.requestRender();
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

        magicBarLayout = (RelativeLayout) activity.findViewById(R.id.magic_bar_layout);
        magicSeekBar = activity.findViewById(R.id.magic_seek_bar);
        magicSeekBarValue = activity.findViewById(R.id.magic_seek_bar_value);
        // Same scheme as the filter bar, applied to the mask (magic) filter's adjuster.
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float right = magicSeekBar.getX() + magicSeekBar.getThumbX();
                magicSeekBarValue.setX(right - magicSeekBarValue.getWidth() / 2);
                magicSeekBarValue.invalidate();
                TemplateFilter currFilter = imageProcessor.getMaskFilter();
                Adjuster adjuster = null;
                if (currFilter != null) {
                    adjuster = currFilter.getAdjuster();
                    if (adjuster != null) {
                        adjuster.adjust(adjuster.getStart() + progress);
                        magicSeekBarValue.setText(adjuster.getProgressText());
                        imageProcessor.requestRender();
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

        intelligenceFilterLayout = (RelativeLayout) activity.findViewById(R.id.intelligence_filter_layout);
        intelligenceFilterView = (ImageView) activity.findViewById(R.id.intelligence_filter_view);
        intelligenceFilterTextView = (TextView) activity.findViewById(R.id.intelligence_filter_textview);
        intelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter_off);
        downloadAnimationView = (LottieAnimationView)activity.findViewById(R.id.download_processing);
        // After applying a suggestion, the filters adapter is redrawn so the selected filter is
        // marked.
        intelligenceFilterLayout.setOnClickListener(v -> {
            applyIntelligenceFilter();
            filtersAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Shown on the first turn-on of dehaze; its cancel button only dismisses it.
     */
    private void showDehazeDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.DehazeDialog);
        dialog.setContentView(R.layout.dialog_first_click_dehaze);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Enhance counterpart of the dehaze dialog, using its own layout.
     */
    private void showEnhanceDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.DehazeDialog);
        dialog.setContentView(R.layout.dialog_first_click_enhanze);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Chooses which hint toast the next tap shows. It starts at 1, becomes 2 after the first
     * successful fetch, and advances in cycleIntelligenceFilter while it is at most the number of
     * suggestions.
     */
    private int intelligenceClickCount=1;
    /**
     * With cached suggestions, cycles to the next one and applies it. Otherwise it uploads the
     * original photo and applies the first suggestion when the response arrives. The analytics
     * event is logged in both paths.
     */
    private void applyIntelligenceFilter() {
        if (intelligenceFilterResult != null && ListUtils.isNotEmpty(intelligenceFilterResult.getFilters())) {
            cycleIntelligenceFilter();
            // prompt is false, so a suggestion that turns out to be a no-op filter shows no toast.
            // The applied flag is set after this call because applyFilterById clears it when the
            // filter is found locally.
            applyFilterById(intelligenceFilterResult.getFilters().get(intelligenceFilterIndex).id, -1, false);
            intelligenceFilterTextView.setText(intelligenceFilterResult.getFilters().get(intelligenceFilterIndex).name);
            DataCollectionManager.onEvent(pageId, "854");
            intelligenceFilterApplied = true;
        } else {
            // The progress is set before playAnimation, so playback starts from the given position
            // while the request runs.
            downloadAnimationView.setProgress(1.0f);
            downloadAnimationView.playAnimation();
            downloadAnimationView.setVisibility(View.VISIBLE);
            // The request carries the form parameter light=1 and the image as a multipart part
            // named "file".
            HttpParam httpParam = new HttpParam();
            httpParam.put("light", 1);
            // The original image URI is used, not the edited bitmap, so suggestions are based on
            // the unedited photo.
            String imagePath = FileUtils.getPath(activity, publishPhoto.getImageUriOriginalUri());
            File file = compressImageFile(imagePath);
            MediaType mediaType = MediaType.parse("multipart/form-data");
            RequestBody fileBody = RequestBody.create(mediaType, file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
            MusicApi.getInstance().intelligenceFilter(httpParam, body).compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<JsonIntelligenceFilter>(null) {
                        @Override
                        protected void onSuccess(JsonIntelligenceFilter filter) {
                            // A response with no filters counts as a failure: the animation stops,
                            // the flag stays false, and a load-failed toast appears.
                            if (ListUtils.isNotEmpty(filter.getFilters())) {
                                intelligenceFilterResult = filter;
                                downloadAnimationView.pauseAnimation();
                                downloadAnimationView.setVisibility(View.GONE);
                                // Each new result resets the index to 0. Later taps reach
                                // cycleIntelligenceFilter, which moves past this first suggestion.
                                intelligenceFilterIndex = 0;

                                applyFilterById(intelligenceFilterResult.getFilters().get(intelligenceFilterIndex).id, -1, false);
                                intelligenceFilterTextView.setText(intelligenceFilterResult.getFilters().get(intelligenceFilterIndex).name);
                                ToastUtils.showToast(R.string.intelligence_filter_click_1);
                                intelligenceClickCount++;
                                intelligenceFilterApplied = true;
                                intelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter);
                                intelligenceFilterTextView.setSelected(true);
                            } else {
                                intelligenceFilterApplied = false;
                                downloadAnimationView.pauseAnimation();
                                downloadAnimationView.setVisibility(View.GONE);
                                ToastUtils.showToast(R.string.filter_load_failed);
                            }
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            intelligenceFilterApplied = false;
                            downloadAnimationView.pauseAnimation();
                            downloadAnimationView.setVisibility(View.GONE);
                            // The base class's result decides whether it already showed the error.
                            // If it did not, the generic load-failed toast is shown, and returning
                            // true reports the error as handled.
                            if (!super.showError(e)) {
                                ToastUtils.showToast(R.string.filter_load_failed);
                            }
                            return true;
                        }
                    });
            DataCollectionManager.onEvent(pageId, "854");
        }
    }
    /**
     * Moves to the next suggestion with wraparound: with 3 suggestions, index 2 goes to 0. Hint
     * toasts 1 to 3 appear only while the click count is not above the list size. With one
     * suggestion the count is already 2 after the fetch, so no further hint appears.
     */
    private void cycleIntelligenceFilter() {
        int intelligenceFilterSize=intelligenceFilterResult.getFilters().size();
        intelligenceFilterIndex = (intelligenceFilterIndex + 1) % intelligenceFilterSize;
        if(intelligenceClickCount==1&&intelligenceClickCount<=intelligenceFilterSize) {
            intelligenceClickCount++;
            ToastUtils.showToast(R.string.intelligence_filter_click_1);
        }else
            if(intelligenceClickCount==2&&intelligenceClickCount<=intelligenceFilterSize){
                intelligenceClickCount++;
                ToastUtils.showToast(R.string.intelligence_filter_click_2);
            }else
                if(intelligenceClickCount==3&&intelligenceClickCount<=intelligenceFilterSize){
                    intelligenceClickCount++;
                    ToastUtils.showToast(R.string.intelligence_filter_click_3);
                }
        // Every cycle sets the icon and label to the on look, since a manual pick may have reset
        // them.
        intelligenceFilterView.setImageResource(R.drawable.edit_intelligence_filter);
        intelligenceFilterTextView.setSelected(true);

    }

    /**
     * Files under 200 KiB (204,800 bytes) are uploaded as they are. Larger files are decoded with
     * a sample size and saved through BitmapUtils2, and that new file is returned.
     */
    private File compressImageFile(String imagePath) {
        File f = new File(imagePath);
        long length = f.length();
        long max = 200 * 1024;
        if (length < max) {
            return f;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        int h = opts.outHeight;
        int w = opts.outWidth;
        // The square root is taken because sampling by n on each side cuts the pixel count by n
        // squared. A 1,638,400-byte file gives sqrt(8) ≈ 2.83, and adding 0.5 then truncating
        // gives inSampleSize 3. BitmapFactory rounds that down to a power of two, 2.
        double ratio = Math.sqrt((float) length / max);
        opts.outHeight = (int) (h / ratio);
        opts.outWidth = (int) (w / ratio);
        opts.inSampleSize = (int) (ratio + 0.5);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        f = new File(BitmapUtils2.saveToFile(bitmap));
        // The decoded bitmap is only needed to write the file, so it is recycled straight away.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return f;
    }

    /**
     * setMaskFilter reports whether the template differs from the current one. Tapping the same
     * template again advances its mirror index by one instead of reselecting it. Index and
     * adjustVal of -1 mean keep the current value.
     */
    private void applyMagicItem(TemplateFilter templateFilter, int index, int adjustVal, boolean prompt) {
        boolean isDifferent = imageProcessor.setMaskFilter(templateFilter);
        MirrorAdjuster mirrorAdjuster = (MirrorAdjuster) templateFilter.getAdjuster();
        if (!isDifferent) {
            mirrorAdjuster.selectIndex(mirrorAdjuster.getCurrentIndex() + 1);
            imageProcessor.refreshAllFilters();
        } else if (index >= 0) {
            mirrorAdjuster.selectIndex(index);
        }
        if (adjustVal >= 0) {
            mirrorAdjuster.adjust(adjustVal);
        }
        templateFilter.startTool();
        // The strength bar stays hidden for the original template, for no-op items, and when the
        // host disallows it. The no-op check receives the index as given, even -1.
        if (!(templateFilter instanceof OriginalFilter)) {
            Pair<TemplateFilter, Integer> item = new Pair<>(templateFilter, index);
            if (isMagicNoOp(item)) {
                magicBarLayout.setVisibility(View.INVISIBLE);
                if (prompt) {
                    uiPoster.post(() -> ToastUtils.showToast(R.string.filter_undercarriage));
                }
            } else if (host.canShowMagicBar()) {
                magicBarLayout.setVisibility(View.VISIBLE);
                // Seek bar progress is set through post after the bar is shown. Its change
                // listener then reapplies the same strength and re-renders.
                uiPoster.post(() -> {
                    Adjuster adjuster = templateFilter.getAdjuster();
                    if (adjuster != null) {
                        magicSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                });
                Map<String, String> map = new HashMap<>();
                // The analytics value is "anymirror_" plus the template id, e.g.
                // "anymirror_1000012".
                map.put("edit", "anymirror_" + templateFilter.getId());
                DataCollectionManager.onEventWithParams(pageId, "1613", map);
                overlayDrawer.hideLastStickerController();
            } else {
                magicBarLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            magicBarLayout.setVisibility(View.INVISIBLE);
        }
        // Redraws the magic adapter even when nothing changed, so the selection mark follows a
        // re-tap that only advanced the mirror index.
        magicAdapter.notifyDataSetChanged();
    }

    /**
     * Ids of 1,000,000 and above belong to magic templates. For example, 42 returns at once while
     * 1000005 is looked up. If the template is not held locally it is loaded asynchronously. If
     * loading fails, the template with id 1000000 is set as the mask and all filters are
     * refreshed.
     */
    public void applyMagicById(int id, int adjustVal, boolean prompt) {
        if (id == -1 || id < 1000000) return; // not magic
        Pair<TemplateFilter, Integer> item = FilterManager2.getInstance().findAdjusterById(id);
        if (item == null) {
            MagicFilterManager.getInstance().loadMirror(id, result -> {
                if (result != null) {
                    applyMagicItem(result.first, result.second, adjustVal, prompt);
                } else {
                    TemplateFilter origin = FilterManager2.getInstance().findAdjusterById(1000000).first;
                    imageProcessor.setMaskFilter(origin);
                    magicAdapter.notifyDataSetChanged();
                    imageProcessor.refreshAllFilters();
                }
            }, prompt);
        } else {
            applyMagicItem(item.first, item.second, adjustVal, prompt);
        }
    }

    /**
     * Filter counterpart of applyMagicItem without the re-tap cycling. A non-negative adjustVal is
     * applied after the filter becomes the main filter, so a restored strength is set on the
     * filter the processor already holds.
     */
    private void applyFilterItem(FilterExt filterExtension, int adjustVal, boolean prompt) {
        imageProcessor.setMainFilter(filterExtension);
        if (adjustVal >= 0) {
            filterExtension.getAdjuster().adjust(adjustVal);
        }
        filterExtension.startTool();
        if (!(filterExtension instanceof FilterManager.OriginalFilterExt)) {
            if (isNoOpFilter(filterExtension)) {
                filterBarLayout.setVisibility(View.INVISIBLE);
                if (prompt) {
                    uiPoster.post(() -> ToastUtils.showToast(R.string.filter_undercarriage));
                }
            } else if (host.canShowFilterBar()){
                filterBarLayout.setVisibility(View.VISIBLE);
                uiPoster.post(() -> {
                    Adjuster adjuster = filterExtension.getAdjuster();
                    if (adjuster != null) {
                        filterSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                });
                DataCollectionManager.onEvent(pageId, "1125");
                overlayDrawer.hideLastStickerController();
            } else {
                filterBarLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            filterBarLayout.setVisibility(View.INVISIBLE);
        }
        filtersAdapter.notifyDataSetChanged();
    }

    /**
     * Only ids below 1,000,000 other than -1 are handled. A filter missing from list one is
     * fetched through the manager-package FilterManager, and if that fails, list one's filter with
     * id 0 becomes the main filter. The intelligence flag is cleared only in the synchronous
     * branch.
     */
    public void applyFilterById(int id, int adjustVal, boolean prompt) {
        if (id == -1 || id >= 1000000) return; // not filter
        FilterExt filterExtension = FilterManager2.getInstance().findFilterInListOne(id);
        if (filterExtension == null) {
            FilterManager.getInstance().getFilter(id, result -> {
                if (result != null) {
                    applyFilterItem(result, adjustVal, prompt);
                } else {
                    FilterExt origin = FilterManager2.getInstance().findFilterInListOne(0);
                    imageProcessor.setMainFilter(origin);
                    filtersAdapter.notifyDataSetChanged();
                    imageProcessor.refreshAllFilters();
                }
            }, prompt);
        } else {
            applyFilterItem(filterExtension, adjustVal, prompt);
            intelligenceFilterApplied = false;
        }
    }

    /**
     * Hides the gallery while the adjust popup covers it. Level changes re-render. Closing keeps
     * the change. onBuffingApplied discards it, removing a newly added filter or undoing changes
     * to one already in use, as replaceFilterMode decides.
     */
    private void showFilterAdjustDialog(FilterExt currFilterExt) {
        toolsGalleryLayout.setVisibility(View.GONE);
        AdjustPopup adjustPop = new AdjustPopup(activity, galleryHeight, currFilterExt, new AdjustActionListener() {
            @Override
            public void onLevelChanged(int strength) {
                imageProcessor.requestRender();
            }

            @Override
            public void onPanelClosed() {
                toolsAdapter.notifyDataSetChanged();
                toolsGalleryLayout.setVisibility(View.VISIBLE);
                host.restoreToolbar();
            }

            @Override
            public void onBuffingApplied() {
                if (replaceFilterMode) {
                    imageProcessor.removeFilter(currFilterExt);
                } else {
                    imageProcessor.undoFilter(currFilterExt);
                }
                toolsAdapter.notifyDataSetChanged();
                toolsGalleryLayout.setVisibility(View.VISIBLE);
                host.restoreToolbar();
            }

            @Override
            public void onShapeFaceApplied() {
                // Disables every processor filter while this adjustment is active. onEyeApplied
                // reloads them through refreshAllFilters.
                imageProcessor.disableAllFilters();
            }

            @Override
            public void onEyeApplied() {
                imageProcessor.refreshAllFilters();
            }
        });
        // However the popup closes, the sticker controller and the gallery reappear.
        adjustPop.setOnDismissListener(()->{
            overlayDrawer.showLastStickerController();
            toolsGalleryLayout.setVisibility(View.VISIBLE);
        });
        adjustPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the bottom of the edit_menu view with a 1 px vertical offset.
        adjustPop.showAtLocation((View) activity.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
    }

    /**
     * Same flow as the adjust popup. When a new filter is discarded, its level is set to 0 before
     * removal, and each onAdjust reloads all filters. This dismiss listener restores only the
     * sticker controller; the gallery returns through onPanelClosed or onBuffingApplied.
     */
    private void showMoveShaftDialog(MoveShaftFilterExt moveShaft) {
        toolsGalleryLayout.setVisibility(View.GONE);
        MoveShaftPopup popup = new MoveShaftPopup(activity, galleryHeight, moveShaft, new AdjustListener() {

            @Override
            public void onLevelChanged(int level) {
                imageProcessor.requestRender();
            }

            @Override
            public void onPanelClosed() {
                toolsAdapter.notifyDataSetChanged();
                host.restoreToolbar();
                toolsGalleryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBuffingApplied() {
                if (replaceFilterMode) {
                    moveShaft.setLevel(0);
                    imageProcessor.removeFilter(moveShaft);
                } else {
                    imageProcessor.undoFilter(moveShaft);
                }
                toolsAdapter.notifyDataSetChanged();
                host.restoreToolbar();
                toolsGalleryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShapeFaceApplied() {
                imageProcessor.disableAllFilters();
            }

            @Override
            public void onEyeApplied() {
                imageProcessor.refreshAllFilters();
            }

            @Override
            public void onAdjust(Adjuster progress, Adjuster adjust) {
                imageProcessor.refreshAllFilters();
            }
        });
        popup.setOnDismissListener(()->{
            overlayDrawer.showLastStickerController();
        });
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation((View) activity.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
    }

    /**
     * Gets the rendered output asynchronously, then composes on the UI thread. The preview gets
     * the output plus frame and stickers. The export gets the frame only, on a frame-sized canvas,
     * a copy of the output, or a copy of the processor's base bitmap. Both are passed to the
     * callback.
     */
    public void exportBitmaps(boolean needWatermark, BitmapsCallback callback) {
        imageProcessor.getOutputBitmap(bmp -> {
            activity.runOnUiThread(()->{
                Bitmap backgroundImage = imageProcessor.getBitmap();
                Bitmap bmPreview ;
                // While a frame with a positive size is being edited, the preview is a blank
                // canvas of the frame's size with the output drawn at the frame's start point.
                // Otherwise it is a mutable copy of the output.
                if (overlayDrawer.isFrameEditing() && overlayDrawer.getFrameView() != null
                        && overlayDrawer.getFrameView().getFrameWidth() > 0
                        && overlayDrawer.getFrameView().getFrameHeight() > 0) {
                    bmPreview = Bitmap.createBitmap(overlayDrawer.getFrameView().getFrameWidth(), overlayDrawer.getFrameView().getFrameHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    bmPreview = bmp.copy(Bitmap.Config.ARGB_8888, true);
                }
                Canvas canvas = new Canvas(bmPreview);
                if (overlayDrawer.isFrameEditing() && overlayDrawer.getFrameView() != null && overlayDrawer.getFrameView().getStartPoint() != null) {
                    canvas.drawBitmap(bmp,  overlayDrawer.getFrameView().getStartPoint().x,  overlayDrawer.getFrameView().getStartPoint().y, null);
                }
                int previewWidth = bmPreview.getWidth();
                int previewHeight = bmPreview.getHeight();

                overlayDrawer.drawFrameToCanvas(canvas, previewWidth, previewHeight);

                overlayDrawer.drawStickersToCanvas(canvas, previewWidth, previewHeight);

                // The export bitmap is built only when the processor has a base bitmap. Each
                // allocation that runs out of memory clears the image cache, runs gc and retries
                // in RGB_565, which needs 2 bytes per pixel instead of 4.
                Bitmap backBmp = null;
                if (backgroundImage != null) {
                    if (overlayDrawer.isFrameEditing() && overlayDrawer.getFrameView() != null && overlayDrawer.getFrameView().getFrameWidth() > 0 && overlayDrawer.getFrameView().getFrameHeight() > 0) {
                        try {
                            backBmp = Bitmap.createBitmap(overlayDrawer.getFrameView().getFrameWidth(), overlayDrawer.getFrameView().getFrameHeight(), Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            ImageLoader2.clearMemoryCache();
                            System.gc();
                            backBmp = Bitmap.createBitmap(overlayDrawer.getFrameView().getFrameWidth(), overlayDrawer.getFrameView().getFrameHeight(), Bitmap.Config.RGB_565);
                        }
                    } else {
                        // The rendered output is copied when the primary-preview filter is in use
                        // or a frame is shown. Otherwise the base bitmap from getBitmap is copied,
                        // so the render applied to the preview is left out of this export copy.
                        if (imageProcessor.getUsedFilters().contains(FilterManager2.getInstance().getPrimaryPreview()) || overlayDrawer.isFrameShown()) {
                            try {
                                backBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            } catch (OutOfMemoryError e) {
                                ImageLoader2.clearMemoryCache();
                                System.gc();
                                backBmp = bmp.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            try {
                                backBmp = backgroundImage.copy(Bitmap.Config.ARGB_8888, true);
                            } catch (OutOfMemoryError oom) {
                                ImageLoader2.clearMemoryCache();
                                System.gc();
                                backBmp = backgroundImage.copy(
                                        Bitmap.Config.RGB_565, true);
                            }
                        }
                    }
                    Canvas canvasBack = new Canvas(backBmp);
                    previewWidth = backBmp.getWidth();
                    previewHeight = backBmp.getHeight();
                    if (overlayDrawer.isFrameEditing() && overlayDrawer.getFrameView() != null && overlayDrawer.getFrameView().getStartPoint() != null) {
                        canvasBack.drawBitmap(bmp,  overlayDrawer.getFrameView().getStartPoint().x,  overlayDrawer.getFrameView().getStartPoint().y, null);
                    }
                    overlayDrawer.drawFrameToCanvas(canvasBack, previewWidth, previewHeight);
                }

                // Without a base bitmap, the preview object is returned as both bitmaps. The
                // watermark drawn next then appears in the export as well.
                if (backBmp == null) {
                    backBmp = bmPreview;
                }

                if (needWatermark && AppSettings.isWatermarkEnabled()) {
                    // The watermark is 20% of the preview width, with height scaled to the logo's
                    // aspect, and sits in the bottom-right corner. For a 1000 px preview and a
                    // 250×100 logo, width 200, ratio 0.8, height 80, rect (800, H−80, 1000, H).
                    int watermarkWidth = (int) (bmPreview.getWidth() * 0.2f);
                    float ratio = 1f * watermarkWidth / watermarkBitmap.getWidth();
                    int watermarkHeight = (int) (ratio * watermarkBitmap.getHeight());
                    Canvas watermarkCanvas = new Canvas(bmPreview);
                    RectF dstRect = new RectF(bmPreview.getWidth() - watermarkWidth, bmPreview.getHeight() - watermarkHeight, bmPreview.getWidth(), bmPreview.getHeight());
                    watermarkCanvas.drawBitmap(watermarkBitmap, null, dstRect, new Paint());
                }
                callback.onBitmaps(bmPreview, backBmp);
            });
        });
    }

    /**
     * bmPreview carries stickers and any watermark. bmExport carries the frame without stickers,
     * or is the same object as bmPreview when no base bitmap exists.
     */
    public interface BitmapsCallback {
        void onBitmaps(Bitmap bmPreview, Bitmap bmExport);
    }

    // Views
    public void showMagicBar() {
        intelligenceFilterLayout.setVisibility(View.GONE);
        toolsGallery.setAdapter(magicAdapter);
        TemplateFilter templateFilter = imageProcessor.getMaskFilter();
        if (templateFilter != null) {
            List<TemplateFilter> list = FilterManager2.getInstance().getAdjusterItems();
            int position = 0;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getId() == templateFilter.getId()) {
                        position = i;
                        break;
                    }
                }
            }
            toolsGallery.scrollToPosition(position);
        } else {
            toolsGallery.scrollToPosition(0);
        }
        toolsGalleryLayout.setVisibility(View.VISIBLE);
        // Shows and syncs the strength bar only for an adjustable mask filter; otherwise the bar
        // is hidden.
        if (imageProcessor.isMaskFilterAdjustable()) {
            updateMagicSeekBar();
        } else {
            hideMagicBar();
        }
    }

    /**
     * The tools tab needs no scroll or strength bar; tool strength is set in the popups.
     */
    public void showToolsBar() {
        intelligenceFilterLayout.setVisibility(View.GONE);
        toolsGallery.setAdapter(toolsAdapter);
        toolsGalleryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The only tab that shows the intelligence button. It scrolls to the current main filter and
     * shows or hides the strength bar the same way as the magic tab.
     */
    public void showFiltersBar() {
        intelligenceFilterLayout.setVisibility(View.VISIBLE);
        toolsGallery.setAdapter(filtersAdapter);
        FilterExt currFilter = imageProcessor.getMainFilter();
        if (currFilter != null) {
            List<FilterExt> list = FilterManager2.getInstance().getFilterListOne();
            int position = 0;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getId() == currFilter.getId()) {
                        position = i;
                        break;
                    }
                }
            }
            toolsGallery.scrollToPosition(position);
        } else {
            toolsGallery.scrollToPosition(0);
        }
        toolsGalleryLayout.setVisibility(View.VISIBLE);
        if (imageProcessor.isMainFilterAdjustable()) {
            updateFilterSeekBar();
        } else {
            hideFilterBar();
        }
    }

    /**
     * INVISIBLE keeps the strip's space in the layout, unlike the GONE used when popups open.
     */
    public void hideGallery() {
        toolsGalleryLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * True for null or for a JsonFilterExt whose isEnabled() returns true. Callers hide the
     * strength bar and may show the filter_undercarriage toast in these cases.
     */
    private boolean isNoOpFilter(Filter filter) {
        return filter == null || (filter instanceof FilterManager.JsonFilterExt
                && ((FilterManager.JsonFilterExt) filter).isEnabled());
    }

    /**
     * True for a null lookup result, for an enabled template, or when the mirror at the given
     * index is enabled.
     */
    private boolean isMagicNoOp(Pair<TemplateFilter, Integer> item) {
        return item == null || item.first.isTemplateEnabled() || item.first.isMirrorEnabled(item.second);
    }

    /**
     * A null main filter passes the no-op check first, so the later calls on current are never
     * reached with null.
     */
    public void updateFilterSeekBar() {
        FilterExt current = imageProcessor.getMainFilter();
        if (isNoOpFilter(current) || (current instanceof FilterManager.OriginalFilterExt)
                || !host.canShowFilterBar()) {
            filterBarLayout.setVisibility(View.INVISIBLE);
        } else {
            filterBarLayout.setVisibility(View.VISIBLE);
            uiPoster.post(new Runnable() {
                @Override
                public void run() {
                    Adjuster adjuster = current.getAdjuster();
                    if (adjuster != null) {
                        filterSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                    }
                }
            });

            // Scrolls the gallery to the current filter's row, falling back to 0 when it is not in
            // list one.
            List<FilterExt> list = FilterManager2.getInstance().getFilterListOne();
            int position = 0;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getId() == current.getId()) {
                        position = i;
                        break;
                    }
                }
            }
            toolsGallery.scrollToPosition(position);
        }
    }

    /**
     * Calls getId on the mask filter at once, so a mask filter must be set. showMagicBar reaches
     * this only after isMaskFilterAdjustable.
     */
    public void updateMagicSeekBar() {
        TemplateFilter current = imageProcessor.getMaskFilter();
        if (!isMagicNoOp(FilterManager2.getInstance().findAdjusterById(current.getId()))
                && !(current instanceof OriginalFilter) && host.canShowMagicBar()) {
            magicBarLayout.setVisibility(View.VISIBLE);
            uiPoster.post(() -> {
                        Adjuster adjuster = current.getAdjuster();
                        if (adjuster != null) {
                            magicSeekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
                        }
                    });
            List<TemplateFilter> list = FilterManager2.getInstance().getAdjusterItems();
            int position = 0;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getId() == current.getId()) {
                        position = i;
                        break;
                    }
                }
            }
            toolsGallery.scrollToPosition(position);
        } else {
            magicBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All three tabs share one RecyclerView, so these getters return the same measured height. It
     * is 0 before the first layout.
     */
    public int getToolsGalleryHeight() {
        return toolsGallery.getHeight();
    }

    public int getFilterGalleryHeight() {
        return toolsGallery.getHeight();
    }

    public int getMagicGalleryHeight() {
        return toolsGallery.getHeight();
    }

    public void hideFilterBar() {
        filterBarLayout.setVisibility(View.INVISIBLE);
    }

    public void hideMagicBar() {
        magicBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Set when a suggestion is applied or fetched successfully, and cleared by a manual pick, a
     * failed request, or a locally found applyFilterById.
     */
    public boolean isIntelligenceFilterApplied() {
        return intelligenceFilterApplied;
    }
}
