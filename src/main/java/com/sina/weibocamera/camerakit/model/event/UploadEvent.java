/*
 * Upload progress event whose state is meant to be one of the four STATE constants, with the file
 * path, a story flag and the publish settings used. Fields are public and can change after
 * construction.
 */
package com.sina.weibocamera.camerakit.model.event;

public class UploadEvent {
    public static final int STATE_START = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_HAD_PUBLISHING = 4;
    public PublishEvent publishEvent;
    public int state;
    public String filePath;
    public boolean isStory;


    public UploadEvent(int state, String filePath, PublishEvent publishEvent, boolean isStory) {
        this.state = state;
        this.filePath = filePath;
        this.publishEvent = publishEvent;
        this.isStory = isStory;
    }

    @Override
    public String toString() {
        // Includes only state, filePath and isStory, so publishEvent never shows up in this
        // string.
        return "UploadEvent{" +
                ", state=" + state +
                ", filePath='" + filePath + '\'' +
                ", isStory=" + isStory +
                '}';
    }
}
