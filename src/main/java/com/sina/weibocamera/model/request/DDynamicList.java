/*
 * Response body carrying users to update and user ids to delete; getList exposes only the updated
 * users.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.ArrayList;
import java.util.List;

public class DDynamicList extends BResponse {

	public ArrayList<JsonUser> update_users;
	public ArrayList<String> delete_user_ids;

	@Override
	public List<? extends BResponse> getList() {
		return update_users;
	}
}
