package com.weibo.image.video.render;

import com.weibo.image.core.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters that apply to parts of a video: each segment holds its filters from startTime up to
 * endTime, in microseconds of the video.
 */
public class FilterTimeline {

    public static class Segment {
        public long startTime;
        public long endTime;
        public List<Filter> filters = new ArrayList<>();

        public boolean contains(long time) {
            return time >= startTime && time < endTime;
        }
    }

    private List<? extends Segment> mSegments;

    /**
     * @param segments read at each call, so later changes to the list count
     */
    public FilterTimeline(List<? extends Segment> segments) {
        mSegments = segments;
    }

    /**
     * @return the filters of the segments covering the time, in segment order
     */
    public List<Filter> getFilters(long time) {
        List<Filter> filters = new ArrayList<>();
        if (mSegments != null) {
            for (Segment segment : mSegments) {
                if (segment.contains(time)) {
                    for (Filter filter : segment.filters) {
                        if (!filters.contains(filter)) {
                            filters.add(filter);
                        }
                    }
                }
            }
        }
        return filters;
    }
}
