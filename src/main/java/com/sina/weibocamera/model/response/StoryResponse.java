/*
 * Story response: a self story item plus hot and follow lists of story items.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.story.StoryItemModel;

import java.util.List;

public class StoryResponse {

	public StoryItemModel self;
	public List<StoryItemModel> hot;
	public List<StoryItemModel> follow;

}
