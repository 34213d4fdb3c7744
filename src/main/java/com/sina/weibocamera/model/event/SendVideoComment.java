/*
 * Carries a Feed and a needSendRequest flag, both set by the constructor.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class SendVideoComment {
    public Feed mFeed;
    public boolean mNeedSendRequest;
    public SendVideoComment(Feed mFeed, boolean needSendRequest) {
        this.mFeed = mFeed;
        this.mNeedSendRequest = needSendRequest;
    }
}
