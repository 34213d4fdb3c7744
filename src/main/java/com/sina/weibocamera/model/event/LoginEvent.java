/*
 * Reports one stage of a login with one of the ON_ state codes, together with an account and a
 * message. All three are fixed at construction and can only be read afterwards.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.json.DAccount;

public class LoginEvent {

    public final static int ON_START = 1;
    public final static int ON_SUCCESS = 2;
    public final static int ON_FAILURE = 3;
    public final static int ON_ERROR = 4;

    private DAccount mDAccount;
    private String mMessage;
    private int mState;

    public LoginEvent(int state, DAccount dAccount, String message) {
        mState = state;
        mDAccount = dAccount;
        mMessage = message;
    }

    public DAccount getDAccount() {
        return mDAccount;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getState() {
        return mState;
    }
}
