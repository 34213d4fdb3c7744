/*
 * Chunk upload reply: a non-empty fid means the whole file has been received, and succ marks an
 * accepted chunk.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.google.gson.annotations.SerializedName;

public class UploadFileEntity extends UploadEntity {

    @SerializedName("fmid")
    public String fmid;

    @SerializedName("fid")
    public String fid;

    @SerializedName("succ")
    public boolean succes;

}
