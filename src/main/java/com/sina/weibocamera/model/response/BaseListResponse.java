/*
 * Paging cursor holder; hasMore is true for any nonzero next_cursor.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;

public class BaseListResponse {
    @SerializedName("next_cursor")
    public long nextCursor;

    public boolean hasMore() {
        return 0 != nextCursor;
    }
}
