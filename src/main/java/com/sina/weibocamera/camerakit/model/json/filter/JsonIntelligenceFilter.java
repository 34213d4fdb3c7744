/*
 * There is no setter, so the list is set only by deserialization or reflection; getFilters hands
 * out the same list.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonIntelligenceFilter implements Serializable {
    private ArrayList<JsonFilter> filters;

    public ArrayList<JsonFilter> getFilters() {
        return filters;
    }
}
