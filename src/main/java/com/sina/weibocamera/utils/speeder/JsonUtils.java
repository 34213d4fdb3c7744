/*
 * Small org.json helpers: lenient string-to-JSONObject parsing and null-or-empty checks.
 */
package com.sina.weibocamera.utils.speeder;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();
    
    /**
     * Drops any text before the first brace, so abc{"k":1} becomes {"k":1}; with no brace or one
     * at index 0 the text is parsed unchanged. Empty input or a parse failure returns null.
     */
    public static final JSONObject convertStringToJson(String str) {
        JSONObject json = null;

        if (!TextUtils.isEmpty(str)) {

            final int location = str.indexOf("{");
            if (location > 0) {
                str = str.substring(location);
            }

            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    public static final boolean isEmpty(JSONObject json) {
        return (json == null) || (json.length() == 0);
    }

    public static final boolean isEmpty(JSONArray array) {
        return (array == null) || (array.length() == 0);
    }
}
