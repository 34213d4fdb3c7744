/*
 * Represents one feed item: a JsonStatus plus its comments and the users who liked it, stored in
 * the json_feed table. Liked users are held in two forms. like_list holds JsonUser objects for
 * Gson and in-memory use, and likeUsers holds LinkFeedUser rows for the ORMLite foreign
 * collection. setLike_list builds the links from the users, and initLike_list rebuilds the users
 * from the links after a database load. The feed id follows the status id whenever the status has
 * a non-empty one.
 */
package com.sina.weibocamera.model.json.feed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.link.LinkFeedUser;
import com.sina.weibocamera.model.response.CommentList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博信息展现
 */
@DatabaseTable(tableName = "json_feed")
public class JsonFeed extends JsonDataObject implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * These are used as seprateType prefixes. setLike_list tags each link it builds with
	 * TYPE_HOME.
	 */
	public static String TYPE_HOME = "home_";
	public static String TYPE_DETAIL = "detail_";

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	public String seprateType;

	/**
	 * Only the status reference is stored in this row. Because of foreignAutoRefresh, loading a
	 * feed also loads its status row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private JsonStatus status;

	@SerializedName(value = "like_users")
	private List<JsonUser> like_list = new ArrayList<JsonUser>();

	@SerializedName(value = "users")
	@ForeignCollectionField
	private Collection<LinkFeedUser> likeUsers = new ArrayList<>();

	@SerializedName(value = "comments")
	@ForeignCollectionField
	private Collection<JsonComment> comment_list = new ArrayList<JsonComment>();

	/**
	 * is_reco, since_id and is_top have no DatabaseField, so they are not persisted.
	 */
	private int is_reco;
	private String since_id;
	public String is_top = "";


	/**
	 * This is never parsed from JSON. It is set only through setHotComment.
	 */
	private  CommentList mHotComment;

	public boolean isDetailMode;

	public JsonFeed() {
	}

	public JsonFeed(String seprateType) {
		this.seprateType = seprateType;
	}

	public Collection<JsonComment> getComment_list() {
		return comment_list;
	}

	public CommentList getHotComment(){
		return mHotComment;
	}

	/**
	 * getId dereferences status, so status must be non-null. As a side effect, it copies a
	 * non-empty status id into id.
	 */
	public String getId() {
		if(!TextUtils.isEmpty(status.getId())){
			id = status.getId();
		}

		return id;
	}

	public int getIs_reco() {
		return is_reco;
	}

	public Collection<LinkFeedUser> getLikeUsers() {
		return likeUsers;
	}

	public List<JsonUser> getLike_list() {
		// After a database load like_list starts empty, so the first read fills it from likeUsers.
		if (like_list.size() == 0) {
			initLike_list();
		}
		return like_list;
	}

	public String getSince_id() {
		return since_id;
	}

	public JsonStatus getStatus() {
		return status;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws ApiException {
		if (json == null) {
			// A null input returns null instead of this.
			return null;
		} else {
			this.since_id = json.optString("since_id");

			// The status is always replaced. A missing "status" key passes null to
			// JsonStatus.initFromJsonObject.
			status = new JsonStatus();
			status.initFromJsonObject(json.optJSONObject("status"));
			JSONArray jsonArray = null;

			jsonArray = json.optJSONArray("comments");
			// comment_list is replaced only for a non-empty array. Otherwise it keeps its earlier
			// contents. Non-object elements are skipped.
			if (jsonArray != null && jsonArray.length() > 0) {
				comment_list = new ArrayList<JsonComment>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						JsonComment comment = new JsonComment(jsonObject);
						this.comment_list.add(comment);
					}
				}
			}

			jsonArray = json.optJSONArray("like_users");
			if (jsonArray != null && jsonArray.length() > 0) {
				List<JsonUser> list = new ArrayList<JsonUser>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {

						JsonUser jsonUser = new JsonUser(jsonObject);
						list.add(jsonUser);
					}
				}
				// setLike_list also rebuilds likeUsers. A missing or empty array leaves both lists
				// as they were.
				setLike_list(list);
			}

			if(!TextUtils.isEmpty(status.getId())){
				id = status.getId();
			}

			return this;
		}
	}

	/**
	 * Copies linked users into like_list once, then replaces likeUsers with an empty list. A second
	 * call does nothing.
	 */
	public void initLike_list() {
		if (likeUsers != null && likeUsers.size() > 0) {
			if (like_list.size() == 0) {
				for (LinkFeedUser link : likeUsers) {
					like_list.add(link.getUser());
				}
				likeUsers = new ArrayList<>();
			}
		}
	}

	public void setComment_list(Collection<JsonComment> comment_list) {
		this.comment_list = comment_list;
	}

	public void setHotComment(CommentList commentList){
		this.mHotComment = commentList;
	}


	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stored as 1 or 0 in the int field.
	 */
	public void setIsReco(boolean isReco) {
		if (isReco) {
			this.is_reco = 1;
		} else {
			this.is_reco = 0;
		}
	}

	public void setLike_list(List<JsonUser> like_list) {
		// The list is kept as given, and likeUsers is always reset. For example, 3 users give 3
		// links, each tagged TYPE_HOME and pointing back to this feed.
		this.like_list = like_list;
		likeUsers = new ArrayList<>();
		if (like_list != null && like_list.size() > 0) {
			for (JsonUser user : like_list) {
				LinkFeedUser link = new LinkFeedUser();
				link.setSeprateType(TYPE_HOME);
				link.setFeed(this);
				link.setUser(user);
				likeUsers.add(link);
			}
		}
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public void setStatus(JsonStatus status) {
		this.status = status;
		if(status != null){
			// Example: the feed id is "123" and the status id is "". getId sees the empty status
			// id, returns "123", and the status gets "123".
			if(TextUtils.isEmpty(status.getId())){
				status.setId(getId());
			}
		}

	}

}
