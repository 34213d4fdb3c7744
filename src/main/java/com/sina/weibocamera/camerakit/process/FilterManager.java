/*
 * Photo process that manages the base class's ordered filter list, mUsedFilters, with three
 * tracked slots: a main filter, a mask filter of type TemplateFilter and a secondary filter. As in
 * the other managers, new filters go just before the secondary filter when it is set, and each
 * add, remove or undo calls refreshAllFilters. isFilterActive decides whether a filter currently
 * changes the image. reset drops the main and mask slots and empties the list.
 */
package com.sina.weibocamera.camerakit.process;

import com.sina.weibocamera.camerakit.manager.MagicFilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filter.tool.MoveShaftFilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.process.PhotoProcess;

import java.util.List;

public class FilterManager extends PhotoProcess {
    private FilterExt mainFilter;// 正常滤镜
    private MagicFilterManager.TemplateFilter maskFilter;// 相框、相框滤镜
    private FilterExt secondaryFilter;// 第二滤镜，存在时新滤镜插在列表末尾之前

    public FilterManager(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    /**
     * Returns the field itself, so edits a caller makes to this list change the chain directly,
     * without refreshAllFilters being run.
     */
    public List<Filter> getUsedFilters() {
        return mUsedFilters;
    }

    /**
     * A filter counts as active only when it is in the list, has an adjuster, and is either a
     * MoveShaftFilterExt (active at any progress) or has progress other than 0. For example, a
     * listed filter at progress 0 is inactive, while a MoveShaftFilterExt at 0 is active; null
     * gives false.
     */
    public boolean isFilterActive(Filter filter) {
        boolean isUsed = false;
        if (filter != null) {
            Adjuster adjuster = filter.getAdjuster();
            if (mUsedFilters.contains(filter) && adjuster != null) {
                if (filter instanceof MoveShaftFilterExt) {
                    isUsed = true;
                } else if (adjuster.getProgress() != 0) {
                    isUsed = true;
                }
            }
        }
        return isUsed;
    }

    /**
     * Duplicates are skipped but the render is refreshed anyway. With a secondary filter set, the
     * new filter is inserted at size minus one, just before the last entry.
     */
    public void addFilter(Filter filter) {
        if (!mUsedFilters.contains(filter)) {
            if (secondaryFilter != null) {
                mUsedFilters.add(mUsedFilters.size() - 1, filter);
            } else {
                mUsedFilters.add(filter);
            }
        }
        refreshAllFilters();
    }

    /**
     * A removed filter has its adjuster set back to its initial progress, so a later add starts
     * from that value.
     */
    public void removeFilter(Filter filter) {
        if (mUsedFilters.contains(filter)) {
            mUsedFilters.remove(filter);
            // 重置
            Adjuster adjuster = filter.getAdjuster();
            if (adjuster != null) {
                adjuster.adjust(adjuster.getInitProgress());
            }
        }
        refreshAllFilters();
    }

    /**
     * Only the filter's own state is stepped back through undoTool; the list is not changed, and
     * the render is then rebuilt to show the result.
     */
    public void undoFilter(Filter filter) {
        // 将滤镜状态回退到上一次
        filter.undoTool();
        refreshAllFilters();
    }

    public FilterExt getMainFilter() {
        return mainFilter;
    }

    public boolean isMainFilterAdjustable() {
        if (mainFilter != null) {
            Adjuster adjuster = mainFilter.getAdjuster();
            if (adjuster != null && !(adjuster.getRender() instanceof EmptyRender)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The old main filter is removed without an adjuster reset, and the new one goes through
     * addFilter so it keeps the secondary-before-last rule.
     */
    public void setMainFilter(FilterExt filter) {
        if (mainFilter != filter) {
            if (mainFilter != null) {
                mUsedFilters.remove(mainFilter);
            }
            mainFilter = filter;
            addFilter(mainFilter);
        }
    }

    public MagicFilterManager.TemplateFilter getMaskFilter() {
        return maskFilter;
    }

    /**
     * Uses the same test as isMainFilterAdjustable: a mask filter whose adjuster exists and does
     * not render through an EmptyRender.
     */
    public boolean isMaskFilterAdjustable() {
        if (maskFilter != null) {
            Adjuster adjuster = maskFilter.getAdjuster();
            if (adjuster != null && !(adjuster.getRender() instanceof EmptyRender)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加或切换相框
     *
     * @return 相框切换返回true，同一个相框返回false
     */
    public boolean setMaskFilter(MagicFilterManager.TemplateFilter filter) {
        boolean isChanged = false;
        // Filters are compared by reference; the old mask filter leaves the list without an
        // adjuster reset, and the new one is placed by addFilter.
        if (maskFilter != filter) {
            if (maskFilter != null) {
                mUsedFilters.remove(maskFilter);
            }
            maskFilter = filter;
            addFilter(filter);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Clears the main and mask slots and empties the list without resetting adjusters or calling
     * refreshAllFilters; secondaryFilter keeps its value.
     */
    public void reset() {
        mainFilter = null;
        maskFilter = null;
        mUsedFilters.clear();
    }
}
