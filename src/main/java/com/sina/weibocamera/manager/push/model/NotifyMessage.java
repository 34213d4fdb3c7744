package com.sina.weibocamera.manager.push.model;

import com.sina.weibocamera.manager.push.Target;

/**
 * A message to show or a clicked notification, with the channel it came from.
 */
public class NotifyMessage {
    public String title;
    public String content;
    public String scheme;
    public Target target;
}
