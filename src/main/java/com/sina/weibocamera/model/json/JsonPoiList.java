/*
 * Gson-mapped page of POI search results: the since_id cursor for the next request, a result count
 * under key S, a more-pages flag and the POI list. All values stay strings as sent, and only
 * isHaveNextPage interprets one.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** POI list model */
public class JsonPoiList {

    @SerializedName("since_id")
    private String mSinceId;// SinceID,供翻页使用
    /**
     * The total is kept as a string, so callers must parse it themselves.
     */
    @SerializedName("S")
    private String mTotalNumber;// 本次搜索的结果总数
    @SerializedName("have_next_page")
    private String mHaveNextPage;// 标识是否还有更多结果（1：有）
    @SerializedName("pois")
    private List<JsonPoi> mPois;// POI数组

    public List<JsonPoi> getPois() {
        return mPois;
    }

    public String getSinceId() {
        return mSinceId;
    }

    public String getTotalNumber() {
        return mTotalNumber;
    }

    public boolean isHaveNextPage() {
        // Only the exact string "1" means more pages; null, "0" or "true" all give false, and
        // putting the constant first avoids a null check.
        return "1".equals(mHaveNextPage);
    }

    public void setHaveNextPage(String hasMorePage) {
        mHaveNextPage = hasMorePage;
    }

    public void setPois(List<JsonPoi> pois) {
        mPois = pois;
    }

    public void setSinceId(String sinceId) {
        mSinceId = sinceId;
    }

    public void setTotalNumber(String totalNum) {
        mTotalNumber = totalNum;
    }

}
