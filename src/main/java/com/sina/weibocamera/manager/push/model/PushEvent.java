package com.sina.weibocamera.manager.push.model;

import com.sina.weibocamera.manager.push.Target;

/**
 * A channel's registration: its token, or an error code and message.
 */
public class PushEvent {
    public String token;
    public Target target;
    public long errorCode;
    public String errorMessage;
}
