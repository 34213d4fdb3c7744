/*
 * One piece of a story: its id, its parent story id, a creation time and its media resource.
 */
package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StorySegment implements Serializable {

	@SerializedName("segment_id")
	public String segmentId;
	@SerializedName("story_id")
	public String storyId;
	@SerializedName("create_time")
	public long createTime;
	public StorySegmentResource resources;

}
