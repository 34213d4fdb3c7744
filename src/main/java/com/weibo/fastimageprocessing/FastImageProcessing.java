/*
 * Wraps a FastImageProcessingView and its FastImageProcessingPipeline so an app can load a bitmap,
 * stack editing tools on it and read the result back. loadImage builds an ImageResourceInput from
 * an even-sized copy of the bitmap. Once that bitmap has loaded, startRender makes the input a
 * root of the pipeline that feeds a fresh ScreenEndpoint. Tool, filter and magic changes edit
 * mUsedTools, and refreshGroupFilter then rebuilds one chained filter from their adjusters and
 * hangs it between the input and the screen endpoint, pausing the pipeline while it does so.
 * Dehaze and enhance swap the input's image for cached processed bitmaps, and holding a touch on
 * the view shows the image without the tool chain.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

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

public class FastImageProcessing {

    private FastImageProcessingView mImageProcessingView;
    /**
     * Chained filter built by createGroupFilter; null when no used tool has a filter. Old
     * instances are handed to the pipeline for destruction rather than destroyed here.
     */
    private BasicFilter mGroupFilter;
    /**
     * The one Filter chosen through setFilterToGroup; setFilterToGroup swaps it in mUsedTools and
     * removeToolFromGroup clears it.
     */
    private Filter mUsedFilter;
    private Magic mUsedMagic;
    /**
     * Tools in render order: createGroupFilter chains their filters from index 0 onward, so a
     * tool's position decides when its effect applies.
     */
    private List<Tool> mUsedTools = new ArrayList();
    /**
     * Volatile because setUseDehaze and setUseEnhanze set these flags on the caller's thread and
     * read them again on worker threads.
     */
    private volatile boolean mUseDehaze;
    private volatile boolean mUseEnhanze;
    private boolean mIsTouchToShowOriginal = true;
    private ImageResourceInput mInput;
    /**
     * Even-sized bitmap the input shows with no haze processing. It is the source for the dehaze
     * and enhance caches, and its size is the render size of the group filter and of
     * getOutputBitmap.
     */
    private Bitmap mOriginalBitmap;
    // 面部参数
    private int mBeautyLevel = 0;
    private int mFaceLevel = 0;
    private FastImageProcessingPipeline mImageProcessingPipeline;
    private ScreenEndpoint mScreenEndpoint;
    private Context mContext;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Processed copies of mOriginalBitmap, one per haze combination, computed on first use by
     * setDehazeAndEnhanze and reused while non-null and not recycled.
     */
    private Bitmap mDehazeBitmapCache;
    private Bitmap mEnhanzeBitmapCache;
    private Bitmap mDehazeAndEnhanzeBitmapCache;
    /**
     * Input currently registered as a pipeline root; startRender compares it with mInput to decide
     * whether the old input must be destroyed.
     */
    private ImageResourceInput mRenderedInput;


    public FastImageProcessing(Context context,FastImageProcessingView imageProcessingView) {
        this.mContext = context;
        this.mImageProcessingView = imageProcessingView;
        // Holding a finger on the view shows the image without the tool chain: DOWN detaches the
        // chain, and returning true is what makes the view keep sending the later events of the
        // gesture. The return value of the forwarded listener is ignored.
        this.mImageProcessingView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mOnTouchListener!=null){
                    mOnTouchListener.onTouch(view,motionEvent);
                }
                if (mIsTouchToShowOriginal) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            disableGroupFilter();
                            return true;
                        // MotionEvent.ACTION_UP, or ACTION_CANCEL when a parent takes the
                        // gesture, falls through to return false. Other actions do nothing here.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            refreshGroupFilter();
                    }
                }
                return false;
            }
        });
        this.mImageProcessingPipeline = new FastImageProcessingPipeline();
        this.mImageProcessingView.setPipeline(this.mImageProcessingPipeline);

    }

    /**
     * 向上取偶
     */
    private Bitmap fixBitmap(Bitmap bitmap) {
        // Example: a 101x200 bitmap becomes a filtered 102x200 copy, while a bitmap with both
        // sides even is returned as the same instance.
        boolean modified_flag = false;

        int new_width = bitmap.getWidth();
        if (new_width % 2 != 0) {
            new_width = new_width + 1;
            modified_flag = true;
        }

        int new_height = bitmap.getHeight();
        if (new_height % 2 != 0) {
            new_height = new_height + 1;
            modified_flag = true;
        }

        if (modified_flag) {
            return Bitmap.createScaledBitmap(bitmap,
                    new_width, new_height, true);
        }
        return bitmap;
    }

    /**
     * Chooses the bitmap the input shows from the two flags, computing and caching the processed
     * version on first use; with both flags set, dehaze runs first and enhance runs on its result.
     * Does nothing when SenseTimeUtil reports no support. Synchronized so the worker threads of
     * setUseDehaze and setUseEnhanze cannot compute or swap caches at the same time.
     */
    private synchronized void setDehazeAndEnhanze(boolean isUseDehaze, boolean isUseEnhanze) {
        if(!SenseTimeUtil.isSupport()){
            return;
        }
        try {
            if (isUseDehaze &&
                    isUseEnhanze) {
                // If processing yields null or a recycled bitmap, the check that follows skips
                // setImage and the input keeps its previous image.
                if(!isDehazeAndEnhanzeBitmapCache()){
                    mDehazeAndEnhanzeBitmapCache = SenseTimeUtil.getEnhanceImage(SenseTimeUtil.getDehazeImage
                            (mOriginalBitmap));
                }
                if(isDehazeAndEnhanzeBitmapCache()){
                    mInput.setImage(mDehazeAndEnhanzeBitmapCache);
                }
            } else if (isUseDehaze) {
                if(!isDehazeBitmapCache()){
                    mDehazeBitmapCache = SenseTimeUtil.getDehazeImage(mOriginalBitmap);
                }
                if(isDehazeBitmapCache()){
                    mInput.setImage(mDehazeBitmapCache);
                }
            } else if (isUseEnhanze) {
                if(!isEnhanceBitmapCache()){
                    mEnhanzeBitmapCache = SenseTimeUtil.getEnhanceImage(mOriginalBitmap);
                }
                if(isEnhanceBitmapCache()){
                    mInput.setImage(mEnhanzeBitmapCache);
                }
            } else {
                if(mOriginalBitmap!=null&&!mOriginalBitmap.isRecycled()){
                    mInput.setImage(mOriginalBitmap);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Makes mInput the pipeline root, drawing straight into a new ScreenEndpoint, with rendering
     * paused during the swap so the GL thread never draws a half-changed graph. A previous input
     * that is a different object, as after loadImage, is queued for destruction on the GL thread.
     * When setImageBitmap reuses the same input, it is only removed and re-added.
     */
    private void startRender() {
        mImageProcessingPipeline.pauseRendering();
        if (mScreenEndpoint != null && mRenderedInput != null) {
            mRenderedInput.removeTarget(mScreenEndpoint);
            mImageProcessingPipeline.removeRootRenderer(mRenderedInput);
            if (mRenderedInput != mInput) {
                mImageProcessingPipeline.addFilterToDestroy(mRenderedInput);
            }
        }
        mScreenEndpoint = new ScreenEndpoint(mImageProcessingPipeline);
        mInput.addTarget(mScreenEndpoint);
        mImageProcessingPipeline.addRootRenderer(mInput);
        mRenderedInput = mInput;
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * A tool already in the list is not added again, but the chain is still rebuilt. A blend-type
     * ScribbleTool goes to the front so it applies first. When the list has more than one entry
     * and starts with a ScribbleTool, a new non-scribble tool goes just before the current last
     * entry, e.g. [S, A, B] plus C gives [S, A, C, B].
     */
    public void addToolToGroup(Tool tool) {

        if (!this.mUsedTools.contains(tool)) {
            if (tool instanceof ScribbleTool) {
                if (((ScribbleTool) tool).getType() == ScribbleTool.TYPE_BLEND) {
                    mUsedTools.add(0, tool);
                } else {
                    mUsedTools.add(tool);
                }
            } else {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool scribbleTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(tool);
                    mUsedTools.add(scribbleTool);
                } else {
                    mUsedTools.add(tool);
                }
            }
        }
        refreshGroupFilter();
    }


    /**
     * With no root renderer left, the pipeline clears each frame to its background colour, so the
     * image disappears; mInput itself is kept.
     */
    public void clearBitmap() {
        mImageProcessingPipeline.pauseRendering();
        mImageProcessingPipeline.removeRootRenderer(mInput);
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * Only drops the references, without recycling; the next setDehazeAndEnhanze call recomputes
     * from mOriginalBitmap.
     */
    public void clearDehazeAndEnhanzeCache(){
        mDehazeBitmapCache = null;
        mEnhanzeBitmapCache = null;
        mDehazeAndEnhanzeBitmapCache = null;
    }

    /**
     * Resets the stored levels only; the input keeps its current levels until refreshGroupFilter
     * or an update method pushes new ones.
     */
    public void clearFace() {
        mFaceLevel = 0;
        mBeautyLevel = 0;
    }

    /**
     * Clears the selection but leaves the filter in mUsedTools and the rendered chain unchanged.
     */
    public void clearFilter() {
        mUsedFilter = null;
    }

    /**
     * Clears the magic selection the same way, leaving mUsedTools and the chain unchanged.
     */
    public void clearMagic() {
        mUsedMagic = null;
    }

    /**
     * Resets the haze flags, the tool list and the caches without rebuilding or re-rendering;
     * refreshGroupFilter shows the result.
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
     * Builds the render chain from mUsedTools, skipping tools without an adjuster or filter. Each
     * filter is first detached from old targets and reinitialized, because the same filter objects
     * are reused on every rebuild. Returns null for no filters and the lone filter itself for one.
     * Otherwise it returns a GroupFilter whose first filter is the initial one and whose last
     * feeds the group. mOriginalBitmap must be set whenever any filter exists, since it gives the
     * render size.
     */
    public BasicFilter createGroupFilter() {
        List<BasicFilter> toolFilters = new ArrayList<>();
        for (Tool tool : mUsedTools) {
            Adjuster adjuster = tool.getAdjuster();
            if (adjuster == null) {
                continue;
            }
            BasicFilter filter = adjuster.getFilter();
            if (filter == null) {
                continue;
            }
            filter.clearTargets();
            filter.reInitialize();
            if (filter instanceof MultiInputFilter) {
                ((MultiInputFilter) filter).clearRegisteredFilterLocations();
            }
            toolFilters.add(filter);
        }

        if (toolFilters.isEmpty()) {
            return null;
        } else if (toolFilters.size() == 1) {
            BasicFilter basicFilter = toolFilters.get(0);
            basicFilter.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
            return basicFilter;
        } else if (toolFilters.size() == 2) {
            GroupFilter groupFilter = new GroupFilter();
            BasicFilter firstFilter = toolFilters.get(0);
            BasicFilter lastFilter = toolFilters.get(1);
            firstFilter.addTarget(lastFilter);
            lastFilter.addTarget(groupFilter);
            groupFilter.registerInitialFilter(firstFilter);
            groupFilter.registerTerminalFilter(lastFilter);
            groupFilter.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
            return groupFilter;
        } else {
            GroupFilter groupFilter = new GroupFilter();
            BasicFilter firstFilter = toolFilters.get(0);
            BasicFilter lastFilter = toolFilters.get(toolFilters.size() - 1);
            groupFilter.registerInitialFilter(firstFilter);
            // Links each filter to the next and registers every filter but the last; with A, B, C
            // this gives A->B->C, registers A and B, and C becomes terminal.
            for (int i = 0; i < toolFilters.size() - 1; ++i) {
                BasicFilter filter = toolFilters.get(i);
                BasicFilter nextFilter = toolFilters.get(i + 1);
                filter.addTarget(nextFilter);
                groupFilter.registerFilter(filter);
            }
            lastFilter.addTarget(groupFilter);
            groupFilter.registerTerminalFilter(lastFilter);
            groupFilter.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
            return groupFilter;
        }
    }

    /**
     * Runs while the view is held: the input shows the unprocessed original with zero beauty and
     * face levels, but mUseDehaze, mUseEnhanze and the stored levels are kept so
     * refreshGroupFilter can restore them. The group filter is detached and queued for
     * destruction, while the input's direct ScreenEndpoint target from startRender keeps the image
     * on screen.
     */
    public void disableGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        this.setDehazeAndEnhanze(false, false);
        if (this.mInput != null) {
            mInput.updateBeautyLevel(0);
            mInput.updateFaceLevel(0);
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
     * The result arrives later through callback, once the pipeline draws a frame. With no chain
     * built, a Normal filter is set first so there is a filter to read from. The BitmapOutput is
     * sized to the original bitmap and removes itself in its callback, so each call captures one
     * bitmap.
     */
    public void getOutputBitmap(final BitmapOutput.BitmapOutputCallback callback) {
        if(this.mGroupFilter == null) {
            this.setFilterToGroup(new Normal(mContext));
        }

        final BitmapOutput bitmapOutput = new BitmapOutput();
        bitmapOutput.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
        bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
            public void bitmapCreated(Bitmap bitmap) {
                mGroupFilter.removeTarget(bitmapOutput);
                callback.bitmapCreated(bitmap);
            }
        });
        this.mGroupFilter.addTarget(bitmapOutput);
        this.mImageProcessingView.requestRender();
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
     * Returns the live list; changes made through it take effect on the next rebuild.
     */
    public List<Tool> getUsedTools() {
        return mUsedTools;
    }

    /**
     * Only records the flags; nothing is applied until refreshGroupFilter or setDehazeAndEnhanze
     * runs.
     */
    public void initHaze(boolean isDehaze, boolean isEnhanze) {
        this.mUseDehaze = isDehaze;
        this.mUseEnhanze = isEnhanze;
    }

    /**
     * Takes the tools in the given order, bypassing the placement rules of addToolToGroup.
     */
    public void initToolGroup(ArrayList<Tool> toolList) {
        mUsedTools.clear();
        mUsedTools.addAll(toolList);
        refreshGroupFilter();
    }
    public boolean isDehazeAndEnhanzeBitmapCache(){
        return mDehazeAndEnhanzeBitmapCache != null && !mDehazeAndEnhanzeBitmapCache.isRecycled();
    }


    public boolean isDehazeBitmapCache(){
        return mDehazeBitmapCache != null && !mDehazeBitmapCache.isRecycled();
    }


    public boolean isEnhanceBitmapCache() {
        return mEnhanzeBitmapCache != null && !mEnhanzeBitmapCache.isRecycled();
    }
    public boolean isIsTouchToShowOriginal() {
        return mIsTouchToShowOriginal;
    }

    /**
     * A DehazeTool or EnhanceTool counts as used whenever its flag is on, even outside mUsedTools.
     * Any other tool must be in the list and have an adjuster. Then a ShiftShaftTool always
     * counts, a ScribbleTool counts when its mask is not empty, and any other tool counts when its
     * progress is non-zero. Null gives false.
     */
    public boolean isToolUsed(Tool tool) {
        if (tool == null) {
            return false;
        } else if ((!this.mUseEnhanze || !(tool instanceof EnhanceTool))
                &&(!this.mUseDehaze || !(tool instanceof DehazeTool))){
            Adjuster adjuster = tool.getAdjuster();
            if (this.mUsedTools.contains(tool) && adjuster != null) {
                if (!(tool instanceof ShiftShaftTool)) {
                    if (tool instanceof ScribbleTool) {
                        return !((ScribbleAdjuster) tool.getAdjuster()).isMaskEmpty();
                    } else {
                        return adjuster.getProgress() == 0 ? false : true;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isUseDehaze() {
        return mUseDehaze;
    }

    public boolean isUseEnhanze() {
        return mUseEnhanze;
    }


    /**
     * Scans the list in order and stops at the first Filter; the result is true only when that
     * Filter comes before any Magic. [Filter, Magic] gives true, while [Magic, Filter] and a list
     * without a Filter give false.
     */
    public boolean isUseFilterFirst() {
        boolean hasMagic = false;
        boolean useFilterFirst = false;
        for(Tool tool:mUsedTools){
            if(tool instanceof Magic){
                hasMagic = true;
            }else if(tool instanceof Filter){
                if(!hasMagic){
                    useFilterFirst = true;
                }
                break;
            }
        }
        return useFilterFirst;
    }
    public boolean isUsedFilter() {
        // A Normal filter counts as no filter.
        return mUsedFilter != null && !(mUsedFilter instanceof Normal);
    }

    public boolean isUsedMagic() {
        // An Original magic counts as no magic.
        return mUsedMagic != null && !(mUsedMagic instanceof Original);
    }

    /**
     * Replaces the input with a new one built from the even-sized copy. Rendering starts only from
     * the load callback, which records the loaded bitmap as mOriginalBitmap and calls startRender
     * so the old input is released. It then forwards to listener when one is given.
     */
    public void loadImage(Bitmap bitmap, ImageResourceInput.OnBitmapLoadedListener listener) {
        mInput = new ImageResourceInput(mImageProcessingPipeline, mContext,fixBitmap(bitmap));
        final ImageResourceInput.OnBitmapLoadedListener loadListener = listener;
        mInput.setOnBitmapLoadedListener(new ImageResourceInput.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                mOriginalBitmap = bitmap;
                startRender();
                if(loadListener!=null){
                    loadListener.onBitmapLoaded(bitmap);
                }
            }
        });
    }

    public void pauseRendering() {
        mImageProcessingPipeline.pauseRendering();
    }


    /**
     * Pauses so the GL thread skips frames, reapplies the haze image and stored levels, then
     * detaches the old chain and queues it for destruction. It builds a new chain, wires input to
     * chain to mScreenEndpoint, resumes and requests a frame. The endpoint is removed before it is
     * added so it never becomes a duplicate target. The old chain is destroyed on the GL thread at
     * the end of a drawn frame.
     */
    public void refreshGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        this.setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
        if (this.mInput != null) {
            mInput.updateBeautyLevel(mBeautyLevel);
            mInput.updateFaceLevel(mFaceLevel);
        }

        if (mGroupFilter != null) {
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }
        mGroupFilter = createGroupFilter();
        if (mGroupFilter != null) {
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
     * The tool's adjuster is set back to 0 when the tool was in the list. A tool that is the
     * selected filter or magic clears that selection even if it is not in the list, and the chain
     * is always rebuilt.
     */
    public void removeToolFromGroup(Tool tool) {
        if (this.mUsedTools.contains(tool)) {
            this.mUsedTools.remove(tool);
            Adjuster filterGroupProgessAdjuster = tool.getAdjuster();
            if (filterGroupProgessAdjuster != null) {
                filterGroupProgessAdjuster.adjust(0);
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
        this.mImageProcessingView.requestRender();
    }


    /**
     * Does nothing for the filter already selected. Otherwise the previous filter leaves the list
     * and the new one is placed by the rule addToolToGroup uses for non-scribble tools, so the
     * chain holds one selected filter.
     */
    public void setFilterToGroup(Filter filter) {
        if (this.mUsedFilter != filter) {
            if (this.mUsedFilter != null && this.mUsedTools.contains(this.mUsedFilter)) {
                this.mUsedTools.remove(this.mUsedFilter);
            }

            this.mUsedFilter = filter;
            if (!this.mUsedTools.contains(filter)) {
                if (this.mUsedTools.size() > 1 && this.mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool scribbleTool = this.mUsedTools.remove(this.mUsedTools.size() - 1);
                    this.mUsedTools.add(filter);
                    this.mUsedTools.add(scribbleTool);
                } else {
                    this.mUsedTools.add(filter);
                }
            }

            this.refreshGroupFilter();
        }
    }

    public void setFitXY(boolean fitXY){
        if (mInput != null) {
            mInput.setFitXY(fitXY);
        }
    }

    /**
     * Reuses the current input, so startRender only removes and re-adds it instead of queuing it
     * for destruction.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Requires loadImage to have created mInput. The input receives the even-rounded copy
        // and its size.
        mOriginalBitmap = fixBitmap(bitmap);
        mInput.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
        mInput.setImage(mOriginalBitmap);
        this.startRender();
    }

    /**
     * Unlike the other overload, replaces the input's load listener, including the one loadImage
     * installed that records mOriginalBitmap and calls startRender.
     */
    public void setImageBitmap(Bitmap bitmap,
            ImageResourceInput.OnBitmapLoadedListener listener) {
        mOriginalBitmap = fixBitmap(bitmap);
        mInput.setOnBitmapLoadedListener(listener);
        mInput.setRenderSize(mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight());
        mInput.setImage(mOriginalBitmap);
        this.startRender();
    }

    public void setIsTouchToShowOriginal(boolean isTouchToShowOriginal) {
        mIsTouchToShowOriginal = isTouchToShowOriginal;
    }

    /**
     * Uses the same replacement and placement rules as setFilterToGroup, for the single selected
     * magic. Returns false and changes nothing when magic is already selected.
     */
    public boolean setMagicToGroup(Magic magic) {
        if (mUsedMagic != magic) {
            if (mUsedMagic != null && mUsedTools.contains(mUsedMagic)) {
                mUsedTools.remove(mUsedMagic);
            }

            mUsedMagic = magic;
            if (!mUsedTools.contains(magic)) {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool scribbleTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(magic);
                    mUsedTools.add(scribbleTool);
                } else {
                    mUsedTools.add(magic);
                }
            }

            refreshGroupFilter();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Default no-op, so the view's touch handler has a listener to call even when none is set;
     * null passed to setOnTouchListener is also handled.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    /**
     * The flag is set at once on the caller's thread, and the possibly slow image processing runs
     * on a new thread under this object's lock. Then finishRunnable runs on the main thread,
     * followed by a render request. finishRunnable must not be null.
     */
    public void setUseDehaze(final boolean isUseDehaze, final Runnable finishRunnable) {
        mUseDehaze = isUseDehaze;
        new Thread(){
            public void run() {
                synchronized (FastImageProcessing.this) {
                    setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRunnable.run();
                        mImageProcessingView.requestRender();
                    }
                });
            }
        }.start();
    }

    /**
     * Enhance counterpart of setUseDehaze, with the same threading and the same non-null
     * finishRunnable requirement.
     */
    public void setUseEnhanze(final boolean isUseEnhanze, final Runnable finishRunnable) {
        mUseEnhanze = isUseEnhanze;
        new Thread(){
            public void run() {
                synchronized (FastImageProcessing.this) {
                    setDehazeAndEnhanze(mUseDehaze, mUseEnhanze);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRunnable.run();
                        mImageProcessingView.requestRender();
                    }
                });
            }
        }.start();
    }

    public void startRendering() {
        this.mImageProcessingPipeline.startRendering();
        this.mImageProcessingView.requestRender();
    }

    /**
     * Lets the tool revert its own state, then rebuilds because its filter may have changed.
     */
    public void undoTool(Tool tool) {
        tool.undoTool();
        refreshGroupFilter();
    }

    /**
     * Unlike the single-level updates, requests no render. Both levels are stored only when an
     * input exists, so calls made before loadImage are dropped.
     */
    public void updateBeautyAndFaceLevel(int beautyLevel, int faceLevel) {
        if (mInput != null) {
            mInput.updateBeautyLevel(beautyLevel);
            mBeautyLevel = beautyLevel;
            mInput.updateFaceLevel(faceLevel);
            mFaceLevel = faceLevel;
        }
    }

    /**
     * Stored only when an input exists; refreshGroupFilter reapplies the stored value, for example
     * after a touch-to-original ends.
     */
    public void updateBeautyLevel(int beautyLevel) {
        if (mInput != null) {
            mInput.updateBeautyLevel(beautyLevel);
            mBeautyLevel = beautyLevel;
            mImageProcessingView.requestRender();
        }
    }

    public void updateFaceLevel(int faceLevel) {
        if (mInput != null) {
            mInput.updateFaceLevel(faceLevel);
            mFaceLevel = faceLevel;
            mImageProcessingView.requestRender();
        }
    }
}
