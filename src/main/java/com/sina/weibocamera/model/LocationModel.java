/*
 * Pairs a point of interest with a checked flag; the no-argument constructor leaves the point null
 * and the flag false, and the setters replace either one independently.
 */
package com.sina.weibocamera.model;

import com.sina.weibocamera.model.json.JsonPoi;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private JsonPoi mJsonPoi;
    private boolean mIsChecked;

    public LocationModel() {
        super();
    }

    public LocationModel(JsonPoi jsonPoi, boolean isChecked) {
        super();
        mJsonPoi = jsonPoi;
        mIsChecked = isChecked;
    }

    public JsonPoi getJsonPoi() {
        return mJsonPoi;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public void setJsonPoi(JsonPoi jsonPoi) {
        mJsonPoi = jsonPoi;
    }

}
