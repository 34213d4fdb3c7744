/*
 * Video process that keeps the base class's ordered filter list with a swappable main filter slot,
 * inserting new filters before a secondary filter when one is set, and refreshing rendering after
 * each change. It also reads size, duration and URI from the input's media player, and sets the
 * input's volume to mute or unmute.
 */
package com.sina.weibocamera.camerakit.process;

import android.net.Uri;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.offscreen.VideoProcess;

public class VideoFilterManager extends VideoProcess {
    private FilterExt mainFilter;// 主滤镜
    private FilterExt secondaryFilter;// 第二滤镜，存在时新滤镜插在列表末尾之前

    public VideoFilterManager(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    /**
     * Returns 0 while there is no input or media player, the same value as a genuine zero width;
     * getVideoDuration below behaves the same way.
     */
    public int getVideoWidth2() {
        return mInput != null && mInput.getMediaPlayer() != null ? mInput.getMediaPlayer().getVideoWidth() : 0;
    }

    public int getVideoDuration() {
        return mInput != null && mInput.getMediaPlayer() != null ? mInput.getMediaPlayer().getDuration() : 0;
    }

    public Uri getVideoUri() {
        return mInput != null ? mInput.getUri() : null;
    }

    /**
     * Sets both the left and right volumes of the input to 0; unmute restores both to 1.
     */
    public void mute() {
        mInput.setVolume(0f, 0f);
    }

    public void unmute() {
        mInput.setVolume(1f, 1f);
    }

    /**
     * Duplicates are skipped but the render still refreshes. With a secondary filter set, the new
     * filter goes at size minus one so the last entry stays last.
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
     * A removed filter's adjuster returns to its initial progress, so re-adding it starts from
     * that value.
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

    public FilterExt getMainFilter() {
        return mainFilter;
    }

    /**
     * The old main filter is removed without an adjuster reset, and the new one is placed through
     * addFilter.
     */
    public void setMainFilter(FilterExt filter) {
        if (mainFilter != filter) {
            if (mainFilter != null) {
                mUsedFilters.remove(mainFilter);
            }
            mainFilter = filter;
            addFilter(filter);
        }
    }
}
