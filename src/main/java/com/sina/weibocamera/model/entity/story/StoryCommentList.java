/*
 * One batch of comments for a segment, with a comment count and a cursor value named for the next
 * page.
 */
package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoryCommentList {

	@SerializedName("segment_id")
	public String segmentId;
	@SerializedName("comment_count")
	public int commentCount;
	/**
	 * The key is the camel-case nextCursor, unlike the snake_case keys around it.
	 */
	@SerializedName("nextCursor")
	public long nextCursor;
	@SerializedName("comment_list")
	public ArrayList<StoryComment> comments;

}
