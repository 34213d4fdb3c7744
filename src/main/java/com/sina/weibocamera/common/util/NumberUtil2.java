package com.sina.weibocamera.common.util;

import java.math.BigDecimal;

/**
 * Number parsing that never throws: text that does not parse gives 0 (or the given default).
 */
public class NumberUtil2 {

    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static Long parseLong(String value) {
        return parseLongOrDefault(value, 0);
    }

    public static Long parseLongOrDefault(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds half up to the given number of decimals, e.g. (1.25, 1) gives 1.3.
     */
    public static float roundFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal, e.g. 12345 gives
     * "1.2W".
     */
    public static String formatCount(String count) {
        int number = parseInt(count);
        return number > 9999 ? roundFloat(number / 10000f, 1) + "W" : String.valueOf(Math.max(number, 0));
    }
}
