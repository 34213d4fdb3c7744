package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.ListResponse;

import java.util.List;

/**
 * A page of users from search/user or the recommended users from search/info.
 */
public class SearchUsers extends ListResponse {
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
