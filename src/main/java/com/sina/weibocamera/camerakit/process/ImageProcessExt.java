/*
 * Extends the photo process to track three picks by reference (a filter, a magic and a dynamic
 * sticker) on top of the inherited mUsedFilters list. The use methods drop the previous pick of
 * the same kind and pass the new one to useTool, which keeps a held sticker as the last entry. The
 * cancel methods go through cancelTool, which also resets the tool's adjuster to its initial
 * progress. clearProcessState wipes every pick at once, and undoTool lets one tool step back
 * before the pipeline is refreshed.
 */
package com.sina.weibocamera.camerakit.process;

import com.sina.weibocamera.camerakit.manager.MagicsDataManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.process.PhotoProcess;

import java.util.List;

public class ImageProcessExt extends PhotoProcess {
    /**
     * Passed to useTool and cancelTool, so a Magic is a kind of Filter and sits in mUsedFilters
     * like the other picks.
     */
    private MagicsDataManager.Magic mUsedMagic;
    private FilterExt mUsedFilter;
    private FilterExt mUsedDynamicSticker;

    public ImageProcessExt(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    public void cancelDynamicSticker() {
        if (mUsedDynamicSticker != null) {
            cancelTool(mUsedDynamicSticker);
        }
        mUsedDynamicSticker = null;
    }

    public void cancelFilter() {
        if (mUsedFilter != null) {
            cancelTool(mUsedFilter);
        }
        mUsedFilter = null;
    }

    /**
     * The list and adjuster are touched only when a magic is held, but the field is cleared either
     * way.
     */
    public void cancelMagic() {
        if (mUsedMagic != null) {
            cancelTool(mUsedMagic);
        }
        mUsedMagic = null;
    }

    /**
     * Resets the removed tool's adjuster to its initial progress; refreshAllFilters runs even when
     * the tool was not listed.
     */
    @Override
    public void cancelTool(Filter filter) {
        if (mUsedFilters.contains(filter)) {
            mUsedFilters.remove(filter);
            Adjuster adjuster = filter.getAdjuster();
            if (adjuster != null)
                adjuster.adjust(adjuster.getInitProgress());
        }
        refreshAllFilters();
    }

    /**
     * Empties the list without resetting adjusters or calling refreshAllFilters, so the adjusters
     * keep their last progress and no refresh happens here.
     */
    public void clearProcessState() {
        mUsedFilter = null;
        mUsedMagic = null;
        mUsedDynamicSticker = null;
        mUsedFilters.clear();
    }

    public FilterExt getUsedDynamicSticker() {
        return mUsedDynamicSticker;
    }

    public FilterExt getUsedFilter() {
        return mUsedFilter;
    }

    public MagicsDataManager.Magic getUsedMagic() {
        return mUsedMagic;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Filter> getUsedTools() {
        return mUsedFilters;
    }

    public boolean isUsedDynamicSticker() {
        boolean flag = false;
        if (mUsedDynamicSticker != null) {
            Adjuster ajr = mUsedDynamicSticker.getAdjuster();
            if (ajr != null && ajr.getRender() instanceof StickerRender)
                flag = true;
        }
        return flag;
    }

    /**
     * A held filter with no adjuster, or whose adjuster has an EmptyRender, reports false.
     */
    public boolean isUsedFilter() {
        boolean flag = false;
        if (mUsedFilter != null) {
            Adjuster adjuster = mUsedFilter.getAdjuster();
            if (adjuster != null && !(adjuster.getRender() instanceof EmptyRender)) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isUsedMagic() {
        boolean flag = false;
        if (mUsedMagic != null) {
            Adjuster ajr = mUsedMagic.getAdjuster();
            // only magic with good resource can be flagged to used
            if (ajr != null && !(ajr.getRender() instanceof EmptyRender))
                flag = true;
        }
        return flag;
    }

    /**
     * A listed tool with progress 0 still reports false.
     */
    @Override
    public boolean isUsedTool(Filter filter) {
        boolean flag = false;
        if(filter != null) {
            Adjuster adjuster = filter.getAdjuster();
            if (mUsedFilters.contains(filter) && adjuster != null && adjuster.getProgress() != 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The step back is left to the filter itself; the filter must not be null and need not be in
     * mUsedFilters.
     */
    public void undoTool(Filter filter) {
        filter.undoTool();
        refreshAllFilters();
    }

    /**
     * The field is nulled before useTool so the new sticker is appended last; passing the held
     * sticker does nothing.
     */
    public void useDynamicSticker(FilterExt dynamicSticker) {
        if (mUsedDynamicSticker == dynamicSticker)
            return;
        if (mUsedDynamicSticker != null) {
            mUsedFilters.remove(mUsedDynamicSticker);
            mUsedDynamicSticker = null;
        }
        useTool(dynamicSticker);
        mUsedDynamicSticker = dynamicSticker;
    }

    /**
     * The old filter leaves the list with its adjuster untouched, unlike cancelFilter.
     */
    public void useFilter(FilterExt filter) {
        if (mUsedFilter == filter)
            return;
        if (mUsedFilter != null) {
            mUsedFilters.remove(mUsedFilter);
        }
        mUsedFilter = filter;
        useTool(filter);
    }

    /**
     * returns false when the magic is already in use
     */
    public boolean useMagic(MagicsDataManager.Magic magic) {
        if (mUsedMagic == magic) {
            return false;
        }
        // The new magic goes through useTool, so it is placed ahead of any held sticker.
        if (mUsedMagic != null) {
            mUsedFilters.remove(mUsedMagic);
        }
        mUsedMagic = magic;
        useTool(magic);
        return true;
    }

    /**
     * Tools already listed are skipped. With a sticker held, [A, S] becomes [A, B, S] when B is
     * added at index size() - 1.
     */
    @Override
    public void useTool(Filter filter) {
        if (!mUsedFilters.contains(filter)) {
            // keep the dynamic sticker as the last filter
            if (mUsedDynamicSticker != null) {
                mUsedFilters.add(mUsedFilters.size() - 1, filter);
            } else {
                mUsedFilters.add(filter);
            }
        }
        refreshAllFilters();
    }

}
