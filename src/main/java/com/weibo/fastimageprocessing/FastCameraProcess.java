/*
 * Connects a live camera preview to a GPU filter graph drawn on a FastImageProcessingView.
 * startRender makes a CameraPreviewInput the pipeline's root renderer and feeds it to a
 * ScreenEndpoint, and also to a group filter when one exists; that group filter targets the same
 * endpoint. refreshGroupFilter rebuilds the group filter whenever the tool list or the chosen
 * filter changes. It chains the tools' adjuster filters in list order, ending with one shared
 * EmptyFilter, then appends the chosen filter's adjuster filter. Every graph change happens
 * between pauseRendering and startRendering, and replaced nodes go to addFilterToDestroy rather
 * than being released here.
 */
package com.weibo.fastimageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.sensetime.stmobile.STCameraTrackNative;
import com.sensetime.stmobile.STImageFilterNative;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.EmptyFilter;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.MultiInputFilter;
import com.weibo.fastimageprocessing.input.CameraPreviewInput;
import com.weibo.fastimageprocessing.input.ICameraPreviewListener;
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
 * 高效率的相机处理类
 * 负责将相机拍摄到的实时画面进行处理，并将处理后的画面写入到FastImageProcessingView中
 * 提供相机处理的一些辅助方法
 */

public class FastCameraProcess {

    /**
     * The pipeline is created here and bound to the view, so the view and this class share it. The
     * EmptyFilter is made once and reused by every rebuild, which is why getToolsOutputBitmap can
     * attach to it at any time.
     */
    public FastCameraProcess(Context context, FastImageProcessingView fastImageProcessingView, STImageFilterNative stImageFilterNative, STCameraTrackNative stCameraTrackNative) {
        this.mContext = context;
        this.mImageProcessingView = fastImageProcessingView;
        this.mImageProcessingPipeline = new FastImageProcessingPipeline();
        this.mImageProcessingView.setPipeline(mImageProcessingPipeline);
        this.mStImageFilterNative = stImageFilterNative;
        this.mStCameraTracker = stCameraTrackNative;
        this.mEmptyFilter = new EmptyFilter();
    }

    /**
     * Outer preview listener, called from each new input's startPreview callback when not null.
     */
    private ICameraPreviewListener mICameraPreviewListener;

    //记录当前使用了哪些工具（RotationTool 始终放在第一位）
    private List<Tool> mUsedTools = new ArrayList<>();

    /**
     * The chosen filter; when null only the tools chain is built.
     */
    private Filter mUsedFilter;

    private Context mContext;
    private FastImageProcessingView mImageProcessingView;
    private FastImageProcessingPipeline mImageProcessingPipeline;
    /**
     * The composite currently linked to the input; null before the first refresh and after
     * disableGroupFilter.
     */
    private BasicFilter mGroupFilter;
    /**
     * Replaced on every startRender and null until the first one, so the methods that use it check
     * for null.
     */
    private CameraPreviewInput mInput;
    private ScreenEndpoint mScreenEndpoint;
    private EmptyFilter mEmptyFilter;

    private STCameraTrackNative mStCameraTracker;
    private STImageFilterNative mStImageFilterNative;


    /**
     * Puts the tools chain first and the chosen filter's adjuster filter, if any, second, then
     * wraps them in a GroupFilter only when both exist.
     */
    private BasicFilter createGroupFilter() {
        List<BasicFilter> usedFilters = new ArrayList<>();
        BasicFilter toolsFilter = createToolsFilter();
        usedFilters.add(toolsFilter);


        // 处理滤镜
        if (mUsedFilter != null) {
            Adjuster adjuster = mUsedFilter.getAdjuster();
            if (adjuster != null) {
                BasicFilter groupFilter = adjuster.getFilter();
                if (groupFilter != null) {
                    // Adjuster filters are reused between rebuilds, so their old links and state
                    // are cleared before they join a new graph.
                    groupFilter.clearTargets();
                    groupFilter.reInitialize();
                    if (groupFilter instanceof MultiInputFilter) {
                        ((MultiInputFilter) groupFilter).clearRegisteredFilterLocations();
                    }

                    usedFilters.add(groupFilter);
                }
            }
        }

        BasicFilter groupFilter;
        // The list always holds the tools filter, so its size is 1 or 2. With no chosen filter,
        // the tools filter itself is returned.
        if (usedFilters.size() == 1) {
            groupFilter = usedFilters.get(0);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        } else {
            groupFilter = new GroupFilter();
            BasicFilter firstFilter = usedFilters.get(0);
            BasicFilter secondFilter = usedFilters.get(1);

            firstFilter.addTarget(secondFilter);
            // The second filter targets the group itself so that its output leaves through the
            // group's own targets, such as the screen endpoint.
            secondFilter.addTarget(groupFilter);
            ((GroupFilter) groupFilter).registerInitialFilter(firstFilter);
            ((GroupFilter) groupFilter).registerTerminalFilter(secondFilter);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        }


        return groupFilter;
    }


    /**
     * Builds the tools chain in mUsedTools order and skips tools whose adjuster or filter is null.
     */
    private BasicFilter createToolsFilter() {

        BasicFilter groupFilter;

        List<BasicFilter> usedToolFilters = new ArrayList<>();

        for (Tool tool : mUsedTools) {
            Adjuster adjuster = tool.getAdjuster();
            if (adjuster != null) {
                BasicFilter filter = adjuster.getFilter();
                if (filter != null) {
                    filter.clearTargets();
                    filter.reInitialize();
                    if (filter instanceof MultiInputFilter) {
                        ((MultiInputFilter) filter).clearRegisteredFilterLocations();
                    }

                    usedToolFilters.add(filter);
                }
            }
        }


        // The shared EmptyFilter is reset like the tool filters because the same instance ends
        // every build.
        mEmptyFilter.clearTargets();
        mEmptyFilter.reInitialize();

        //EmptyFilter 始终作为最后一个
        usedToolFilters.add(mEmptyFilter);


        // Size 1 happens only when no tool gave a filter; the bare EmptyFilter is then returned
        // and no GroupFilter is made.
        if (usedToolFilters.size() == 1) {
            groupFilter = usedToolFilters.get(0);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        } else if (usedToolFilters.size() == 2) {
            groupFilter = new GroupFilter();
            BasicFilter firstFilter = usedToolFilters.get(0);
            BasicFilter secondFilter = usedToolFilters.get(1);

            firstFilter.addTarget(secondFilter);
            secondFilter.addTarget(groupFilter);
            ((GroupFilter) groupFilter).registerInitialFilter(firstFilter);
            ((GroupFilter) groupFilter).registerTerminalFilter(secondFilter);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());
        } else {
            // Example with three entries [rotation, A, Empty]: the loop links rotation→A and
            // A→Empty and registers rotation and A as members. Empty is then linked to the group
            // and registered as the terminal filter.
            groupFilter = new GroupFilter();
            BasicFilter initialFilter = usedToolFilters.get(0);
            BasicFilter terminalFilter = usedToolFilters.get(usedToolFilters.size() - 1);
            ((GroupFilter) groupFilter).registerInitialFilter(initialFilter);

            for (int i = 0; i < usedToolFilters.size() - 1; i++) {
                BasicFilter currentToolFilter = usedToolFilters.get(i);
                BasicFilter nextToolFilter = usedToolFilters.get(i + 1);
                currentToolFilter.addTarget(nextToolFilter);
                ((GroupFilter) groupFilter).registerFilter(currentToolFilter);
            }

            terminalFilter.addTarget(groupFilter);
            ((GroupFilter) groupFilter).registerTerminalFilter(terminalFilter);
            groupFilter.setRenderSize(mImageProcessingPipeline.getWidth(), mImageProcessingPipeline.getHeight());

        }

        return groupFilter;
    }


    /**
     * 将当前的工具放进组
     *
     * @param tool 需要放进去的工具
     */
    public void addToolToGroup(Tool tool) {
        // A tool already in the list is not added again. A RotationTool goes to index 0 so
        // rotation runs before every other tool. The graph is rebuilt in both cases, which picks
        // up changes to an existing tool's adjuster.
        if (!mUsedTools.contains(tool)) {

            if (tool instanceof RotationTool) {
                mUsedTools.add(0, tool);
            } else {
                mUsedTools.add(tool);
            }
        }

        refreshGroupFilter();
    }

    /**
     * 不让系统使用滤镜
     */
    public void disableGroupFilter() {
        // Only the group filter is unlinked and queued for destruction. The input still feeds the
        // screen endpoint directly from startRender.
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


    public View getProcessingView() {
        return mImageProcessingView;
    }


    /**
     * 获取当前调节器的基础图片
     *
     * @param bitmapOutputCallback 图片处理完成的回调接口
     * @param width                图片输出的宽度
     * @param height               图片输出的高度
     */
    public void getToolsOutputBitmap(final BitmapOutput.BitmapOutputCallback bitmapOutputCallback, int width, int height) {
        // A one-shot capture of the image after the tools but before the chosen filter, taken from
        // the EmptyFilter at the end of the tools chain. The output is sized by width and height.
        final BitmapOutput bitmapOutput = new BitmapOutput();
        bitmapOutput.setRenderSize(width, height);
        bitmapOutput.setBitmapOutputCallback(new BitmapOutput.BitmapOutputCallback() {
            @Override
            public void bitmapCreated(Bitmap bitmap) {

                // The wrapper detaches the output as soon as the bitmap arrives, so later frames
                // do not produce more bitmaps.
                mEmptyFilter.removeTarget(bitmapOutput);
                bitmapOutputCallback.bitmapCreated(bitmap);
            }
        });

        mEmptyFilter.addTarget(bitmapOutput);
        // Requests a frame so the newly attached output gets rendered.
        mImageProcessingView.requestRender();

    }


    /**
     * 当前使用的滤镜
     *
     * @return 当前传入的滤镜
     */
    public Filter getUsedFilter() {
        return mUsedFilter;
    }

    /**
     * 获取当前使用过的所有的工具
     *
     * @return 使用过的所有的工具
     */
    public List<Tool> getUsedTools() {
        // Returns the live list, so changes made by a caller affect the next rebuild.
        return mUsedTools;
    }


    /**
     * 判断当前的这个工具是否使用过
     *
     * @param tool 需要判断的工具
     * @return true 代表使用过此工具，false为未使用过
     */
    public boolean isToolUsed(Tool tool) {
        // Returns false for null, for a tool not in the list and for a tool without an adjuster. A
        // ShiftShaftTool counts as used whenever it is in the list. A ScribbleTool counts as used
        // only while its mask is not empty. Any other tool counts as used when its progress is
        // non-zero; progress 0 means unused.
        if (tool != null) {
            Adjuster adjuster = tool.getAdjuster();
            if (!mUsedTools.contains(tool) || adjuster == null) {
                return false;
            } else {

                //对于移轴和笔刷类型进行特殊处理
                if (tool instanceof ShiftShaftTool) {
                    return true;
                } else if (tool instanceof ScribbleTool) {
                    return !((ScribbleAdjuster) tool.getAdjuster()).isMaskEmpty();
                }

                return adjuster.getProgress() != 0;
            }
        } else {
            return false;
        }
    }

    public boolean isUsedFilter() {
        // A Normal filter counts the same as no filter.
        return mUsedFilter != null && !(mUsedFilter instanceof Normal);
    }


    /**
     * 重新构建一次组滤镜，如果使用了工具就把工具加进去，如果选择了滤镜也加进去
     */
    public void refreshGroupFilter() {
        // The old group is unlinked from the input and queued for destruction before the new one
        // is built. If no input exists yet, the new group is only stored, and startRender links it
        // later.
        mImageProcessingPipeline.pauseRendering();

        if (mGroupFilter != null) {
            if (mInput != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.addFilterToDestroy(mGroupFilter);
        }


        mGroupFilter = createGroupFilter();
        if (mGroupFilter != null) {
            // Removing the endpoint before adding it keeps only one link from the group to the
            // endpoint.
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
     * 将当前工具从组滤镜中移除
     *
     * @param tool 需要移除的工具
     */
    public void removeToolFromGroup(Tool tool) {
        // The graph is rebuilt even when the tool was not in the list.
        if (mUsedTools.contains(tool)) {
            mUsedTools.remove(tool);
        }

        refreshGroupFilter();
    }

    public void requestRender() {
        mImageProcessingView.requestRender();
    }

    /**
     * 将当前滤镜传入GroupFilter中
     */
    public void setFilterToGroup(Filter filter) {
        // Compares by reference, so passing the current filter again does not rebuild the graph.
        if (this.mUsedFilter != filter) {
            this.mUsedFilter = filter;
            refreshGroupFilter();
        }
    }

    public void setICameraPreviewListener(ICameraPreviewListener listener) {
        mICameraPreviewListener = listener;
    }


    public void setOrientation(int orientation) {
        // Has no effect before the first startRender.
        if (mInput != null)
            mInput.setOrientation(orientation);
    }


    /**
     * 开始渲染状态
     * 先让FastImageProcessingPipeline暂停渲染，如果已有屏幕终结点滤镜就去除屏幕终结点滤镜和输入滤镜
     * 用新的输入滤镜取代原有的输入滤镜
     * 如果没有的话就创建一个屏幕终结点滤镜
     * 拿到上一次的美化美型的值
     * 创建一个新的输入滤镜并且连接上屏幕终结点滤镜
     * 开启FastImageProcessingPipeline 的渲染模式
     *
     * @param camera 当前相机
     */
    public void startRender(Camera camera) {
        // On a repeat call the endpoint already exists, so the old input is unlinked from the
        // endpoint and the group, removed as root and queued for destruction. The first call only
        // creates the endpoint.
        mImageProcessingPipeline.pauseRendering();

        if (mScreenEndpoint != null) {
            mInput.removeTarget(mScreenEndpoint);
            if (mGroupFilter != null) {
                mInput.removeTarget(mGroupFilter);
            }
            mImageProcessingPipeline.removeRootRenderer(mInput);
            mImageProcessingPipeline.addFilterToDestroy(mInput);
        } else {
            mScreenEndpoint = new ScreenEndpoint(mImageProcessingPipeline);
        }


        // Beauty and face levels are carried over from the old input. On the first call there is
        // no old input, so the defaults are 2 and 0. They are applied in startPreview, after the
        // outer listener has run.
        int beauty = mInput != null ? mInput.getGPUBeautyLevel() : 2;
        int face = mInput != null ? mInput.getGPUFaceLevel() : 0;

        mInput = new CameraPreviewInput(mImageProcessingView, camera, mStImageFilterNative, mStCameraTracker);
        mInput.setICameraPreviewListener(new ICameraPreviewListener() {
            @Override
            public void startPreview() {

                if (mICameraPreviewListener != null) {
                    mICameraPreviewListener.startPreview();
                }

                mInput.updateGPUBeautyLevel(beauty);
                mInput.updateGPUFaceLevel(face);
            }
        });

        // The input feeds the endpoint directly and also feeds the group, which targets the same
        // endpoint.
        mInput.addTarget(mScreenEndpoint);
        if (mGroupFilter != null) {
            mGroupFilter.removeTarget(mScreenEndpoint);
            mGroupFilter.addTarget(mScreenEndpoint);
            mInput.addTarget(mGroupFilter);
        }
        mImageProcessingPipeline.addRootRenderer(mInput);

        mImageProcessingPipeline.startRendering();

        mImageProcessingView.requestRender();

    }


    /**
     * 撤销上一次工具操作
     *
     * @param tool 需要撤销的工具
     */
    public void undoTool(Tool tool) {
        // The tool stays in the list; only its state is rolled back, then the graph is rebuilt.
        tool.undoTool();
        refreshGroupFilter();
    }


    /**
     * Has no effect before startRender; a level set here is passed on to the next input by
     * startRender.
     */
    public void updateGPUBeautyLevel(int level) {
        if (mInput != null) {
            mInput.updateGPUBeautyLevel(level);
        }
    }
}
