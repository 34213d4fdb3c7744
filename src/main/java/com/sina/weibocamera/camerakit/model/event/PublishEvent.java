/*
 * Mutable bag of publish settings: watermarks, filters, a stack of filter timeline segments, a
 * filter id, four level values and the video draft. Every field is public and starts null or zero,
 * so the sender fills it in field by field.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.media.Watermark;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.weibo.image.video.render.FilterTimeline;
import com.weibo.image.core.filter.Filter;

import java.util.List;
import java.util.Stack;

public class PublishEvent {
    public List<Watermark> watermarks;
    public List<Filter> filters;
    public Stack<FilterTimeline.Segment> sequences;
    public int filterId;
    public int skinLevel;
    public int eyesLevel;
    public int faceLevel;
    public int whiteLevel;
    public VideoDraft videoDraft;
}
