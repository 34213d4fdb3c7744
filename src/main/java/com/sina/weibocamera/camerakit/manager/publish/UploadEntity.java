/*
 * Gson-mapped response fields that every story upload reply shares, all read as strings from the
 * JSON keys given.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.google.gson.annotations.SerializedName;

public class UploadEntity {
    @SerializedName("request")
    public String request;
    @SerializedName("http_code")
    public String httpCode;
    @SerializedName("error")
    public String error;
    @SerializedName("error_code")
    public String errorCode;
}
