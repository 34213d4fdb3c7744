/*
 * Parses a reply that holds one feed. A code other than "0" raises ApiException; otherwise the
 * data object is read into a detail-type JsonFeed, which is kept in the public feed field.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用来解析feed的格式
 *
 */
public class FeedObject extends JsonDataObject implements Serializable {
    public JsonFeed feed;

    public FeedObject(String request) throws ApiException {
        super(request);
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
            // Example: code "5" with msg "busy" gives the text "Api Error
            // StatusCode:5\nDesc:busy".
            String errorDescStr = "Api Error " +
                    "   StatusCode:" + code +
                    "\nDesc:" + msg;
            throw new ApiException(errorDescStr);
        }
        JSONObject dataObj = jsonObj.optJSONObject("data");
        JsonFeed rootJsonFeed = new JsonFeed(JsonFeed.TYPE_DETAIL);
        rootJsonFeed.initFromJsonObject(dataObj);
        // feed is assigned only after parsing of the data object returns, so an exception thrown
        // there leaves the earlier value in place.
        this.feed = rootJsonFeed;
        return this;
    }
}
