/*
 * Holds the parameters of a topic feed request, keeping each value both as a field and as a
 * request parameter so the getters, getBundle and the sent parameters agree. Each setter updates
 * the field and the parameter together, except setNextPage, which only tracks paging state
 * locally.
 */
package com.sina.weibocamera.model.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlavik.library.network.request.params.RequestParams;

public class GetTopicFeed extends RequestParams {

    private String mTopicId;
    /**
     * Unset until setSinceId is called, so getSinceId returns null and no since_id is put before
     * then.
     */
    private String mSinceId;
    private int mType;
    private int mRule;
    private boolean mIsHasNextPage;

    public GetTopicFeed(String topicId, int type, int rule) {
        put("topic_id", topicId);
        put("type", type);
        put("rule", rule);
        mTopicId = topicId;
        mType = type;
        mRule = rule;
    }

    /**
     * Copies topic id, type and rule into a Bundle; the since id and the next-page flag are left
     * out.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", mTopicId);
        bundle.putInt("type", mType);
        bundle.putInt("rule", mRule);

        return bundle;
    }

    public int getRule() {
        return mRule;
    }

    public String getSinceId() {
        return mSinceId;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public int getType() {
        return mType;
    }

    public boolean isHasNextPage() {
        return mIsHasNextPage;
    }

    public void setNextPage(boolean hasNextPage) {
        mIsHasNextPage = hasNextPage;
    }

    public void setRule(int rule) {
        put("rule", rule);
        mRule = rule;
    }

    public void setSinceId(String sinceId) {
        mSinceId = sinceId;
        // Blank, all-space or "-1" ids become "0": " " and "-1" both send since_id=0, while "123"
        // is sent unchanged.
        if (TextUtils.isEmpty(mSinceId) || TextUtils.isEmpty(mSinceId.replaceAll(" ", ""))
                || "-1".equals(mSinceId)) {
            mSinceId = "0";
        }
        put("since_id", mSinceId);
    }

    public void setTopicId(String topicId) {
        mTopicId = topicId;
        put("topic_id", mTopicId);
    }

    public void setType(int type) {
        mType = type;
        put("type", type);
    }

}
