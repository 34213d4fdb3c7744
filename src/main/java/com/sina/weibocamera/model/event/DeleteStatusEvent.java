/*
 * Carries one deleted feed id, set by the constructor.
 */
package com.sina.weibocamera.model.event;

public class DeleteStatusEvent {
    public String sDeleteFeedId;
    public DeleteStatusEvent(String sDeleteFeedId) {
        this.sDeleteFeedId = sDeleteFeedId;
    }
}
