package com.sina.weibocamera.common.network.request;

import com.google.gson.annotations.SerializedName;

public class HttpResult<T> extends Result {

    @SerializedName("data")
    public T data;

}
