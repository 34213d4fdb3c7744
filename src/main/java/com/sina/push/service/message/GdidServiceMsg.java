package com.sina.push.service.message;

import android.os.Bundle;

/**
 * The device's gdid as the SDK hands it to the app (broadcast action 10003, extra "KEY_MSG_GDID").
 */
public class GdidServiceMsg {
    private static final String KEY_GDID = "gdid";
    private String gdid;

    public GdidServiceMsg() {
    }

    public GdidServiceMsg(String gdid) {
        this.gdid = gdid;
    }

    public String getGdid() {
        return gdid;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GDID, gdid);
        return bundle;
    }

    /**
     * Null when there is no bundle.
     */
    public GdidServiceMsg parserFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        gdid = bundle.getString(KEY_GDID);
        return this;
    }
}
