/*
 * Shows a loaded video or still image through a chain of user-chosen editing filters on a
 * processing view, and can replay the video through a second copy of that chain into a file. The
 * ordered list of used tools drives everything: adding, removing or replacing a tool, filter or
 * magic edits that list. refreshGroupFilter then pauses the pipeline, detaches the old combined
 * filter and builds a new one from the tools' adjuster filters in list order. It attaches that
 * chain after the inputs and before the screen endpoint, then resumes rendering. startRender picks
 * which input is the pipeline's root renderer, and a touch on the view hides the chain while the
 * finger is down.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sensetime.stmobile.STImageFilterNative;
import com.sensetime.stmobile.STImageTrackNative;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.MultiInputFilter;
import com.weibo.fastimageprocessing.input.ImageResourceInput;
import com.weibo.fastimageprocessing.input.VideoResourceInput;
import com.weibo.fastimageprocessing.output.BitmapOutput;
import com.weibo.fastimageprocessing.output.ScreenEndpoint;
import com.weibo.fastimageprocessing.output.VideoFileEndpoint;
import com.weibo.fastimageprocessing.output.VideoFileRecordListener;
import com.weibo.fastimageprocessing.tools.ScribbleTool;
import com.weibo.fastimageprocessing.tools.ShiftShaftTool;
import com.weibo.fastimageprocessing.tools.Tool;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ScribbleAdjuster;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;
import com.weibo.fastimageprocessing.tools.magic.Magic;
import com.weibo.fastimageprocessing.tools.magic.Original;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FastVideoProcess {

    private FastImageProcessingView mImageProcessingView;
    private FastImageProcessingPipeline mImageProcessingPipeline;
    /**
     * The video and cover-image sources; both may exist at once, and refreshGroupFilter attaches
     * the chain to whichever are non-null, while startRender roots only one of them.
     */
    private VideoResourceInput mVideoInput;
    private ImageResourceInput mCoverInput;
    private ScreenEndpoint mScreenEndpoint;
    /**
     * Set by startRecord and cleared by stopRecord; isRenderingVideo reads its recording state.
     */
    private VideoFileEndpoint mVideoFileEndpoint;

    /**
     * Values stored in mCurrentType by startRender; getOutputBitmap and setImageBitmap compare
     * against them to decide whether to switch sources.
     */
    private int TYPE_VIDEO = 1;
    private int TYPE_IMG = 2;
    private int mCurrentType;

    /**
     * The combined filter now attached to the inputs, or null when no used tool yields a filter;
     * replaced on every refreshGroupFilter.
     */
    private BasicFilter mGroupFilter;
    /**
     * List position is chain position. A scribble tool of type 0 goes to index 0, and when index 0
     * holds a scribble tool and the list has more than one entry, other tools are inserted before
     * the last entry so that entry stays at the end.
     */
    private List<Tool> mUsedTools = new ArrayList<>();
    /**
     * Both are also entries of mUsedTools; setting a new one removes the old one from the list.
     */
    private Filter mUsedFilter;
    private Magic mUsedMagic;

    /**
     * When true, pressing the view shows the source without the filter chain until release or
     * cancel.
     */
    private boolean mIsTouchToShowOriginal = true;

    private Context mContext;

    /**
     * Reapplied to both inputs by refreshGroupFilter; disableGroupFilter zeroes the inputs without
     * touching this field, so the level returns on release.
     */
    private int mBeautyLevel = 0;

    public FastVideoProcess(Context context, FastImageProcessingView view) {
        mContext = context;
        mImageProcessingView = view;
        // The caller's listener runs first and its result is ignored. Returning true on
        // ACTION_DOWN keeps the gesture coming to this view, so the later UP or CANCEL arrives and
        // rebuilds the chain.
        mImageProcessingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnTouchListener != null) {
                    mOnTouchListener.onTouch(v, event);
                }
                if (mIsTouchToShowOriginal) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        disableGroupFilter();
                        return true;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        refreshGroupFilter();
                    }
                }
                return false;
            }
        });
        mImageProcessingPipeline = new FastImageProcessingPipeline();
        mImageProcessingView.setPipeline(mImageProcessingPipeline);
    }

    /**
     * Default no-op listener; setOnTouchListener replaces it, possibly with null, which the touch
     * callback checks for.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Runs between pauseRendering and startRendering. It detaches both inputs from the old
     * endpoint and root list, then creates a fresh ScreenEndpoint and roots one input. That is the
     * video when TYPE_VIDEO is asked and a video is loaded, otherwise the cover image if present;
     * mCurrentType records the requested type even when it falls back.
     */
    private void startRender(int type) {
        mCurrentType = type;
        mImageProcessingPipeline.pauseRendering();
        // On the first call there is no old endpoint, so nothing is detached.
        if (mScreenEndpoint != null) {
            if (mVideoInput != null) {
                mVideoInput.removeTarget(mScreenEndpoint);
                mImageProcessingPipeline.removeRootRenderer(mVideoInput);
            }
            if (mCoverInput != null) {
                mCoverInput.removeTarget(mScreenEndpoint);
                mImageProcessingPipeline.removeRootRenderer(mCoverInput);
            }
        }
        mScreenEndpoint = new ScreenEndpoint(mImageProcessingPipeline);
        if (type == TYPE_VIDEO && mVideoInput != null) {
            mVideoInput.addTarget(mScreenEndpoint);
            mImageProcessingPipeline.addRootRenderer(mVideoInput);
        } else if (mCoverInput != null) {
            mCoverInput.addTarget(mScreenEndpoint);
            mImageProcessingPipeline.addRootRenderer(mCoverInput);
        }
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
        // The new endpoint is not yet a target of the existing chain; rebuilding links a new chain
        // to mScreenEndpoint.
        if (mGroupFilter != null) {
            refreshGroupFilter();
        }
    }

    /**
     * A tool already in the list is not added twice, but the chain is still rebuilt. Example:
     * [scribble type 0, A, B] plus C gives [scribble, A, C, B]. [scribble] plus C gives [scribble,
     * C], because the size check needs more than one entry.
     */
    public void addToolToGroup(Tool tool) {
        if (!mUsedTools.contains(tool)) {
            if (tool instanceof ScribbleTool) {
                // scribble tools of type 0 go in front of all other tools
                if (((ScribbleTool) tool).getType() == 0) {
                    mUsedTools.add(0, tool);
                } else {
                    mUsedTools.add(tool);
                }
            } else if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                Tool lastTool = mUsedTools.remove(mUsedTools.size() - 1);
                mUsedTools.add(tool);
                mUsedTools.add(lastTool);
            } else {
                mUsedTools.add(tool);
            }
        }
        refreshGroupFilter();
    }

    /**
     * Only drops the reference; the entry stays in mUsedTools and the displayed chain is unchanged
     * until the list is rebuilt.
     */
    public void clearFilter() {
        mUsedFilter = null;
    }

    public void clearMagic() {
        mUsedMagic = null;
    }

    public void clearTool() {
        mUsedTools.clear();
    }

    /**
     * The same adjuster filter objects are reused on each build, so each is stripped of targets,
     * reinitialized and, for multi-input filters, cleared of registered locations before
     * relinking. Tools with no adjuster or no filter are skipped. Zero filters yield null, one
     * yields that filter itself, and more yield a GroupFilter wrapping them in list order.
     */
    public BasicFilter createGroupFilter(int width, int height) {
        Log.e("lhq", width + "," + height);
        List<BasicFilter> basicFilters = new ArrayList<>();
        for (Tool tool : mUsedTools) {
            Adjuster a = tool.getAdjuster();
            if (a != null) {
                BasicFilter filter = a.getFilter();
                if (filter != null) {
                    filter.clearTargets();
                    filter.reInitialize();
                    if (filter instanceof MultiInputFilter) {
                        ((MultiInputFilter) filter).clearRegisteredFilterLocations();
                    }
                    basicFilters.add(filter);
                }
            }
        }

        BasicFilter filter;
        if (basicFilters.isEmpty()) {
            filter = null;
        } else if (basicFilters.size() == 1) {
            filter = basicFilters.get(0);
            filter.setRenderSize(width, height);
        } else if (basicFilters.size() == 2) {
            // Two filters: first targets second, second targets the group; the first is registered
            // as initial, the second as terminal.
            filter = new GroupFilter();
            BasicFilter firstFilter = basicFilters.get(0);
            BasicFilter lastFilter = basicFilters.get(1);
            firstFilter.addTarget(lastFilter);
            lastFilter.addTarget(filter);
            ((GroupFilter) filter).registerInitialFilter(firstFilter);
            ((GroupFilter) filter).registerTerminalFilter(lastFilter);
            filter.setRenderSize(width, height);
        } else {
            // Example with [A, B, C]: the loop runs for i = 0 and 1, linking A to B and B to C and
            // registering A and B. C is linked to the group and registered as terminal, so A is
            // registered both as initial and as a member.
            filter = new GroupFilter();
            BasicFilter firstFilter = basicFilters.get(0);
            BasicFilter lastFilter = basicFilters.get(basicFilters.size() - 1);
            ((GroupFilter) filter).registerInitialFilter(firstFilter);
            for (int i = 0; i < basicFilters.size() - 1; ++i) {
                BasicFilter f = basicFilters.get(i);
                f.addTarget(basicFilters.get(i + 1));
                ((GroupFilter) filter).registerFilter(f);
            }
            lastFilter.addTarget(filter);
            ((GroupFilter) filter).registerTerminalFilter(lastFilter);
            filter.setRenderSize(width, height);
        }
        return filter;
    }

    public void destroyVideo() {
        if (mVideoInput != null) {
            mVideoInput.destroy();
        }
    }

    /**
     * Unlinks the chain from both inputs and queues it for destruction, with beauty set to 0 on
     * the inputs. mGroupFilter keeps its reference, and only refreshGroupFilter builds a new
     * chain.
     */
    public void disableGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        if (mVideoInput != null) {
            mVideoInput.updateGPUBeautyLevel(0);
        }
        if (mCoverInput != null) {
            mCoverInput.updateGPUBeautyLevel(0);
        }
        if (mGroupFilter != null) {
            if (mVideoInput != null) {
                mVideoInput.removeTarget(mGroupFilter);
            }
            if (mCoverInput != null) {
                mCoverInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    public ImageResourceInput getCoverInput() {
        return mCoverInput;
    }

    /**
     * Switches a playing video to the cover image only when restoreVideoRender is true. With no
     * chain it selects the Normal filter, which adds it to the list and rebuilds. The BitmapOutput
     * detaches itself from mGroupFilter in its callback, so each call delivers one bitmap.
     */
    public void getOutputBitmap(final BitmapOutput.BitmapOutputCallback callback, boolean restoreVideoRender) {
        if (mCurrentType == TYPE_VIDEO && restoreVideoRender) {
            startRender(TYPE_IMG);
        }
        // if no filter is used
        if (mGroupFilter == null) {
            setFilterToGroup(new Normal(mContext));
        }
        final BitmapOutput bitmapOutput = new BitmapOutput();
        bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(Bitmap bitmap) {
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
     * Returns the live list, so caller edits change the chain order at the next rebuild.
     */
    public List<Tool> getUsedTools() {
        return mUsedTools;
    }

    /**
     * 0 when no video is loaded.
     */
    public int getVideoHeight() {
        return mVideoInput != null ? mVideoInput.getVideoHeight() : 0;
    }

    public Uri getVideoUrl() {
        return mVideoInput != null ? mVideoInput.getVideoUri() : null;
    }

    public int getVideoWidth() {
        return mVideoInput != null ? mVideoInput.getVideoWidth() : 0;
    }

    /**
     * Replaces the list as given, without the scribble ordering of addToolToGroup; mUsedFilter and
     * mUsedMagic are left as they were.
     */
    public void initToolGroup(ArrayList<Tool> tools) {
        mUsedTools.clear();
        mUsedTools.addAll(tools);
        refreshGroupFilter();
    }

    public boolean isIsTouchToShowOriginal() {
        return mIsTouchToShowOriginal;
    }

    public boolean isRenderingVideo() {
        return mVideoFileEndpoint != null && mVideoFileEndpoint.isRecording();
    }

    /**
     * A tool counts only if it is listed and has an adjuster. A shift-shaft tool then always
     * counts, a scribble tool counts when its mask is non-empty, and any other tool counts when
     * its progress is non-zero.
     */
    public boolean isToolUsed(Tool tool) {
        if (tool == null) {
            return false;
        }

        Adjuster adjuster = tool.getAdjuster();
        if (!mUsedTools.contains(tool) || adjuster == null) {
            return false;
        }

        if (tool instanceof ShiftShaftTool) {
            return true;
        } else if (tool instanceof ScribbleTool) {
            return !((ScribbleAdjuster) tool.getAdjuster()).isMaskEmpty();
        } else {
            return adjuster.getProgress() != 0;
        }
    }

    /**
     * Scans in list order and stops at the first Filter: true only if no Magic came before it.
     * [Filter, Magic] gives true, [Magic, Filter] gives false, and a list with no Filter gives
     * false.
     */
    public boolean isUseFilterFirst() {
        boolean filterFirst = false;
        boolean magicChecked = false;
        for (Tool tool: mUsedTools) {
            if (tool instanceof Magic) {
                magicChecked = true;
            } else if (tool instanceof Filter) {
                if (!magicChecked) {
                    filterFirst = true;
                }
                break;
            }
        }
        return filterFirst;
    }

    /**
     * False for an empty list or a list whose only entry is Normal; [Normal, X] gives true.
     */
    public boolean isUseTool() {
        return !mUsedTools.isEmpty() && !(mUsedTools.size() == 1 && mUsedTools.get(0) instanceof Normal);
    }

    public boolean isUseToolOrMusic(String music) {
        boolean hasTools = !mUsedTools.isEmpty() && !(mUsedTools.size() == 1 && mUsedTools.get(0) instanceof Normal);
        // Music counts only when the path is non-empty and the file exists.
        boolean hasMusic = !TextUtils.isEmpty(music) && new File(music).exists();
        return hasTools || hasMusic;
    }

    /**
     * Normal and Original count as no change.
     */
    public boolean isUsedFilter() {
        return mUsedFilter != null && !(mUsedFilter instanceof Normal);
    }

    public boolean isUsedMagic() {
        return mUsedMagic != null && !(mUsedMagic instanceof Original);
    }

    /**
     * The old cover input is unrooted and queued for destruction before replacement. With restart
     * true the new input is neither rooted nor given an endpoint until a later startRender.
     */
    public void loadBitmap(Bitmap bitmap, STImageFilterNative filterNative, STImageTrackNative imageTrackNative, boolean restart) {
        if (mCoverInput != null) {
            mImageProcessingPipeline.removeRootRenderer(mCoverInput);
            mImageProcessingPipeline.addFilterToDestroy(mCoverInput);
        }
        mCoverInput = new ImageResourceInput(mImageProcessingPipeline, mContext, bitmap, filterNative, imageTrackNative);
        if (!restart) {
            startRender(TYPE_IMG);
        }
    }

    /**
     * Replaces any earlier video input the same way and always switches rendering to the video.
     */
    public void loadVideo(Uri uri, MediaPlayer.OnCompletionListener completionListener,
                          VideoResourceInput.OnPlayerPreparedListener playerPreparedListener,
                          STImageFilterNative filterNative) {
        if (mVideoInput != null) {
            mImageProcessingPipeline.removeRootRenderer(mVideoInput);
            mImageProcessingPipeline.addFilterToDestroy(mVideoInput);
        }
        mVideoInput = new VideoResourceInput(mImageProcessingView, mContext, uri, filterNative);
        mVideoInput.setOnCompletionListener(completionListener);
        mVideoInput.setOnPlayerPreparedListener(playerPreparedListener);
        startRender(TYPE_VIDEO);
    }

    public void mute() {
        mVideoInput.setVolume(0, 0);
    }

    public void pauseVideo() {
        if (mVideoInput != null) {
            mVideoInput.stop();
        }
    }

    public void recoverVolume() {
        mVideoInput.setVolume(1, 1);
    }

    /**
     * Order: pause, reapply the stored beauty level, unlink and queue the old chain, build at the
     * pipeline's size, link to the screen endpoint, attach the inputs, resume.
     */
    public void refreshGroupFilter() {
        mImageProcessingPipeline.pauseRendering();
        if (mVideoInput != null) {
            mVideoInput.updateGPUBeautyLevel(mBeautyLevel);
        }
        if (mCoverInput != null) {
            mCoverInput.updateGPUBeautyLevel(mBeautyLevel);
        }
        if (mGroupFilter != null) {
            if (mVideoInput != null) {
                mVideoInput.removeTarget(mGroupFilter);
            }
            if (mCoverInput != null) {
                mCoverInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }
        Log.e("lhq", "refreshGroupFilter");
        // Sized from the pipeline, whereas startRecord sizes its chain to the output video.
        mGroupFilter = createGroupFilter(mImageProcessingPipeline.getWidth(),
                mImageProcessingPipeline.getHeight());
        if (mGroupFilter != null) {
            mGroupFilter.removeTarget(mScreenEndpoint);
            mGroupFilter.addTarget(mScreenEndpoint);
            if (mVideoInput != null) {
                mVideoInput.addTarget(mGroupFilter);
            }
            if (mCoverInput != null) {
                mCoverInput.addTarget(mGroupFilter);
            }
        }
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * Resets the adjuster to 0 when the tool was listed. The filter or magic reference is cleared
     * when it matches, even if the tool was not in the list, and the chain is always rebuilt.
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
     * Reselecting the same filter does nothing and skips the rebuild. A new filter replaces the
     * old one in the list and is placed by the same scribble rule as addToolToGroup.
     */
    public void setFilterToGroup(Filter filter) {
        if (mUsedFilter != filter) {
            if (mUsedFilter != null && mUsedTools.contains(mUsedFilter)) {
                mUsedTools.remove(mUsedFilter);
            }
            mUsedFilter = filter;

            if (!mUsedTools.contains(filter)) {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool lastTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(filter);
                    mUsedTools.add(lastTool);
                } else {
                    mUsedTools.add(filter);
                }
            }
            refreshGroupFilter();
        }
    }

    /**
     * Needs a loaded cover input; the render size is set to the bitmap's dimensions before the
     * image is set, and rendering switches to the image only if it was not already on it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mCoverInput.setRenderSize(bitmap.getWidth(), bitmap.getHeight());
        mCoverInput.setImage(bitmap);
        if (mCurrentType != TYPE_IMG) {
            startRender(TYPE_IMG);
        }
    }

    public void setIsTouchToShowOriginal(boolean mIsTouchToShowOriginal) {
        this.mIsTouchToShowOriginal = mIsTouchToShowOriginal;
    }

    /**
     * Same replacement and placement as setFilterToGroup; returns true only when the magic differs
     * from the current one.
     */
    public boolean setMagicToGroup(Magic magic) {
        boolean magicChanged = false;
        if (mUsedMagic != magic) {
            magicChanged = true;
            if (mUsedMagic != null && mUsedTools.contains(mUsedMagic)) {
                mUsedTools.remove(mUsedMagic);
            }
            mUsedMagic = magic;

            if (!mUsedTools.contains(magic)) {
                if (mUsedTools.size() > 1 && mUsedTools.get(0) instanceof ScribbleTool) {
                    Tool lastTool = mUsedTools.remove(mUsedTools.size() - 1);
                    mUsedTools.add(magic);
                    mUsedTools.add(lastTool);
                } else {
                    mUsedTools.add(magic);
                }
            }
            refreshGroupFilter();
        }
        return magicChanged;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    public void setRenderSize(int width, int height) {
        mVideoInput.setRenderSize(width, height);
    }

    /**
     * With tools, a second chain is built at the output video size from the same adjuster filters,
     * which createGroupFilter strips and relinks. The video input is cleared and feeds only that
     * chain into the file endpoint. Playback is stopped and restarted, muted, and the video
     * replaces the cover as root before recording starts asynchronously.
     */
    public void startRecord(final String desDir, final String tmpMusic, final String desName,
                            final String oriMusic, final String music,
                            final boolean needCover, final VideoFileRecordListener callback) {
        boolean hasTools = !mUsedTools.isEmpty() && !(mUsedTools.size() == 1 && mUsedTools.get(0) instanceof Normal);
        boolean hasMusic = !TextUtils.isEmpty(music) && new File(music).exists();
        Log.e("lhq", "useTool " + hasTools + ", useMusic " + hasMusic);
        if (hasTools) {
            mImageProcessingPipeline.pauseRendering();
            mVideoFileEndpoint = new VideoFileEndpoint(callback, desDir, tmpMusic, desName, music);
            Log.e("lhq", "startRecord");
            BasicFilter filter = createGroupFilter(mVideoFileEndpoint.getVideoImageSize().x,
                    mVideoFileEndpoint.getVideoImageSize().y);
            filter.addTarget(mVideoFileEndpoint);
            mVideoInput.clearTargets();
            mVideoInput.addTarget(filter);
            mVideoInput.stop();
            mVideoInput.startWhenReady();
            mute();
            mImageProcessingPipeline.removeRootRenderer(mCoverInput);
            mImageProcessingPipeline.addRootRenderer(mVideoInput);
            mImageProcessingPipeline.startRendering();
            mImageProcessingView.requestRender();
            mVideoFileEndpoint.startRecordAsync();
        } else {
            // Without tools: a cover is recorded when needed. Otherwise, with usable music and a
            // callback, the endpoint compares music and reports oriMusic when they match, else
            // music. With neither, the callback gets tmpMusic and music at once.
            if (needCover) {
                mVideoFileEndpoint = new VideoFileEndpoint(callback, desDir, tmpMusic, desName, music);
                mVideoFileEndpoint.recordCover();
            } else if (hasMusic) {
                if (callback != null) {
                    mVideoFileEndpoint = new VideoFileEndpoint(callback, desDir, tmpMusic, desName, music);
                    if (mVideoFileEndpoint.compareMusicWithVideo(oriMusic)) {
                        callback.onVideoRecorded(tmpMusic, oriMusic);
                    } else {
                        callback.onVideoRecorded(tmpMusic, music);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onVideoRecorded(tmpMusic, music);
                }
            }
        }
    }

    public void startVideo() {
        if (mVideoInput != null) {
            mVideoInput.startWhenReady();
            startRender(TYPE_VIDEO);
        }
    }

    /**
     * Acts only while recording; after clearing the video input's targets, the screen chain is
     * back only after a later startRender or refreshGroupFilter.
     */
    public void stopRecord() {
        if (mVideoFileEndpoint != null && mVideoFileEndpoint.isRecording()) {
            mVideoFileEndpoint.stopRecordAsync();
            mVideoFileEndpoint = null;
            mVideoInput.clearTargets();
            recoverVolume();
        }
    }

    /**
     * The tool reverts its own state, then the chain is rebuilt to show it.
     */
    public void undoTool(Tool tool) {
        tool.undoTool();
        refreshGroupFilter();
    }

    /**
     * Storing the level lets refreshGroupFilter restore it after a touch-to-show-original cycle.
     */
    public void updateBeautyLevel(int beautyLevel) {
        if (mVideoInput != null) {
            mVideoInput.updateGPUBeautyLevel(beautyLevel);
        }
        if (mCoverInput != null) {
            mCoverInput.updateGPUBeautyLevel(beautyLevel);
        }
        mBeautyLevel = beautyLevel;
        mImageProcessingView.requestRender();
    }

    public interface OnVideoRecordEndListener {
        void onVideoRecordEnd(String videoPath);
    }
}
