/*
 * Pairs the ids of removed users with the updated user records; both lists start empty.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicFriendList implements Serializable {

    public ArrayList<String> delete_user_ids = new ArrayList<String>();
    
    public ArrayList<JsonUser> update_users = new ArrayList<JsonUser>();
}
