/*
 * Holds one comment parsed from a JSONObject. initFromJsonObject copies the text fields with
 * optString, so a missing key leaves an empty string, and builds a JsonUser and a nested reply
 * JsonComment only when those keys hold JSON objects. The comment's identifier lives in cid, which
 * is filled from "cid" or, when that is empty, from "id"; getId and setId both go through cid. The
 * feed field links the comment to its JsonFeed for ORMLite storage.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class JsonComment extends JsonDataObject implements Serializable {
	
	/**
	 * Stored as a foreign key; with foreignAutoRefresh, ORMLite loads the referenced JsonFeed's
	 * fields when this comment is queried.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public JsonFeed feed;

	private String created_at;
	private String text;
	private String source;
	private String id;
	private String mid;
    private String reply_comment_id;
    
    private JsonUser user;
    private JsonComment reply_comment;
    
    //是否可删除
    public boolean canDelete;
    
    /**
     * 评论的cid
     */
    private String cid;

    public JsonComment(){}

    public JsonComment(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject)
            throws ApiException {
    	// Example: {"id":"42"} with no "cid" key gives cid "" here, and then "42" from the
    	// fallback below.
    	cid = jsonObject.optString("cid");
    	if (TextUtils.isEmpty(cid)) {
			//没有cid时用id代替
    		cid = jsonObject.optString("id");
		}
    	
    	created_at = jsonObject.optString("created_at");
    	text = jsonObject.optString("text");
    	source = jsonObject.optString("source");
    	mid = jsonObject.optString("mid");
    	reply_comment_id = jsonObject.optString("reply_comment_id");
    	
    	JSONObject userObject = jsonObject.optJSONObject("user");
    	if (userObject != null) {
			user = new JsonUser(userObject);
		}
    	
    	JSONObject replyCommentObject = jsonObject.optJSONObject("reply_comment");
    	// The reply is built with the same JSONObject constructor as the outer comment, so a
    	// reply's own reply_comment nests further. An absent or non-object key leaves
    	// reply_comment null.
    	if (replyCommentObject != null) {
			reply_comment = new JsonComment(replyCommentObject);
		}
		
		return this;
    }

	public String getCreate_at() {
		return created_at;
	}

	public String getId() {
		// Falls back to id only when cid is null or empty. The fallback is written into cid, so
		// later calls return it directly.
		if (TextUtils.isEmpty(cid)) {
			cid = id;
		}
		return cid;
	}
	
	public String getMid() {
		return mid;
	}

	public JsonComment getReply_comment() {
		return reply_comment;
	}

	public String getReply_comment_id() {
		return reply_comment_id;
	}

	public String getSource() {
		return source;
	}

	public String getText() {
		return text;
	}

	public JsonUser getUser() {
		return user;
	}

	public void setCreate_at(String created_at) {
		this.created_at = created_at;
	}

	public void setId(String id) {
		this.cid = id;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setReply_comment(JsonComment reply_comment) {
		this.reply_comment = reply_comment;
	}

	public void setReply_comment_id(String reply_comment_id) {
		this.reply_comment_id = reply_comment_id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUser(JsonUser user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
