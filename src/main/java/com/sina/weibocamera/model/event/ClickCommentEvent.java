/*
 * Carries a Comment together with an integer ybottom, both set once through the constructor.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Comment;

public class ClickCommentEvent {
    public int ybottom;
    public Comment comment;

    public ClickCommentEvent(int ybottom, Comment comment){
        this.ybottom = ybottom;
        this.comment = comment;
    }
}
