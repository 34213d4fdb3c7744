/*
 * Event carrying the video draft to save; the reference is stored as given, not copied.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.model.entity.VideoDraft;

public class SaveDraftEvent {
    public VideoDraft draft;

    public SaveDraftEvent(VideoDraft draft) {
        this.draft = draft;
    }
}
