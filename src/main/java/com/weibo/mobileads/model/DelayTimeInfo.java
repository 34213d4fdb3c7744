package com.weibo.mobileads.model;

/**
 * One recorded switch-back delay, in seconds, and whether it was reported to the ad server.
 */
public class DelayTimeInfo {
    private int switchId;
    private int switchTime;
    private int upload;

    public int getSwitchId() {
        return switchId;
    }

    public void setSwitchId(int switchId) {
        this.switchId = switchId;
    }

    /** The delay in seconds, as sent in background_delay_times. */
    public int getValue() {
        return switchTime;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
