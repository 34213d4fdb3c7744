/*
 * Records one share target by name and numeric code together with its progress state, whose values
 * are the STATE constants below.
 */
package com.sina.weibocamera.model;

import java.io.Serializable;

public class ShareState implements Serializable {

    /**
     * A fixed id keeps Java serialization from computing one from the class shape, so stored
     * objects still match after compatible changes to the class.
     */
    private static final long serialVersionUID = 0l;

    public static final int PLATFORM_WEIBO = 1;
    public static final int PLATFORM_FRIEND_CIRCLE = 2;
    public static final int PLATFORM_QQ_ZONE = 3;

    public static final int STATE_WAITING = 1;
    public static final int STATE_SHARING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCEL = 5;

    private String mSharePlatform;
    private int mSharePlatformCode;
    /**
     * Starts as STATE_WAITING for the no-argument constructor; the three-argument constructor and
     * setState accept any int unchecked.
     */
    private int mState = STATE_WAITING;

    public ShareState() {

    }

    public ShareState(String platform, int code, int state) {
        mSharePlatform = platform;
        mSharePlatformCode = code;
        mState = state;
    }

    public String getSharePlatform() {
        return mSharePlatform;
    }

    public int getSharePlatformCode() {
        return mSharePlatformCode;
    }

    public int getState() {
        return mState;
    }

    public void setSharePlatform(String sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    public void setSharePlatformCode(int sharePlatformCode) {
        mSharePlatformCode = sharePlatformCode;
    }

    public void setState(int state) {
        mState = state;
    }
}
