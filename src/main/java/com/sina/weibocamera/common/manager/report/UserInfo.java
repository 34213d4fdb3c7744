/*
 * Gson model for the user part of a behaviour report.
 */
package com.sina.weibocamera.common.manager.report;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.NetworkUtils;

public class UserInfo {

    @SerializedName("uid")
    public String uid;

    @SerializedName("devid")
    public String devid;

    /**
     * Field initializers run at construction, so the network type reflects the moment each
     * instance is made; BaseApplication.instance must already be set.
     */
    @SerializedName("network")
    public String network = NetworkUtils.getNetworkType(BaseApplication.instance);

    /**
     * Manufacturer and model joined by a single space.
     */
    @SerializedName("phone")
    public String phone = Build.MANUFACTURER + " " + Build.MODEL;

}
