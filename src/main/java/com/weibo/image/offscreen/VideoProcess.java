/*
 * Plays one video through a filter chain on the render view, swapping inputs on the GL thread when
 * the source changes. The base class builds the chain from getFilters, which here joins the used
 * filters with those the sequence stack gives for the current playback time. Callers push segments
 * onto getSequences and report the position through updatePosition; a rebuild is queued only when
 * the timeline's filters change.
 */
package com.weibo.image.offscreen;

import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;
import com.weibo.image.media.VideoPlayer;
import com.weibo.image.media.video.VideoInput;
import com.weibo.image.process.RenderProcess;
import com.weibo.image.video.render.FilterTimeline;
import com.weibo.mediakit.MediaMetadata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Plays a video on the view through the used filters. The sequences add filters for parts of the
 * video; updatePosition tells the process where playback is, and the chain follows.
 */
public class VideoProcess extends RenderProcess {
    protected VideoInput mInput;
    /**
     * Live stack shared with mTimeline and handed out by getSequences, so segments pushed later
     * are seen on the next updatePosition.
     */
    private Stack<FilterTimeline.Segment> mSequences = new Stack<>();
    private FilterTimeline mTimeline = new FilterTimeline(mSequences);
    /**
     * Timeline filters last applied; updatePosition compares against this list so that a rebuild
     * is queued only when the filters at the new position differ.
     */
    private List<Filter> mTimelineFilters = new ArrayList<>();

    public VideoProcess(IContainerView containerView, IRenderView renderView) {
        super(containerView, renderView);
    }

    @Override
    public VideoInput getInput() {
        return mInput;
    }

    /**
     * Plays the video in place of the current one. The view takes the video's aspect ratio within
     * the options' size once the player is prepared.
     */
    public void setSource(Uri uri, final VideoInput.VideoOptions options) {
        // Kept so the GL event below can detach and destroy the previous input once the new one is
        // in place.
        final VideoInput old = mInput;
        final VideoInput input = new VideoInput();
        try {
            input.open(mRenderView.getContext(), uri, options, new VideoPlayer.PreparedListener() {
                @Override
                public void onPrepared(VideoPlayer vp) {
                    // A height of 0 would make the ratio infinite or NaN, so the aspect ratio
                    // waits for a real size; a 1920x1080 video gives about 1.778.
                    if (input.getHeight() > 0) {
                        mContainerView.setAspectRatio(input.getWidth() * 1.0f / input.getHeight(),
                                options.getWidth(), options.getHeight());
                    }
                    refreshAllFilters();
                }
            });
        } catch (IOException e) {
            // The new input never becomes mInput, so the previous video keeps playing; only the
            // half-opened input is torn down, on the GL thread.
            e.printStackTrace();
            mRenderView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    input.destroy();
                }
            });
            return;
        }
        mInput = input;
        // On the GL thread the old input leaves the pipeline before it is destroyed, then the new
        // input's SurfaceTexture is made there; each decoded frame then asks the view to redraw.
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    mPipeline.removeRootRenderer(old);
                    old.destroy();
                }
                SurfaceTexture surfaceTexture = input.prepare();
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestRender();
                    }
                });
            }
        });
        // Queued after the swap event, so the chain is rebuilt on the new input.
        refreshAllFilters();
    }

    public Uri getSource() {
        return mInput != null ? mInput.getUri() : null;
    }

    public File getVideoFile() {
        Uri uri = getSource();
        return uri != null ? new File(uri.getPath()) : null;
    }

    /**
     * @return the video's size and length (milliseconds)
     */
    public MediaMetadata getVideoInfo() {
        MediaMetadata metadata = new MediaMetadata();
        if (mInput != null) {
            metadata.width = mInput.getPlayer().getVideoWidth();
            metadata.height = mInput.getMediaPlayer().getVideoHeight();
            metadata.duration = mInput.getPlayer().getDuration();
        }
        return metadata;
    }

    /**
     * @return the length in milliseconds, 0 before the video is prepared
     */
    public int getDuration() {
        return mInput != null ? mInput.getPlayer().getDuration() : 0;
    }

    public void pause() {
        // The isPlaying checks keep pause and start from being called on a player already in that
        // state.
        if (mInput != null && mInput.getPlayer().isPlaying()) {
            mInput.getPlayer().pause();
        }
    }

    public void resume() {
        if (mInput != null && !mInput.getPlayer().isPlaying()) {
            mInput.getPlayer().start();
        }
    }

    public Stack<FilterTimeline.Segment> getSequences() {
        return mSequences;
    }

    public List<Filter> getUsedFilters() {
        return mUsedFilters;
    }

    /**
     * @param time the playback position in microseconds
     */
    public void updatePosition(long time) {
        List<Filter> filters = mTimeline.getFilters(time);
        // List.equals compares element by element in order, so the same filters in another order
        // also count as a change.
        if (!filters.equals(mTimelineFilters)) {
            mTimelineFilters = filters;
            refreshAllFilters();
        }
    }

    /**
     * The used filters, then those of the sequences at the current position.
     */
    @Override
    protected List<Filter> getFilters() {
        // Used filters stay first and timeline filters are appended without repeats: used [A, B]
        // with timeline [B, C] gives [A, B, C].
        List<Filter> filters = new ArrayList<>(mUsedFilters);
        for (Filter filter : mTimelineFilters) {
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        }
        return filters;
    }
}
