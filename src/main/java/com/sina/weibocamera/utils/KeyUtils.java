/*
 * Declares one public static string constant and nothing else.
 */
package com.sina.weibocamera.utils;

public class KeyUtils {
    public final static String KEY_CMD="keyutils_cmd";

}
