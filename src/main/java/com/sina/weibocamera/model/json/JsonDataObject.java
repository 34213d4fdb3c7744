/*
 * Builds a model from JSON text or a JSONObject by calling the subclass's initFromJsonObject. Null
 * input, malformed text and init failures all surface as ApiException, so callers handle one type.
 */
package com.sina.weibocamera.model.json;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.exception.JsonInitException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models read from a JSON object by hand: each fills itself in initFromJsonObject.
 */
public abstract class JsonDataObject {

    public JsonDataObject() {
    }

    /**
     * Null is rejected before parsing.
     */
    public JsonDataObject(String jsonString) throws ApiException {
        if (jsonString == null) {
            throw new ApiException("json string is null");
        }
        initFromJsonString(jsonString);
    }

    public JsonDataObject(JSONObject jsonObject) throws ApiException {
        if (jsonObject == null) {
            throw new ApiException("json object is null");
        }
        try {
            initFromJsonObject(jsonObject);
        } catch (ApiException e) {
            // ApiException is itself a JsonInitException, so it is caught first and passes through
            // unwrapped.
            throw e;
        } catch (JsonInitException e) {
            // Other init failures are wrapped, keeping message and cause.
            throw new ApiException(e.getMessage(), e);
        }
    }

    public JsonDataObject initFromJsonString(String jsonString) throws ApiException {
        try {
            return initFromJsonObject(new JSONObject(jsonString));
        } catch (JSONException e) {
            // Text that is not a JSON object ends here.
            throw new ApiException(e);
        } catch (ApiException e) {
            throw e;
        } catch (JsonInitException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /**
     * Fills this object from the JSON and returns it, so calls can be chained.
     */
    public abstract JsonDataObject initFromJsonObject(JSONObject jsonObject) throws JsonInitException;
}
