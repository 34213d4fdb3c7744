/*
 * Parses the discover page's tab list response. It checks the status code, then turns each object
 * in data.types into a JsonDiscoverTabType and collects them in array order. The result is exposed
 * through a getter, and the setter can replace the whole list.
 */
package com.sina.weibocamera.model.json.discover;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页标签列表
 */
public class JsonDiscoverTabTypeList extends JsonDataObject implements Serializable {
    private List<JsonDiscoverTabType> discoverTabTypeList;

    public JsonDiscoverTabTypeList() {
        super();
    }

    public JsonDiscoverTabTypeList(String jsonString) throws ApiException {
        super(jsonString);
    }

    public List<JsonDiscoverTabType> getDiscoverTabTypeList() {
        return discoverTabTypeList;
    }

    /**
     * Any code other than "0", including a missing one, throws ApiException with the code and the
     * "msg" text; this response uses msg where the bubble ad uses desc.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject obj) throws ApiException {
        String statusCode = obj.optString("code");
        String statusDesc = obj.optString("msg");
        if (!"0".equals(statusCode)) {
            throw new ApiException("Api Error    StatusCode:" + statusCode + "\nDesc:" + statusDesc);
        }

        // Without data the list keeps its previous value, which is null on a new object; with data
        // but no types array it becomes an empty list.
        JSONObject dataJSONObject = obj.optJSONObject("data");
        if (dataJSONObject != null) {
            JSONArray typesJSONArray = dataJSONObject.optJSONArray("types");
            discoverTabTypeList = new ArrayList<JsonDiscoverTabType>();
            if (typesJSONArray != null) {
                for (int i = 0; i < typesJSONArray.length(); i++) {
                    // Entries that are not JSON objects are skipped, so [{…}, 5, {…}] yields two
                    // tabs.
                    JSONObject typeJSONObject = typesJSONArray.optJSONObject(i);
                    if (typeJSONObject != null) {
                        JsonDiscoverTabType typeObject = new JsonDiscoverTabType(typeJSONObject);
                        if (typeObject != null) {
                            discoverTabTypeList.add(typeObject);
                        }
                    }
                }
            }
        }
        return this;
    }

    public void setDiscoverTabTypeList(List<JsonDiscoverTabType> discoverTabTypeList) {
        this.discoverTabTypeList = discoverTabTypeList;
    }

}
