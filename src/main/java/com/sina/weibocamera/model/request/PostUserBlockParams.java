/*
 * Block-user parameters: sends only the target user's id, under the ouid key.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.model.json.JsonUser;

public class PostUserBlockParams extends RequestParams {

	public PostUserBlockParams(JsonUser user) {
		put("ouid", user.getId());
	}
}
