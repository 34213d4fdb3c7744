/*
 * Carries no data; its type alone is the whole message.
 */
package com.sina.weibocamera.model.event;

public class CloseCameraEvent {

    public CloseCameraEvent() {

    }
}
