/*
 * Carries a user id and its new isAttention flag; the constructor takes uid first.
 */
package com.sina.weibocamera.model.event;

public class AttentionEvent {

    public boolean isAttention;
    public String uid;

    public AttentionEvent(String uid, boolean isAttention) {

        this.isAttention = isAttention;
        this.uid = uid;
    }
}
