/*
 * One topic with its feeds under statuses; DiscoverResponse reuses this class for each entry in
 * its list.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Topic;

import java.util.List;

public class TopicResponse extends ListResponse {
	public List<Feed> statuses;
	public Topic topic;
}
