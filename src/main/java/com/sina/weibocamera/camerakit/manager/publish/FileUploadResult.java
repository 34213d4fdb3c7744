/*
 * Gson model of a file upload reply, mapping the JSON keys succ, fmid and fid.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.google.gson.annotations.SerializedName;

public class FileUploadResult extends PublishResponse {
    @SerializedName("succ")
    public boolean success;

    @SerializedName("fmid")
    public String fileMediaId;

    @SerializedName("fid")
    public String fileId;
}
