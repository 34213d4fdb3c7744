/*
 * Process-wide holder for one VideoDraft being published; callers set it, test hasDraft and read
 * it back, with null meaning there is none.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import com.sina.weibocamera.camerakit.model.entity.VideoDraft;

public class PublishDraftManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PublishDraftManager instance = new PublishDraftManager();
    private VideoDraft draft;

    private PublishDraftManager() {}

    public static PublishDraftManager getInstance() {
        return instance;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public void setDraft(VideoDraft draft) {
        this.draft = draft;
    }

    public VideoDraft getDraft() {
        return draft;
    }
}
