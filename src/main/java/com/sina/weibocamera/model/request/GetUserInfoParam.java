/*
 * User-profile and post-list request parameters identified by ouid or, failing that, nickname,
 * with a page size of 15 by default. Paging state lives in fields: since_id is also sent, while
 * the next-page flag stays local. getBundle rebuilds identity and count as a Bundle but leaves
 * since_id out.
 */
package com.sina.weibocamera.model.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 根据uId获取或则nickName用户信息以及微博列表数据参数
 */
public class GetUserInfoParam extends RequestParams {

    private String mSinceId;
    private boolean mIsHasNextPage;
    private String mOuid;
    private String mNickname;
    private int mCount;

    public static final int COUNT = 15;

    public GetUserInfoParam(String ouid, String nickname) {
        this.mOuid = ouid;
        this.mNickname = nickname;
        // ouid wins when both are given; if both are empty, neither key is put and only count is
        // sent.
        if (!TextUtils.isEmpty(ouid)) {
            put("ouid", ouid);
        } else if (!TextUtils.isEmpty(nickname)) {
            put("nickname", nickname);
        }
        mCount = COUNT;
        put("count", mCount);
    }

    public Bundle getBundle() {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mOuid)) {
            params.putString("ouid", mOuid);
        } else if (!TextUtils.isEmpty(mNickname)) {
            params.putString("nickname", mNickname);
        }

        params.putInt("count", mCount);
        return params;
    }

    public String getSinceId() {
        return mSinceId;
    }

    public boolean isHasNextPage() {
        return mIsHasNextPage;
    }

    public void setCount(int count) {
        this.mCount = count;
        put("count", mCount);
    }

    public void setNextPage(boolean isHasNextPage) {
        this.mIsHasNextPage = isHasNextPage;
    }

    public void setSinceId(String sinceId) {
        this.mSinceId = sinceId;
        put("since_id", mSinceId);
    }
}
