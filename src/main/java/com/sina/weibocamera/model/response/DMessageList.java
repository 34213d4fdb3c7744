/*
 * Response holding "msgs" messages; getList returns that field itself, so it is null until
 * populated.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonMessage;

import java.util.ArrayList;
import java.util.List;

public class DMessageList extends BResponse {
    public ArrayList<JsonMessage> msgs;

    @Override
    public List<? extends BResponse> getList() {
        return msgs;
    }

}
