package com.sina.push.model;

import java.io.Serializable;

/**
 * A server control command the SDK does not handle itself, handed to the app (broadcast action
 * 10004, extra "KEY_MSG_COMMAND_INFO").
 */
public class ControlInfo implements Serializable {
    private int type;
    private int value;

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
