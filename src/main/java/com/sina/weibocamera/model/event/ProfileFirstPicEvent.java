/*
 * Carries one flag, hasPics, set from the constructor argument.
 */
package com.sina.weibocamera.model.event;

public class ProfileFirstPicEvent {

    public boolean hasPics = false;

    public ProfileFirstPicEvent(boolean hasPic){
        hasPics = hasPic;
    }
}
