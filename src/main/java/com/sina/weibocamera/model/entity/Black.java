/*
 * Block-list entry that pairs a user with a blocked flag, which starts as true.
 */
package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.common.model.entity.User;

/**
 * 拉黑
 */
public class Black {
    public boolean isBlocked = true;// 已经拉黑
    public User user;
}
