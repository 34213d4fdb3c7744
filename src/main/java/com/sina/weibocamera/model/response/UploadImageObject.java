/*
 * Parses the reply to an image upload into a two-element list, with the recommended topic at index
 * 0 and the status at index 1. A code other than "0" throws ApiException before anything else is
 * read.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonTopic;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadImageObject extends JsonDataObject {

    /**
     * Null when the reply has no data object; otherwise it holds exactly two elements, so callers
     * index it by position and cast each element.
     */
    private ArrayList<Object> sList;

    public UploadImageObject(String request) throws ApiException {
        super(request);
    }

    public ArrayList<Object> getSList() {
        return sList;
    }

    /**
     * {"code": "0",
     * "msg": "",
     * "data": {}
     * }
     *
     * @throws com.sina.weibocamera.exception.ApiException
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObj) throws ApiException {
        String code = jsonObj.optString("code");
        String msg = jsonObj.optString("msg");
        if (!"0".equals(code)) {
            String errorDescStr = "Api Error " +
                    "   StatusCode:" + code +
                    "\nDesc:" + msg;
            throw new ApiException(errorDescStr);
        }
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
            JSONObject recommendTopicObject = dataObj.optJSONObject("recommend_topic");
            JSONObject statusObject = dataObj.optJSONObject("status");
            // Both objects are built even when their keys are absent, in which case their
            // constructors receive null.
            JsonTopic topic = new JsonTopic(recommendTopicObject);
            JsonStatus status = new JsonStatus(statusObject);
            // A new list is made on each parse, and the adds at explicit positions 0 and 1 fix the
            // topic before the status.
            sList = new ArrayList<>();
            // 推荐topic
            sList.add(0, topic);
            sList.add(1, status);
        }
        return this;
    }

    public void setSList(ArrayList<Object> sList) {
        this.sList = sList;
    }
}
