/*
 * Result whose JSON "data" field is read as a map from string keys to T values.
 */
package com.sina.weibocamera.common.network.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class HttpResultExt<T> extends Result {

    @SerializedName("data")
    public Map<String, T> data;

}
