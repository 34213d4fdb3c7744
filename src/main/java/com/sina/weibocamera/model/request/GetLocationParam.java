/*
 * Location search parameters that keep search text, coordinates, since_id and count both as fields
 * and as request parameters. The three-argument constructor only puts the parameters and leaves
 * the fields at null and 0.0, so each getter reflects a value only after its setter runs. The
 * no-argument constructor puts nothing.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 位置参数设置
 */
public class GetLocationParam extends RequestParams{
    private String mSearchText; //搜索的关键字
    private double mLongitude;  //经度
    private double mLatitude;   //纬度
    private String mSinceId;
    private String mCount;

    public GetLocationParam(String searchText, double longitude, double Latitude) {
        put("searchtext", searchText);
        put("longitude", longitude);
        put("latitude", Latitude);
    }

    public GetLocationParam(){

    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getSearchText() {
        return this.mSearchText;
    }

    /**
     * Count is kept as a string, e.g. "20", so it is sent as text.
     */
    public void setCount(String count) {
        this.mCount = count;
        put("count", this.mCount);
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
        put("latitude", this.mLatitude);
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
        put("longitude", this.mLongitude);
    }

    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
        put("searchtext", this.mSearchText);
    }

    public void setSinceId(String sinceId) {
        this.mSinceId = sinceId;
        put("since_id", this.mSinceId);
    }
}
