/*
 * Deserialized topic detail header: counts, follow state, cover image and description of a topic,
 * plus the topic itself and a nested host profile. Every count and flag is a plain string with no
 * initial value, so absent data stays null. Counterpart values with "0" defaults exist in
 * JsonTopicext.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

public class JsonTopicShow implements Serializable {

	/**
	 * All four counts are strings and are never converted to numbers here.
	 */
	private String follower_count;
	private String involved_count;
	private String chosen_count;
	private String status_count;
	private JsonTopic topic;
	/**
	 * The topic host as a nested flat profile, not as JsonUser.
	 */
	private JsonHost_info host_info;
	private String cover_image_url;
	/**
	 * Raw follow state of the viewer; callers decide which string means following.
	 */
	private String is_following;
	private String ext_desc;

	/**
	 * Flat host profile in which every field is a string, including numeric ones such as
	 * follower_count and friend_count and flag-like ones such as following, follow_me, block_me,
	 * blocking and verified. No member converts or checks a value.
	 */
	public static class JsonHost_info implements Serializable {
		private String allow_all_comment;
		/**
		 * bi_follower_count, follower_count, friend_count and status_count are counts carried as
		 * text.
		 */
		private String bi_follower_count;
		private String block_me;
		private String blocking;
		private String city;
		/**
		 * A cover image URL for the host, separate from the topic's own cover_image_url.
		 */
		private String cover_image_phone;
		private String created_at;
		private String description;
		private String follow_me;
		private String follower_count;
		private String following;
		private String friend_count;
		private String gender;
		/**
		 * The host id is a string, so it can be compared with String equality only.
		 */
		private String id;
		private String location;
		private String name;
		private String profile_image_url;
		private String province;
		private String screen_name;
		private String status_count;
		/**
		 * verified and verified_type are kept separately, and no combined check is offered.
		 */
		private String verified;
		private String verified_type;

		public String getAllow_all_comment() {
			return allow_all_comment;
		}

		public String getBi_follower_count() {
			return bi_follower_count;
		}

		public String getBlock_me() {
			return block_me;
		}

		public String getBlocking() {
			return blocking;
		}

		public String getCity() {
			return city;
		}

		public String getCover_image_phone() {
			return cover_image_phone;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getDescription() {
			return description;
		}

		public String getFollow_me() {
			return follow_me;
		}

		public String getFollower_count() {
			return follower_count;
		}

		public String getFollowing() {
			return following;
		}

		public String getFriend_count() {
			return friend_count;
		}

		public String getGender() {
			return gender;
		}

		public String getId() {
			return id;
		}

		public String getLocation() {
			return location;
		}

		public String getName() {
			return name;
		}

		public String getProfile_image_url() {
			return profile_image_url;
		}

		public String getProvince() {
			return province;
		}

		public String getScreen_name() {
			return screen_name;
		}

		public String getStatus_count() {
			return status_count;
		}

		public String getVerified() {
			return verified;
		}

		public String getVerified_type() {
			return verified_type;
		}

		public void setAllow_all_comment(String allow_all_comment) {
			this.allow_all_comment = allow_all_comment;
		}

		public void setBi_follower_count(String bi_follower_count) {
			this.bi_follower_count = bi_follower_count;
		}

		public void setBlock_me(String block_me) {
			this.block_me = block_me;
		}

		public void setBlocking(String blocking) {
			this.blocking = blocking;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setCover_image_phone(String cover_image_phone) {
			this.cover_image_phone = cover_image_phone;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setFollow_me(String follow_me) {
			this.follow_me = follow_me;
		}

		public void setFollower_count(String follower_count) {
			this.follower_count = follower_count;
		}

		public void setFollowing(String following) {
			this.following = following;
		}

		public void setFriend_count(String friend_count) {
			this.friend_count = friend_count;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setProfile_image_url(String profile_image_url) {
			this.profile_image_url = profile_image_url;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setScreen_name(String screen_name) {
			this.screen_name = screen_name;
		}

		public void setStatus_count(String status_count) {
			this.status_count = status_count;
		}

		public void setVerified(String verified) {
			this.verified = verified;
		}

		public void setVerified_type(String verified_type) {
			this.verified_type = verified_type;
		}
		
	}

	/**
	 * The count getters below return null when the value was never set, not "0".
	 */
	public String getChosen_count() {
		return chosen_count;
	}

	public String getCover_image_url() {
		return cover_image_url;
	}

	public String getExt_desc() {
		return ext_desc;
	}

	public String getFollower_count() {
		return follower_count;
	}

	/**
	 * May be null when the response carries no host.
	 */
	public JsonHost_info getHost_info() {
		return host_info;
	}

	public String getInvolved_count() {
		return involved_count;
	}

	/**
	 * Returns the stored string unchanged, with no boolean mapping.
	 */
	public String getIs_following() {
		return is_following;
	}

	public String getStatus_count() {
		return status_count;
	}

	public JsonTopic getTopic() {
		return topic;
	}

	public void setChosen_count(String chosen_count) {
		this.chosen_count = chosen_count;
	}

	public void setCover_image_url(String cover_image_url) {
		this.cover_image_url = cover_image_url;
	}

	public void setExt_desc(String ext_desc) {
		this.ext_desc = ext_desc;
	}

	public void setFollower_count(String follower_count) {
		this.follower_count = follower_count;
	}

	/**
	 * Replaces the whole host object; no fields are merged.
	 */
	public void setHost_info(JsonHost_info host_info) {
		this.host_info = host_info;
	}

	public void setInvolved_count(String involved_count) {
		this.involved_count = involved_count;
	}

	public void setIs_following(String is_following) {
		this.is_following = is_following;
	}

	public void setStatus_count(String status_count) {
		this.status_count = status_count;
	}

	public void setTopic(JsonTopic topic) {
		this.topic = topic;
	}

	
}
