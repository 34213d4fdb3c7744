/*
 * Runs an image-editing session on a FastImageProcessingView. It owns a rendering pipeline, an
 * image input fed from a bitmap, and a chain of filters taken from the adjusters of the active
 * tools, in list order. Each change to tools, filters, magic effects or haze settings ends in
 * refreshGroupFilter. That method pauses the pipeline, picks the source bitmap (original, dehazed,
 * enhanced or both), pushes the beauty and face levels, swaps in a newly built chain and resumes
 * rendering. loadImage must run before most other methods, since they use mInput, and rendering
 * starts only once its bitmap-loaded callback fires. While a finger is down on the view, the
 * unprocessed image is shown.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sensetime.stmobile.STImageFilterNative;
import com.sensetime.stmobile.STImageTrackNative;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.MultiInputFilter;
import com.weibo.fastimageprocessing.input.ImageResourceInput;
import com.weibo.fastimageprocessing.output.BitmapOutput;
import com.weibo.fastimageprocessing.output.ScreenEndpoint;
import com.weibo.fastimageprocessing.tools.DehazeTool;
import com.weibo.fastimageprocessing.tools.EnhanceTool;
import com.weibo.fastimageprocessing.tools.ScribbleTool;
import com.weibo.fastimageprocessing.tools.ShiftShaftTool;
import com.weibo.fastimageprocessing.tools.Tool;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ScribbleAdjuster;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;
import com.weibo.fastimageprocessing.tools.magic.Magic;
import com.weibo.fastimageprocessing.tools.magic.Original;
import com.weibo.fastimageprocessing.util.SenseTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FastImageProcess {

    /**
     * Head of the current chain. The input targets it and it targets the screen endpoint; it is
     * null when no used tool supplies a filter.
     */
    private BasicFilter mGroupFilter;
    /**
     * Current Filter tool, also held in mUsedTools, kept so setFilterToGroup can take the previous
     * one out of the list.
     */
    private Filter mUsedFilter;
    /**
     * Current Magic tool, also held in mUsedTools, kept so setMagicToGroup can take the previous
     * one out of the list.
     */
    private Magic mUsedMagic;
    /**
     * Order here is the order of filters in the chain. A scribble tool of type 0 is placed at
     * index 0; while a scribble tool heads a list of two or more, new entries go in before the
     * last entry.
     */
    private List<Tool> mUsedTools = new ArrayList<>();

    private Context mContext;
    private FastImageProcessingView mImageProcessingView;
    private FastImageProcessingPipeline mImageProcessingPipeline;
    private ScreenEndpoint mScreenEndpoint;
    private ImageResourceInput mInput;
    private Bitmap mOriginalBitmap;

    /**
     * Lazily computed results of dehaze, enhance and both on mOriginalBitmap. A null or recycled
     * cache counts as absent and is recomputed.
     */
    private Bitmap mDehazeBitmapCache;
    private Bitmap mEnhanzeBitmapCache;
    private Bitmap mDehazeAndEnhanzeBitmapCache;

    /**
     * When true, ACTION_DOWN on the view shows the unprocessed image and ACTION_UP or
     * ACTION_CANCEL restores the chain.
     */
    private boolean mIsTouchToShowOriginal = true;
    private boolean mUseDehaze;
    private boolean mUseEnhanze;
    /**
     * Levels pushed to the input on every refresh. disableGroupFilter sends 0 without changing
     * these, so the next refresh restores them.
     */
    private int mBeautyLevel = 0, mFaceLevel = 0;

    /**
     * Brings background dehaze and enhance work back to the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * No-op default for the extra listener; the wrapper in the constructor ignores its return
     * value.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    public FastImageProcess(Context context, FastImageProcessingView imageProcessingView) {

        mContext = context;
        mImageProcessingView = imageProcessingView;
        // Every event goes to mOnTouchListener first. Returning true on ACTION_DOWN claims the
        // gesture, so the view also gets the later UP or CANCEL that rebuilds the chain.
        mImageProcessingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnTouchListener != null) {
                    mOnTouchListener.onTouch(v, event);
                }
                if (mIsTouchToShowOriginal) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            disableGroupFilter();
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            refreshGroupFilter();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Created once and shared with the view; every input, filter and endpoint later attaches
        // to this pipeline.
        mImageProcessingPipeline = new FastImageProcessingPipeline();
        mImageProcessingView.setPipeline(mImageProcessingPipeline);
    }

    /**
     * Adapter filters of tools that have no adjuster, or whose adjuster has no filter, are
     * skipped. No filters gives null, one gives that filter alone, and two or more are linked in
     * list order inside a GroupFilter whose terminal filter targets the group. Example: A, B, C
     * wire A to B to C to group, with A as initial and C as terminal.
     */
    private BasicFilter createGroupFilter(int width, int height) {
        List<BasicFilter> filterList = new ArrayList<>();
        for (Tool tool : mUsedTools) {
            Adjuster adjuster = tool.getAdjuster();
            if (adjuster != null) {
                BasicFilter filter = adjuster.getFilter();
                if (null == filter) {
                    continue;
                }
                // The same filter objects are reused on every rebuild, so the targets and
                // registered locations left from the previous chain are dropped and the filter is
                // reset before rewiring.
                filter.clearTargets();
                filter.reInitialize();
                if (filter instanceof MultiInputFilter) {
                    ((MultiInputFilter) filter).clearRegisteredFilterLocations();
                }
                filterList.add(filter);
            }
        }

        BasicFilter groupFilter;
        if (filterList.isEmpty()) {
            groupFilter = null;
        } else if (filterList.size() == 1) {
            groupFilter = filterList.get(0);
            // A lone filter is returned without a group wrapper and gets the pipeline's size
            // directly.
            groupFilter.setRenderSize(width, height);
        } else if (filterList.size() == 2) {
            GroupFilter group = new GroupFilter();
            BasicFilter filter1 = filterList.get(0);
            BasicFilter filter2 = filterList.get(1);
            filter1.addTarget(filter2);
            filter2.addTarget(group);
            group.registerInitialFilter(filter1);
            group.registerTerminalFilter(filter2);
            group.setRenderSize(width, height);
            groupFilter = group;
        } else {
            GroupFilter group = new GroupFilter();
            BasicFilter initialFilter = filterList.get(0);
            BasicFilter terminalFilter = filterList.get(filterList.size() - 1);
            group.registerInitialFilter(initialFilter);
            // The loop stops one short of the last filter because that one targets the group
            // instead. With four filters, i runs 0 to 2.
            for (int i = 0; i < filterList.size() - 1; i++) {
                BasicFilter filter = filterList.get(i);
                filter.addTarget(filterList.get(i + 1));
                group.registerFilter(filter);
            }
            terminalFilter.addTarget(group);
            group.registerTerminalFilter(terminalFilter);
            group.setRenderSize(width, height);
            groupFilter = group;
        }
        return groupFilter;
    }

    // Scales the bitmap up to even width and height when needed.
    private Bitmap fixBitmap(Bitmap bitmap) {
        // Null passes through, so setImageBitmap(Bitmap) can skip a null image.
        if (bitmap == null) {
            return null;
        } else {
            boolean needResize = false;
            int width = bitmap.getWidth();
            if (width % 2 != 0) {
                width++;
                needResize = true;
            }

            int height = bitmap.getHeight();
            if (height % 2 != 0) {
                height++;
                needResize = true;
            }

            // Example: 101x200 becomes a filtered 102x200 copy. When both sides are already even,
            // the caller's own bitmap object is returned.
            if (needResize) {
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        }
    }

    /**
     * Synchronized because it runs on worker threads from setUseDehaze and setUseEnhanze as well
     * as on the main thread from refreshGroupFilter. It does nothing when
     * SenseTimeUtil.isSupport() is false. Any Exception or Error is printed and swallowed, leaving
     * the input on its previous image.
     */
    private synchronized void setDehazeAndEnhanze(boolean isDehaze, boolean isEnhanze) {
        if (SenseTimeUtil.isSupport()) {
            try {
                if (isDehaze && isEnhanze) {
                    if (!isDehazeAndEnhanzeBitmapCache()) {
                        // The combined cache is enhance applied to the dehazed result, not to the
                        // original.
                        mDehazeAndEnhanzeBitmapCache = SenseTimeUtil.getEnhanceImage(SenseTimeUtil.getDehazeImage(mOriginalBitmap));
                    }
                    if (isDehazeAndEnhanzeBitmapCache() && mInput.getBitmap() != mDehazeAndEnhanzeBitmapCache) {
                        mInput.setImage(mDehazeAndEnhanzeBitmapCache);
                    }
                } else if (isDehaze) {
                    if (!isDehazeBitmapCache()) {
                        mDehazeBitmapCache = SenseTimeUtil.getDehazeImage(mOriginalBitmap);
                    }
                    // The cache is checked again so that a null or recycled result is never set as
                    // input. The identity test skips resetting the input to the bitmap it already
                    // holds.
                    if (isDehazeBitmapCache() && mInput.getBitmap() != mDehazeBitmapCache) {
                        mInput.setImage(mDehazeBitmapCache);
                    }
                } else if (isEnhanze) {
                    if (!isEnhanceBitmapCache()) {
                        mEnhanzeBitmapCache = SenseTimeUtil.getEnhanceImage(mOriginalBitmap);
                    }
                    if (isEnhanceBitmapCache() && mInput.getBitmap() != mEnhanzeBitmapCache) {
                        mInput.setImage(mEnhanzeBitmapCache);
                    }
                } else {
                    // With neither effect, the input goes back to the original, but only while
                    // that bitmap still exists and is not recycled.
                    if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled() && mInput.getBitmap() != mOriginalBitmap) {
                        mInput.setImage(mOriginalBitmap);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the input straight at a new ScreenEndpoint and registers it as the root renderer,
     * with rendering paused meanwhile. Any previous endpoint is detached and the input
     * unregistered first, so the input is never registered twice. The chain built by
     * refreshGroupFilter targets whichever endpoint is current when it runs.
     */
    private void startRender() {
        mImageProcessingPipeline.pauseRendering();
        if (mScreenEndpoint != null) {
            mInput.removeTarget(mScreenEndpoint);
            mImageProcessingPipeline.removeRootRenderer(mInput);
        }
        mScreenEndpoint = new ScreenEndpoint(mImageProcessingPipeline);
        mInput.addTarget(mScreenEndpoint);
        mImageProcessingPipeline.addRootRenderer(mInput);
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * A tool already in the list keeps its position, but the chain is still rebuilt. Example: with
     * [S, F, X] and S a scribble tool, adding T gives [S, F, T, X], so the last entry stays last.
     */
    public void addToolToGroup(Tool tool) {
        if (!mUsedTools.contains(tool)) {
            if (tool instanceof ScribbleTool) {
                if (((ScribbleTool) tool).getType() == 0) {
                    mUsedTools.add(0, tool);
                } else {
                    mUsedTools.add(tool);
                }
            } else if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                Tool removedTool = mUsedTools.remove(mUsedTools.size() - 1);
                mUsedTools.add(tool);
                mUsedTools.add(removedTool);
            } else {
                mUsedTools.add(tool);
            }
        }

        refreshGroupFilter();
    }

    /**
     * Unregisters the input so nothing is drawn; mInput itself is kept and can be registered again
     * by startRender.
     */
    public void clearBitmap() {
        mImageProcessingPipeline.pauseRendering();
        mImageProcessingPipeline.removeRootRenderer(mInput);
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * Drops the references only; the dehaze and enhance flags stay, so the next refresh recomputes
     * from mOriginalBitmap.
     */
    public void clearDehazeAndEnhanzeCache() {
        mDehazeBitmapCache = null;
        mEnhanzeBitmapCache = null;
        mDehazeAndEnhanzeBitmapCache = null;
    }

    /**
     * Resets the stored levels only; the input keeps its current GPU levels until the next refresh
     * or update call.
     */
    public void clearFace() {
        mFaceLevel = 0;
        mBeautyLevel = 0;
    }

    /**
     * Forgets the reference only; the tool stays in mUsedTools and in the chain.
     */
    public void clearFilter() {
        mUsedFilter = null;
    }

    /**
     * Forgets the reference only; the tool stays in mUsedTools and in the chain.
     */
    public void clearMagic() {
        mUsedMagic = null;
    }

    /**
     * Clears tools, flags and caches without rebuilding the chain. mUsedFilter and mUsedMagic are
     * left as they are.
     */
    public void clearTool() {
        mUseDehaze = false;
        mUseEnhanze = false;
        mUsedTools.clear();
        mDehazeBitmapCache = null;
        mEnhanzeBitmapCache = null;
        mDehazeAndEnhanzeBitmapCache = null;
    }

    /**
     * Shows the unprocessed image: the original bitmap, zero levels, and the chain detached from
     * the input and queued for destruction. Stored levels, flags and the tool list are untouched,
     * so refreshGroupFilter can restore the edited view.
     */
    public void disableGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        setDehazeAndEnhanze(false, false);
        if (mInput != null)  {
            mInput.updateGPUBeautyLevel(0);
            mInput.updateGPUFaceLevel(0);
        }
        if (mGroupFilter != null) {
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }

        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public int getFaceLevel() {
        return mFaceLevel;
    }

    public Bitmap getInputBitmap() {
        return mInput.getBitmap();
    }

    /**
     * When no chain exists, a Normal filter is installed so there is a terminal filter to capture
     * from. The BitmapOutput is sized to the original bitmap rather than the pipeline, then
     * attached at the end of the chain, and a frame is requested to produce it.
     */
    public void getOutputBitmap(final BitmapOutput.BitmapOutputCallback callback) {
        if (mGroupFilter == null) {
            setFilterToGroup(new Normal(mContext));
        }

        final BitmapOutput bitmapOutput = new BitmapOutput();
        bitmapOutput.setRenderSize(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
        bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(Bitmap bitmap) {
                // The output is one-shot: detach it once the bitmap is delivered.
                mGroupFilter.removeTarget(bitmapOutput);
                callback.bitmapCreated(bitmap);
            }
        });
        mGroupFilter.addTarget(bitmapOutput);
        mImageProcessingView.requestRender();
    }

    public View getProcessingView() {
        return mImageProcessingView;
    }

    public Filter getUsedFilter() {
        return mUsedFilter;
    }

    public Magic getUsedMagic() {
        return mUsedMagic;
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after
     * refreshGroupFilter.
     */
    public List<Tool> getUsedTools() {
        return mUsedTools;
    }

    /**
     * Sets the flags only; they take effect on the next refresh.
     */
    public void initHaze(boolean isDehaze, boolean isEnhanze) {
        mUseDehaze = isDehaze;
        mUseEnhanze = isEnhanze;
    }

    /**
     * Replaces the list in the given order, without the scribble ordering of addToolToGroup, and
     * leaves mUsedFilter and mUsedMagic unchanged.
     */
    public void initToolGroup(ArrayList<Tool> toolList) {
        mUsedTools.clear();
        mUsedTools.addAll(toolList);
        refreshGroupFilter();
    }

    public boolean isDehazeAndEnhanzeBitmapCache() {
        return mDehazeAndEnhanzeBitmapCache != null && !mDehazeAndEnhanzeBitmapCache.isRecycled();
    }

    public boolean isDehazeBitmapCache() {
        return mDehazeBitmapCache != null && !mDehazeBitmapCache.isRecycled();
    }

    public boolean isEnhanceBitmapCache() {
        return mEnhanzeBitmapCache != null && !mEnhanzeBitmapCache.isRecycled();
    }

    public boolean isIsTouchToShowOriginal() {
        return mIsTouchToShowOriginal;
    }

    /**
     * Tells whether a tool has a visible effect. Enhance and dehaze count whenever their flag is
     * on, even outside the list. Otherwise the tool must be listed and have an adjuster:
     * shift-shaft always counts, scribble counts when its mask is non-empty, and any other tool
     * counts when its progress is nonzero. Example: a listed tool at progress 0 gives false.
     */
    public boolean isToolUsed(Tool tool) {
        boolean isUsed = true;
        if (tool == null) {
            isUsed = false;
        } else if((mUseEnhanze && tool instanceof EnhanceTool) || (mUseDehaze && tool instanceof DehazeTool)) {
            isUsed = true;
        } else {
            Adjuster adjuster = tool.getAdjuster();
            if (!mUsedTools.contains(tool) || null == adjuster) {
                isUsed = false;
            } else if (tool instanceof ShiftShaftTool) {
                isUsed = true;
            } else if (tool instanceof ScribbleTool) {
                isUsed = !((ScribbleAdjuster)tool.getAdjuster()).isMaskEmpty();
            } else if (adjuster.getProgress() == 0) {
                isUsed = false;
            }
        }

        return isUsed;
    }

    public boolean isUseDehaze() {
        return mUseDehaze;
    }

    public boolean isUseEnhanze() {
        return mUseEnhanze;
    }

    /**
     * Scans the list in order and stops at the first Filter. It is true only when that Filter
     * comes before every Magic; a Magic first, or no Filter at all, gives false.
     */
    public boolean isUseFilterFirst() {
        boolean isUsedMagic = false;
        for (Tool tool : mUsedTools) {
            if (tool instanceof Magic) {
                isUsedMagic = true;
            } else if (tool instanceof Filter) {
                if (!isUsedMagic) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * A Normal filter counts as no filter.
     */
    public boolean isUsedFilter() {
        return mUsedFilter != null && !(mUsedFilter instanceof Normal);
    }

    /**
     * An Original magic counts as no magic.
     */
    public boolean isUsedMagic() {
        return mUsedMagic != null && !(mUsedMagic instanceof Original);
    }

    /**
     * The old input is unregistered and queued for destruction before the replacement is built
     * from the even-sized bitmap. Rendering starts only in the loaded callback, which stores the
     * delivered bitmap as mOriginalBitmap before calling the caller's listener.
     */
    public void loadImage(Bitmap bitmap, final ImageResourceInput.OnBitmapLoadedListener loadedListener,
                          STImageFilterNative stImageFilterNative, STImageTrackNative tracker) {
        if (mInput != null) {
            mImageProcessingPipeline.removeRootRenderer(mInput);
            mImageProcessingPipeline.addFilterToDestroy(mInput);
        }

        mInput = new ImageResourceInput(mImageProcessingPipeline, mContext, fixBitmap(bitmap),
                stImageFilterNative, tracker);
        mInput.setOnBitmapLoadedListener(new ImageResourceInput.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                mOriginalBitmap = bitmap;
                startRender();

                if (loadedListener != null) {
                    loadedListener.onBitmapLoaded(bitmap);
                }
            }
        });
    }

    public void pauseRendering() {
        mImageProcessingPipeline.pauseRendering();
    }

    /**
     * The central rebuild, run in a fixed order: pause, choose the input bitmap, push levels,
     * detach and queue the old chain, build the new one at the pipeline's size, target the screen
     * endpoint, attach it to the input, then resume and request a frame.
     */
    public void refreshGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
        if (mInput != null) {
            mInput.updateGPUBeautyLevel(mBeautyLevel);
            mInput.updateGPUFaceLevel(mFaceLevel);
        }

        if (mGroupFilter != null) {
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }
        mGroupFilter = createGroupFilter(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        if (mGroupFilter != null) {
            // Removing before adding keeps the endpoint listed at most once on this filter.
            mGroupFilter.removeTarget(mScreenEndpoint);
            mGroupFilter.addTarget(mScreenEndpoint);
            if (mInput != null) {
                mInput.addTarget(mGroupFilter);
            }
        }
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * The adjuster is reset to 0 so a tool added again later starts from no effect. The filter or
     * magic reference is cleared when it matches, and the chain is rebuilt even if the tool was
     * not listed.
     */
    public void removeToolFromGroup(Tool tool) {
        if (mUsedTools.contains(tool)) {
            mUsedTools.remove(tool);
            Adjuster adjuster = tool.getAdjuster();
            if (adjuster != null) {
                adjuster.adjust(0);
            }
        }
        if (tool == mUsedFilter) {
            mUsedFilter = null;
        } else if (tool == mUsedMagic) {
            mUsedMagic = null;
        }
        refreshGroupFilter();
    }

    public void requestRender() {
        mImageProcessingView.requestRender();
    }

    /**
     * Passing the current filter does nothing, not even a refresh. Otherwise the old filter leaves
     * the list and the new one is placed by the scribble rule. Example: [S, X] with S a scribble
     * tool becomes [S, F, X].
     */
    public void setFilterToGroup(Filter filter) {
        if (mUsedFilter != filter) {
            if (mUsedFilter != null && mUsedTools.contains(mUsedFilter)) {
                mUsedTools.remove(mUsedFilter);
            }
            mUsedFilter = filter;
            if (!mUsedTools.contains(filter)) {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool removedTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(filter);
                    mUsedTools.add(removedTool);
                } else {
                    mUsedTools.add(mUsedFilter);
                }
            }
            refreshGroupFilter();
        }
    }

    public void setFitXY(boolean isFitXY) {
        if (mInput != null) {
            mInput.setFitXY(isFitXY);
        }
    }

    /**
     * Reuses the existing input, so loadImage must have run. A null bitmap is ignored; otherwise
     * the render size follows the even-sized bitmap before rendering restarts.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mOriginalBitmap = fixBitmap(bitmap);
        if (mOriginalBitmap != null) {
            mInput.setRenderSize(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
            mInput.setImage(mOriginalBitmap);
            startRender();
        }
    }

    /**
     * Like the single-argument form, but installs the caller's listener on the input and has no
     * null check on the bitmap.
     */
    public void setImageBitmap(Bitmap bitmap, ImageResourceInput.OnBitmapLoadedListener listener) {
        mOriginalBitmap = fixBitmap(bitmap);
        mInput.setOnBitmapLoadedListener(listener);
        mInput.setRenderSize(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
        mInput.setImage(mOriginalBitmap);
        startRender();
    }

    public void setIsTouchToShowOriginal(boolean enable) {
        mIsTouchToShowOriginal = enable;
    }

    /**
     * Same replacement and placement rules as setFilterToGroup. Returns true only when the magic
     * changed and the chain was rebuilt.
     */
    public boolean setMagicToGroup(Magic magic) {
        if (mUsedMagic != magic) {
            if (mUsedMagic != null && mUsedTools.contains(mUsedMagic)) {
                mUsedTools.remove(mUsedMagic);
            }
            mUsedMagic = magic;
            if (!mUsedTools.contains(magic)) {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool removedTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(magic);
                    mUsedTools.add(removedTool);
                } else {
                    mUsedTools.add(mUsedMagic);
                }
            }
            refreshGroupFilter();
            return true;
        }
        return false;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    /**
     * The bitmap work runs on a new thread. finishRunnable and the rebuild then run on the main
     * thread; the rebuild calls setDehazeAndEnhanze again but finds the fresh cache. Both flags
     * are read when the thread runs, so a pending enhance change is included. finishRunnable must
     * not be null.
     */
    public void setUseDehaze(boolean useDehaze, final Runnable finishRunnable) {
        mUseDehaze = useDehaze;
        new Thread() {
            @Override
            public void run() {
                setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRunnable.run();
                        refreshGroupFilter();
                    }
                });
            }
        }.start();
    }

    /**
     * Mirror of setUseDehaze with the enhance flag; it must also be given a non-null
     * finishRunnable.
     */
    public void setUseEnhanze(boolean useEnhanze, final Runnable finishRunnable) {
        mUseEnhanze = useEnhanze;
        new Thread() {
            @Override
            public void run() {
                setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRunnable.run();
                        refreshGroupFilter();
                    }
                });
            }
        }.start();
    }

    public void startRendering() {
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * The tool reverts its own state; the rebuild makes that change visible.
     */
    public void undoTool(Tool tool) {
        tool.undoTool();
        refreshGroupFilter();
    }

    /**
     * Unlike the single-level updates, no frame is requested. Without an input, nothing is stored
     * either.
     */
    public void updateBeautyAndFaceLevel(int beautyLevel, int faceLevel) {
        if (mInput != null) {
            mInput.updateGPUBeautyLevel(beautyLevel);
            mBeautyLevel = beautyLevel;
            mInput.updateGPUFaceLevel(faceLevel);
            mFaceLevel = faceLevel;
        }
    }

    /**
     * Without an input the level is not stored, so a later refresh will not apply it.
     */
    public void updateBeautyLevel(int beautyLevel) {
        if (mInput != null) {
            mInput.updateGPUBeautyLevel(beautyLevel);
            mBeautyLevel = beautyLevel;
            mImageProcessingView.requestRender();
        }
    }

    /**
     * Without an input the level is not stored, so a later refresh will not apply it.
     */
    public void updateFaceLevel(int faceLevel) {
        if (mInput != null) {
            mInput.updateGPUFaceLevel(faceLevel);
            mFaceLevel = faceLevel;
            mImageProcessingView.requestRender();
        }
    }
}
