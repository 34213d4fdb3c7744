/*
 * Common JSON envelope that Gson reads for API replies; here only code 0 is success, while
 * ResultHandler also accepts code 8.
 */
package com.sina.weibocamera.common.network.request;

import com.google.gson.annotations.SerializedName;

public class BaseResult {

    public boolean isSuccess() {
        return code == 0;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;
}
