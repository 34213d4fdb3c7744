/*
 * Holds the text of one comment, as listed by StoryCommentList.
 */
package com.sina.weibocamera.model.entity.story;

public class StoryComment {

	public String comment;

}
