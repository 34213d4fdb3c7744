/*
 * Builds GET parameters for binding or unbinding push delivery between two accounts. Callers set
 * the app id, gdid and both uids through setters after construction. createGetRequestBundle reads
 * these fields at call time, so the setters must run before it. No POST bundle is produced.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibocamera.utils.Utils;

/**
 * 描述：推送绑定/解绑帐户，每次切换成功后调用
 */
public class PushBindParam extends RequestParam {

    /**
     * 进入APP的uid(以前帐户)
     */
    private String loginInUid;

    /**
     * 退出APP的帐户(切换后帐户)
     */
    private String loginOutUid;
    private String appid;
    private String gdid;

    public PushBindParam(Context mContext) {
        super(mContext);
    }

    @Override
    protected Bundle createGetRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appid);
        bundle.putString("gdid", gdid);
        // TextUtils.isEmpty treats null and "" alike, so an unset uid is sent as "0". For example,
        // a null loginInUid gives uid1=0, while "123" is sent unchanged. A fixed "source" value is
        // added after the device name.
        bundle.putString("uid1", TextUtils.isEmpty(loginInUid) ? "0" : loginInUid);
        bundle.putString("uid2", TextUtils.isEmpty(loginOutUid) ? "0" : loginOutUid);
        bundle.putString("device_name", Utils.getDeviceName());

        bundle.putString("source","1090");

        return bundle;
    }

    @Override
    protected Bundle createPostRequestBundle() {
        return null;
    }

    public String getAppid() {
        return appid;
    }

    public String getGdid() {
        return gdid;
    }

    public String getLoginInUid() {
        return loginInUid;
    }

    public String getLoginOutUid() {
        return loginOutUid;
    }

    @Override
    protected boolean isCameraApi() {
        return true;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public void setLoginInUid(String loginInUid) {
        this.loginInUid = loginInUid;
    }

    public void setLoginOutUid(String loginOutUid) {
        this.loginOutUid = loginOutUid;
    }

    @Override
    public String toString() {
        // Builds a fresh bundle just for this text. The result reflects the current setter values
        // and looks up the device name again.
        return "params:" + createGetRequestBundle().toString() + "\t " + super.toString();
    }
}
