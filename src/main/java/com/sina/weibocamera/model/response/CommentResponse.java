/*
 * Response body holding a single comment object.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Comment;

public class CommentResponse {

	public Comment comment;

}
