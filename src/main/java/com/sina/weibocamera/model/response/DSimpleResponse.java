/*
 * Minimal reply with a numeric status code and a message, plus checks for success and forced
 * logout.
 */
package com.sina.weibocamera.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.model.json.BResponse;

public class DSimpleResponse extends BResponse {

    /**
     * Gson maps the JSON "code" key here; 0 means success and 100006 means forced logout.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    private String msg;
    private String desc;

    public boolean isSuccess() {
        return (code == 0);
    }

    public boolean isNeedForceLogOut() {
        return (100006 == code);
    }

    /**
     * Prefers msg, falls back to desc, and returns null when both are null or empty.
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        } else if (!TextUtils.isEmpty(desc)) {
            return desc;
        }
        return null;
    }
}
