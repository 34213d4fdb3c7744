/*
 * Response holding a list of Likes entries on top of ListResponse.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Likes;

import java.util.List;

public class LikeListResponse extends ListResponse {
	public List<Likes> likes;
}
