/*
 * Request for /discovery/setinterest answered by a DSimpleResponse. Two boolean flags are stored
 * as 1 or 0, one as an int and one as a string, and a JSON array of type ids is flattened to a
 * comma-separated string.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class RLeadImport extends BRequest {

    private static final String TAG = RLeadImport.class.getSimpleName();

    private int send_weibo;
    private String open_push;
    private String typeids;

    public static RLeadImport build(boolean send_weibo, boolean open_push, JSONArray typeids) {
        RLeadImport reqeust = new RLeadImport();
        reqeust.send_weibo = send_weibo ? 1 : 0;
        reqeust.open_push = open_push ? "1" : "0";
        try {
            reqeust.typeids = convertArrayToString(typeids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqeust;
    }

    static String convertArrayToString(JSONArray array) throws JSONException {
        LogUtils.log(TAG, "convertArrayToString -> " + array);
        // Null or empty arrays give null rather than an empty string.
        if (array == null) {
            return null;
        }
        int len = array.length();
        if (len <= 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Commas go only between items: ["3","5","8"] becomes "3,5,8", and a one-item array has no
        // comma.
        for (int i = 0; i < len; i++) {
            buffer.append(array.getString(i));
            if (i != len - 1) {
                buffer.append(',');
            }
        }

        LogUtils.log(TAG, "\t result -> " + buffer.toString());
        return buffer.toString();
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/discovery/setinterest";
    }

}
