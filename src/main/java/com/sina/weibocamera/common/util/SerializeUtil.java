/*
 * Turns objects into bytes and back by passing them to SerializableUtil; each method only
 * delegates.
 */
package com.sina.weibocamera.common.util;

import com.sina.weibocamera.common.utils.SerializableUtil;

/**
 * Java serialization, through SerializableUtil.
 */
public class SerializeUtil {

    public static byte[] serialize(Object object) {
        return SerializableUtil.serialize(object);
    }

    public static Object deserialize(byte[] bytes) {
        return SerializableUtil.deserialize(bytes);
    }
}
