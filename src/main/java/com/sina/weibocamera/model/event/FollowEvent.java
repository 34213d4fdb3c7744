/*
 * Carries a user and a needRefresh flag, which stays true unless the two-argument constructor sets
 * it.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.common.model.entity.User;

public class FollowEvent {
	public User user;
	public boolean needRefresh = true;

	public FollowEvent(User user) {
		this.user = user;
	}

	public FollowEvent(User user, boolean needRefresh) {
		this.user = user;
		this.needRefresh = needRefresh;
	}
}
