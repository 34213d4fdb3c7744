/*
 * Gson model of an upload token reply; the token field reads either the fileToken or the filetoken
 * key.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.google.gson.annotations.SerializedName;

public class UploadTokenResponse extends PublishResponse {
    @SerializedName(value = "fileToken", alternate = "filetoken")
    public String fileToken;

    @SerializedName("length")
    public int fileLength;
}
