/*
 * Holds users under either the likes key or the users key, on top of ListResponse.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.ListResponse;

import java.util.List;

public class UserListResponse extends ListResponse {
  public List<User> likes;
  public List<User> users;
}
