/*
 * Checked failure of the push SDK, such as a bad server address or frame.
 */
package com.sina.push.exception;

public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
