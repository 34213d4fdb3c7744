/*
 * Event pairing an integer state, meant to be one of the five STATE constants, with a Bundle of
 * extra data that readers fetch through getState and getBundle.
 */
package com.sina.weibocamera.camerakit.model.event;

import android.os.Bundle;

public class EditPicEvent {

    public final static int STATE_FROM_UPLOAD = 1;
    public final static int STATE_NOT_FROM_UPLOAD = 2;
    public final static int STATE_CLOSE = 3;
    public final static int STATE_DELETE = 4;
    public final static int STATE_ADD = 5;

    private int mCurrentState;
    private Bundle mBundle;

    public EditPicEvent() {
    }

    public EditPicEvent(int state,Bundle bundle){
        mCurrentState = state;
        mBundle=bundle;
    }

    public int getState() {
        return mCurrentState;
    }

    /**
     * Leaves mCurrentState at 0, which matches no STATE constant, so getState cannot tell this
     * apart from the no-argument constructor.
     */
    public EditPicEvent(Bundle bundle) {

        mBundle=bundle;
    }

    public Bundle getBundle(){
        return mBundle;
    }


}
