/*
 * Extends the onscreen camera process so that one chosen filter and one dynamic sticker are
 * tracked by reference on top of the inherited mUsedFilters list. useFilter and useDynamicSticker
 * drop the previous pick from that list and pass the new one to useTool, which keeps a held
 * sticker as the last entry. cancelFilter and cancelDynamicSticker go through cancelTool, which
 * also resets the tool's adjuster to its initial progress. Each add or cancel of a tool ends in
 * refreshAllFilters. isUsedFilter decides which of two capture calls getOutputBitmap makes.
 */
package com.sina.weibocamera.camerakit.process;

import android.graphics.Bitmap;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.io.BitmapOutput;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.camera.CameraOnscreenProcess;

import java.util.List;

public class CameraProcessExt extends CameraOnscreenProcess {
    /**
     * The filter picked through useFilter; it also sits in mUsedFilters until it is replaced or
     * canceled.
     */
    private FilterExt mUsedFilter;
    private FilterExt mUsedDynamicSticker;

    public CameraProcessExt(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    /**
     * When no sticker is held, no refresh runs and only the field is written.
     */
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
     * Removes the tool only if it is present, then resets its adjuster to getInitProgress() so its
     * last adjustment is not kept; refreshAllFilters runs even when the tool was absent.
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
     * With frameOnly set or no real filter in use, the plain capture call is made; otherwise the
     * call also gets getPrevRender(mUsedFilter). Both paths only forward the bitmap to the
     * caller's callback.
     */
    public void getOutputBitmap(final BitmapOutput.BitmapOutputCallback callback, final int width, final int height, final boolean frameOnly) {
        if (frameOnly || !isUsedFilter()) {
            getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                @Override
                public void bitmapOutput(Bitmap bitmap) {
                    callback.bitmapOutput(bitmap);
                }
            }, width, height);
        } else {
            getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                @Override
                public void bitmapOutput(Bitmap bitmap) {
                    callback.bitmapOutput(bitmap);
                }
            }, width, height, getPrevRender(mUsedFilter));
        }
    }

    public FilterExt getUsedDynamicSticker() {
        return mUsedDynamicSticker;
    }

    public FilterExt getUsedFilter() {
        return mUsedFilter;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change the tool list without
     * triggering a refresh.
     */
    public List<Filter> getUsedTools() {
        return mUsedFilters;
    }

    /**
     * True only when a sticker is held and its adjuster renders with a StickerRender; a held
     * sticker without one counts as unused.
     */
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
            Adjuster ajr = mUsedFilter.getAdjuster();
            if (ajr != null && !(ajr.getRender() instanceof EmptyRender))
                flag = true;
        }
        return flag;
    }

    /**
     * A listed tool counts as used only when its adjuster's progress is non-zero; a filter dragged
     * to 0 stays in mUsedFilters yet reports false.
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
     * The field is nulled before useTool so the new sticker is appended at the end rather than
     * inserted before the last entry; it is set only afterwards. Passing the sticker already held
     * does nothing.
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
     * Unlike cancelFilter, the old filter leaves the list with its adjuster untouched. The new one
     * goes through useTool, so while a sticker is held it lands just before it.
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


    @Override
    public void useTool(Filter filter) {
        // Tools already listed are skipped. With a sticker held, a list [A, S] of size 2 gets the
        // new tool B at index 1, giving [A, B, S].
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
