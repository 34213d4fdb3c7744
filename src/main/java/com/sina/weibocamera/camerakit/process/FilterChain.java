/*
 * Camera on-screen process that manages the base class's ordered filter list, mUsedFilters, with
 * two tracked slots: a main filter that can be swapped and a secondary filter kept at the end of
 * the list. New filters are inserted just before the secondary filter when one is set, and every
 * add or remove calls refreshAllFilters so rendering follows the list. outputBitmap chooses
 * between two base-class output calls depending on the main filter and the caller's flag.
 */
package com.sina.weibocamera.camerakit.process;

import android.graphics.Bitmap;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.io.BitmapOutput;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.camera.CameraOnscreenProcess;

public class FilterChain extends CameraOnscreenProcess {
    private FilterExt mainFilter;// 主滤镜
    private FilterExt secondaryFilter;// 第二滤镜，始终保持在滤镜列表末尾

    public FilterChain(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    /**
     * Duplicates are ignored, but refreshAllFilters still runs. With list [A, S] and S as the
     * secondary filter, adding B gives [A, B, S], so S stays last.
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
     * A removed filter has its adjuster set back to its initial progress, so if it is added again
     * it starts from that value rather than from its last setting.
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

    public void outputBitmap(final BitmapOutput.BitmapOutputCallback callback, int maxSize, int minSize, boolean needUndoEffect) {
        // When needUndoEffect is false and the main filter is adjustable, the base class gets
        // getPrevRender(mainFilter) as an extra argument; otherwise the plain overload is used.
        // Both paths pass the bitmap to the caller's callback unchanged.
        if (!needUndoEffect && isMainFilterAdjustable()) {// 撤销滤镜强度，将上次渲染结果直接作为此次输出结果
            super.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                @Override
                public void bitmapOutput(Bitmap outputBitmap) {
                    callback.bitmapOutput(outputBitmap);
                }
            }, maxSize, minSize, getPrevRender(mainFilter));
        } else {
            super.getOutputBitmap(new BitmapOutput.BitmapOutputCallback() {
                @Override
                public void bitmapOutput(Bitmap outputBitmap) {
                    callback.bitmapOutput(outputBitmap);
                }
            }, maxSize, minSize);
        }
    }

    public FilterExt getMainFilter() {
        return mainFilter;
    }

    /**
     * Adjustable means a main filter is set and its adjuster exists and does not render through an
     * EmptyRender.
     */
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
     * The old main filter is taken out of the list directly, without the adjuster reset that
     * removeFilter performs. The new one then goes through addFilter, so it lands before any
     * secondary filter.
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

    public FilterExt getSecondaryFilter() {
        return secondaryFilter;
    }

    /**
     * Order matters: the old secondary filter is removed and the field cleared before addFilter,
     * so addFilter appends the new filter at the very end instead of inserting it before the old
     * last slot. Only afterwards is the field set, so later adds go in front of it.
     */
    public void setSecondaryFilter(FilterExt filter) {
        if (secondaryFilter != filter) {
            // 先移除旧的
            if (secondaryFilter != null) {
                mUsedFilters.remove(secondaryFilter);
                secondaryFilter = null;
            }
            // 后添加新的
            addFilter(filter);
            secondaryFilter = filter;
        }
    }

    /**
     * Goes through removeFilter so the secondary filter's adjuster is reset, then clears the field
     * so later adds append at the end again.
     */
    public void clearSecondaryFilter() {
        if (secondaryFilter != null) {
            removeFilter(secondaryFilter);
        }
        secondaryFilter = null;
    }
}
