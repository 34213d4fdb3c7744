/*
 * Deserialized topic feed page: paging values plus a list of statuses, with nested types for a
 * status, its pictures and the tags placed on a picture. Data flows downward: JsonTopicFeed holds
 * JsonStatus entries, each JsonStatus holds JsonPics, and each picture holds one JsonTags. Every
 * scalar, including counts, flags and coordinates, is kept as a raw string, and no member parses
 * or validates it.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonTopicFeed implements Serializable {

	/**
	 * Raw paging flag. Unlike JsonHomeRecommend.haveNextPage, no boolean getter is offered here,
	 * so callers compare the string themselves.
	 */
	private String have_next_page;
	private String since_id;
	/**
	 * Inside this class the simple name JsonStatus resolves to the nested class below, not to any
	 * same-named type in the package.
	 */
	private ArrayList<JsonStatus> status;


	/**
	 * One picture of a status, with URLs at several sizes, an optional location and a single tag
	 * object.
	 */
	public static class JsonPics implements Serializable {
		private String bmiddle_pic;
		/**
		 * Latitude and longitude are strings, so an absent or empty location must be checked
		 * before parsing.
		 */
		private String latitude;
		private String longitude;
		private String original_pic;
		private String pid;
		private String small_pic;
		/**
		 * Only one tag is held per picture, not a list.
		 */
		private JsonTags tags;
		private String thumbnail_pic;

		public String getBmiddle_pic() {
			return bmiddle_pic;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getOriginal_pic() {
			return original_pic;
		}

		public String getPid() {
			return pid;
		}

		public String getSmall_pic() {
			return small_pic;
		}

		public JsonTags getTags() {
			return tags;
		}

		public String getThumbnail_pic() {
			return thumbnail_pic;
		}

		public void setBmiddle_pic(String bmiddle_pic) {
			this.bmiddle_pic = bmiddle_pic;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setOriginal_pic(String original_pic) {
			this.original_pic = original_pic;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public void setSmall_pic(String small_pic) {
			this.small_pic = small_pic;
		}

		public void setTags(JsonTags tags) {
			this.tags = tags;
		}

		public void setThumbnail_pic(String thumbnail_pic) {
			this.thumbnail_pic = thumbnail_pic;
		}

	}
	
	
	/**
	 * Pairs an is_top string with a list of statuses. It is not used by the outer class's own
	 * fields.
	 */
	public static class JsonStatuses implements Serializable {

		private String is_top;
		private ArrayList<JsonStatus> status;

		public String getIs_top() {
			return is_top;
		}

		public ArrayList<JsonStatus> getStatus() {
			return status;
		}

		public void setIs_top(String is_top) {
			this.is_top = is_top;
		}

		public void setStatus(ArrayList<JsonStatus> status) {
			this.status = status;
		}

	}
	
	/**
	 * A label placed on a picture. pos_x and pos_y are strings that give its position, and
	 * direction, tag_type, togoid and url are passed through unchanged.
	 */
	public static class JsonTags implements Serializable {
		private String direction;
		private String name;
		private String pos_x;
		private String pos_y;
		private String tag_type;
		private String togoid;
		private String url;

		public String getDirection() {
			return direction;
		}

		public String getName() {
			return name;
		}

		public String getPos_x() {
			return pos_x;
		}

		public String getPos_y() {
			return pos_y;
		}

		public String getTag_type() {
			return tag_type;
		}

		public String getTogoid() {
			return togoid;
		}

		public String getUrl() {
			return url;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPos_x(String pos_x) {
			this.pos_x = pos_x;
		}

		public void setPos_y(String pos_y) {
			this.pos_y = pos_y;
		}

		public void setTag_type(String tag_type) {
			this.tag_type = tag_type;
		}

		public void setTogoid(String togoid) {
			this.togoid = togoid;
		}

		public void setUrl(String url) {
			this.url = url;
		}
		
	}


	/**
	 * A single post in the feed. The counts comment_count and like_count and the is_like flag are
	 * strings, so numeric or boolean use needs parsing by the caller.
	 */
	public static class JsonStatus implements Serializable {
		private String comment_count;
		private String created_at;
		private String is_like;
		private String latitude;
		private String like_count;
		private String longitude;
		private String mid;
		private String mlevel;
		/**
		 * Element type is the nested JsonPics, so getPics().get(i).getOriginal_pic() refers to the
		 * field declared above.
		 */
		private ArrayList<JsonPics> pics;
		private String share_desc;
		private String source;
		private String title;
		/**
		 * The author, held as the package-level JsonUser rather than a nested type.
		 */
		private JsonUser user;
		public String getComment_count() {
			return comment_count;
		}
		public String getCreated_at() {
			return created_at;
		}
		public String getIs_like() {
			return is_like;
		}
		public String getLatitude() {
			return latitude;
		}
		public String getLike_count() {
			return like_count;
		}
		public String getLongitude() {
			return longitude;
		}
		public String getMid() {
			return mid;
		}
		public String getMlevel() {
			return mlevel;
		}
		public ArrayList<JsonPics> getPics() {
			return pics;
		}
		public String getShare_desc() {
			return share_desc;
		}
		public String getSource() {
			return source;
		}
		public String getTitle() {
			return title;
		}
		public JsonUser getUser() {
			return user;
		}
		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}
		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}
		public void setIs_like(String is_like) {
			this.is_like = is_like;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public void setLike_count(String like_count) {
			this.like_count = like_count;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public void setMid(String mid) {
			this.mid = mid;
		}
		public void setMlevel(String mlevel) {
			this.mlevel = mlevel;
		}
		public void setPics(ArrayList<JsonPics> pics) {
			this.pics = pics;
		}
		public void setShare_desc(String share_desc) {
			this.share_desc = share_desc;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setUser(JsonUser user) {
			this.user = user;
		}
	}

	/**
	 * Returns the raw flag exactly as stored, possibly null.
	 */
	public String getHave_next_page() {
		return have_next_page;
	}

	/**
	 * Cursor value returned with this page; it is null until set.
	 */
	public String getSince_id() {
		return since_id;
	}

	public ArrayList<JsonStatus> getStatus() {
		return status;
	}

	public void setHave_next_page(String have_next_page) {
		this.have_next_page = have_next_page;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public void setStatus(ArrayList<JsonStatus> status) {
		this.status = status;
	}
	
}
