/*
 * Reply to the upload init call; the publisher multiplies length by 1024 to get the chunk size in
 * bytes.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.google.gson.annotations.SerializedName;

public class UploadInitEntity extends UploadEntity {
    @SerializedName(value = "fileToken",alternate = "filetoken")
    public String fileToken;
    /**
     * 数据块长度 单位kb
     */
    @SerializedName("length")
    public int length;
}
