/*
 * Response holding a list of topics on top of ListResponse.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Topic;

import java.util.List;

public class TopicListResponse extends ListResponse {

	public List<Topic> topics;
}
