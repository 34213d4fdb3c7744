/*
 * Blocked-user reply; getList returns the "users" field itself, null until populated.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonBlock;

import java.util.ArrayList;
import java.util.List;

public class DUserBlockList extends BResponse {
    public ArrayList<JsonBlock> users;

    @Override
    public List<? extends BResponse> getList() {
        return users;
    }

}
