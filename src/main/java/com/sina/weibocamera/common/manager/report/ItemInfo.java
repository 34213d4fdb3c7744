/*
 * Gson model for the item part of a behaviour report, serialized under the keys "id" and "source".
 */
package com.sina.weibocamera.common.manager.report;

import com.google.gson.annotations.SerializedName;

public class ItemInfo {

    @SerializedName("id")
    public String id;

    @SerializedName("source")
    public String source;

}
