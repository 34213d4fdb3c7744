/*
 * Drives the camera screen's filter and beauty panel. A tab bar switches between a horizontal
 * filter gallery and a six-level radio group for whitening, buffing, face slimming and eye
 * enlarging; those levels are loaded from and saved to preferences and applied as tools on the
 * CameraProcessExt taken from the callback. Filters are shown through one SwitchRender that holds
 * the current render and a neighbouring one. Horizontal swipes passed to onGestureTouchEvent move
 * the split between them, and an animation that reaches an edge can advance mCurrentFilterIndex
 * and the gallery selection. capture grabs the processed frame, with a torch pause when the flash
 * is on, crops it to 16:9, scales it and hands it to the caller on the UI thread.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FiltersDataManager;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.CameraProcessExt;
import com.sina.weibocamera.camerakit.process.filters.filter.BuffingTool;
import com.sina.weibocamera.camerakit.process.filters.filter.EnlargeEyeTool;
import com.sina.weibocamera.camerakit.process.filters.filter.SlimFaceTool;
import com.sina.weibocamera.camerakit.process.filters.filter.WhiteningTool;
import com.sina.weibocamera.camerakit.ui.adapter.CameraFiltersAdapter;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Its fields are shared without synchronization between click listeners, gesture callbacks,
 * animator updates and the capture path.
 */
public class CameraFilterBeautyHelper {

    /**
     * Swipe direction for the current touch. MOVE_INIT means no direction has been picked yet.
     * MOVE_LEFT is a finger moving left, toward the next filter. MOVE_RIGHT is a finger moving
     * right, toward the previous one.
     */
    private static final int MOVE_INIT = -1;
    private static final int MOVE_LEFT = 0;
    private static final int MOVE_RIGHT = 1;

    /**
     * Tab ids stored in mCurrentTab. They are only compared in switches and are never mapped to
     * view ids.
     */
    private static final int TAB_FILTER = 10000;
    private static final int TAB_WHITE = 10001;
    private static final int TAB_BUFFING = 10002;
    private static final int TAB_FACE = 10003;
    private static final int TAB_EYE = 10004;

    /**
     * Levels run from 0 to 5, matching radio buttons level_0..level_5, and 0 cancels the tool.
     * Face shape starts at 2, buffing and eye at 3, whitening at 0; init replaces each with its
     * saved preference.
     */
    private static final int DEFAULT_LEVEL = 2;
    /**
     * Preference keys that useBeauty writes and init reads back.
     */
    public static final String KEY_CAMERA_WHITE_LEVEL = "key_white_level";
    public static final String KEY_CAMERA_BUFFING_LEVEL = "key_camera_buffing_level";
    public static final String KEY_CAMERA_FACE_LEVEL = "key_camera_face_level";
    public static final String KEY_CAMERA_EYE_LEVEL = "key_camera_eye_level";

    /**
     * Runs for 1250 ms only to time the filter name label: its listener shows the label at start
     * and hides it at end.
     */
    private AlphaAnimation mShowAnimation = new AlphaAnimation(0.9f, 1.0f);
    /**
     * Posts the offline-filter toast and delays the capture by the torch wait.
     */
    private SafeHandler mHandler = new SafeHandler();

    private Activity mActivity;

    //顶部多tab
    private TextView mFilterTab;
    /**
     * Tab views; clearTabSelectState marks exactly one of them selected, the one matching
     * mCurrentTab.
     */
    private TextView mWhiteTab;
    private TextView mBuffingTab;
    private TextView mShapeFaceTab;
    private TextView mEyeTab;
    private RadioGroup mBeautifyGroup;

    /**
     * Receives filters and beauty tools, and supplies the render view, the output bitmap and the
     * filter in use.
     */
    private CameraProcessExt mProcessing;
    /**
     * Created by the first useFilter(int) call that finds two different renders, and reused
     * afterwards. Its split position runs from 0 to screen width. At screen width the first render
     * given to setRenders fills the view; at 0 the second one does.
     */
    private SwitchRender mSwitchRender;
    private GestureDetector mGesture;
    private RecyclerView mRecyclerView;
    private CameraFiltersAdapter mFiltersAdapter;
    private TextView mCurrentFilterName;
    private View mToolRootView;
    /**
     * Position of the on-screen filter in ToolFilterManager's camera filter list. Swipes wrap it
     * around at both ends.
     */
    private int mCurrentFilterIndex;
    private ICameraFilterCallBack mCallBack;

    /**
     * Levels as currently applied. useBeauty compares its arguments against these to find which
     * one changed.
     */
    private int mWhiteLevel = 0;
    private int mBuffingLevel = DEFAULT_LEVEL + 1;
    private int mEyeLevel = DEFAULT_LEVEL + 1;
    private int mShapeFaceLevel = DEFAULT_LEVEL;
    /**
     * Decides which level the radio group shows and which tool a check changes.
     */
    private int mCurrentTab = TAB_FILTER;

    // 滑动相关变量
    private float mCurrentX;
    /**
     * mCurrentX is the split position in pixels. A left swipe starts it at screen width and lowers
     * it; a right swipe starts it at 0 and raises it. mTouchDownX is the x of the last down event,
     * and mIsFling records whether the detector saw a fling in this touch.
     */
    private float mTouchDownX;
    private int mMoveOrientation = MOVE_INIT;
    private boolean mIsFling;

    /**
     * The callback is asked for the pipeline before init runs, so it must already be able to
     * supply one. init looks up views in the activity, so its layout must already be set.
     */
    public CameraFilterBeautyHelper(Activity activity, ICameraFilterCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
        mProcessing = mCallBack.getCameraFastImageProcessing();
        init();
    }

    /**
     * Checks the radio button for the active tab's level. On the filter tab the level stays
     * DEFAULT_LEVEL, so level_2 is checked. Values outside 0..5 leave the group as it is. A check
     * here can reach the group listener, but useBeauty then finds no changed level and does
     * nothing.
     */
    private void changeBeautyToolSelect() {
        int currentLevel = DEFAULT_LEVEL;
        switch (mCurrentTab) {
            case TAB_WHITE:
                currentLevel = mWhiteLevel;
                break;

            case TAB_BUFFING:
                currentLevel = mBuffingLevel;
                break;

            case TAB_FACE:
                currentLevel = mShapeFaceLevel;
                break;

            case TAB_EYE:
                currentLevel = mEyeLevel;
                break;

            default:
                break;
        }
        switch (currentLevel) {
            case 0:
                mBeautifyGroup.check(R.id.level_0);
                break;
            case 1:
                mBeautifyGroup.check(R.id.level_1);
                break;
            case 2:
                mBeautifyGroup.check(R.id.level_2);
                break;
            case 3:
                mBeautifyGroup.check(R.id.level_3);
                break;
            case 4:
                mBeautifyGroup.check(R.id.level_4);
                break;
            case 5:
                mBeautifyGroup.check(R.id.level_5);
                break;
        }
    }

    /**
     * Animates the split from mCurrentX to screen width in 250 ms, which shows the first render
     * fully. On the final frame, a right swipe makes the previous filter current: index 0 in a
     * 10-item list wraps to 9. A left swipe instead snaps back and keeps the index.
     */
    private void changeToLeft() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) mCurrentX, ScreenUtil.getScreenWidth());
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mSwitchRender.adjust(value, 0, ScreenUtil.getScreenWidth());
            if (value == ScreenUtil.getScreenWidth()) {
                if (mMoveOrientation == MOVE_RIGHT) {
                    List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
                    mCurrentFilterIndex--;
                    if (mCurrentFilterIndex < 0) {
                        mCurrentFilterIndex = list.size() - 1;
                    }
                    FilterExt filter = list.get(mCurrentFilterIndex);
                    showCurrentFilterName(filter.getName());
                    mFiltersAdapter.setSelectPosition(mCurrentFilterIndex);
                }
            }
            mCurrentX = value;
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    /**
     * Animates the split to 0, which shows the second render fully. On the final frame, a left
     * swipe moves to the next filter, wrapping from the last index to 0. A right swipe snaps back
     * and keeps the index.
     */
    private void changeToRight() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) mCurrentX, 0);
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mSwitchRender.adjust(value, 0, ScreenUtil.getScreenWidth());
            if (value == 0) {
                if (mMoveOrientation == MOVE_LEFT) {
                    List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
                    mCurrentFilterIndex++;
                    if (mCurrentFilterIndex >= list.size()) {
                        mCurrentFilterIndex = 0;
                    }
                    FilterExt filter = list.get(mCurrentFilterIndex);
                    showCurrentFilterName(filter.getName());
                    mFiltersAdapter.setSelectPosition(mCurrentFilterIndex);
                }
            }
            mCurrentX = value;
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    /**
     * Clears all five tabs and then selects the one for mCurrentTab. It also swaps visibility: the
     * filter tab shows the gallery, and any beauty tab shows the level group.
     */
    private void clearTabSelectState() {
        mFilterTab.setSelected(false);
        mWhiteTab.setSelected(false);
        mBuffingTab.setSelected(false);
        mShapeFaceTab.setSelected(false);
        mEyeTab.setSelected(false);

        switch (mCurrentTab) {
            case TAB_FILTER:
                mFilterTab.setSelected(true);
                mBeautifyGroup.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;

            case TAB_WHITE:
                mWhiteTab.setSelected(true);
                mRecyclerView.setVisibility(View.GONE);
                mBeautifyGroup.setVisibility(View.VISIBLE);
                break;

            case TAB_BUFFING:
                mBuffingTab.setSelected(true);
                mRecyclerView.setVisibility(View.GONE);
                mBeautifyGroup.setVisibility(View.VISIBLE);
                break;

            case TAB_FACE:
                mShapeFaceTab.setSelected(true);
                mRecyclerView.setVisibility(View.GONE);
                mBeautifyGroup.setVisibility(View.VISIBLE);
                break;

            case TAB_EYE:
                mEyeTab.setSelected(true);
                mRecyclerView.setVisibility(View.GONE);
                mBeautifyGroup.setVisibility(View.VISIBLE);
                break;


            default:
                break;
        }
    }

    /**
     * The caller gets the processed bitmap as original and a mutable ARGB_8888 copy of it as
     * preview.
     */
    private void createImage(Bitmap bitmap, int rotationDegree,final IOnCaptureCallback captureCallback) {
        Bitmap original = bitmap;
        Bitmap preView = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        captureCallback.onCaptureSuccess(original, preView, rotationDegree);
    }

    /**
     * Any index whose render is null, or is a NormalRender not in STATE_COMPLETE, shows the first
     * filter's render instead. The index must be inside the list, since list.get throws otherwise.
     */
    private BasicRender getValidRender(int index) {
        List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
        FilterExt filter = list.get(index);
        BasicRender render = filter.getAdjuster().getRender();
        if (render == null || (render instanceof FiltersDataManager.NormalRender && ((FiltersDataManager.NormalRender) render).getState() != FiltersDataManager.NormalRender.STATE_COMPLETE)) {
            render = list.get(0).getAdjuster().getRender();
        }
        return render;
    }

    /**
     * Loads the saved levels but does not apply them to the pipeline; useDefaultLevel does that.
     */
    private void init() {
        //初始化default level
        mWhiteLevel = PreferenceUtil.getInt(KEY_CAMERA_WHITE_LEVEL, mWhiteLevel);
        mBuffingLevel = PreferenceUtil.getInt(KEY_CAMERA_BUFFING_LEVEL, mBuffingLevel);
        mShapeFaceLevel = PreferenceUtil.getInt(KEY_CAMERA_FACE_LEVEL, mShapeFaceLevel);
        mEyeLevel = PreferenceUtil.getInt(KEY_CAMERA_EYE_LEVEL, mEyeLevel);

        mToolRootView = mActivity.findViewById(R.id.camera_beauty_tool);
        // Returning true consumes every touch on the panel root, so taps on its empty space are
        // not handled further.
        mToolRootView.setOnTouchListener((v, event) -> true);

        mCurrentFilterName = (TextView) mActivity.findViewById(R.id.current_filter_name);
        // Returning false leaves touches on the name label unhandled by it.
        mCurrentFilterName.setOnTouchListener((v, event) -> false);

        mRecyclerView = (RecyclerView) mActivity.findViewById(R.id.filter_gallery);
        LinearLayoutManager layout = new LinearLayoutManager(mActivity);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setFocusable(false);
        // The adapter gets 3/16 of the display width; on a 1080 px display that is 202.5.
        float width = mActivity.getResources().getDisplayMetrics().widthPixels;
        // A gallery tap clears the item's new tag, then selects the filter by id at level 100 with
        // the name shown. It goes through the public useFilter, so the id checks and the download
        // fallback apply.
        mFiltersAdapter = new CameraFiltersAdapter((view, position, data) -> {
            List<FilterExt> filters = ToolFilterManager.getInstance().getCameraFilters();
            FilterExt filter = filters.get(position);
            ToolFilterManager.getInstance().saveHideFilterNewTag(filter);
            useFilter(filter.getId(), 100, true);
        }, width * 3.0f / 16.0f);
        mRecyclerView.setAdapter(mFiltersAdapter);

        //初始化tab
        mFilterTab = (TextView) mActivity.findViewById(R.id.filter_btn);
        mWhiteTab = (TextView) mActivity.findViewById(R.id.white_btn);
        mBuffingTab = (TextView) mActivity.findViewById(R.id.buffing_btn);
        mShapeFaceTab = (TextView) mActivity.findViewById(R.id.shape_face_btn);
        mEyeTab = (TextView) mActivity.findViewById(R.id.eye_btn);
        mBeautifyGroup = (RadioGroup) mActivity.findViewById(R.id.beauty_level_group);
        // Maps the checked id to 0..5, using DEFAULT_LEVEL for an unknown id. The new value
        // replaces the active tab's level while the other three are passed unchanged. On the
        // filter tab nothing is applied.
        mBeautifyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            if (radioButton.isChecked()) {
                int currentLevel = DEFAULT_LEVEL;
                if (checkedId == R.id.level_0) {
                    currentLevel = 0;
                } else if (checkedId == R.id.level_1) {
                    currentLevel = 1;
                } else if (checkedId == R.id.level_2) {
                    currentLevel = 2;
                } else if (checkedId == R.id.level_3) {
                    currentLevel = 3;
                } else if (checkedId == R.id.level_4) {
                    currentLevel = 4;
                } else if (checkedId == R.id.level_5) {
                    currentLevel = 5;
                }
                switch (mCurrentTab) {
                    case TAB_WHITE:
                        useBeauty(currentLevel, mBuffingLevel, mShapeFaceLevel, mEyeLevel);
                        break;

                    case TAB_BUFFING:
                        useBeauty(mWhiteLevel, currentLevel, mShapeFaceLevel, mEyeLevel);
                        break;

                    case TAB_FACE:
                        useBeauty(mWhiteLevel, mBuffingLevel, currentLevel, mEyeLevel);
                        break;

                    case TAB_EYE:
                        useBeauty(mWhiteLevel, mBuffingLevel, mShapeFaceLevel, currentLevel);
                        break;

                    default:
                        break;
                }
            }
        });

        // Each tab click sets mCurrentTab first, because clearTabSelectState and
        // changeBeautyToolSelect both read it, and each records a statistics event. The filter tab
        // skips changeBeautyToolSelect because the level group is hidden there.
        mFilterTab.setOnClickListener(v -> {
            mCurrentTab = TAB_FILTER;
            clearTabSelectState();
            StatisticsManager.onEvent(mActivity, "1124");
        });

        mWhiteTab.setOnClickListener(v -> {
            mCurrentTab = TAB_WHITE;
            clearTabSelectState();
            changeBeautyToolSelect();
            StatisticsManager.onEvent(mActivity, "862");
        });

        mBuffingTab.setOnClickListener(v -> {
            mCurrentTab = TAB_BUFFING;
            clearTabSelectState();
            changeBeautyToolSelect();
            StatisticsManager.onEvent(mActivity, "863");
        });

        mShapeFaceTab.setOnClickListener(v -> {
            mCurrentTab = TAB_FACE;
            clearTabSelectState();
            changeBeautyToolSelect();
            StatisticsManager.onEvent(mActivity, "865");
        });

        mEyeTab.setOnClickListener(v -> {
            mCurrentTab = TAB_EYE;
            clearTabSelectState();
            changeBeautyToolSelect();
            StatisticsManager.onEvent(mActivity, "866");
        });

        // Fed by onGestureTouchEvent; GestureListener writes the swipe state fields.
        mGesture = new GestureDetector(mActivity, new GestureListener());
    }

    /**
     * Only a NormalFilter or an InternalFilter that reports itself offline returns true; every
     * other type returns false.
     */
    private boolean isFilterOffline(Filter filter) {
        if (filter instanceof FiltersDataManager.NormalFilter) {
            if (((FiltersDataManager.NormalFilter) filter).isOffline()) {
                return true;
            }
        }
        if (filter instanceof FiltersDataManager.InternalFilter) {
            if (((FiltersDataManager.InternalFilter) filter).isOffline()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crops a bottom-anchored 16:9 region one short side wide, then scales it up to at least
     * 750x1333. For 1080x2340 the crop height is 1920 and its top is 420, and 1080x1920 keeps its
     * size. For 720x1280 the crop is the whole image, scaled to 750x1333. The longer side must be
     * at least round(min*16/9), or createBitmap throws.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleNum) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        int min = Math.min(width, height);

        // 按16:9裁剪后再缩放
        bitmap = Bitmap.createBitmap(bitmap, 0, max - Math.round(min * 16.0f / 9.0f), min, Math.round(min * 16.0f / 9.0f));
        int targetWidth = Math.max(750, min);
        int targetHeight = Math.max(1333, Math.round(min * 16.0f / 9.0f));
        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        return bitmap;
    }

    /**
     * Each level that differs from its stored value is saved, applied to its tool, and shown in
     * the group. Calls from the group listener change at most one level.
     */
    private void useBeauty(int whiteLevel, int buffingLevel, int shapeFaceLevel, int eyeLevel) {
        //保存美颜参数
        if (mWhiteLevel != whiteLevel) {
            mWhiteLevel = whiteLevel;
            PreferenceUtil.setInt(KEY_CAMERA_WHITE_LEVEL, mWhiteLevel);
            useWhite();
            changeBeautyToolSelect();
        }
        if (mBuffingLevel != buffingLevel) {
            mBuffingLevel = buffingLevel;
            PreferenceUtil.setInt(KEY_CAMERA_BUFFING_LEVEL, mBuffingLevel);
            useBuffing();
            changeBeautyToolSelect();
        }
        if (mShapeFaceLevel != shapeFaceLevel) {
            mShapeFaceLevel = shapeFaceLevel;
            PreferenceUtil.setInt(KEY_CAMERA_FACE_LEVEL, mShapeFaceLevel);
            useShapeFace();
            changeBeautyToolSelect();
        }
        if (mEyeLevel != eyeLevel) {
            mEyeLevel = eyeLevel;
            PreferenceUtil.setInt(KEY_CAMERA_EYE_LEVEL, mEyeLevel);
            useEye();
            changeBeautyToolSelect();
        }
    }

    /**
     * A nonzero level sets the buffing tool's adjuster and adds the tool to the pipeline; 0
     * removes the tool.
     */
    private void useBuffing() {
        ToolFilterManager manager = ToolFilterManager.getInstance();
        BuffingTool tool = manager.getCameraBuffingTool();
        if (mBuffingLevel != 0) {
            tool.getAdjuster().adjust(mBuffingLevel);
            mProcessing.useTool(tool);
        } else {
            mProcessing.cancelTool(tool);
        }
    }

    /**
     * Same pattern for eye enlarging: a nonzero level adjusts and uses the tool, 0 cancels it.
     */
    private void useEye() {
        ToolFilterManager manager = ToolFilterManager.getInstance();
        EnlargeEyeTool tool = manager.getCameraEnlargeEyeTool();
        if (mEyeLevel != 0) {
            tool.getAdjuster().adjust(mEyeLevel);
            mProcessing.useTool(tool);
        } else {
            mProcessing.cancelTool(tool);
        }
    }

    /**
     * Loads the pair formed by the filter at index and the next one, wrapping the last to 0, so a
     * left swipe starts from a ready pair. If both resolve to the same render, nothing changes,
     * including the gallery selection.
     */
    private void useFilter(int index) {
        List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
        BasicRender currentRender = getValidRender(index);
        BasicRender nextRender = getValidRender(index + 1 > list.size() - 1 ? 0 : index + 1);

        if (currentRender != nextRender) {
            /**
             * 切换render内部实现切换渲染和边界调整
             */
            if (mSwitchRender == null) {
                // The first time, the switch render is wrapped in an adjuster from 0 to screen
                // width, starting at width so the current filter fills the view, and installed as
                // the pipeline's filter.
                FilterExt filterExt = new FilterExt();
                mSwitchRender = new SwitchRender();
                mSwitchRender.setRenders(currentRender, nextRender);
                Adjuster adjuster = new Adjuster(mSwitchRender);
                adjuster.setStart(0);
                adjuster.setEnd(ScreenUtil.getScreenWidth());
                adjuster.setInitProgress(ScreenUtil.getScreenWidth());
                filterExt.setAdjuster(adjuster);
                mProcessing.useFilter(filterExt);
            } else {
                // 异步删除
                final ArrayList renders = mSwitchRender.setRenders(currentRender, nextRender);
                if (renders != null) {
                    mProcessing.getRenderView().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<BasicRender> iterator = renders.iterator();
                            while (iterator.hasNext()) {
                                BasicRender next = iterator.next();
                                next.destroy();
                            }
                        }
                    });
                }
            }
            mFiltersAdapter.setSelectPosition(index);
        }
    }

    /**
     * Stores the filter's list position first, because the final useFilter(int) reads
     * mCurrentFilterIndex. A negative level skips the adjust. The name label and the currentFilter
     * callback fire only when toast is true.
     */
    private void useFilter(FilterExt filterExt, int level, boolean toast) {
        List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
        mCurrentFilterIndex = list.indexOf(filterExt);
        if (level >= 0) {
            filterExt.getAdjuster().adjust(level);
        }
        if (toast) {
            showCurrentFilterName(filterExt.getName());
            //回调当前滤镜id
            mCallBack.currentFilter(filterExt.getId());
        }
        //尝试使用滤镜
        filterExt.startTool();
        // The offline check covers every filter except OriginalFilter, and the toast is posted
        // through the handler.
        if (!(filterExt instanceof FiltersDataManager.OriginalFilter)) {
            if (isFilterOffline(filterExt)) {
                mHandler.post(() -> ToastUtils.showToast(R.string.filter_undercarriage));
            }
        }
        useFilter(mCurrentFilterIndex);
    }

    /**
     * Same pattern for face slimming: a nonzero level adjusts and uses the tool, 0 cancels it.
     */
    private void useShapeFace() {
        ToolFilterManager manager = ToolFilterManager.getInstance();
        SlimFaceTool tool = manager.getCameraSlimFaceTool();
        if (mShapeFaceLevel != 0) {
            tool.getAdjuster().adjust(mShapeFaceLevel);
            mProcessing.useTool(tool);
        } else {
            mProcessing.cancelTool(tool);
        }
    }

    /**
     * Same pattern for whitening: a nonzero level adjusts and uses the tool, 0 cancels it.
     */
    private void useWhite() {
        ToolFilterManager manager = ToolFilterManager.getInstance();
        WhiteningTool tool = manager.getCameraWhiteningTool();
        if (mWhiteLevel != 0) {
            tool.getAdjuster().adjust(mWhiteLevel);
            mProcessing.useTool(tool);
        } else {
            mProcessing.cancelTool(tool);
        }
    }

    /**
     * When flash is FLASH_MODE_ON, the torch is lit and the grab waits 300 ms; otherwise it starts
     * at once. After the bitmap arrives, the torch is set back to FLASH_MODE_ON on the UI thread.
     * Errors from setParameters are only printed, so the capture still proceeds.
     */
    public void capture(Camera camera, final Camera.Parameters parameters, String flash, final int rotationDegree, float scaleNum, final boolean isFrontCamera, final IOnCaptureCallback callback) {
        long delayTime = 0;
        if (Camera.Parameters.FLASH_MODE_ON.equals(flash)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            delayTime = 300;
        }
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.postDelayed(() -> {
            Camera.Size previewSize = parameters.getPreviewSize();
            // Preview height is passed before width. Cropping and scaling run on whatever thread
            // delivers the bitmap; only createImage is moved to the UI thread.
            mProcessing.getOutputBitmap(bitmap -> {
                mActivity.runOnUiThread(() -> {
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        try {
                            camera.setParameters(parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, scaleNum);
                    if (bitmap != null) {
                        Bitmap finalBitmap = bitmap;
                        mActivity.runOnUiThread(() -> {
                            createImage(finalBitmap, rotationDegree,callback);
                        });
                    }
                }
            }, previewSize.height, previewSize.width, isFrontCamera);
        }, delayTime);
    }

    public int getCurrentFilterIndex() {
        return mCurrentFilterIndex;
    }

    public int getWhiteLevel() {
        return mWhiteLevel;
    }

    public int getBuffingLevel() {
        return mBuffingLevel;
    }

    public int getShapeFaceLevel() {
        return mShapeFaceLevel;
    }

    public int getEyeLevel() {
        return mEyeLevel;
    }

    /**
     * True while the panel root is visible.
     */
    public boolean isShowFilterBarLayout() {
        return mToolRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts on ACTION_UP only when the detector did not consume it. After a fling, a right swipe
     * animates to width and any other direction to 0. Without a fling, the split snaps to the
     * nearer side. With width 1080 and x at 600, changeToLeft runs: a right swipe that started at
     * 0 commits to the previous filter, while a left swipe that started at 1080 snaps back. A
     * plain tap leaves MOVE_INIT and nothing animates.
     */
    public void onGestureTouchEvent(MotionEvent event) {
        if (!mGesture.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            if (mIsFling) {
                if (mMoveOrientation == MOVE_RIGHT) {
                    //手指向右滑
                    changeToLeft();
                } else {
                    //手指向左滑
                    changeToRight();
                }
            } else {
                if (mMoveOrientation != MOVE_INIT) {
                    if (mCurrentX > ScreenUtil.getScreenWidth() / 2) {
                        changeToLeft();
                    } else {
                        changeToRight();
                    }
                }
            }
        }
    }

    /**
     * Cancels any running fade before restarting it, so repeated calls restart the 1250 ms
     * display. The listener is set again on each call.
     */
    public void showCurrentFilterName(String fileterName) {
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
            mShowAnimation.setDuration(1250);
            mShowAnimation.setFillAfter(false);
            mShowAnimation.setRepeatMode(Animation.REVERSE);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mCurrentFilterName.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCurrentFilterName.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mCurrentFilterName.setText(fileterName);
        mCurrentFilterName.startAnimation(mShowAnimation);
    }

    /**
     * Showing the panel scrolls the gallery to the filter in use, or to 0 when there is none.
     * clearTabSelectState runs last, so if a beauty tab was active the level group replaces the
     * gallery again.
     */
    public void showFilterBarLayout(boolean isShow) {
        if (isShow) {
            mToolRootView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mBeautifyGroup.setVisibility(View.GONE);
            if (mProcessing.getUsedFilter() != null) {
                List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
                int index = list.indexOf(mProcessing.getUsedFilter());
                mRecyclerView.scrollToPosition(index);
            } else {
                mRecyclerView.scrollToPosition(0);
            }
            clearTabSelectState();
        } else {
            mToolRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies all four stored levels to the pipeline, syncs the group, and loads the first
     * filter's render pair. This can be the first place the switch render is created.
     */
    public void useDefaultLevel() {
        useWhite();
        useEye();
        useBuffing();
        useShapeFace();
        changeBeautyToolSelect();
        useFilter(0);
    }

    /**
     * Ids of -1 and ids of 1000000 or more are ignored completely: no event is recorded and
     * nothing changes. A filter missing from the list is requested by id. A null result falls back
     * to index 0 and its render pair without showing a name or calling back.
     */
    public void useFilter(int id, int level, boolean toast) {
        if (id != -1 && id < 1000000) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("filterID", id + "");
            StatisticsManager.onEvent(mActivity, "1124", hashMap);

            FilterExt filterExt = ToolFilterManager.getInstance().getCameraFilter(id);
            if (filterExt == null) {
                //下载滤镜
                FiltersDataManager.getInstance().requestFilterById(id, fetchedFilter -> {
                    if (fetchedFilter != null) {
                        useFilter(fetchedFilter, level, toast);
                    } else {
                        mCurrentFilterIndex = 0;
                        useFilter(0);
                    }
                }, true);
            } else {
                useFilter(filterExt, level, toast);
            }
        }
    }

    /**
     * getCameraFastImageProcessing is called once, in the constructor. currentFilter runs only
     * when a filter is chosen with toast set to true.
     */
    public interface ICameraFilterCallBack {

        CameraProcessExt getCameraFastImageProcessing();

        /**
         * 回调拍照时使用滤镜id
         *
         * @param filterId
         */
        void currentFilter(int filterId);
    }

    /**
     * Non-static, so it writes the helper's swipe fields directly.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Each new touch clears the direction, the start x and the fling flag.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mMoveOrientation = MOVE_INIT;
            mTouchDownX = e.getX();
            mIsFling = false;
            return super.onDown(e);
        }

        /**
         * Velocity is in pixels per second. Only speeds beyond 2000 either way override the
         * direction, but any fling sets mIsFling, so the release commits in whichever direction is
         * stored.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mIsFling = true;
            if (velocityX > 2000) {
                mMoveOrientation = MOVE_RIGHT;
            } else if (velocityX < -2000) {
                mMoveOrientation = MOVE_LEFT;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * The first scroll of a touch picks the direction from the sign of the offset since down.
         * It then loads the render pair: current and next with the split at width, or previous and
         * current with the split at 0. Indices wrap at both ends, and the replaced renders are
         * destroyed on the render view.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mMoveOrientation == MOVE_INIT) {
                BasicRender previousRender = null;
                BasicRender currentRender = null;
                List<FilterExt> list = ToolFilterManager.getInstance().getCameraFilters();
                if (e2.getX() - mTouchDownX < 0) {
                    mMoveOrientation = MOVE_LEFT;
                    int index = mCurrentFilterIndex + 1;
                    index = index > list.size() - 1 ? 0 : index;
                    previousRender = getValidRender(mCurrentFilterIndex);
                    currentRender = getValidRender(index);
                    mCurrentX = ScreenUtil.getScreenWidth();
                } else {
                    mMoveOrientation = MOVE_RIGHT;
                    int index = mCurrentFilterIndex - 1;
                    index = index < 0 ? list.size() - 1 : index;
                    previousRender = getValidRender(index);
                    currentRender = getValidRender(mCurrentFilterIndex);
                    mCurrentX = 0;
                }
                final ArrayList renders = mSwitchRender.setRenders(previousRender, currentRender);
                mProcessing.getRenderView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // 异步删除
                        if (renders != null) {
                            Iterator<BasicRender> iterator = renders.iterator();
                            while (iterator.hasNext()) {
                                BasicRender next = iterator.next();
                                next.destroy();
                            }
                        }
                    }
                });
            }
            // distanceX is the last x minus the new x, so moving the finger left lowers the split.
            // With width 1080, a 100 px left move takes it to 980.
            mCurrentX = mCurrentX - distanceX;
            mSwitchRender.adjust((int) mCurrentX, 0, ScreenUtil.getScreenWidth());
            mProcessing.requestRender();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Called on the UI thread from createImage once a capture has been cropped and scaled.
     */
    public interface IOnCaptureCallback {
        void onCaptureSuccess(Bitmap original, Bitmap preview, int orientation);
    }
}
