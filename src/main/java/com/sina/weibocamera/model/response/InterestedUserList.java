/*
 * Parses one page of interested users. The code field is checked first; then the interests array,
 * the paging cursor, the next-page flag and the total are read from the data object. Callers read
 * the page through getUsers and use getSince_id and getHave_next_page to request the next page.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.feed.JsonInterestedUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来解析好感度发现好友列表的格式
 *
 */
public class InterestedUserList extends JsonDataObject implements Serializable {
    /**
     * These three fields stay null when the reply has no data object, and become empty strings
     * when data is present but a key is missing.
     */
    private String since_id;
    private String have_next_page;
    private String total_number;
    private List<JsonInterestedUser> interests;

    public InterestedUserList(String request) throws ApiException {
        super(request);
    }

    public String getHave_next_page() {
        return have_next_page;
    }

    public String getSince_id() {
        return since_id;
    }

    public String getTotal_number() {
        return total_number;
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
        // A code other than "0", including a missing one read as an empty string, throws
        // ApiException with the code and the message in its text.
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
            JSONArray interestArray = dataObj.optJSONArray("interests");
            // The list is created only when data exists, so getUsers returns null when there is no
            // data, and an empty list when data has no interests array.
            interests = new ArrayList<JsonInterestedUser>();
            if (interestArray != null) {
                for (int i = 0; i < interestArray.length(); i++) {
                    JSONObject interestObj = interestArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than added.
                    if (interestObj != null) {
                        JsonInterestedUser user = new JsonInterestedUser(interestObj);
                        if (user != null) {
                            interests.add(user);
                        }
                    }
                }
            }
            since_id = dataObj.optString("since_id");
            have_next_page = dataObj.optString("have_next_page");
            total_number = dataObj.optString("total_number");
        }
        return this;
    }

    public List<JsonInterestedUser> getUsers() {
        return interests;
    }

}
