/*
 * Response holding a list of comments on top of ListResponse, and it is also Serializable.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Comment;

import java.io.Serializable;
import java.util.List;

public class CommentListResponse extends ListResponse implements Serializable {
	public List<Comment> comments;
}
