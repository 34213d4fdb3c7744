/*
 * Wraps one recommended picture: a JsonStatus built from the nested status object, plus a picture
 * id.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonStatus;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐图片模型
 *
 */
public class JsonRecommendPicObject extends JsonDataObject implements Serializable {
    @SerializedName("status")
    private JsonStatus status;
    @SerializedName("pic_id")
    private String picId;

    public JsonRecommendPicObject() {
        super();
    }

    public JsonRecommendPicObject(JSONObject obj) throws ApiException {
        super(obj);
    }

    public String getPicId() {
        return picId;
    }

    public JsonStatus getStatus() {
        return status;
    }
    /**
     * After a successful parse status is never null, because a new JsonStatus is always assigned,
     * filled from the "status" key when present and left at its defaults otherwise. picId is not
     * read from the JSON here; only setPicId sets it.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject obj) throws ApiException {
        JsonStatus picObject = new JsonStatus();
        if (obj.optJSONObject("status") != null) {
            picObject.initFromJsonObject(obj.optJSONObject("status"));
        }

        this.status = picObject;

        return this;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setStatus(JsonStatus status) {
        this.status = status;
    }


}
