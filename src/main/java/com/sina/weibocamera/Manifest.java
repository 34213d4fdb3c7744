/*
 * Holds permission name strings as constants in a nested class, so code can refer to them without
 * repeating the literals.
 */
package com.sina.weibocamera;

public final class Manifest {

    public static final class permission {
        public static final String SINA_PUSH = "com.sina.weibocamera.permission.SINA_PUSH";
        public static final String PUSH_MSG_BROADCAST_PERMISSION = "com.sina.weibocamera.permission.PUSH_MSG_BROADCAST_PERMISSION";
        public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
    }
}
