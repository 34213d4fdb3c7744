/*
 * Builds and rewires the GPU render graph for a camera preview. A CameraPreviewInput is the root
 * renderer; it feeds a ScreenEndpoint directly and also a rebuilt group filter, which runs the
 * active tools' adjuster filters, then the shared EmptyFilter, then the selected filter's adjuster
 * filter, and finally the screen endpoint. Every change to tools or filter goes through
 * refreshGroupFilter: it pauses the pipeline, detaches the old group and queues it for
 * destruction, builds and wires a new group, then resumes and requests a render. Bitmap snapshots
 * attach a one-shot BitmapOutput that removes itself once its callback fires.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.sensetime.stmobile.STImageFilterNative;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.EmptyFilter;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.MultiInputFilter;
import com.weibo.fastimageprocessing.input.CameraPreviewInput;
import com.weibo.fastimageprocessing.output.BitmapOutput;
import com.weibo.fastimageprocessing.output.ScreenEndpoint;
import com.weibo.fastimageprocessing.tools.RotationTool;
import com.weibo.fastimageprocessing.tools.ScribbleTool;
import com.weibo.fastimageprocessing.tools.ShiftShaftTool;
import com.weibo.fastimageprocessing.tools.Tool;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ScribbleAdjuster;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来处理相机预览的滤镜、美颜、特效等
 */
public class CameraFastImageProcessing {
    private Context mContext;
    private FastImageProcessingPipeline mImageProcessingPipeline;
    private FastImageProcessingView mImageProcessingView;
    private CameraPreviewInput mInput;
    private ScreenEndpoint mScreenEndpoint;
    /**
     * Ordered chain of tools; index 0 runs first. A RotationTool is always inserted at the front,
     * and contains() keeps a tool from being added twice.
     */
    private List<Tool> mUsedTools = new ArrayList<>();
    /**
     * Selected filter, whose adjuster filter is appended after the tool chain; null means the
     * group holds the tool chain only.
     */
    private Filter mUsedFilter;
    /**
     * Current head of the composed graph, replaced on every refresh; null before the first refresh
     * and after disableGroupFilter.
     */
    private BasicFilter mGroupFilter;
    /**
     * One instance reused as the tail of every tool chain, so getToolsOutputBitmap can tap it no
     * matter how often the graph is rebuilt.
     */
    private EmptyFilter mEmptyFilter;

    private STImageFilterNative mStImageFilterNative;

    /**
     * No input exists yet; mInput stays null until startRender, so the methods that touch it check
     * for null first.
     */
    public CameraFastImageProcessing(Context context, FastImageProcessingView imageProcessingView, STImageFilterNative STImageFilterNative) {
        mContext = context;
        mImageProcessingView = imageProcessingView;
        mImageProcessingPipeline = new FastImageProcessingPipeline();
        mImageProcessingView.setPipeline(mImageProcessingPipeline);
        mStImageFilterNative = STImageFilterNative;

        // 作为Tool链的末端，用于获取Tool链的输出
        mEmptyFilter = new EmptyFilter();
    }

    // 创建由Tool链和当前滤镜组成的GroupFilter
    private BasicFilter createGroupFilter() {
        // The tool chain is always the first entry and the filter adds at most one more, so the
        // queue holds exactly one or two entries.
        List<BasicFilter> filterQueue = new ArrayList<>();

        // 添加上Tool的滤镜
        filterQueue.add(createToolsFilter());

        // 添加上所有使用到的滤镜
        if (mUsedFilter != null) {
            Adjuster adjuster = mUsedFilter.getAdjuster();
            if (adjuster != null) {
                BasicFilter adjusterFilter = adjuster.getFilter();
                if (adjusterFilter != null) {
                    adjusterFilter.clearTargets();      // 每次创建前要清理filterTarget
                    adjusterFilter.reInitialize();
                    if (adjusterFilter instanceof MultiInputFilter) {
                        // 如果是多输入的话，要清理注册的filterlocatio
                        ((MultiInputFilter) adjusterFilter).clearRegisteredFilterLocations();
                    }
                    filterQueue.add(adjusterFilter);
                }
            }
        }

        BasicFilter groupFilter;
        // One entry means no filter was selected, or it has no adjuster or adjuster filter, so the
        // tool chain itself is the group.
        if (filterQueue.size() == 1) {
            groupFilter = filterQueue.get(0);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        } else {
            // Two entries: tool chain → filter's adjuster filter → this GroupFilter. The group
            // registers both ends so it knows where frames enter and leave.
            GroupFilter tmpGroupFilter = new GroupFilter();
            BasicFilter initFilter = filterQueue.get(0);
            BasicFilter terminalFilter = filterQueue.get(1);
            initFilter.addTarget(terminalFilter);
            terminalFilter.addTarget(tmpGroupFilter);
            tmpGroupFilter.registerInitialFilter(initFilter);
            tmpGroupFilter.registerTerminalFilter(terminalFilter);
            tmpGroupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
            groupFilter = tmpGroupFilter;
        }
        return groupFilter;
    }

    /**
     * Collects the adjuster filters of the tools in list order and skips tools that lack an
     * adjuster or filter. mEmptyFilter is always appended, so the queue is never empty.
     */
    private BasicFilter createToolsFilter() {
        List<BasicFilter> toolQueue = new ArrayList<>();

        // 添加上所有使用到的Tools
        for (Tool tool : mUsedTools) {
            Adjuster adjuster = tool.getAdjuster();
            if (adjuster != null) {
                BasicFilter adjusterFilter = adjuster.getFilter();
                if (adjusterFilter != null) {
                    adjusterFilter.clearTargets();      // 每次创建前要清理filterTarget
                    adjusterFilter.reInitialize();
                    if (adjusterFilter instanceof MultiInputFilter) {
                        // 如果是多输入的话，要清理注册的filterlocatio
                        ((MultiInputFilter) adjusterFilter).clearRegisteredFilterLocations();
                    }
                    toolQueue.add(adjusterFilter);
                }
            }
        }

        // 末端总是接上EmptyFilter
        mEmptyFilter.clearTargets();
        // Clearing resets links from the previous graph; it also drops any BitmapOutput that
        // getToolsOutputBitmap attached and that has not fired yet.
        mEmptyFilter.reInitialize();
        toolQueue.add(mEmptyFilter);
        BasicFilter groupFilter;
        // Size 1 means no tool contributed a filter, so the bare EmptyFilter is returned as the
        // chain.
        if (toolQueue.size() == 1) {
            groupFilter = toolQueue.get(0);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        } else if (toolQueue.size() == 2) {
            GroupFilter tmpGroupFilter = new GroupFilter();
            BasicFilter initFilter = toolQueue.get(0);
            BasicFilter terminalFilter = toolQueue.get(1);
            initFilter.addTarget(terminalFilter);
            terminalFilter.addTarget(tmpGroupFilter);
            tmpGroupFilter.registerInitialFilter(initFilter);
            tmpGroupFilter.registerTerminalFilter(terminalFilter);
            tmpGroupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
            groupFilter = tmpGroupFilter;
        } else {
            // Three or more: for example tools A and B plus EmptyFilter, the loop (i = 0 and 1)
            // links A→B and B→EmptyFilter and registers A and B; EmptyFilter is then registered as
            // the terminal filter.
            GroupFilter tmpGroupFilter = new GroupFilter();
            BasicFilter initFilter = toolQueue.get(0);
            BasicFilter terminalFilter = toolQueue.get(toolQueue.size() - 1);
            tmpGroupFilter.registerInitialFilter(initFilter);
            for (int i = 0; i < toolQueue.size() - 1; i++) {
                BasicFilter item = toolQueue.get(i);
                item.addTarget(toolQueue.get(i + 1));
                tmpGroupFilter.registerFilter(item);
            }
            terminalFilter.addTarget(tmpGroupFilter);
            tmpGroupFilter.registerTerminalFilter(terminalFilter);
            tmpGroupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
            groupFilter = tmpGroupFilter;
        }

        return groupFilter;
    }

    /**
     * 添加tool
     * 增加完会自动刷新RenderFilter
     */
    public void addToolToGroup(Tool tool) {
        // 如果已经存在了对应的Tool，就不能添加了
        if (!mUsedTools.contains(tool)) {
            // RotationTool goes to the front so its transform runs before every other tool. The
            // refresh below runs even when the tool was already present.
            if (tool instanceof RotationTool) {
                mUsedTools.add(0, tool);
            } else {
                mUsedTools.add(tool);
            }
        }
        // 刷新一下GroupFilter
        refreshGroupFilter();
    }

    /**
     * 关闭掉所有的渲染相关
     */
    public void disableGroupFilter() {
        // Pausing keeps the pipeline from drawing while targets change. The input still feeds the
        // screen endpoint directly, so the preview keeps showing without effects.
        mImageProcessingPipeline.pauseRendering();
        if (mGroupFilter != null) {
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
            mGroupFilter = null;
        }
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * One-shot capture: the BitmapOutput is attached to the current group and removes itself in
     * its callback, so later frames don't render into it.
     */
    public void getOutputBitmap(final BitmapOutput.BitmapOutputCallback callback, int targetWidth, int targetHeight) {
        if (mGroupFilter != null) {
            final BitmapOutput bitmapOutput = new BitmapOutput();
            bitmapOutput.setRenderSize(targetWidth, targetHeight);
            bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
                @Override
                public void bitmapCreated(Bitmap bitmap) {
                    mGroupFilter.removeTarget(bitmapOutput);
                    callback.bitmapCreated(bitmap);
                }
            });
            mGroupFilter.addTarget(bitmapOutput);

            // 刷新一下RenderView，让GroupFilter渲染到Bitmap中
            mImageProcessingView.requestRender();
        } else {
            // With no group, a fresh Normal is selected first. As a new instance it never matches
            // mUsedFilter by reference, so a refresh always builds a group here. This replaces any
            // previously selected filter.
            setFilterToGroup(new Normal(mContext));
            final BitmapOutput bitmapOutput = new BitmapOutput();
            bitmapOutput.setRenderSize(targetWidth, targetHeight);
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
    }

    /**
     * 获取当前的tool链对应的bitmap（不带滤镜！！！）
     */
    public void getToolsOutputBitmap(final BitmapOutput.BitmapOutputCallback callback, int targetWidth, int targetHeight) {
        // Taps the tail of the tool chain, so the image leaves out the selected filter. A refresh
        // before the next render clears mEmptyFilter's targets, which drops this output before its
        // callback runs.
        final BitmapOutput bitmapOutput = new BitmapOutput();
        bitmapOutput.setRenderSize(targetWidth, targetHeight);
        bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(Bitmap bitmap) {
                mEmptyFilter.removeTarget(bitmapOutput);
                callback.bitmapCreated(bitmap);
            }
        });
        mEmptyFilter.addTarget(bitmapOutput);
        mImageProcessingView.requestRender();
    }

    public Filter getUsedFilter() {
        return mUsedFilter;
    }

    public List<Tool> getUsedTools() {
        // Returns the live list; callers who change it bypass refreshGroupFilter.
        return mUsedTools;
    }

    /**
     * A tool counts as used only if it is in the chain and has an adjuster. Beyond that,
     * ShiftShaftTool only needs to be present, ScribbleTool needs a non-empty mask, and any other
     * tool needs a non-zero progress.
     */
    public boolean isToolUsed(Tool tool) {
        boolean used = false;

        if (tool != null) {
            Adjuster toolAdjuster = tool.getAdjuster();
            if (mUsedTools.contains(tool) && toolAdjuster != null) {
                if (tool instanceof ShiftShaftTool) {
                    // 对ShiftShaftTool来说，已添加即代表已使用
                    used = true;
                } else if (tool instanceof ScribbleTool) {
                    // 对ScribbleTool来说，需要判断其Mask的值
                    used = !((ScribbleAdjuster) tool.getAdjuster()).isMaskEmpty();
                } else {
                    // 对大部分来说只判断progress为0即不可用
                    used = toolAdjuster.getProgress() != 0;
                }
            }
        }

        return used;
    }

    public boolean isUsedFilter() {
        // Normal counts as having no filter applied.
        return mUsedFilter != null && !(mUsedFilter instanceof Normal);
    }

    /**
     * 刷新GroupFilter，销毁当前的GroupFilter
     * 然后重新创建GroupFilter并且添加到对应的inputEndpoint上
     */
    public void refreshGroupFilter() {
        // 暂停渲染
        mImageProcessingPipeline.pauseRendering();

        // 删除掉旧的GroupFilter，并且将其加入至待销毁队列
        if (mGroupFilter != null) {
            // Detach before queuing destruction so the input no longer pushes frames into a filter
            // that the pipeline is about to free.
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }

        // 创建一个新的GroupFilter来在后续做渲染
        mGroupFilter = createGroupFilter();
        if (mGroupFilter != null) {
            // Removing first keeps the screen endpoint from being registered twice on the same
            // filter.
            mGroupFilter.removeTarget(mScreenEndpoint);
            mGroupFilter.addTarget(mScreenEndpoint);
            // Before startRender the group is built but not fed; it is attached to an input only
            // by a later refresh.
            if (mInput != null) {
                mInput.addTarget(mGroupFilter);
            }
        }

        // 恢复渲染
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * The refresh runs even when the tool was not in the chain.
     */
    public void removeToolFromGroup(Tool tool) {
        if (mUsedTools.contains(tool)) {
            mUsedTools.remove(tool);
        }

        // 刷新一下filter
        refreshGroupFilter();
    }

    public void requestRender() {
        mImageProcessingView.requestRender();
    }

    public void setFilterToGroup(Filter filter) {
        // Compared by reference, so passing the same instance again skips the rebuild. Passing
        // null rebuilds the graph with tools only.
        if (mUsedFilter != filter) {
            mUsedFilter = filter;
            // 刷新一下filter
            refreshGroupFilter();
        }
    }

    /**
     * Forwarded only to the current input; it is not kept for an input created later by
     * startRender.
     */
    public void setOrientation(int orientation) {
        if (mInput != null) {
            mInput.setOrientation(orientation);
        }
    }

    /**
     * 使用对应的Input来开始渲染流程
     * 先清理掉旧的Input，然后再添加新的Input
     */
    public void startRender(Camera mCamera) {
        mImageProcessingPipeline.pauseRendering();

        // mScreenEndpoint is set only in this method, just before mInput, so a non-null endpoint
        // means mInput is non-null too. The old input is detached and queued for destruction.
        if (mScreenEndpoint != null) {
            mInput.removeTarget(mScreenEndpoint);
            // 从中移除掉旧的Input
            mImageProcessingPipeline.removeRootRenderer(mInput);
            // 将旧的Input加入至待销毁队列
            mImageProcessingPipeline.addFilterToDestroy(mInput);
        } else {
            // 如果还没有屏幕渲染的Filter，创建一个
            mScreenEndpoint = new ScreenEndpoint(mImageProcessingPipeline);
        }

        // 记录一下之前的GPU美颜等级，保证用户换相机等场景下保持相同的美颜等级
        int oldGpuBeautyLevel = mInput != null ? mInput.getGPUBeautyLevel() : 2;

        // 创建一个新的Input来作为渲染链路根，这样就可以把旧的销毁掉了
        mInput = new CameraPreviewInput(mImageProcessingView, mCamera, mStImageFilterNative);
        // The new input targets only the screen endpoint; the group filter is connected to it by
        // the next refreshGroupFilter. The beauty level is carried over from the old input, or set
        // to 2 on the first call.
        mInput.addTarget(mScreenEndpoint);

        // GPU美颜要在重新创建entry后再设置
        mInput.updateGPUBeautyLevel(oldGpuBeautyLevel);

        // 将新的Input加入至渲染链路根
        mImageProcessingPipeline.addRootRenderer(mInput);

        // 重新开始渲染&渲染一下预览画面
        mImageProcessingPipeline.startRendering();
        mImageProcessingView.requestRender();
    }

    /**
     * The tool restores its own state first; the rebuild then picks up its adjuster's restored
     * filter.
     */
    public void undoTool(Tool tool) {
        // 执行恢复操作
        tool.undoTool();
        // 刷新一下filter
        refreshGroupFilter();
    }

    // 还未创建mInput时不做处理
    public void updateGPUBeautyLevel(int level) {
        // A level set before startRender is dropped, and the first input then gets level 2.
        if (mInput != null) {
            mInput.updateGPUBeautyLevel(level);
        }
    }
}
