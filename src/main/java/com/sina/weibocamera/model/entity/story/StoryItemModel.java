/*
 * Pairs a story with a read state that holds a cursor segment id and a state string.
 */
package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoryItemModel implements Serializable {

	public Story story;
	@SerializedName("read_state")
	public ReadState readState;

	public class ReadState implements Serializable {
		@SerializedName("cursor_segment_id")
		public String cursorSegmentId;
		public String state;
	}
}
