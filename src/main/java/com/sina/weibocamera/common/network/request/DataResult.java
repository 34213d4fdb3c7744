/*
 * Envelope whose "data" field Gson parses as T; HttpResultSubscriber passes that field to
 * onSuccess.
 */
package com.sina.weibocamera.common.network.request;

import com.google.gson.annotations.SerializedName;

public class DataResult<T> extends BaseResult {

    @SerializedName("data")
    public T data;
}
