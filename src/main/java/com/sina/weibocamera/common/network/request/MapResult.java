/*
 * Envelope whose "data" object Gson parses as a map from string keys to T values.
 */
package com.sina.weibocamera.common.network.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MapResult<T> extends BaseResult {

    @SerializedName("data")
    public Map<String, T> data;
}
