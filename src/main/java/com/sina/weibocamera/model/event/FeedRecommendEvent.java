package com.sina.weibocamera.model.event;

/**
 * Carries a user id with its isAttention and isDeleted flags; the constructor takes uid, then the
 * two flags.
 */
public class FeedRecommendEvent {
    public boolean isAttention;
    public String uid;
    public boolean isDeleted;

    public FeedRecommendEvent(String uid, boolean isAttention, boolean isDeleted) {
        this.isAttention = isAttention;
        this.uid = uid;
        this.isDeleted = isDeleted;
    }
}
