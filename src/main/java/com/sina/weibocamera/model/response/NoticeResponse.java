/*
 * Notice response built on ListResponse, with a likes summary and a fans summary, each a
 * NoticeUser, plus the list of notices.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Notice;
import com.sina.weibocamera.model.entity.NoticeUser;

import java.util.List;

public class NoticeResponse extends ListResponse {

	@SerializedName("likes")
	public NoticeUser likes;

	@SerializedName("fans")
	public NoticeUser fans;

	@SerializedName("notices")
	public List<Notice> notices;
}
