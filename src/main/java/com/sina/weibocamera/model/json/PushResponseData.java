/*
 * Carries the gdid string of a push response. Only setmGdid sets it, since initFromJsonObject
 * reads nothing from the JSON, and toString prints it.
 */
package com.sina.weibocamera.model.json;

import org.json.JSONObject;

public class PushResponseData extends JsonDataObject {

    private String mGdid ;

    public String getmGdid() {
        return mGdid;
    }

    public void setmGdid(String mGdid) {
        this.mGdid = mGdid;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject obj) {
        return null;
    }

    @Override
    public String toString() {
        return "mGdid:" + mGdid + "\t " + super.toString();
    }
}
