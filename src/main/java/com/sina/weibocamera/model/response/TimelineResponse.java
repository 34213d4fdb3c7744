/*
 * Timeline response holding feeds under statuses on top of ListResponse, and it is Serializable as
 * a whole.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Feed;

import java.io.Serializable;
import java.util.List;

public class TimelineResponse extends ListResponse implements Serializable {
  public List<Feed> statuses;
}
