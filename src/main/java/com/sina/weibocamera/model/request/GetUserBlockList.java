/*
 * Block-list paging parameters: since_id and count go into the request when their setters run,
 * while offset and the next-page flag are kept only as fields for the caller's paging state. The
 * constructor puts nothing, so a fresh instance sends no paging keys.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * Desc: 黑名单请求参数
 */
public class GetUserBlockList extends RequestParams {

    private String mSinceId;// 分页start id
    private int mCount;// 每页大小
    private int mOffset;
    private boolean mHaveNextPage;

    public GetUserBlockList(){

    }

    public int getCount() {
        return this.mCount;
    }

    public boolean getHaveNextPage() {
        return this.mHaveNextPage;
    }

    public int getOffset() {
        return this.mOffset;
    }

    public String getSinceId() {
        return this.mSinceId;
    }

    public void setCount(int count) {
        this.mCount = count;
        put("count", this.mCount);
    }

    public void setHaveNextPage(boolean isHaveNextPage) {
        this.mHaveNextPage = isHaveNextPage;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setSinceId(String sinceId) {
        this.mSinceId = sinceId;
        put("since_id", this.mSinceId);
    }
}
