/*
 * Gson model for the action part of a behaviour report, serialized under the keys "type" and
 * "param".
 */
package com.sina.weibocamera.common.manager.report;

import com.google.gson.annotations.SerializedName;

public class ActionInfo {

    @SerializedName("type")
    public String type;

    @SerializedName("param")
    public String param;

}
