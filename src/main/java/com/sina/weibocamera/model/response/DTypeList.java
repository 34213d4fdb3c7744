/*
 * Discover-tab type reply; getList returns interesttypes.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTabType;

import java.util.ArrayList;
import java.util.List;

public class DTypeList extends BResponse {
    public ArrayList<JsonDiscoverTabType> interesttypes;

    /**
     * Narrows the return type so callers need no cast; null until populated.
     */
    @Override
    public List<JsonDiscoverTabType> getList() {
        return interesttypes;
    }
}
