/*
 * Groups one status with its comments and the users who liked it; each field stays null until
 * assigned.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.ArrayList;

public class DStatusListItem extends BResponse{

	public JsonStatus status;
	public ArrayList<JsonComment> comments;
	public ArrayList<JsonUser> like_users;
}
