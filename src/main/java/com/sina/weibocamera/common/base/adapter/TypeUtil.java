/*
 * Gives each distinct type key a stable int id, in the order the keys first appear.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 把对象的类型转换成int
 */
public class TypeUtil {

    private Map<Object, Integer> types;

    public TypeUtil() {
        types = new ArrayMap<>();
    }

    public int getIntType(Object type) {
        Integer intType = types.get(type);
        if (intType == null) {
            // The next id is the current map size, so the first key gets 0 and the second gets 1.
            intType = types.size();
            types.put(type, intType);
        }
        return intType;
    }
}
