/*
 * Parses the list of sticker package styles. After the code check, each object in the data
 * object's styles array becomes a style in sList, in array order. Callers read the result through
 * getSList.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackageStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取贴纸包种类列表
 *
 */
public class StickerPackageStyleListObject extends JsonDataObject {

    /**
     * Null when the reply had no data object, and empty when data had no styles array.
     */
    private List<JsonStickerPackageStyle> sList;

    public StickerPackageStyleListObject(String request) throws ApiException {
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
        // Any code other than "0", a missing one included, throws ApiException with the code and
        // the message in its text.
        if (!"0".equals(code)) {
            String errorDescStr = "Api Error " +
                    "   StatusCode:" + code +
                    "\nDesc:" + msg;
            throw new ApiException(errorDescStr);
        }
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
            JSONArray styleArray = dataObj.optJSONArray("styles");
            sList = new ArrayList<JsonStickerPackageStyle>();
            if (styleArray != null) {
                for (int i = 0; i < styleArray.length(); i++) {
                    JSONObject styleObj = styleArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (styleObj != null) {
                        JsonStickerPackageStyle style = new JsonStickerPackageStyle(styleObj);
                        if (style != null) {
                            sList.add(style);
                        }
                    }
                }
            }
        }
        return this;
    }

    public List<JsonStickerPackageStyle> getSList() {
        return sList;
    }

    /**
     * Lets callers replace the parsed list; parsing a reply that has data replaces it once more.
     */
    public void setSList(List<JsonStickerPackageStyle> sList) {
        this.sList = sList;
    }
}
