package com.sina.weibocamera.model.event;

import android.os.Bundle;

/**
 * Carries a state code and a Bundle of extra values. The STATE_ codes run from 1 to 5. The
 * no-argument and Bundle-only constructors leave the state at 0, so getState then returns a value
 * that matches none of the constants.
 */
public class EditPicEvent {

    public final static int STATE_FROM_UPLOAD = 1;
    public final static int STATE_NOT_FROM_UPLOAD = 2;
    public final static int STATE_DELETE = 4;
    public final static int STATE_CLOSE = 3;
    public final static int STATE_ADD = 5;

    private int mCurrentState;
    private Bundle mBundle;

    public EditPicEvent() {}

    public EditPicEvent(int currentState, Bundle bundle) {
        mCurrentState = currentState;
        mBundle = bundle;
    }

    public EditPicEvent(Bundle bundle) {
        mBundle = bundle;
    }

    public int getState() {
        return mCurrentState;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
