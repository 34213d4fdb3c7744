/*
 * Response holding users found by a user search; getList returns that list unchanged.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.ArrayList;
import java.util.List;

public class DSearchUserList extends BResponse {

	public ArrayList<JsonUser> users;

	@Override
	public List<? extends BResponse> getList() {
		return users;
	}
}
