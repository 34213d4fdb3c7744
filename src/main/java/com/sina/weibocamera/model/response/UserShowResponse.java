/*
 * Holds one user plus a feed list under statuses, on top of ListResponse.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Feed;

import java.util.List;

public class UserShowResponse extends ListResponse {
	public User user;
	public List<Feed> statuses;
}
