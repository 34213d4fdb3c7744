/*
 * Extends the offscreen video process with filter and dynamic sticker bookkeeping on top of the
 * inherited mUsedFilters list, plus accessors for the input video and its volume. useFilter and
 * useDynamicSticker drop the previous pick and pass the new one to useTool, which keeps a held
 * sticker last. The cancel methods go through cancelTool, which resets the tool's adjuster to its
 * initial progress. The video size and duration getters read from mInput's media player and fall
 * back to 0 when there is no input or player.
 */
package com.sina.weibocamera.camerakit.process;

import android.net.Uri;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.offscreen.VideoProcess;

import java.util.List;

public class VideoProcessExt extends VideoProcess {
    /**
     * The filter picked through useFilter; it stays in mUsedFilters until it is replaced or
     * canceled.
     */
    private FilterExt mUsedFilter;
    private FilterExt mUsedDynamicSticker;

    public VideoProcessExt(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    /**
     * When no sticker is held, only the field is cleared and no refresh runs.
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

    public FilterExt getUsedDynamicSticker() {
        return mUsedDynamicSticker;
    }

    public FilterExt getUsedFilter() {
        return mUsedFilter;
    }

    /**
     * Returns the live list, not a copy, so caller edits change the tool list without a refresh.
     */
    public List<Filter> getUsedTools() {
        return mUsedFilters;
    }

    public int getVideoDuration() {
        // Returns 0 when mInput or its media player is null; getVideoUrl likewise returns null
        // without input.
        return mInput != null && mInput.getMediaPlayer() != null ? mInput.getMediaPlayer().getDuration() : 0;
    }

    public int getVideoHeight() {
        return mInput != null && mInput.getMediaPlayer() != null ? mInput.getMediaPlayer().getVideoHeight() : 0;
    }

    public Uri getVideoUrl() {
        return mInput != null ? mInput.getUri() : null;
    }

    /**
     * A result of 0 means no input or no player, as in getVideoHeight.
     */
    public int getVideoWidth() {
        return mInput != null && mInput.getMediaPlayer() != null ? mInput.getMediaPlayer().getVideoWidth() : 0;
    }

    /**
     * True only when the held sticker's adjuster renders with a StickerRender.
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
     * A listed tool counts as used only when its adjuster's progress is non-zero.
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
     * Sets both channels on mInput to 0.
     */
    public void mute() {
        mInput.setVolume(0.0F, 0.0F);
    }

    /**
     * Sets both channels back to 1.0, full volume, whatever the level was before mute.
     */
    public void recoverVolume() {
        mInput.setVolume(1.0F, 1.0F);
    }

    /**
     * The field is nulled before useTool so the new sticker is appended last; it is set only
     * afterwards, and passing the held sticker does nothing.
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
     * The old filter leaves the list with its adjuster untouched; the new one lands before any
     * held sticker.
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
        // Tools already listed are skipped. With a sticker held, [A, S] of size 2 gets B at index
        // 1, giving [A, B, S].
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
