package com.sina.weibocamera.camerakit.manager;

import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.weibo.image.video.render.FilterTimeline;

/**
 * Turns the effect stretches of the seek bar into stretches of the video's filter timeline.
 */
public class SequenceManager {
    private static final SequenceManager INSTANCE = new SequenceManager();

    private SequenceManager() {
    }

    public static SequenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The bar counts the video's time in microseconds, forward also for stretches made while the
     * video played backwards, as the timeline does.
     */
    public FilterTimeline.Segment toTimelineSegment(SequenceSeekBar.Segment segment) {
        FilterTimeline.Segment timeline = new FilterTimeline.Segment();
        timeline.startTime = segment.start;
        timeline.endTime = segment.end;
        timeline.filters.addAll(segment.filters);
        return timeline;
    }
}
