/*
 * Reports a share outcome with one of the STATE_ codes and, optionally, per-platform ShareState
 * results. Constructors without the list leave getPlatformStates null; the no-argument constructor
 * also leaves the state at 0.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.ShareState;

import java.util.List;

public class ShareControlEvent {
    public final static int STATE_CANCEL = 1;
    public final static int STATE_OK = 2;
    public final static int STATE_FAIL = 3;

    private int mState;
    private List<ShareState> mPlatformStates;

    public ShareControlEvent() {}

    public ShareControlEvent(int state) {
        mState = state;
    }

    public ShareControlEvent(int state, List<ShareState> states) {
        mState = state;
        mPlatformStates = states;
    }

    public List<ShareState> getPlatformStates() {
        return mPlatformStates;
    }

    public int getState() {
        return mState;
    }
}
