/*
 * User-list reply whose four list fields cover different list kinds; getList picks one.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.ArrayList;
import java.util.List;

public class DUserList extends BResponse {
    public ArrayList<JsonUser> follows;
    public ArrayList<JsonUser> list;
    public ArrayList<JsonUser> likes;
    public ArrayList<JsonUser> fans;


    @Override
    public List<?> getList() {
        // First non-null of follows, list, likes, fans; e.g. follows null with likes and fans set
        // gives likes. Null when all four are null.
        return follows != null ? follows : list != null ? list : likes != null ? likes : fans != null ? fans : null;
    }
}
