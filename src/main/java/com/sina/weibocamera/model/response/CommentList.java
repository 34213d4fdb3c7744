/*
 * Parses a comment-list API reply from JSON into public fields. The reply's "code" must be "0",
 * and an optional "data" object then supplies the comment array and three paging strings. The
 * constructor hands the raw text to JsonDataObject, and initFromJsonObject fills this instance and
 * returns it.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends JsonDataObject implements Serializable {
    public List<JsonComment> comments;
    public String since_id;
    public String have_next_page;
    public String total_number;

    public CommentList(String data) throws ApiException {
        super(data);
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jo) throws ApiException {
        // optString yields "" for a missing key, so a reply without "code" fails the "0" check and
        // throws, with code and msg in the message.
        String code = jo.optString("code");
        String msg = jo.optString("msg");
        if (!"0".equals(code)) {
            throw new ApiException("Api Error    StatusCode:" + code + "\nDesc:" + msg);
        }

        // Without a "data" object every field stays null, comments included.
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
            JSONArray comment_arr = data.optJSONArray("comments");
            // With "data" present, comments is always a new list, empty when "comments" is absent;
            // array entries that are not JSON objects are skipped.
            comments = new ArrayList<>();
            if (comment_arr != null) {
                for (int i = 0; i < comment_arr.length(); i++) {
                    JSONObject c_jo = comment_arr.optJSONObject(i);
                    if (c_jo != null) {
                        JsonComment comment = new JsonComment(c_jo);
                        if (comment != null) {
                            comments.add(comment);
                        }
                    }
                }
            }

            // These stay strings and become "" when their key is missing.
            since_id = data.optString("since_id");
            have_next_page = data.optString("have_next_page");
            total_number = data.optString("total_number");
        }
        return this;
    }
}
