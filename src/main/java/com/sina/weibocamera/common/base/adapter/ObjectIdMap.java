/*
 * Gives each distinct object a small integer id in order of first sight, using the map's
 * equals/hashCode lookup.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v4.util.ArrayMap;

import java.util.Map;

class ObjectIdMap {
    private Map<Object, Integer> ids = new ArrayMap<>();

    int getId(Object object) {
        Integer id = ids.get(object);
        if (id == null) {
            // The next id is the current map size, so ids run 0, 1, 2…; entries are never removed,
            // so an object keeps its id.
            id = ids.size();
            ids.put(object, id);
        }
        return id;
    }
}
