/*
 * Gson-mapped story holding an id, an owner and its segments; Owner carries the owner's profile
 * and the follow_me and following flags.
 */
package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Story implements Serializable {

	/**
	 * Filled from the JSON key story_id; the other fields use their own names as keys.
	 */
	@SerializedName("story_id")
	public String storyId;
	public Owner owner;
	public String exist;
	public int type;
	public ArrayList<StorySegment> segments;

	public class Owner implements Serializable {

		public String id;
		public String avatar;
		public String nickname;
		@SerializedName("follow_me")
		public boolean followMe;
		public boolean following;
		public int type;

	}

}
