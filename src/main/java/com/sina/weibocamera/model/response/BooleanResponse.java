/*
 * Parses a reply whose "code" field marks success, setting isSuccess and keeping the message only
 * on failure.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

public class BooleanResponse extends JsonDataObject implements Serializable {

    public boolean isSuccess;
    public String code;
    public String msg;

    public BooleanResponse() {

    }

    public BooleanResponse(String jsonString) throws ApiException {
        super(jsonString);
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so a reply without a code counts as
        // a failure.
        code = jsonObject.optString("code");
        if ("0".equals(code)) {
            isSuccess = true;
        } else {
            // msg is read only on this branch; on success it keeps its earlier value, which is
            // null for a new object.
            isSuccess = false;
            msg = jsonObject.optString("msg");
        }
        return this;
    }

    /**
     * Lets an object made with the no-argument constructor be filled from a JSON string later.
     */
    public void initFromJsonStr(String jsonString) throws ApiException {
        super.initFromJsonString(jsonString);
    }
}
