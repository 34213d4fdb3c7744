/*
 * Response holding a list of switch settings. getList returns the public switches field itself,
 * which is null until assigned.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonSwitches;

import java.util.ArrayList;
import java.util.List;

public class DGetSwitchesList extends BResponse {

    public ArrayList<JsonSwitches> switches;

    @Override
    public List<? extends BResponse> getList() {
        return this.switches;
    }

}
