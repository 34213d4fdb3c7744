/*
 * Base for paged responses whose next_cursor marks the following page.
 */
package com.sina.weibocamera.common.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ListResponse {

    public static final String FIRST_CURSOR = "-1";
    public static final int PAGE_COUNT = 20;

    @SerializedName("next_cursor")
    public String cursor;

    public boolean hasMore() {
        // A null, empty or "0" cursor means no more pages; any other value, FIRST_CURSOR included,
        // means more.
        return !TextUtils.isEmpty(cursor) && !"0".equals(cursor);
    }

}
